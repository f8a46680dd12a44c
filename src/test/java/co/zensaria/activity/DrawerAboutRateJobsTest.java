/*
 * Robolectric tests for the timeline's navigation drawer, the About preference screen and the
 * rate-the-app prompt. Drawer rows are found by view id and tapped through tapDrawerRow, which
 * returns the intent each tap starts. The rate rules depend on two default shared preferences,
 * app_start_count and app_rated. startAppAgain re-runs the application's onCreate to count one
 * more start, and timelineStartShowsDialog opens the timeline and reports whether a new dialog
 * appeared. leaveNoDatabaseOpen clears the database helper after each test.
 */
package co.zensaria.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.ZensariaApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerAboutRateJobsTest {

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void leaveNoDatabaseOpen() {
		// the activities stay undestroyed: the next test's first getHelper opens its own database
		OpenHelperManager.setHelper(null);
	}

	/** Opens the drawer by its hint and taps the row drawn for the given drawable; returns the next started intent. */
	static Intent tapDrawerRow(TimelineActivity timeline, int drawable) {
		// The hint opens the drawer; idling the main looper lets its rows be laid out before they
		// are searched.
		timeline.findViewById(R.id.nav_drawer_hint).performClick();
		ShadowLooper.idleMainLooper();
		ListView drawer = (ListView) timeline.findViewById(R.id.zensaria_navigation_drawer);
		for (int i = 0; i < drawer.getChildCount(); i++) {
			// A row's view id equals the drawable it shows, so rows are found without relying on
			// their position.
			if (drawer.getChildAt(i).getId() == drawable) {
				drawer.performItemClick(drawer.getChildAt(i), i, i);
				ShadowLooper.idleMainLooper();
				// Returns null if the tap started nothing, and each call takes that intent off the
				// queue.
				return shadowOf(timeline).getNextStartedActivity();
			}
		}
		// Fails the test if no row carries this id.
		throw new AssertionError("no drawer row for " + drawable);
	}

	@Test
	public void drawerRowsOpenStoreAccountsAboutAndBugMail() {
		Host.bindStore();
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		ListView drawer = (ListView) timeline.findViewById(R.id.zensaria_navigation_drawer);
		// The drawer stays hidden until the hint is tapped.
		assertEquals(android.view.View.GONE, drawer.getVisibility());

		Intent rate = tapDrawerRow(timeline, R.drawable.nav_drawer_rateapp);
		assertEquals(android.view.View.VISIBLE, drawer.getVisibility());
		String[] names = timeline.getResources().getStringArray(R.array.nav_drawer_names);
		String[] shown = new String[drawer.getChildCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = ((TextView) drawer.getChildAt(i).findViewById(R.id.navdrawer_txtview)).getText().toString();
		}
		// Labels must match the string array in order and in number, so a missing, extra or
		// reordered row fails.
		assertArrayEquals(names, shown);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=co.zensaria", rate.getDataString());

		assertEquals(AccountsActivity.class.getName(),
				tapDrawerRow(timeline, R.drawable.nav_drawer_accounts).getComponent().getClassName());
		assertEquals(AboutZensariaActivity.class.getName(),
				tapDrawerRow(timeline, R.drawable.nav_drawer_about).getComponent().getClassName());

		// Bug reports go through a chooser wrapping a send intent, so the mail details are read
		// from the wrapped intent.
		Intent chooser = tapDrawerRow(timeline, R.drawable.nav_drawer_report_bug);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Zensaria support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aboutShowsVersionEuNoticeAndOpenSourcePage() throws Exception {
		AboutZensariaActivity about = Robolectric.buildActivity(AboutZensariaActivity.class).setup().get();
		// The version preference shows the app's version as its summary, here 1.0.
		assertEquals("1.0", about.findPreference(AboutZensariaActivity.PREF_KEY_VERSION).getSummary());

		ListView list = about.getListView();
		// rows: the "About" category, version, open source, EU notice
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		ShadowLooper.idleMainLooper();
		// getLatestAlertDialog returns the dialog most recently shown, so the looper is idled
		// first to let the click's dialog appear.
		AlertDialog eu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eu.isShowing());
		assertEquals(about.getString(R.string.european_union_message), shadowOf(eu).getMessage());
		// The positive button dismisses the notice.
		eu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(eu.isShowing());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		ShadowLooper.idleMainLooper();
		AlertDialog openSource = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(openSource.isShowing());
		// The open-source dialog's content is a WebView loading a bundled asset; the next line
		// checks that the asset exists and has bytes.
		WebView page = (WebView) shadowOf(openSource).getView();
		assertEquals("file:///android_asset/open_source.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(about.getAssets().open("open_source.html").available() > 0);
	}

	/** One more start of the app, as the process start runs it; the first one ran before the test. */
	private static void startAppAgain() {
		((ZensariaApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static Dialog timelineStartShowsDialog() {
		// Counting shown dialogs before and after tells a new prompt apart from one left over from
		// an earlier start; null means nothing new appeared.
		int before = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(TimelineActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getShownDialogs().size() > before ? ShadowAlertDialog.getLatestAlertDialog() : null;
	}

	/**
	 * The first start ran before the test, so two more calls make three, and the third start shows
	 * the prompt.
	 */
	@Test
	public void thirdStartOffersRatingAndRateOpensStore() {
		Host.bindStore();
		startAppAgain();
		startAppAgain();
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(timeline.getString(R.string.rate_app_message), shadowOf(prompt).getMessage());

		// Rating sets app_rated and opens the store listing.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(timeline).getBoolean("app_rated", false));
		assertEquals("market://details?id=co.zensaria", shadowOf(timeline).getNextStartedActivity().getDataString());
	}

	/**
	 * Trace of app_start_count: starts 1 and 2 show nothing and 3 asks; the neutral button leaves
	 * app_rated unset, so 4 stays quiet and 6 asks again; the negative button also sets app_rated,
	 * after which starts 7 to 9 do not ask.
	 */
	@Test
	public void rateRulesCountStartsRemindKeepsAskingAlreadyRatedStops() {
		Host.bindStore();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals(1, prefs.getInt("app_start_count", 0));
		assertEquals(null, timelineStartShowsDialog());
		startAppAgain();
		assertEquals(null, timelineStartShowsDialog());

		startAppAgain();
		AlertDialog remind = (AlertDialog) timelineStartShowsDialog();
		remind.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.contains("app_rated"));
		startAppAgain();
		assertEquals(null, timelineStartShowsDialog());
		startAppAgain();
		startAppAgain();
		// One start before the test plus five calls of startAppAgain.
		assertEquals(6, prefs.getInt("app_start_count", 0));
		AlertDialog again = (AlertDialog) timelineStartShowsDialog();
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getBoolean("app_rated", false));

		startAppAgain();
		startAppAgain();
		startAppAgain();
		// Three more starts reach 9, and with app_rated set no prompt appears even there.
		assertEquals(null, timelineStartShowsDialog());
	}
}

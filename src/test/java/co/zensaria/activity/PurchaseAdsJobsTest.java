/*
 * Drives the purchase and ad flows of the timeline and stripe editor under Robolectric, with
 * StoreStandIn.paid choosing whether the store's checkout answer is a purchase. A test binds the
 * store through Host.bindStore, stores a stripe with addStripe, and opens an activity. It then
 * starts a checkout from the drawer row, the editor's top-bar button or the save prompt, and feeds
 * the store's answer back through finishCheckout. Toasts, the stored purchase flag, ad visibility
 * and the saved image's white pixels are then checked. StoreStandIn.paid, the ORMLite helper,
 * editedStripeId and the default preferences are static or shared between tests, so the first two
 * are reset after each test.
 */
package co.zensaria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.StoreStandIn;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.addeals.AdDealsHelper;
import co.zensaria.addeals.Interstitial;
import co.zensaria.billing.PlayStoreBillingHelper;
import co.zensaria.data.DatabaseHelper;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory;
import co.zensaria.stripe.StripeEditorStatus;

import static co.zensaria.activity.DrawerAboutRateJobsTest.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAdsJobsTest {

	/**
	 * Expected toast whenever a checkout ends without a purchase: an unpaid store answer,
	 * RESULT_CANCELED with null data, or response code 1.
	 */
	private static final String CANCELLED = "Purchase cancelled, nothing was charged.";

	@After
	public void unpayAndLeaveNoDatabaseOpen() {
		// paid is static, so without this reset a paid test would make the next test's checkout
		// succeed.
		StoreStandIn.paid = false;
		// the activities stay undestroyed: the next test's first getHelper opens its own database
		OpenHelperManager.setHelper(null);
	}

	/** A blue photo file; with a creation date and it as its image, a stripe that the timeline lists. */
	private static Stripe addStripe(boolean completed) throws Exception {
		// Every call rewrites the same cache file, so all stripes made in one test point at one
		// photo.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.jpg");
		Bitmap blue = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888);
		// Solid blue keeps the red channel near zero, so only drawn white text, never the
		// background, can pass hasWatermark's all-channels-above-200 test.
		blue.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// This getHelper is paired with the releaseHelper below, so the helper's reference count
		// is back where it started when the method returns.
		Dao<Stripe, Integer> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getStripeDao();
		Stripe stripe = Stripe.createNew(dao, StripeDefinitionsFactory.StripeLayout.SINGLE_SQUARE);
		stripe.setImage(Uri.fromFile(photo).toString(), Uri.fromFile(photo).toString(), 0);
		// Only a completed stripe gets a creation date and a stripe image; the editor tests pass
		// false, so the stripe image that saveAnswering reads back is the one their save wrote.
		if (completed) {
			stripe.setCreationDate(new Date());
			stripe.setStripeImage(Uri.fromFile(photo).toString());
		}
		dao.update(stripe);
		OpenHelperManager.releaseHelper();
		// A fresh status makes the next editor start without edits left by an earlier test.
		AbstractStripeEditorActivity.stripeEditorStatus = new StripeEditorStatus();
		return stripe;
	}

	/**
	 * Id of the stripe handed to the editor by editorWithFilledStripe; saveAnswering reads this
	 * stripe's saved image.
	 */
	private static int editedStripeId;

	private static StripePreviewActivity editorWithFilledStripe() throws Exception {
		Stripe stripe = addStripe(false);
		editedStripeId = stripe.getId();
		// The id is committed under this key before the activity is built, and commit makes the
		// write synchronous, so the editor sees it during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("edited_stripe_id_int", stripe.getId()).commit();
		return Robolectric.buildActivity(StripePreviewActivity.class).setup().get();
	}

	/** Hands the store's answer to the checkout that the activity started back to it. */
	private static Intent checkout(Activity activity) {
		// Every checkout must use request code 8497; the pending intent's saved intent carries the
		// store's answer extras and is passed back both as data and, through
		// StoreStandIn.resultCodeOf, as the result code.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(8497, request.requestCode);
		return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	/**
	 * Delivers the answer as the store would, then idles the main looper so posted toasts and view
	 * changes are done before the caller asserts.
	 */
	private static void finishCheckout(TimelineActivity timeline) {
		Intent result = checkout(timeline);
		timeline.onActivityResult(8497, StoreStandIn.resultCodeOf(result), result);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Same steps as the timeline overload, for the editor.
	 */
	private static void finishCheckout(StripePreviewActivity editor) {
		Intent result = checkout(editor);
		editor.onActivityResult(8497, StoreStandIn.resultCodeOf(result), result);
		ShadowLooper.idleMainLooper();
	}

	/** Saves the stripe from the editor's save button, answering the purchase prompt with the given button. */
	private static Bitmap saveAnswering(StripePreviewActivity editor, int button) throws Exception {
		// Idling after the click lets the purchase prompt appear, if the save asks one.
		editor.findViewById(R.id.include_button).performClick();
		ShadowLooper.idleMainLooper();
		// A button of 0 means no prompt is expected, as once the removal is already bought;
		// BUTTON_POSITIVE starts a checkout, which is then answered.
		if (button != 0) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			ShadowLooper.idleMainLooper();
		}
		if (button == AlertDialog.BUTTON_POSITIVE) {
			finishCheckout(editor);
		}
		Intent next;
		// Started activities are drained in order until AddStripeDescriptionActivity, which
		// follows a finished save; the stripe's stored image path is then read from the database
		// and decoded.
		while ((next = shadowOf(editor).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(AddStripeDescriptionActivity.class.getName())) {
				Dao<Stripe, Integer> dao = OpenHelperManager.getHelper(editor, DatabaseHelper.class).getStripeDao();
				String saved = dao.queryForId(editedStripeId).getStripeImage();
				OpenHelperManager.releaseHelper();
				return BitmapFactory.decodeStream(new FileInputStream(Uri.parse(saved).getPath()));
			}
		}
		return null;
	}

	/** The footer's white text, in its 785 x 61 box 35 px above the bottom edge. */
	private static boolean hasWatermark(Bitmap jpeg) {
		// Scans the 61 rows from height-96 up to height-35 across the leftmost 785 columns, so for
		// a 960 px high image that is y 864 to 924; one pixel with all channels above 200 is
		// enough.
		for (int y = jpeg.getHeight() - 96; y < jpeg.getHeight() - 35; y++) {
			for (int x = 0; x < 785; x++) {
				int pixel = jpeg.getPixel(x, y);
				if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
					return true;
				}
			}
		}
		return false;
	}

	/** A top bar button; its divider carries the same id. */
	private static View topBarButton(Activity activity, int id) {
		return findButton((ViewGroup) activity.findViewById(R.id.top_bar), id);
	}

	/**
	 * Depth first: a ViewGroup child is searched and any other child is itself the candidate;
	 * because only an ImageView with the id is returned, a same-id view that isn't an ImageView is
	 * passed over.
	 */
	private static View findButton(ViewGroup group, int id) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			View found = child instanceof ViewGroup ? findButton((ViewGroup) child, id) : child;
			if (found != null && found.getId() == id && found instanceof ImageView) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Rows are matched by view id against the drawable's resource id; only rows laid out as
	 * children are searched, and null comes back when none matches.
	 */
	private static View drawerRow(TimelineActivity timeline, int drawable) {
		ListView drawer = (ListView) timeline.findViewById(R.id.zensaria_navigation_drawer);
		for (int i = 0; i < drawer.getChildCount(); i++) {
			if (drawer.getChildAt(i).getId() == drawable) {
				return drawer.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void drawerPurchaseWithUnpaidStoreTellsUserAndStaysUnpaid() throws Exception {
		Host.bindStore();
		addStripe(true);
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.adView).getVisibility());

		Intent buy = tapDrawerRow(timeline, R.drawable.nav_drawer_purchases);
		assertEquals("com.android.vending.billing.PURCHASE", buy.getAction());
		// A dialog shows while the checkout is open and must be gone once the answer arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		finishCheckout(timeline);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(CANCELLED, ShadowToast.getTextOfLatestToast());
		// Neither the stored flag nor the activity's field is set, the row keeps full alpha and
		// the ad stays.
		assertFalse(PlayStoreBillingHelper.isWatermarkRemovalPurchased(timeline));
		assertFalse(timeline.isWatermarkRemovalPurchased);
		assertEquals(1f, drawerRow(timeline, R.drawable.nav_drawer_purchases).getAlpha(), 0f);
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void paidDrawerPurchaseStoresFlagDimsRowAndDropsAdsAndUnlock() throws Exception {
		Host.bindStore();
		addStripe(true);
		// Set before the timeline is built so the checkout started from it is answered as a
		// purchase.
		StoreStandIn.paid = true;
		ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class).setup();
		TimelineActivity timeline = controller.get();
		tapDrawerRow(timeline, R.drawable.nav_drawer_purchases);
		finishCheckout(timeline);

		assertEquals("Purchase successful. Thank you!", ShadowToast.getTextOfLatestToast());
		assertTrue(PlayStoreBillingHelper.isWatermarkRemovalPurchased(timeline));
		// A bought removal dims the purchases row to alpha 0.33, and a second tap only toasts.
		assertEquals(0.33f, drawerRow(timeline, R.drawable.nav_drawer_purchases).getAlpha(), 0.001f);
		tapDrawerRow(timeline, R.drawable.nav_drawer_purchases);
		assertEquals("Watermark removal already purchased!", ShadowToast.getTextOfLatestToast());
		// The ad banner is only checked after a pause and resume, which is when the timeline hides
		// it.
		controller.pause().resume();
		assertEquals(View.GONE, timeline.findViewById(R.id.adView).getVisibility());

		// An editor opened afterwards sees the stored flag: no top-bar button with id 1633 and no
		// ad.
		StripePreviewActivity editor = editorWithFilledStripe();
		assertNull(topBarButton(editor, 1633));
		assertEquals(View.GONE, editor.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void editorUnlockWithUnpaidStoreIsCancelledAndKeepsTheButton() throws Exception {
		Host.bindStore();
		StripePreviewActivity editor = editorWithFilledStripe();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.adView).getVisibility());
		// The top-bar button with id 1633 starts a checkout directly, with no prompt first.
		topBarButton(editor, 1633).performClick();
		finishCheckout(editor);
		assertEquals(CANCELLED, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, topBarButton(editor, 1633).getVisibility());
		assertFalse(PlayStoreBillingHelper.isWatermarkRemovalPurchased(editor));
	}

	@Test
	public void paidSavePromptPurchaseSavesWithoutWatermark() throws Exception {
		Host.bindStore();
		StoreStandIn.paid = true;
		StripePreviewActivity editor = editorWithFilledStripe();
		// Answering the prompt positively runs the checkout before the save, so the saved image
		// has no white footer text and the button is hidden.
		Bitmap saved = saveAnswering(editor, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Purchase successful. Thank you!", ShadowToast.getTextOfLatestToast());
		assertFalse(hasWatermark(saved));
		assertEquals(View.GONE, topBarButton(editor, 1633).getVisibility());
	}

	@Test
	public void paidUnlockThenSaveAsksNoMoreAndSavesWithoutWatermark() throws Exception {
		Host.bindStore();
		StoreStandIn.paid = true;
		StripePreviewActivity editor = editorWithFilledStripe();
		topBarButton(editor, 1633).performClick();
		finishCheckout(editor);
		assertEquals(View.GONE, topBarButton(editor, 1633).getVisibility());
		// Comparing the shown-dialog count before and after the save proves that once the unlock
		// is bought the save asks nothing.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Bitmap saved = saveAnswering(editor, 0);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(hasWatermark(saved));
	}

	@Test
	public void purchaseResultsMapToMessagesAndNoneSetsTheFlag() throws Exception {
		// without a store the purchase can't start
		TimelineActivity noStore = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		// Without Host.bindStore the tap starts nothing, so tapDrawerRow returns null.
		assertNull(tapDrawerRow(noStore, R.drawable.nav_drawer_purchases));
		assertEquals("Initialising Play Store connection, try again in a second.", ShadowToast.getTextOfLatestToast());

		Host.bindStore();
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		tapDrawerRow(timeline, R.drawable.nav_drawer_purchases);
		// A second tap before any result arrives gets the pending message.
		tapDrawerRow(timeline, R.drawable.nav_drawer_purchases);
		assertEquals("Connection pending, try again in a second.", ShadowToast.getTextOfLatestToast());
		// A cancelled result with null data still maps to the cancelled message.
		timeline.onActivityResult(8497, Activity.RESULT_CANCELED, null);
		assertEquals(CANCELLED, ShadowToast.getTextOfLatestToast());

		// Rows are response code, purchase data and expected toast; codes 1, 2, 3, 4 and 7 have
		// their own messages, while code 0 with no data, unparseable data or a purchaseState of 2
		// still fails, so no case sets the flag.
		Object[][] cases = {
				{1, null, CANCELLED},
				{2, null, "No connection to the Play Store, try again later."},
				{3, null, "In-app purchases are not available on this device."},
				{4, null, "This item is not available for purchase."},
				{7, null, "You already own this item."},
				{0, null, "The purchase could not be completed, try again later."},
				{0, "{not json", "The purchase could not be completed, try again later."},
				{0, "{\"productId\":\"watermark_removal\",\"purchaseState\":2}", "The purchase could not be completed, try again later."},
		};
		for (Object[] c : cases) {
			// Each case first opens a checkout, so its result answers a started purchase.
			tapDrawerRow(timeline, R.drawable.nav_drawer_purchases);
			Intent data = new Intent().putExtra("RESPONSE_CODE", (Integer) c[0]).putExtra("INAPP_PURCHASE_DATA", (String) c[1]);
			timeline.onActivityResult(8497, Activity.RESULT_OK, data);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(PlayStoreBillingHelper.isWatermarkRemovalPurchased(timeline));
		}
	}

	/**
	 * Taps the top-bar button with id 89432; null means no activity started, as when an
	 * interstitial shows instead.
	 */
	private static Intent tapNewStripe(TimelineActivity timeline) {
		topBarButton(timeline, 89432).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(timeline).getNextStartedActivity();
	}

	@Test
	public void launchIsTrackedAndNewStripeShowsInterstitialAtMostEveryTwoMinutes() throws Exception {
		Host.bindStore();
		// as at a process start: no ad cached or queued by earlier tests' timelines
		ReflectionHelpers.setStaticField(AdDealsHelper.class, "_interstitial", null);
		ReflectionHelpers.<java.util.List<?>>getStaticField(AdDealsHelper.class, "_waitingTasks").clear();
		// The hit count is taken before the launch so the await below waits for a new tracking
		// hit, not one from an earlier test.
		int tracked = Host.server.hits("/addeals/tracking/add");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With the welcome tutorial marked shown and a completed stripe stored, the intent
		// WelcomeActivity starts is reused to build the timeline.
		prefs.edit().putBoolean("tutorial_welcome_shown", true).commit();
		// The device id is set here so the campaign request can be checked for it below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5ad1e0c4");
		addStripe(true);
		Intent next = shadowOf(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getNextStartedActivity();
		Host.await(() -> Host.server.hits("/addeals/tracking/add") > tracked);

		ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, next).setup();
		TimelineActivity timeline = controller.get();
		Interstitial ad = ReflectionHelpers.getField(timeline, "interstitial");
		// The tap only shows the interstitial once it has loaded, so the test waits for that.
		Host.await(ad::isLoaded);
		// The campaign request names the device by its own id.
		assertEquals("5ad1e0c4", Host.server.getLastCampaignQuery().get("duid"));
		assertNull(tapNewStripe(timeline));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		ViewGroup adView = (ViewGroup) shown.findViewById(android.R.id.content);
		((ViewGroup) adView.getChildAt(0)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(shown.isShowing());
		assertEquals(StripeLayoutChooserActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());

		// Pause and resume load a new interstitial; tapping again within two minutes of the last
		// showing skips it, starts the chooser at once and leaves the old dialog the latest.
		controller.pause().resume();
		Interstitial reloaded = ReflectionHelpers.getField(timeline, "interstitial");
		Host.await(reloaded::isLoaded);
		assertEquals(StripeLayoutChooserActivity.class.getName(), tapNewStripe(timeline).getComponent().getClassName());
		assertEquals(shown, ShadowDialog.getLatestDialog());

		// Back-dating the last showing by 121000 ms, just over two minutes, makes the next tap
		// show a new dialog.
		prefs.edit().putLong("last_fullscreen_ad_timestamp", System.currentTimeMillis() - 121000).commit();
		assertNull(tapNewStripe(timeline));
		assertTrue(ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().destroy();
	}
}

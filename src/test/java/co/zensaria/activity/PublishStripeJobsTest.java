/*
 * Tests publishing and sharing a saved stripe under Robolectric. saveStripe writes a JPEG and a
 * Stripe row, open() builds PublishStripeActivity for it, and tests then drive the per-site
 * toggles, whose state follows the logins in AccountManager. share() and icon() find the top bar's
 * share button by TOP_BUTTON_SHARE. Logins, uploads and notifications go through Host.server,
 * whose failing flag and counters are shared across tests, so tests read counters before acting
 * and clear the flag in finally. Contacts serves a small in-memory contacts table to the e-mail
 * recipient picker.
 */
package co.zensaria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import co.zensaria.AccountManager;
import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.data.DatabaseHelper;
import co.zensaria.model.EmailRecipient;
import co.zensaria.model.FoursquareShareDestination;
import co.zensaria.model.ShareDestination;
import co.zensaria.model.ShareDestinations;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.util.IOHelper;
import co.zensaria.view.SocialToggleSwitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: publish and share a stripe. */
@RunWith(RobolectricTestRunner.class)
public class PublishStripeJobsTest {

	/** PublishStripeActivity's TOP_BUTTON_SHARE. */
	private static final int TOP_BUTTON_SHARE = 1059;

	/**
	 * Each test instance gets its own AccountManager over the application context; login marks and
	 * tokens set through it are what the activity reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final AccountManager accounts = new AccountManager(app);
	/**
	 * The photo address that Contacts returns for contact 7 and that the e-mail test serves a
	 * stream for.
	 */
	private static final Uri ANA_PHOTO = Uri.parse("content://com.android.contacts/contacts/7/photo");

	@Test
	public void publishScreenShowsStripeAndTogglesOfLoggedInSites() throws Exception {
		login("twitter", "flickr");
		// With no description and no venue, the screen shows the placeholder texts below.
		PublishStripeActivity publish = open(saveStripe(null, null));

		assertTrue(((BitmapDrawable) ((ImageView) publish.findViewById(R.id.stripe_preview)).getDrawable()).getBitmap().getWidth() > 0);
		assertEquals("(no description)", text(publish, R.id.stripe_description));
		assertEquals("(no location)", text(publish, R.id.location_name).trim());
		assertEquals("Your stripe was saved. Share it with your friends!", text(publish, R.id.invite2));
		for (String site : Arrays.asList("facebook", "tumblr", "email", "foursquare")) {
			assertFalse(site, toggle(publish, site).isChecked());
		}
		assertTrue(toggle(publish, "twitter").isChecked());
		assertTrue(toggle(publish, "flickr").isChecked());
		// Foursquare stays disabled without a venue, even for a logged-in user.
		assertFalse(toggle(publish, "foursquare").isEnabled());
		assertTrue(toggle(publish, "twitter").isEnabled());
		// The share icon appears while any site is on; it becomes ic_ok_new only after both
		// twitter and flickr are turned off.
		assertEquals(R.drawable.ic_share, icon(publish));

		toggle(publish, "twitter").performClick();
		assertEquals(R.drawable.ic_share, icon(publish));
		toggle(publish, "flickr").performClick();
		assertEquals(R.drawable.ic_ok_new, icon(publish));
	}

	@Test
	public void turningOnALoggedOutSiteStartsItsLoginAndFollowsTheResult() throws Exception {
		PublishStripeActivity publish = open(saveStripe("Pier", null));
		SocialToggleSwitch tumblr = toggle(publish, "tumblr");
		tumblr.performClick();
		Intent login = shadowOf(publish).getNextStartedActivity();
		assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("tumblr", login.getStringExtra(WebLoginActivity.EXTRA_LOGIN_SITE));
		// A cancelled login leaves the switch off and shows the login_failed toast.
		shadowOf(publish).receiveResult(login, Activity.RESULT_CANCELED, new Intent().putExtra(WebLoginActivity.EXTRA_LOGIN_SITE, "tumblr"));
		assertFalse(tumblr.isChecked());
		assertEquals(publish.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

		tumblr.performClick();
		login = shadowOf(publish).getNextStartedActivity();
		// The site is marked logged in before the OK result arrives, so the activity finds the
		// login done.
		accounts.setLoggedIn("tumblr", true);
		shadowOf(publish).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(WebLoginActivity.EXTRA_LOGIN_SITE, "tumblr"));
		assertTrue(tumblr.isChecked());
		// Off and then on again: since tumblr is now logged in, turning it on starts nothing.
		tumblr.performClick();
		tumblr.performClick();
		assertNull("a logged-in site starts no login", shadowOf(publish).getNextStartedActivity());

		// Facebook signs in through FacebookLogin and the app server; a refused sign-in turns it off.
		SocialToggleSwitch facebook = toggle(publish, "facebook");
		// While the server refuses, the facebook sign-in fails. The finally block clears the flag
		// even if the wait fails, so later tests are not affected.
		Host.server.setFailing(true);
		try {
			facebook.performClick();
			Host.await(() -> publish.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()) && !facebook.isChecked());
		} finally {
			Host.server.setFailing(false);
		}
		facebook.performClick();
		Host.await(() -> accounts.isLoggedIn("facebook"));
		assertTrue(facebook.isChecked());
		// After a successful sign-in, the flipper shows its second child, and the app token equals
		// the server's login token.
		assertEquals(1, ((ViewFlipper) publish.findViewById(R.id.login_share_flipper)).getDisplayedChild());
		assertEquals(Host.server.getLoginToken(), accounts.getZensariaToken());
	}

	@Test
	public void emailToggleOpensPickerOfContactsAndTypedAddresses() throws Exception {
		// Registers Contacts under the contacts authority, so the picker's queries reach the
		// in-memory table.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Counts the photo streams that are open: the supplier increments it and close()
		// decrements it, so 0 later means every opened stream was closed.
		int[] openPhotos = {0};
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(ANA_PHOTO, () -> {
			openPhotos[0]++;
			return new ByteArrayInputStream(png.toByteArray()) {
				@Override
				public void close() {
					openPhotos[0]--;
				}
			};
		});
		PublishStripeActivity publish = open(saveStripe("Pier", null));
		SocialToggleSwitch email = toggle(publish, "email");
		email.performClick();
		// Runs the posted work that shows the picker dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		AutoCompleteTextView field = (AutoCompleteTextView) dialog.findViewById(R.id.autoCompleteView);
		ListView chosen = (ListView) dialog.findViewById(android.R.id.list);

		// Gives the dialog window focus before typing; the popup check below depends on it.
		dialog.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
		field.setText("an");
		// The text "an" matches two rows, contact 7 by name and contact 8 by address; contacts 9
		// and 10 do not match.
		Host.await(() -> field.getAdapter().getCount() == 2 && field.isPopupShowing());
		assertEquals("Ana Lima", ((EmailRecipient) field.getAdapter().getItem(0)).getName());
		assertEquals("annie@example.org", ((EmailRecipient) field.getAdapter().getItem(1)).getEmail());
		ListView suggestions = null;
		// Searches every window for the ListView whose adapter is the field's, which is the
		// suggestion popup, and keeps the first one found.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			suggestions = suggestions != null ? suggestions : listOf(window, field.getAdapter());
		}
		// Picking a suggestion adds it to the chosen list and clears the field.
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		assertEquals("", field.getText().toString());
		// Text that is not an address stays in the field and is not added.
		field.setText("not an address");
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals("not an address", field.getText().toString());
		// A typed address is trimmed and lowercased before it is added, as the check on its row
		// below shows, and the field is then cleared.
		field.setText(" Bob@Example.org ");
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals("", field.getText().toString());
		assertEquals(2, chosen.getCount());
		// Ana's row shows her photo and closes it; reused for Bob, who has none, it shows the plain icon.
		View row = chosen.getAdapter().getView(0, null, chosen);
		ImageView picture = (ImageView) row.findViewById(R.id.recipient_pic);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		// Building contact 7's row opened its photo stream and closed it again.
		assertEquals(0, openPhotos[0]);
		chosen.getAdapter().getView(1, row, chosen);
		// The row is reused for the typed address, which has no photo, so it must show ic_contact
		// instead of the earlier photo.
		assertEquals(R.drawable.ic_contact, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals("ana@example.org", ((TextView) chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.recipient_email)).getText().toString());
		assertEquals("bob@example.org", ((TextView) chosen.getAdapter().getView(1, null, chosen).findViewById(R.id.recipient_name)).getText().toString());

		field.setText("carl@example.org");
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// With a third address added, removing row 1 drops the typed one and leaves the picked
		// contact and the newest address, in that order.
		chosen.getAdapter().getView(1, null, chosen).findViewById(R.id.remove_button).performClick();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the dialog shows the recipient count in the label, and the switch stays on.
		assertEquals("E-mail (2)", text(publish, R.id.email));
		assertTrue(email.isChecked());
		assertEquals(R.drawable.ic_share, icon(publish));
		// The app token lets the upload proceed; the upload count is read first so the wait can
		// detect the new upload.
		accounts.setZensariaToken(Host.server.getLoginToken());
		int uploads = Host.server.getUploadCount();
		share(publish);
		Host.await(() -> Host.server.getUploadCount() > uploads);
		assertEquals("the picked and the typed address", "ana@example.org,carl@example.org", Host.server.getLastUploadFields().get("emails"));

		// Turning e-mail off restores the plain label and, with no other site on, the ok icon.
		email.performClick();
		assertEquals("E-mail", text(publish, R.id.email));
		assertEquals(R.drawable.ic_ok_new, icon(publish));
		email.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView reopened = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// Turning it off emptied the list, so the reopened picker starts with no recipients.
		assertEquals("off cleared the list", 0, reopened.getCount());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("no recipients turns it off", email.isChecked());
	}

	@Test
	public void shareUploadsStripeToTheServerAndNotifiesDone() throws Exception {
		login("twitter", "flickr", "foursquare");
		accounts.setZensariaToken(Host.server.getLoginToken());
		// The venue id makes saveStripe also set a venue name, which is shown below.
		Stripe stripe = saveStripe("Sunset at the pier", "v03");
		PublishStripeActivity publish = open(stripe);
		assertEquals("Cafe Miradouro", text(publish, R.id.location_name));
		assertTrue(toggle(publish, "foursquare").isChecked());
		int uploads = Host.server.getUploadCount();

		share(publish);

		// Sharing shows a toast, returns to the timeline with CLEAR_TOP and finishes the screen
		// while the upload continues under an indeterminate progress notification.
		assertEquals(publish.getString(R.string.share_started), ShadowToast.getTextOfLatestToast());
		Intent timeline = shadowOf(publish).getNextStartedActivity();
		assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
		assertTrue((timeline.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(publish.isFinishing());
		Notification progress = notification();
		assertEquals(publish.getString(R.string.strip_upload_in_progress), notificationText());
		assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

		// Waits for both the upload and the completed text, because the notification changes after
		// the request is made.
		Host.await(() -> Host.server.getUploadCount() > uploads
				&& app.getString(R.string.upload_completed_).equals(notificationText()));
		// The uploaded bytes must match the stripe file exactly.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(stripe.getStripeImageUri().getPath()).toPath()), Host.server.getLastUploadImage()));
		Map<String, String> fields = Host.server.getLastUploadFields();
		assertEquals("Sunset at the pier", fields.get("description"));
		// The scopes are compared as a set, so their order is not checked here.
		assertEquals(new HashSet<>(Arrays.asList("twitter", "flickr", "foursquare")), new HashSet<>(Arrays.asList(fields.get("scopes").split(","))));
		assertEquals("v03", fields.get("venue_id"));
		assertNull("no e-mail part without recipients", fields.get("emails"));
		assertEquals(Host.server.getLoginToken(), fields.get("token"));
		// The finished notification no longer shows indeterminate progress.
		assertFalse(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
	}

	@Test
	public void failedUploadNotifiesWithRetryThatReopensPublish() throws Exception {
		accounts.setZensariaToken(Host.server.getLoginToken());
		Stripe stripe = saveStripe("Pier", null);
		PublishStripeActivity publish = open(stripe);
		// Counts requests to this path, so exactly one new request can be checked after the
		// failure.
		int hits = Host.server.hits("/api/UploadPhoto");
		Host.server.setFailing(true);
		try {
			share(publish);
			Host.await(() -> app.getString(R.string.picture_upload_failed).equals(notificationText()));
		} finally {
			Host.server.setFailing(false);
		}
		// A failed upload is tried only once.
		assertEquals(hits + 1, Host.server.hits("/api/UploadPhoto"));
		Notification failed = notification();
		// The failure notification cancels itself on tap, and its intent reopens the publish
		// screen for the same stripe.
		assertTrue((failed.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
		assertEquals(PublishStripeActivity.class.getName(), retry.getComponent().getClassName());
		PublishStripeActivity again = Robolectric.buildActivity(PublishStripeActivity.class, retry).setup().get();
		assertEquals("Pier", text(again, R.id.stripe_description));
		// The reopened screen shows the plain invite rather than the saved message that open()
		// asks for.
		assertEquals("Share your stripe with friends!", text(again, R.id.invite2));

		// An image that can't be read starts no upload, and the app still returns to the timeline.
		new File(stripe.getStripeImageUri().getPath()).delete();
		// Clears earlier notifications and toasts, so the zero counts below reflect only this
		// share.
		notificationManager().cancelAll();
		ShadowToast.reset();
		share(again);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(again.isFinishing());
		assertEquals(0, shadowOf(notificationManager()).size());
		assertEquals(hits + 1, Host.server.hits("/api/UploadPhoto"));
	}

	@Test
	public void systemShareSendsJpegAndDescriptionThroughChooser() throws Exception {
		Stripe stripe = saveStripe("Sunset at the pier", null);
		PublishStripeActivity publish = open(stripe);
		// The system share goes through a chooser wrapping ACTION_SEND, which carries the stripe's
		// JPEG and its description.
		publish.findViewById(R.id.system_share).performClick();

		Intent chooser = shadowOf(publish).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("Sunset at the pier", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(stripe.getStripeImageUri().getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void foursquareToggleNeedsVenueAndLogin() throws Exception {
		// A venue enables foursquare, but the switch stays off without a login.
		PublishStripeActivity publish = open(saveStripe("Pier", "v03"));
		assertTrue(toggle(publish, "foursquare").isEnabled());
		assertFalse(toggle(publish, "foursquare").isChecked());
		login("foursquare");
		// Once logged in, an empty venue id still disables the switch.
		SocialToggleSwitch noVenue = toggle(open(saveStripe("Pier", "")), "foursquare");
		assertFalse(noVenue.isEnabled());
		assertFalse(noVenue.isChecked());
	}

	@Test
	public void scopesJoinInOrderAndEmptyIsBlank() {
		ShareDestinations destinations = new ShareDestinations();
		// With nothing added, the scope parameter is an empty string.
		assertEquals("", destinations.getScopesAsParam());
		assertFalse(destinations.hasDestinations());
		destinations.addShareDestination(new ShareDestination(ShareDestinations.TWITTER));
		assertEquals("twitter", destinations.getScopesAsParam());
		destinations.addShareDestination(new FoursquareShareDestination("v03"));
		destinations.addShareDestination(new ShareDestination(ShareDestinations.EMAIL));
		// Scopes are joined with commas in the order they were added.
		assertEquals("twitter,foursquare,email", destinations.getScopesAsParam());
		assertEquals("v03", ((FoursquareShareDestination) destinations.getDestinationByScope("foursquare")).getVenueId());
		// A scope that was never added returns null.
		assertNull(destinations.getDestinationByScope("flickr"));
	}

	/**
	 * The contacts provider's e-mail rows (name in data4, the column Email.DISPLAY_NAME names), from an in-memory table,
	 * and Ana's (contact 7) thumbnail photo address.
	 */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path creates the database in memory, so its rows exist only while this
			// provider lives.
			db = SQLiteDatabase.create(null);
			// data4 holds the name and data1 the address. Contact 8's name is its address, and
			// contact 10 has an empty address.
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data4 TEXT, data1 TEXT)");
			db.execSQL("INSERT INTO data (contact_id, data4, data1) VALUES (7, 'Ana Lima', 'ana@example.org'),"
					+ " (8, 'annie@example.org', 'annie@example.org'), (9, 'Carl', 'carl@example.org'), (10, 'Dan', '')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The contact 7 path returns a single row holding the photo address. MatrixCursor
			// requires the row to match the projection, so that query must ask for exactly one
			// column.
			if (uri.getPath().equals("/contacts/7")) {
				MatrixCursor ana = new MatrixCursor(projection);
				ana.addRow(new Object[] {ANA_PHOTO.toString()});
				return ana;
			}
			// Queries under /data/emails run on the table with the caller's projection, selection,
			// arguments and order; any other path returns null.
			return uri.getPath().startsWith("/data/emails") ? db.query("data", projection, selection, args, null, null, order) : null;
		}

		@Override
		public String getType(Uri uri) {
			// The test never writes through this provider, so the remaining operations do nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Marks each given site as logged in through the shared AccountManager.
	 */
	private void login(String... sites) {
		for (String site : sites) {
			accounts.setLoggedIn(site, true);
		}
	}

	private Stripe saveStripe(String description, String venueId) throws Exception {
		// Writes a 120x360 orange JPEG to a new stripe file and saves a three-slot Stripe row that
		// points at it.
		Host.bindStore();
		Bitmap bitmap = Bitmap.createBitmap(120, 360, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(250, 140, 60));
		File file = IOHelper.createStripeFile();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Dao<Stripe, Integer> dao = OpenHelperManager.getHelper(app, DatabaseHelper.class).getStripeDao();
		try {
			Stripe stripe = Stripe.createNew(dao, StripeLayout.TRIPLE_SQUARE_VERTICAL);
			stripe.setStripeImage(IOHelper.pathToUri(file.getAbsolutePath()).toString());
			stripe.setDescription(description);
			stripe.setVenueId(venueId);
			// The venue name is set for any non-null id, including an empty one.
			stripe.setVenueName(venueId == null ? null : "Cafe Miradouro");
			dao.update(stripe);
			return stripe;
		} finally {
			// Releases the helper taken above, even when creating or updating the row throws.
			OpenHelperManager.releaseHelper();
		}
	}

	private PublishStripeActivity open(Stripe stripe) {
		Host.bindStore();
		// The true flag asks for the post-save screen; the idle afterwards runs any work that
		// setup posted.
		Intent intent = PublishStripeActivity.createIntent(app, stripe.getId(), true);
		PublishStripeActivity publish = Robolectric.buildActivity(PublishStripeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return publish;
	}

	private static void share(PublishStripeActivity publish) {
		ViewGroup right = (ViewGroup) publish.findViewById(R.id.right_container);
		for (int i = 0; i < right.getChildCount(); i++) {
			// Clicks each ImageView in the right container that carries the share id.
			if (right.getChildAt(i) instanceof ImageView && right.getChildAt(i).getId() == TOP_BUTTON_SHARE) {
				right.getChildAt(i).performClick();
			}
		}
	}

	private static int icon(PublishStripeActivity publish) {
		ViewGroup right = (ViewGroup) publish.findViewById(R.id.right_container);
		for (int i = 0; i < right.getChildCount(); i++) {
			if (right.getChildAt(i) instanceof ImageView && right.getChildAt(i).getId() == TOP_BUTTON_SHARE) {
				// Returns the resource the share button's drawable was created from, or 0 if the
				// container has no such button.
				return shadowOf(((ImageView) right.getChildAt(i)).getDrawable()).getCreatedFromResId();
			}
		}
		return 0;
	}

	private static SocialToggleSwitch toggle(PublishStripeActivity publish, String site) {
		// Matches switches by their getSite value rather than their view id, and fails the test if
		// no switch matches.
		int[] ids = {R.id.switch_facebook, R.id.switch_twitter, R.id.switch_foursquare, R.id.switch_tumblr, R.id.switch_flickr, R.id.switch_email};
		for (int id : ids) {
			SocialToggleSwitch toggle = (SocialToggleSwitch) publish.findViewById(id);
			if (site.equals(toggle.getSite())) {
				return toggle;
			}
		}
		throw new AssertionError("no toggle for " + site);
	}

	private static ListView listOf(View view, Object adapter) {
		// Matches by adapter identity and searches depth first; returns null when no list in the
		// tree uses that adapter.
		if (view instanceof ListView && ((ListView) view).getAdapter() == adapter) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listOf(((ViewGroup) view).getChildAt(i), adapter);
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		// Takes the first posted notification; the tests that call it expect the upload's
		// notification to be the one there.
		return shadowOf(notificationManager()).getAllNotifications().get(0);
	}

	private String notificationText() {
		// Reads the notification's body text from its extras.
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}

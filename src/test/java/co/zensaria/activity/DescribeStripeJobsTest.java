/*
 * Robolectric tests for describing a saved stripe and attaching a place to it. Each test writes a
 * real JPEG and a stripe row through saveStripe, then opens the describe screen on that id with
 * startDescribe. Checks read the row back with reload, so the asserted values are what reached the
 * database, not only what the views show. Hand-offs between screens are checked through the
 * intents the shadow records. The venue picker's result is fed back by hand with receiveResult,
 * and Host.await polls while venue lists fill in.
 */
package co.zensaria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.condesales.models.Venue;
import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.data.DatabaseHelper;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.util.IOHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: describe a saved stripe and add its place. */
@RunWith(RobolectricTestRunner.class)
public class DescribeStripeJobsTest {

	/** Top-bar OK of AddStripeDescriptionActivity (its TOP_BUTTON_SHARE). */
	private static final int TOP_BUTTON_OK = 1059;

	/**
	 * The counter starts at 140 and drops by the text length: "Sunset at the pier" has 18
	 * characters, so 140 - 18 = 122. OK must both save the text and start publishing for this same
	 * stripe id.
	 */
	@Test
	public void descriptionIsCountedStoredAndOpensPublish() throws Exception {
		Stripe saved = saveStripe();
		AddStripeDescriptionActivity describe = startDescribe(saved.getId());

		ImageView preview = (ImageView) describe.findViewById(R.id.stripe_preview);
		// A width above zero shows the saved JPEG was decoded into the preview rather than left as
		// an empty drawable.
		assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() > 0);
		TextView counter = (TextView) describe.findViewById(R.id.remaining_characters);
		assertEquals("140", counter.getText().toString());
		EditText description = (EditText) describe.findViewById(R.id.stripe_description);
		description.setText("Sunset at the pier");
		assertEquals("122", counter.getText().toString());

		// okButton is used because the top bar holds more than one child with this id.
		okButton(describe).performClick();

		// Reading the row back proves the description was written to the database, not just kept
		// in the view.
		assertEquals("Sunset at the pier", reload(saved).getDescription());
		Intent publish = shadowOf(describe).getNextStartedActivity();
		assertEquals(PublishStripeActivity.class.getName(), publish.getComponent().getClassName());
		// -1 is only the fallback for a missing extra, so a match with the real id means the extra
		// was set.
		assertEquals(saved.getId(), publish.getIntExtra(PublishStripeActivity.EXTRA_STRIPE_ID, -1));
	}

	/**
	 * 150 characters against the limit of 140 leave 140 - 150 = -10; the counter shows the
	 * negative number rather than stopping at zero.
	 */
	@Test
	public void counterGoesBelowZeroPastTheLimit() throws Exception {
		AddStripeDescriptionActivity describe = startDescribe(saveStripe().getId());
		char[] text = new char[150];
		java.util.Arrays.fill(text, 'a');
		((EditText) describe.findViewById(R.id.stripe_description)).setText(new String(text));
		assertEquals("-10", ((TextView) describe.findViewById(R.id.remaining_characters)).getText().toString());
	}

	@Test
	public void tappingTheImageOpensThatStripeFullScreen() throws Exception {
		Stripe saved = saveStripe();
		AddStripeDescriptionActivity describe = startDescribe(saved.getId());
		View preview = describe.findViewById(R.id.stripe_preview);
		// While the description holds the focus, the first tap only takes it away.
		describe.findViewById(R.id.stripe_description).requestFocus();
		// getNextStartedActivity takes the recorded intent off the queue, so null here means this
		// tap started nothing at all.
		preview.performClick();
		assertNull(shadowOf(describe).getNextStartedActivity());

		preview.performClick();

		Intent full = shadowOf(describe).getNextStartedActivity();
		assertEquals(FullScreenPreviewActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen screen receives a list of stripes, here holding only the one whose image
		// was tapped.
		ArrayList<Stripe> stripes = full.getParcelableArrayListExtra(FullScreenPreviewActivity.EXTRA_STRIPES);
		assertEquals(1, stripes.size());
		assertEquals(saved.getId(), stripes.get(0).getId());
	}

	/**
	 * The picker is started for a result; its chosen venue is handed back by hand, then shown and
	 * stored on the row, and the location button undoes both.
	 */
	@Test
	public void placeIsSearchedNearTheFreshFixPickedStoredAndCleared() throws Exception {
		Stripe saved = saveStripe();
		AddStripeDescriptionActivity describe = startDescribe(saved.getId());
		TextView barName = (TextView) describe.findViewById(R.id.location_name);
		barName.performClick();
		Intent pick = shadowOf(describe).getNextStartedActivity();
		assertEquals(AddFoursquareVenueActivity.class.getName(), pick.getComponent().getClassName());

		// An old GPS fix far away and a fresh network fix in town: the fresh one is searched near.
		setLastKnown(LocationManager.GPS_PROVIDER, 41.1496, -8.6109, 10, -10 * 60 * 1000);
		setLastKnown(LocationManager.NETWORK_PROVIDER, 38.7223, -9.1393, 50, 0);
		// Building the picker from the recorded intent gives it the same extras the describe
		// screen sent.
		AddFoursquareVenueActivity venues = Robolectric.buildActivity(AddFoursquareVenueActivity.class, pick).setup().get();
		ListView list = (ListView) venues.findViewById(R.id.venueListView);
		// Venues arrive after setup returns, so the test waits until the list has rows.
		Host.await(() -> list.getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// The row pairs the venue's address with its distance from the fix being searched near.
		assertEquals("Rua Augusta 10, 183 m", ((TextView) row.findViewById(R.id.address_distance)).getText().toString());

		// The keyboard's search key searches again with the typed words.
		EditText query = (EditText) venues.findViewById(R.id.queryEditText);
		query.setText("cafe");
		// Calling onEditorAction directly runs the same handler the keyboard's search key would.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait also requires every name to hold "cafe", so it cannot pass early on rows left
		// over from the first search.
		Host.await(() -> list.getCount() > 0 && names(list).stream().allMatch(name -> name.toLowerCase().contains("cafe")));
		// indexOf gives -1 if no row has this name, so the click below would not reach a real row.
		int picked = names(list).indexOf("Cafe Miradouro");

		list.performItemClick(list.getAdapter().getView(picked, null, list), picked, picked);
		// Picking a row finishes the picker at once; its result code and intent are then read from
		// its shadow.
		assertTrue(venues.isFinishing());
		// receiveResult delivers that result to the describe screen as if the picker had returned,
		// matched by the original pick intent.
		shadowOf(describe).receiveResult(pick, shadowOf(venues).getResultCode(), shadowOf(venues).getResultIntent());

		assertEquals("Cafe Miradouro", barName.getText().toString());
		// The venue's id, not only its name, is stored on the row.
		assertEquals("v03", reload(saved).getVenueId());
		assertEquals("Cafe Miradouro", reload(saved).getVenueName());

		// The location button clears the venue: the label falls back to the add-location text and
		// both columns go back to null.
		describe.findViewById(R.id.location_button).performClick();
		assertEquals(describe.getString(R.string.add_location), barName.getText().toString());
		assertNull(reload(saved).getVenueId());
		assertNull(reload(saved).getVenueName());
	}

	/**
	 * With no location, the fetch fails with a toast first; the GPS hint follows only after two
	 * seconds of main-looper time, and the picker ends cancelled.
	 */
	@Test
	public void noLocationShowsGpsHintAndFetchError() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only GPS is switched off here, and this test sets no last-known fix for any provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AddFoursquareVenueActivity venues = Robolectric.buildActivity(AddFoursquareVenueActivity.class).setup().get();
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(venues.getString(R.string.foursquare_fetch_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) venues.findViewById(R.id.venueListView)).getCount());

		// idleFor advances the looper's clock, running posts that fall due within two seconds
		// without real waiting.
		shadowOf(venues.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(venues.getString(R.string.gps_disabled_info), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(venues).getResultCode());
	}

	/** A stripe as the save leaves it: a rendered image file under the pictures dir, dated. */
	static Stripe saveStripe() throws Exception {
		Host.bindStore();
		Context context = RuntimeEnvironment.getApplication();
		// A 300 x 300 bitmap filled with one colour gives the preview an image with a non-zero
		// width to decode.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(240, 120, 40));
		File file = IOHelper.createStripeFile();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// The stream is closed before the row points at the file, so the JPEG is complete when the
		// activity reads it.
		out.close();
		// Each getHelper here is paired with releaseHelper in finally, so the helper's use count
		// returns to where it started even if createNew or update throws.
		Dao<Stripe, Integer> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getStripeDao();
		try {
			Stripe stripe = Stripe.createNew(dao, StripeLayout.SINGLE_SQUARE);
			stripe.setImage(file.getAbsolutePath(), file.getAbsolutePath(), 0);
			stripe.setCreationDate(new Date());
			// The stripe image is stored as a URI built from the path, not as the raw path.
			stripe.setStripeImage(IOHelper.pathToUri(file.getAbsolutePath()).toString());
			// update writes the image paths and date set above, so reload and the activities see
			// them.
			dao.update(stripe);
			return stripe;
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Each call asks the database afresh by id; ORMLite's queryForId gives null if the row is
	 * gone.
	 */
	private static Stripe reload(Stripe stripe) throws Exception {
		try {
			return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
					.getStripeDao().queryForId(stripe.getId());
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * setup() drives the activity through create, start and resume, so its views and listeners are
	 * ready on return.
	 */
	private static AddStripeDescriptionActivity startDescribe(int stripeId) {
		Host.bindStore();
		Intent intent = AddStripeDescriptionActivity.createIntent(RuntimeEnvironment.getApplication(), stripeId, true);
		return Robolectric.buildActivity(AddStripeDescriptionActivity.class, intent).setup().get();
	}

	/** The top-bar OK; its divider carries the same id. */
	static View okButton(Activity activity) {
		// Only ImageView children qualify, which skips the divider with the same id; no match
		// fails the test with an AssertionError.
		ViewGroup right = (ViewGroup) activity.findViewById(R.id.right_container);
		for (int i = 0; i < right.getChildCount(); i++) {
			if (right.getChildAt(i).getId() == TOP_BUTTON_OK && right.getChildAt(i) instanceof ImageView) {
				return right.getChildAt(i);
			}
		}
		throw new AssertionError("no OK button");
	}

	private static void setLastKnown(String provider, double lat, double lng, float accuracy, long age) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		// age is added to the current time, so a negative age dates the fix in the past: -10 * 60
		// * 1000 is ten minutes ago, and 0 is now.
		location.setTime(System.currentTimeMillis() + age);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow's fix is what getLastKnownLocation returns for that provider.
		shadowOf(lm).setLastKnownLocation(provider, location);
	}

	/** The venue names of the list's rows, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is cast to Venue, so the adapter must hold Venue objects.
			names.add(((Venue) list.getItemAtPosition(i)).getName());
		}
		return names;
	}
}

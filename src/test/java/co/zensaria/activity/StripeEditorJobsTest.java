/*
 * Drives the stripe editor's screens under Robolectric, from the timeline's new-stripe button
 * through the layout chooser to the preview editor, then through slot filling, swapping, the edit
 * panel, saving with its purchase offer, and continuing a stripe later. Each test builds
 * activities with ActivityController, clicks their views and moves the main looper with idle or
 * later. It then checks the intents started, the cell views and the stripe row read back through
 * the helper's DAO. The static stripeEditorStatus on AbstractStripeEditorActivity is shared by
 * every screen and replaced before each test. Filling a slot needs a fixed order: a tap on the
 * empty slot sets the active slot, handBack sends an image through CropPhotoActivity, and resume
 * lets the cell show it.
 */
package co.zensaria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.stripe.StripeEditorStatus;
import co.zensaria.util.IOHelper;
import co.zensaria.view.StripeCellView;
import co.zensaria.view.StripeView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stripe editor's jobs: choose a layout, fill and swap slots, frame and posterize, save, continue. */
@RunWith(RobolectricTestRunner.class)
public class StripeEditorJobsTest {

	/**
	 * Ids that press looks for among the top bar's image views; the tests use the first for the
	 * timeline's new-stripe button and the second for the editor's edit button.
	 */
	private static final int NEW_STRIPE_BUTTON = 89432;
	private static final int EDIT_BUTTON = 6226;

	/**
	 * Runs before every test, ahead of any activity being built, so no status left by an earlier
	 * test reaches the next one.
	 */
	@Before
	public void setUp() {
		Host.bindStore();
		// The editor status is process-wide: start each test afresh.
		AbstractStripeEditorActivity.stripeEditorStatus = new StripeEditorStatus();
	}

	@Test
	public void newStripeButtonOpensChooserAndATapOpensEditorWithEmptySlots() throws Exception {
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		press(timeline, NEW_STRIPE_BUTTON);
		Intent next = shadowOf(timeline).getNextStartedActivity();
		assertEquals(StripeLayoutChooserActivity.class.getName(), next.getComponent().getClassName());
		StripeLayoutChooserActivity chooser = Robolectric.buildActivity(StripeLayoutChooserActivity.class, next).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.stripe_layouts);
		// The grid holds one item per StripeLayout value, twelve in all.
		assertEquals(12, grid.getAdapter().getCount());
		// Position 2 is expected to open TRIPLE_SQUARE_VERTICAL, as the row check below shows, so
		// grid positions follow the enum order that editor() relies on.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(StripePreviewActivity.class.getName(), next.getComponent().getClassName());

		StripePreviewActivity preview = Robolectric.buildActivity(StripePreviewActivity.class, next).setup().get();
		StripeView stripeView = stripeView(preview);
		assertEquals(3, stripeView.getPhotos().length);
		for (int i = 0; i < 3; i++) {
			// A slot without a photo shows its no_photo view, which is the tap target used to fill
			// it.
			assertEquals(View.VISIBLE, cell(preview, i).findViewById(R.id.no_photo).getVisibility());
		}
		// The chooser's tap has already stored the stripe, so its row can be read back by id:
		// three processed image entries exist, but none is filled yet.
		Stripe row = preview.getHelper().getStripeDao().queryForId(preview.getCurrentStripe().getId());
		assertEquals(StripeLayout.TRIPLE_SQUARE_VERTICAL, row.getStripeLayout());
		assertEquals(3, row.getProcessedImages().length);
		assertEquals(0, row.getImageCount());
	}

	@Test
	public void emptySlotOpensCameraAndTheHandedBackImageFillsThatSlot() throws Exception {
		ActivityController<StripePreviewActivity> controller = editor(StripeLayout.TRIPLE_SQUARE_VERTICAL);
		StripePreviewActivity preview = controller.get();
		cell(preview, 1).findViewById(R.id.no_photo).performClick();
		assertEquals(TakePictureActivity.class.getName(), next(preview));
		// The active slot kept in the shared status is how the image handed back later knows which
		// slot to fill.
		assertEquals(1, AbstractStripeEditorActivity.stripeEditorStatus.getActiveSlot());

		// The photo screens hand a 1200x900 image back; the editor fits it to the 960x960 slot.
		assertEquals(StripePreviewActivity.class.getName(), handBack(Color.RED));
		Stripe row = preview.getHelper().getStripeDao().queryForId(preview.getCurrentStripe().getId());
		assertNull(row.getProcessedImage(0));
		// With inJustDecodeBounds set, decodeFile reads only the size into the options and decodes
		// no pixels, which is enough to check the 960x960 fit.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(row.getProcessedImage(1), bounds);
		assertEquals(960, bounds.outWidth);
		assertEquals(960, bounds.outHeight);
		// The row keeps both files per slot: the processed 960x960 image and the camera original
		// as a file URI, which a later re-crop starts from.
		assertTrue(row.getOriginalImage(1).startsWith("file://"));

		// The cell shows the new photo only after the editor goes through pause and resume.
		resume(controller);
		assertTrue(cell(preview, 1).isPhotoSet());
		assertFalse(cell(preview, 0).isPhotoSet());

		// A filled slot offers a re-crop of its original or a new photo.
		later();
		cell(preview, 1).findViewById(R.id.photo).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_photo_button).performClick();
		assertEquals(CropPhotoActivity.class.getName(), next(preview));
		// The re-crop is handed the stored original, not the 960x960 processed file.
		assertEquals(row.getOriginalImage(1), AbstractStripeEditorActivity.stripeEditorStatus.getCurrentImageUri().toString());
		later();
		resume(controller);
		cell(preview, 1).findViewById(R.id.photo).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.new_photo_button).performClick();
		assertEquals(TakePictureActivity.class.getName(), next(preview));
	}

	@Test
	public void longPressAndTapSwapTwoSlotsAndUnequalAspectsWarnUntilTurnedOff() throws Exception {
		ActivityController<StripePreviewActivity> controller = editor(StripeLayout.TRIPLE_SQUARE_VERTICAL);
		StripePreviewActivity preview = controller.get();
		fill(controller, Color.RED, Color.GREEN, Color.BLUE);
		Stripe stripe = preview.getCurrentStripe();
		String first = stripe.getProcessedImage(0);
		String third = stripe.getProcessedImage(2);
		later();
		cell(preview, 0).findViewById(R.id.photo).performLongClick();
		// A long press on slot 0 puts the stripe into swap mode, where the other cells show an
		// overlay that picks the swap target.
		assertEquals(View.VISIBLE, cell(preview, 2).findViewById(R.id.edit_overlay).getVisibility());
		cell(preview, 2).findViewById(R.id.edit_overlay).performClick();
		later();
		// After the tap the swap mode ends and the overlay hides again; the swapped file names are
		// already on the stored row, not only on the screen.
		assertEquals(View.GONE, cell(preview, 2).findViewById(R.id.edit_overlay).getVisibility());
		assertEquals(third, cell(preview, 0).getPhotoUri());
		Stripe row = preview.getHelper().getStripeDao().queryForId(stripe.getId());
		assertEquals(third, row.getProcessedImage(0));
		assertEquals(first, row.getProcessedImage(2));

		// TWO_ONE_LEFT: slot 0 is 480x960, slot 1 480x480.
		AbstractStripeEditorActivity.stripeEditorStatus = new StripeEditorStatus();
		controller = editor(StripeLayout.TWO_ONE_LEFT);
		preview = controller.get();
		fill(controller, Color.RED, Color.GREEN, Color.BLUE);
		stripe = preview.getCurrentStripe();
		first = stripe.getProcessedImage(0);
		// Slots 0 and 1 differ in aspect here, 480x960 against 480x480, so the attempt raises a
		// warning instead of swapping.
		swapAttempt(preview, 0, 1);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button cancels: slot 0 keeps its file and swap mode ends.
		assertEquals(first, stripe.getProcessedImage(0));
		assertFalse(stripeView(preview).isInEditMode());

		swapAttempt(preview, 0, 1);
		warning = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) warning.findViewById(R.id.checkbox)).setChecked(true);
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(first, stripe.getProcessedImage(1));
		// Confirming with the box ticked stores false under swap_warning_dialog_enabled; the read
		// defaults to true, the value while the key is missing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(preview).getBoolean("swap_warning_dialog_enabled", true));

		// Turned off: the next unequal swap goes ahead without asking.
		swapAttempt(preview, 1, 0);
		// The latest dialog is still the earlier warning, which proves no new one was made before
		// this swap went through.
		assertEquals(warning, ShadowDialog.getLatestDialog());
		assertEquals(first, stripe.getProcessedImage(0));

		// Recreated (e.g. turned) while the warning shows, the editor shows it again.
		PreferenceManager.getDefaultSharedPreferences(preview).edit().putBoolean("swap_warning_dialog_enabled", true).commit();
		swapAttempt(preview, 0, 1);
		controller.recreate();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editPanelSetsFrameAndPosterizeShownOnTheStripeAndKeptOnItsRow() throws Exception {
		ActivityController<StripePreviewActivity> controller = editor(StripeLayout.TRIPLE_SQUARE_VERTICAL);
		StripePreviewActivity preview = controller.get();
		int photoColor = Color.rgb(30, 120, 220);
		fill(controller, photoColor, photoColor, photoColor);
		// The edit button in the top bar opens the edit panel with the frame and posterize
		// controls.
		press(preview, EDIT_BUTTON);
		idle();
		View panel = preview.findViewById(R.id.panel_edit);
		assertEquals(View.VISIBLE, panel.getVisibility());

		drag((SeekBar) panel.findViewById(R.id.frame_size_seek), 5);
		panel.findViewById(R.id.frame_color_iv).performClick();
		// The colour dialog's content holds one group of swatches, each tagged with its colour
		// int; the one tagged Color.RED is clicked.
		ViewGroup colors = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = colors.getChildCount() - 1; i >= 0; i--) {
			if (colors.getChildAt(i).getTag().equals(Color.RED)) {
				colors.getChildAt(i).performClick();
			}
		}
		idle();
		Stripe stripe = preview.getCurrentStripe();
		assertEquals(5, stripe.getFrameSize());
		assertEquals(Color.RED, stripe.getFrameColor());
		StripeCellView top = cell(preview, 0);
		Bitmap shot = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(shot));
		// On screen too the outer edge is 5 % of the stripe's width.
		int edge = top.getWidth() * 5 / 100;
		assertEquals(Color.RED, shot.getPixel(top.getWidth() / 2, edge - 2));
		assertNear(photoColor, shot.getPixel(top.getWidth() / 2, edge + 2));

		drag((SeekBar) panel.findViewById(R.id.posterize_seek), 50);
		StripeView stripeView = stripeView(preview);
		// Posterizing runs while isBusy is true, and during that time the save button only shows
		// the busy toast.
		assertTrue(stripeView.isBusy());
		preview.findViewById(R.id.include_button).performClick();
		assertEquals(preview.getString(R.string.busy_message), ShadowToast.getTextOfLatestToast());
		// isBusy may stay true across a single looper idle, so the loop idles and sleeps in 20 ms
		// steps for at most 60 seconds before the assertion below reports a timeout.
		for (long end = System.currentTimeMillis() + 60000; stripeView.isBusy() && System.currentTimeMillis() < end; ) {
			idle();
			Thread.sleep(20);
		}
		assertFalse(stripeView.isBusy());
		// Each expected channel is the multiple of 50 at or below the photo's: 30, 120 and 220
		// become 0, 100 and 200, sampled at the centre of the 960x960 third slot.
		assertNear(Color.rgb(0, 100, 200), stripeView.getPhotos()[2].getPixel(480, 480));
		// Off shows the original, also while swapping, which a tap then ends with no overlay left.
		later();
		// Swap mode is entered first so the posterize change below is checked while the stripe is
		// in that mode.
		top.findViewById(R.id.photo).performLongClick();
		drag((SeekBar) panel.findViewById(R.id.posterize_seek), 0);
		assertNear(photoColor, stripeView.getPhotos()[2].getPixel(480, 480));
		later();
		top.findViewById(R.id.photo).performClick();
		assertEquals(View.GONE, cell(preview, 2).findViewById(R.id.edit_overlay).getVisibility());
		// The same level again posterizes once more.
		drag((SeekBar) panel.findViewById(R.id.posterize_seek), 50);
		for (long end = System.currentTimeMillis() + 60000; stripeView.isBusy() && System.currentTimeMillis() < end; ) {
			idle();
			Thread.sleep(20);
		}
		assertNear(Color.rgb(0, 100, 200), stripeView.getPhotos()[2].getPixel(480, 480));

		controller.pause().stop();
		// Read after pause and stop, the row carries the panel's frame size, frame colour and
		// posterize level.
		Stripe row = preview.getHelper().getStripeDao().queryForId(stripe.getId());
		assertEquals(5, row.getFrameSize());
		assertEquals(Color.RED, row.getFrameColor());
		assertEquals(50, row.getPosterizeLevel());
	}

	@Test
	public void saveIsRefusedUntilCompleteThenOffersThePurchaseAndWritesTheStripeWithWatermark() throws Exception {
		ActivityController<StripePreviewActivity> controller = editor(StripeLayout.TRIPLE_SQUARE_VERTICAL);
		StripePreviewActivity preview = controller.get();
		View save = preview.findViewById(R.id.include_button);
		// The save button stays disabled until every slot is filled, but performClick still runs
		// its listener, so the refusal toast is reached.
		assertFalse(save.isEnabled());
		save.performClick();
		assertEquals(preview.getString(R.string.cannot_publish_incomplete_stripe), ShadowToast.getTextOfLatestToast());
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
		fill(controller, colors);
		assertTrue(save.isEnabled());
		int id = preview.getCurrentStripe().getId();

		// The store stand-in answers unpaid: the checkout ends cancelled and nothing is saved.
		save.performClick();
		purchaseOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		checkout(preview);
		// A cancelled checkout starts no activity and leaves the creation date unset, so nothing
		// was saved.
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertNull(preview.getCurrentStripe().getCreationDate());
		save.performClick();
		// Declining the purchase saves the stripe with the watermark and moves on to the
		// description screen.
		purchaseOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		Intent next = shadowOf(preview).getNextStartedActivity();
		assertEquals(AddStripeDescriptionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getIntExtra(AddStripeDescriptionActivity.EXTRA_STRIPE_ID, -1));
		// Once saved, the in-progress id preference is -1; the default 0 in the read would only
		// show if the key were missing.
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(preview).getInt("edited_stripe_id_int", 0));
		Stripe row = preview.getHelper().getStripeDao().queryForId(id);
		assertNotNull(row.getCreationDate());
		// The stripe image is written under the public Zensaria Stripes folder with a STRIPE_ name
		// prefix, and its name is shown if the check fails.
		assertTrue(row.getStripeImage(), row.getStripeImageUri().getPath().contains("/Zensaria/Zensaria Stripes/STRIPE_"));
		Bitmap saved = BitmapFactory.decodeFile(row.getStripeImageUri().getPath());
		assertEquals(960, saved.getWidth());
		// The saved stripe is 960x2880, three 960x960 slots stacked; each colour is sampled at its
		// slot's centre, y 480, 1440 and 2400.
		assertEquals(2880, saved.getHeight());
		for (int i = 0; i < 3; i++) {
			assertNear(colors[i], saved.getPixel(480, 480 + 960 * i));
		}
		// The watermark band, 35 px above the bottom: the footer drawn over the last photo.
		Bitmap band = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		band.eraseColor(Color.BLUE);
		// Drawing the footer at (-10, -30) on a one-pixel blue bitmap puts the footer's pixel (10,
		// 30) over blue at (0, 0), the same blend it gets over the blue last photo.
		new Canvas(band).drawBitmap(BitmapFactory.decodeResource(preview.getResources(), R.drawable.zensaria_footer), -10, -30, null);
		// That blended pixel is compared with the saved image at x 10, y 2880 - 35 - 31 = 2814.
		assertNear(band.getPixel(0, 0), saved.getPixel(10, 2880 - 35 - 31));

		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		// The timeline now lists the one stripe just saved.
		assertEquals(1, ((ListView) timeline.findViewById(android.R.id.list)).getCount());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void newStripeButtonOffersToContinueAStripeInProgress() throws Exception {
		ActivityController<StripePreviewActivity> controller = editor(StripeLayout.TRIPLE_SQUARE_VERTICAL);
		fill(controller, Color.RED);
		int id = controller.get().getCurrentStripe().getId();
		// Only the stored in-progress stripe id stays behind once the editor is destroyed and the
		// status is replaced.
		controller.pause().stop().destroy();
		// Come back later in a new process: only the stored stripe id is left.
		AbstractStripeEditorActivity.stripeEditorStatus = new StripeEditorStatus();

		ActivityController<TimelineActivity> timelineController = Robolectric.buildActivity(TimelineActivity.class).setup();
		press(timelineController.get(), NEW_STRIPE_BUTTON);
		idle();
		// The labels keep the layout's 16sp, 32 px at density 2.
		assertEquals(32f, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).findViewById(R.id.text)).getTextSize(), 0f);
		// Recreated (e.g. turned) while the offer shows, it comes back and still answers.
		TimelineActivity timeline = timelineController.recreate().get();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
		Intent next = shadowOf(timeline).getNextStartedActivity();
		assertEquals(StripePreviewActivity.class.getName(), next.getComponent().getClassName());
		StripePreviewActivity preview = Robolectric.buildActivity(StripePreviewActivity.class, next).setup().get();
		assertEquals(id, preview.getCurrentStripe().getId());
		// The continued editor reloads the stored row: slot 0 has its photo and slot 1 is still
		// empty.
		assertTrue(cell(preview, 0).isPhotoSet());
		assertFalse(cell(preview, 1).isPhotoSet());

		press(timeline, NEW_STRIPE_BUTTON);
		idle();
		// Choosing a new stripe instead opens the chooser and leaves the timeline no longer
		// continuing the earlier stripe.
		ShadowDialog.getLatestDialog().findViewById(R.id.new_button).performClick();
		assertEquals(StripeLayoutChooserActivity.class.getName(), next(timeline));
		assertFalse(timeline.continuingStripe());
	}

	// Helpers

	/** An editor opened on a new stripe of the layout, as the chooser leaves it. */
	private ActivityController<StripePreviewActivity> editor(StripeLayout layout) {
		StripeLayoutChooserActivity chooser = Robolectric.buildActivity(StripeLayoutChooserActivity.class).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.stripe_layouts);
		// No item view is passed; the chooser is expected to act on the position, which equals the
		// layout's ordinal.
		grid.performItemClick(null, layout.ordinal(), layout.ordinal());
		return Robolectric.buildActivity(StripePreviewActivity.class, shadowOf(chooser).getNextStartedActivity()).setup();
	}

	/**
	 * Idles so the offer dialog is shown, then checks by its message that the latest dialog is the
	 * watermark purchase offer.
	 */
	private static AlertDialog purchaseOffer() {
		idle();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchase_watermark_dialog_message),
				shadowOf(offer).getMessage().toString());
		return offer;
	}

	/** Hands the store's checkout result back to the editor. */
	private static void checkout(StripePreviewActivity preview) {
		idle();
		// The checkout was started with an IntentSender; its pending intent's saved intent is the
		// request that StoreStandIn answers.
		ShadowActivity.IntentSenderRequest request = shadowOf(preview).getLastIntentSenderRequest();
		Intent checkout = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		// Cleared so that an activity started after the result is the only one a later
		// getNextStartedActivity can return.
		shadowOf(preview).clearNextStartedActivities();
		preview.onActivityResult(request.requestCode, StoreStandIn.resultCodeOf(checkout), checkout);
		idle();
	}

	/** Fills the slots in order: a tap on each empty slot, then the photo screens hand an image back. */
	private static void fill(ActivityController<StripePreviewActivity> controller, int... colors) throws IOException {
		// The number of colours decides how many slots are filled, starting at slot 0; more
		// colours than slots would ask for a cell that does not exist.
		for (int i = 0; i < colors.length; i++) {
			cell(controller.get(), i).findViewById(R.id.no_photo).performClick();
			handBack(colors[i]);
			resume(controller);
		}
	}

	/**
	 * The swap sequence used in the tests: wait out the tap guard, long-press the source, tap the
	 * target's overlay, then idle so any warning dialog shows.
	 */
	private static void swapAttempt(StripePreviewActivity preview, int from, int to) {
		later();
		cell(preview, from).findViewById(R.id.photo).performLongClick();
		cell(preview, to).findViewById(R.id.edit_overlay).performClick();
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper without moving its clock.
		shadowOf(getMainLooper()).idle();
	}

	private static String next(Activity activity) {
		// Takes the next intent the activity started and gives its class name; a
		// NullPointerException follows when nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Colours equal within JPEG's rounding. */
	static void assertNear(int expected, int actual) {
		// Shifts 0, 8 and 16 compare blue, green and red, with alpha ignored; 0xFF1E78DC against
		// 0xFF1F75DA passes with differences of 2, 3 and 1.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 6);
		}
	}

	/** A finger put down and lifted on the bar at the given progress. */
	private static void drag(SeekBar bar, int progress) {
		// The track runs from the left padding across the width less both paddings; with width
		// 500, paddings of 20 and max 100, progress 5 lands at 20 + 460 * 5 / 100 = 43.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// Down and up at the same point, 50 ms apart, set the bar to the touched progress and end
		// the touch so the change is applied.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		idle();
	}

	/**
	 * Hands an image back to the editor the way the photo screens do: the camera's photo is the
	 * current image, and the photo editor's output file comes back to the crop screen.
	 */
	static String handBack(int color) throws IOException {
		// The camera folder is made first because FileOutputStream does not create missing
		// directories.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zensaria/Zensaria Camera");
		camera.mkdirs();
		// The file name comes from the colour, IMG_ffff0000.jpg for Color.RED, so slots filled
		// with one colour reuse and rewrite the same files.
		File photo = new File(camera, "IMG_" + Integer.toHexString(color) + ".jpg");
		File output = IOHelper.createProcessedFile(photo.getPath());
		Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The camera photo and the processed output get the same 1200x900 JPEG at quality 95; the
		// crop screen fits the output to the active slot.
		for (File file : new File[] {photo, output}) {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		}
		AbstractStripeEditorActivity.stripeEditorStatus.setCurrentImageUri(IOHelper.pathToUri(photo.getPath()));
		CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class).setup().get();
		// The crop screen receives the photo editor's result with the output path as its data and
		// starts the next screen, whose class name is returned.
		crop.onActivityResult(AbstractStripeEditorActivity.REQUEST_CODE_AVIARY_DONE, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(output.getPath())));
		return next(crop);
	}

	private static void resume(ActivityController<StripePreviewActivity> controller) {
		// Pausing and resuming the editor is what makes it show what the crop screen stored; idle
		// then runs what the resume posted.
		controller.pause().resume();
		idle();
	}

	/** Presses a top bar button (its divider carries the same id). */
	static void press(Activity activity, int id) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.right_container);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Only ImageView children are clicked, because a non-image child in the bar can carry
			// the same id.
			if (bar.getChildAt(i).getId() == id && bar.getChildAt(i) instanceof ImageView) {
				bar.getChildAt(i).performClick();
			}
		}
	}

	/** Lets the cells' one-second double-tap guard pass. */
	private static void later() {
		// Advances the main looper's clock by two seconds, past the one-second guard, and runs
		// what falls due.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static StripeView stripeView(StripePreviewActivity preview) {
		// The stripe view is the first child of the editor's content container.
		return (StripeView) ((ViewGroup) preview.findViewById(R.id.content)).getChildAt(0);
	}

	private static StripeCellView cell(StripePreviewActivity preview, int slot) {
		// The cell comes from the current stripe definition's picture view for that slot.
		return (StripeCellView) preview.getCurrentStripeDefinition().getPictureView(slot);
	}
}

/*
 * Drives photos into a stripe slot under Robolectric: the layout chooser and stripe editor lead to
 * TakePictureActivity, then CropPhotoActivity, then FeatherActivity, and finally back to
 * StripePreviewActivity. FilmCamera stands in for the device camera: its shutter hands over the
 * JPEG a test puts in the static film, and it keeps the last opened Camera in opened so tests can
 * reach its parameters and shadow. host() registers a back and a front camera before each test.
 * The helpers run in the order tapEmptySlot, then openCamera, then shoot. The last test checks on
 * their own the rules the flow uses: EXIF reading, sampled decoding, square cropping and
 * orientation.
 */
package co.zensaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;

import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.util.CameraHelper;
import co.zensaria.util.Exif;
import co.zensaria.util.ImageProcessor;
import co.zensaria.view.CameraPreview;
import co.zensaria.view.StripeView;

import com.aviary.android.feather.sdk.FeatherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import shared.AndroidUtils;
import shared.BitmapHelper;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: photos from the camera into a slot, through the crop screen and the photo editor. The device has two
 * cameras; CameraHelper reads them once, when its class loads, so these tests run in a sandbox of their own (the extra
 * instrumented package only sets it apart from the camera-less one) with the cameras in place before that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoSourcesTest.FilmCamera.class, instrumentedPackages = "co.zensaria.twocameras")
public class PhotoSourcesTest {

	/** The host's camera device: Robolectric's camera, whose shutter hands over the JPEG set here. */
	@Implements(Camera.class)
	public static class FilmCamera extends ShadowCamera {
		/**
		 * The JPEG the shutter delivers. It is static and shared across tests, so each test that
		 * shoots sets it first; a test that never shoots can leave it unset.
		 */
		static byte[] film;
		/**
		 * The Camera returned by the latest open. A camera switch overwrites it, so after a switch
		 * it points at the newly opened camera.
		 */
		static Camera opened;
		@RealObject
		Camera real;

		/**
		 * Delegates to ShadowCamera.open so Robolectric still records the last opened id, and
		 * keeps the instance for the tests.
		 */
		@Implementation
		protected static Camera open(int cameraId) {
			return opened = ShadowCamera.open(cameraId);
		}

		/** A real camera keeps its mounting angle whatever the preview's turn; Robolectric's would take the turn as it. */
		@Implementation
		protected void setDisplayOrientation(int degrees) {
		}

		/**
		 * Hands film to the JPEG callback at once, on the caller's thread; the shutter and raw
		 * callbacks are never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(film, real);
		}
	}

	@Before
	public void host() {
		// Binds the store, then mounts external storage so photos can be written under the public
		// Pictures directory.
		Host.bindStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = CAMERA_FACING_BACK;
		back.orientation = 90;
		// The back camera gets id 0, mounted at 90 degrees, and the front camera gets id 1, at
		// 270. The getLastOpenedCameraId checks rely on these ids.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	@Test
	public void cameraControlsFlashGridFocusAndSwitch() throws Exception {
		// Tapping slot 0 of a single-square layout opens the camera screen, and the back camera,
		// id 0, opens first.
		ActivityController<TakePictureActivity> controller = openCamera(tapEmptySlot(StripeLayout.SINGLE_SQUARE, 0));
		TakePictureActivity activity = controller.get();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		View flash = activity.findViewById(R.id.toggleFlashButton);
		assertEquals(View.VISIBLE, flash.getVisibility());
		// Each click moves to the next mode, so three clicks must read on, off and auto in that
		// order.
		String[] modes = { "on", "off", "auto" };
		for (String mode : modes) {
			flash.performClick();
			assertEquals(mode, FilmCamera.opened.getParameters().getFlashMode());
		}

		CameraPreview preview = activity.findViewById(R.id.camera_preview);
		assertTrue(preview.isGridEnabled());
		activity.findViewById(R.id.toggle_grid).performClick();
		assertFalse(preview.isGridEnabled());

		ShadowCamera camera = shadowOf(FilmCamera.opened);
		// A down touch at (10, 10) requests autofocus; reporting success through the callback
		// clears the request.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(camera.hasRequestedAutoFocus());
		camera.invokeAutoFocusCallback(true, FilmCamera.opened);
		assertFalse(camera.hasRequestedAutoFocus());

		// Two cameras: the switch opens the front one, which has no flash, and the choice is kept.
		View switchCamera = activity.findViewById(R.id.toggleCameraButton);
		assertEquals(View.VISIBLE, switchCamera.getVisibility());
		switchCamera.performClick();
		// Runs the work the switch posted to the main looper, so the old camera is released and
		// the new one opened before the checks.
		idle();
		// camera is still the shadow of the back camera, so this checks that the old camera was
		// released.
		assertTrue(camera.isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, flash.getVisibility());
		controller.pause().stop();
		// Stopping the first screen and opening a new one with a plain intent still opens camera
		// 1, which shows that the choice was kept.
		ActivityController<TakePictureActivity> reopened = openCamera(new Intent(activity, TakePictureActivity.class));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Back to a rear camera whose flash is off: the opened camera, not the stored probe, hides the button.
		reopened.get().findViewById(R.id.toggleCameraButton).performClick();
		// opened now refers to the rear camera that the second switch opened; its flash is set to
		// off before that screen stops.
		Camera.Parameters parameters = FilmCamera.opened.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		reopened.pause().stop();
		// The third screen opens camera 0 again, and its flash button must be gone.
		View rearFlash = openCamera(new Intent(activity, TakePictureActivity.class)).get().findViewById(R.id.toggleFlashButton);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, rearFlash.getVisibility());
	}

	@Test
	public void shutterSavesSquarePhotoTurnedByExifAndOpensCrop() throws Exception {
		// A 1600x1200 landscape frame tagged to turn 90 degrees, so the saved photo must come out
		// upright.
		FilmCamera.film = jpeg(1600, 1200, ExifInterface.ORIENTATION_ROTATE_90);
		TakePictureActivity activity = openCamera(tapEmptySlot(StripeLayout.SINGLE_SQUARE, 0)).get();
		shoot(activity);
		File photo = currentImage();

		// The name is IMG_, eight digits, an underscore, six digits and .jpg.
		assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zensaria/Zensaria Camera"),
				photo.getParentFile());
		// The square keeps the shorter side: after turning, the frame is 1200 wide and 1600 tall,
		// so the saved image is 1200x1200.
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(1200, saved.getWidth());
		assertEquals(1200, saved.getHeight());
		// The red left half of the landscape frame is on top once turned a quarter clockwise.
		assertEquals(Color.RED, nearest(saved.getPixel(600, 100)));
		// Row 1100 falls in the blue half, the bottom once turned. nearest absorbs the JPEG colour
		// drift.
		assertEquals(Color.BLUE, nearest(saved.getPixel(600, 1100)));
	}

	@Test
	public void cropAtSlotRatioThenEditorFillsTheTappedSlot() throws Exception {
		FilmCamera.film = jpeg(1600, 1200, 0);
		// Tapping slot 1 of a three-slot vertical layout decides the crop ratio checked below.
		Intent cropIntent = shoot(openCamera(tapEmptySlot(StripeLayout.TRIPLE_VERTICAL, 1)).get());
		File photo = currentImage();
		CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, cropIntent).setup().get();
		// The image shows once decoded in the background; the slot's ratio is set on the next pass.
		Host.await(() -> ((ViewFlipper) crop.findViewById(R.id.image_flipper)).getDisplayedChild() == 1);
		// Runs the pass that sets the slot's ratio; clicking before that pass would crop at the
		// wrong ratio.
		idle();
		// button() skips the divider that shares this id. The click starts the editor for a
		// result, as the next lines check.
		button(crop.findViewById(R.id.top_bar), 4664).performClick();

		// The editor gets the cropped file, which is written under the hidden .intermediate
		// folder.
		Intent editor = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals(FeatherActivity.class.getName(), editor.getComponent().getClassName());
		File cropped = new File(editor.getData().getPath());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zensaria/.intermediate"),
				cropped.getParentFile());
		BitmapFactory.Options bounds = bounds(cropped);
		// A 3:1 crop with a 0.05 tolerance; a crop 1600 wide would be about 533 high.
		assertEquals(3.0, bounds.outWidth / (double) bounds.outHeight, 0.05);

		FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, editor).create().get();
		// Feeds the editor's result back into the crop screen, which then starts the stripe
		// editor.
		shadowOf(crop).receiveResult(editor, shadowOf(feather).getResultCode(), shadowOf(feather).getResultIntent());

		Intent back = shadowOf(crop).getNextStartedActivity();
		assertEquals(StripePreviewActivity.class.getName(), back.getComponent().getClassName());
		String edited = shadowOf(feather).getResultIntent().getData().getPath();
		BitmapFactory.Options slotSize = bounds(new File(edited));
		// The edited image is scaled to the slot, 960x320, which keeps the 3:1 ratio.
		assertEquals(960, slotSize.outWidth);
		assertEquals(320, slotSize.outHeight);
		StripePreviewActivity stripeEditor = Robolectric.buildActivity(StripePreviewActivity.class, back).setup().get();
		// Slot 1 keeps the camera file as its original and the edited file as its processed image,
		// while slot 0 stays empty.
		assertEquals(photo.getPath(), Uri.parse(stripeEditor.getCurrentStripe().getOriginalImage(1)).getPath());
		assertEquals(edited, Uri.parse(stripeEditor.getCurrentStripe().getProcessedImage(1)).getPath());
		// The stripe view is the first child of the content container.
		StripeView stripeView = (StripeView) ((ViewGroup) stripeEditor.findViewById(R.id.content)).getChildAt(0);
		assertEquals(960, stripeView.getPhotos()[1].getWidth());
		assertNull(stripeView.getPhotos()[0]);
	}

	@Test
	public void rulesExifSampledDecodeSquareCropAndOrientation() throws Exception {
		assertEquals(90, Exif.getOrientation(jpeg(40, 30, ExifInterface.ORIENTATION_ROTATE_90)));
		assertEquals(180, Exif.getOrientation(jpeg(40, 30, ExifInterface.ORIENTATION_ROTATE_180)));
		assertEquals(270, Exif.getOrientation(jpeg(40, 30, ExifInterface.ORIENTATION_ROTATE_270)));
		assertEquals(0, Exif.getOrientation(jpeg(40, 30, 0)));
		// An empty byte array reads as 0 degrees rather than failing.
		assertEquals(0, Exif.getOrientation(new byte[0]));

		File file = File.createTempFile("big", ".jpg");
		Files.write(file.toPath(), jpeg(1600, 1200, 0));
		// For a 1600x1200 file and a 300x300 request, the factor is 4, giving 400x300, which still
		// covers the request.
		Bitmap sampled = BitmapHelper.decodeSampledBitmapFromFile(file.getPath(), 300, 300);
		assertEquals(400, sampled.getWidth());
		assertEquals(300, sampled.getHeight());
		// With a height of 301, a factor of 4 would give 300 rows, too few, so the factor is 2 and
		// the width is 800.
		assertEquals(800, BitmapHelper.decodeSampledBitmapFromFile(file.getPath(), 1, 301).getWidth());
		// A request larger than the image decodes it at full size, 1600 wide.
		assertEquals(1600, BitmapHelper.decodeSampledBitmapFromFile(file.getPath(), 2000, 2000).getWidth());

		ImageProcessor landscape = new ImageProcessor(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		// Square cropping a 400x300 bitmap keeps the shorter side, giving 300x300.
		landscape.makeSquare(true);
		Bitmap square = landscape.process();
		assertEquals(300, square.getWidth());
		assertEquals(300, square.getHeight());
		ImageProcessor portrait = new ImageProcessor(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));
		portrait.makeSquare(true);
		portrait.setRotation(270);
		// A 300x500 portrait, turned 270 degrees and squared, is 300 high.
		assertEquals(300, portrait.process().getHeight());

		// Device tilt: rounded to quarters with a margin past the half-way point; the front camera mirrors sideways tilts.
		assertEquals(90, AndroidUtils.roundOrientation(80, -1));
		// Starting from 0, a tilt of 48 stays at 0 but 52 moves to 90, so the switch needs a
		// margin beyond 45. A tilt of 350 rounds back to 0.
		assertEquals(0, AndroidUtils.roundOrientation(48, 0));
		assertEquals(90, AndroidUtils.roundOrientation(52, 0));
		assertEquals(0, AndroidUtils.roundOrientation(350, 0));
		// The front camera mirrors a 90-degree tilt into 270, while the back camera keeps it as
		// 90.
		assertEquals(270, CameraHelper.create(CAMERA_FACING_FRONT).compensateOrientation(90));
		assertEquals(90, CameraHelper.create(CAMERA_FACING_BACK).compensateOrientation(90));

		// Landscape: the display draws turned against the device, at 90 with the device at 270 or at 270 with it at 90.
		int[][] displayThenJpegTurn = { { Surface.ROTATION_90, 0 }, { Surface.ROTATION_270, 180 } };
		// Each pair gives a display rotation and the "rotation" parameter both cameras must get: 0
		// at ROTATION_90 and 180 at ROTATION_270.
		for (int[] turn : displayThenJpegTurn) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(turn[0]);
			for (int facing : new int[] { CAMERA_FACING_BACK, CAMERA_FACING_FRONT }) {
				CameraHelper helper = CameraHelper.create(facing);
				// The activity is only built, not set up; setCorrectRotations uses it to reach the
				// display.
				helper.setCorrectRotations(Robolectric.buildActivity(TakePictureActivity.class).get());
				assertEquals(turn[1], helper.getCamera().getParameters().getInt("rotation"));
			}
		}
	}

	/** Chooses the layout in the layout chooser and taps the given empty slot in the stripe editor. */
	static Intent tapEmptySlot(StripeLayout layout, int slot) {
		// Clicking the grid item at the layout's ordinal starts the stripe editor, which is then
		// built from that intent.
		StripeLayoutChooserActivity chooser = Robolectric.buildActivity(StripeLayoutChooserActivity.class).setup().get();
		((GridView) chooser.findViewById(R.id.stripe_layouts)).performItemClick(null, layout.ordinal(), 0);
		StripePreviewActivity editor = Robolectric.buildActivity(StripePreviewActivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();
		// Taps the slot's no_photo placeholder, which must start the camera screen.
		editor.getCurrentStripeDefinition().getPictureView(slot).findViewById(R.id.no_photo).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(TakePictureActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	static ActivityController<TakePictureActivity> openCamera(Intent intent) {
		ActivityController<TakePictureActivity> controller = Robolectric.buildActivity(TakePictureActivity.class, intent).setup();
		CameraPreview preview = controller.get().findViewById(R.id.camera_preview);
		// Waits until the preview reports the camera enabled, so the controls and
		// FilmCamera.opened are ready before a test uses them.
		Host.await(preview::isCameraEnabled);
		return controller;
	}

	/** Presses the shutter and lets the camera focus; returns the crop screen's intent. */
	static Intent shoot(TakePictureActivity activity) {
		// The shutter first asks for focus; reporting success lets the picture be taken,
		// FilmCamera returns film, and the crop screen starts.
		activity.findViewById(R.id.take_picture).performClick();
		shadowOf(FilmCamera.opened).invokeAutoFocusCallback(true, FilmCamera.opened);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
		return crop;
	}

	static File currentImage() {
		// The camera flow records the saved file in the stripe editor's static status, and this
		// reads it back as a File.
		return new File(AbstractStripeEditorActivity.stripeEditorStatus.getCurrentImageUri().getPath());
	}

	/** A w x h JPEG, red on the left half and blue on the right, with the EXIF orientation when not 0. */
	static byte[] jpeg(int w, int h, int exifOrientation) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(bitmap);
		// Clipping to the left half turns only that part red over the blue background.
		canvas.clipRect(0, 0, w / 2, h);
		canvas.drawColor(Color.RED);
		File file = File.createTempFile("film", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The tag is written into the compressed file, because ExifInterface edits a file in
		// place. With 0, no orientation tag is written.
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation));
			exif.saveAttributes();
		}
		return Files.readAllBytes(file.toPath());
	}

	static BitmapFactory.Options bounds(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions into outWidth and outHeight, without decoding the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options;
	}

	static int nearest(int pixel) {
		// JPEG compression shifts colours, so a channel above 200 with the other below 60 counts
		// as pure. Any other pixel is returned unchanged, so a failed assertion shows its real
		// value.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
				: Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
	}

	/** The top bar button with that id (its divider carries the same id but takes no clicks). */
	static View button(View view, int id) {
		// Searches depth first and returns the first view that has both the id and a click
		// listener; it returns null when none is found.
		if (view.getId() == id && view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

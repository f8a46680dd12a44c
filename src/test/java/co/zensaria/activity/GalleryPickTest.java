/*
 * Robolectric tests for picking a photo from the device gallery when there is no camera, and for
 * how gallery folders are grouped and ordered. addImage writes real JPEGs into the media store
 * with a folder, a bucket id and a date taken; the gallery screen and
 * GalleryHelper.getGalleryFolders then read them back. Before each test, storage is marked mounted
 * and GalleryHelper's static content URI is pointed at the external images table. Views fill in
 * after setup, so checks wait with await, and shows compares the preview's bitmap size to tell
 * which photo is on screen.
 */
package co.zensaria.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.model.GalleryFolder;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.util.GalleryHelper;
import co.zensaria.view.RowLayout;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import static co.zensaria.Host.await;
import static co.zensaria.activity.PhotoSourcesTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: photos from the gallery into a slot, on a device without a camera.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

	@Before
	public void host() {
		// Runs before each test.
		Host.bindStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalleryHelper.CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Test
	public void noCameraSoGalleryFolderThumbnailPreviewAndOkToCrop() throws Exception {
		// An empty gallery has no image to crop: OK stays put.
		GalleryBrowserActivity empty = Robolectric.buildActivity(GalleryBrowserActivity.class).setup().get();
		button(empty.findViewById(R.id.top_bar), 4664).performClick();
		// With no image to select, the button starts nothing.
		assertNull(shadowOf(empty).getNextStartedActivity());

		// Dates taken 3, 2, 1 order the Camera photos newest first, and the distinct sizes let
		// shows tell them apart.
		String[] camera = { addImage("Camera", 3, 300, 200), addImage("Camera", 2, 200, 300), addImage("Camera", 1, 240, 240) };
		addImage("Downloads", 4, 100, 100);

		// tapEmptySlot builds the intent for the first slot of a single-square layout; on this
		// host the camera screen shows the no-camera message and disables taking a picture.
		TakePictureActivity noCamera = Robolectric.buildActivity(TakePictureActivity.class,
				PhotoSourcesTest.tapEmptySlot(StripeLayout.SINGLE_SQUARE, 0)).setup().get();
		TextView message = noCamera.findViewById(R.id.message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(noCamera.getString(R.string.no_camera_msg), message.getText().toString());
		assertFalse(noCamera.findViewById(R.id.take_picture).isEnabled());
		noCamera.findViewById(R.id.browse_gallery).performClick();

		// The gallery is built from the intent the camera screen recorded.
		GalleryBrowserActivity gallery = Robolectric.buildActivity(GalleryBrowserActivity.class,
				shadowOf(noCamera).getNextStartedActivity()).setup().get();
		ImageView preview = gallery.findViewById(R.id.image);
		// Opens on the first folder's thumbnails, the newest photo shown large.
		await(() -> shows(preview, 300, 200));
		assertEquals("Camera", ((TextView) gallery.findViewById(R.id.header_folder_name)).getText().toString());

		// Back leaves the thumbnails for the folder list.
		gallery.onBackPressed();
		ListView folders = gallery.findViewById(R.id.gallery_folders);
		// The list has three children for two folders: Camera at 1 with three previews and
		// Downloads at 2 with one.
		await(() -> folders.getChildCount() == 3 && ((RowLayout) folders.getChildAt(1).findViewById(R.id.folder_preview)).getChildCount() == 3
				&& ((RowLayout) folders.getChildAt(2).findViewById(R.id.folder_preview)).getChildCount() == 1);
		assertEquals("Camera", ((TextView) folders.getChildAt(1).findViewById(R.id.folder_name)).getText().toString());
		assertEquals("Downloads", ((TextView) folders.getChildAt(2).findViewById(R.id.folder_name)).getText().toString());

		folders.performItemClick(folders.getChildAt(1), 1, 0);
		GridView grid = gallery.findViewById(R.id.gallery_folder_contens);
		await(() -> grid.getChildCount() == 3);
		// The grid's third cell is the oldest photo, date 1 and 240 x 240, which becomes the
		// preview.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		await(() -> shows(preview, 240, 240));
		button(gallery.findViewById(R.id.top_bar), 4664).performClick();

		Intent crop = shadowOf(gallery).getNextStartedActivity();
		assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
		// The picked photo's path is handed to the shared editor status before cropping starts.
		assertEquals(camera[2], AbstractStripeEditorActivity.stripeEditorStatus.getCurrentImageUri().getPath());
	}

	@Test
	public void foldersCameraFirstThenByCountAndNoStoreShowsError() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 8; i++) {
			addImage("Downloads", i, 10, 10);
		}
		addImage("Screenshots", 1, 10, 10);
		addImage("Screenshots", 2, 10, 10);
		// Worked order: Camera Uploads has 1 photo yet leads ahead of Downloads with 8 and
		// Screenshots with 2, because no folder is named Camera.
		addImage("Camera Uploads", 1, 10, 10);
		// Without a folder named Camera, the first whose name holds "Camera" leads.
		assertEquals("[Camera Uploads, Downloads, Screenshots]", GalleryHelper.getGalleryFolders(resolver).toString());
		addImage("camera", 1, 10, 10);
		List<GalleryFolder> folders = GalleryHelper.getGalleryFolders(resolver);
		// Once "camera" exists it leads, matched regardless of case, and Camera Uploads falls back
		// to count order, last with 1.
		assertEquals("[camera, Downloads, Screenshots, Camera Uploads]", folders.toString());
		assertEquals(8, folders.get(1).getImageCount());
		// Downloads has 8 photos but only 6 preview ids.
		assertEquals(6, folders.get(1).getPreviewImageIds().size());

		// Each load lets go of the store's cursor.
		MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns._ID });
		rows.addRow(new Object[] { "7", "Camera", 1 });
		// A provider that answers every query with the fixed cursor shows the folders come only
		// from what the query returns.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PublishStripeJobsTest.Contacts() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return rows;
			}
		});
		assertEquals("[Camera]", GalleryHelper.getGalleryFolders(resolver).toString());
		// The cursor is closed once the folders are built.
		assertTrue(rows.isClosed());

		// No media store answers the query: the gallery shows its error screen without an OK button.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		// Without a provider the helper returns null, not an empty list.
		assertNull(GalleryHelper.getGalleryFolders(resolver));
		GalleryBrowserActivity error = Robolectric.buildActivity(GalleryBrowserActivity.class).setup().get();
		assertNull(error.findViewById(R.id.gallery_folders));
		// button returns null here, so the error screen has no OK.
		assertNull(button(error.findViewById(R.id.top_bar), 4664));
		error.onBackPressed();
		assertTrue(error.isFinishing());
	}

	static boolean shows(ImageView view, int w, int h) {
		// Anything but a BitmapDrawable counts as not shown.
		Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h;
	}

	/** Adds a w x h JPEG to the host's media store, in that folder; returns its file path. */
	static String addImage(String folder, long dateTaken, int w, int h) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		// RELATIVE_PATH places the file in the folder; the bucket id is the folder name's hashCode
		// as text, so equal names share a bucket, while "camera" and "Camera" land in separate
		// ones.
		values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, folder + "/");
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "IMG_" + dateTaken + ".jpg");
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, Integer.toString(folder.hashCode()));
		// DATE_TAKEN is what orders photos newest first in the tests above.
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		// insert returns the new row's URI, through which the JPEG is then written.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The DATA column holds the file path the media store assigned, which the first test
		// compares with the picked image's path.
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}
}

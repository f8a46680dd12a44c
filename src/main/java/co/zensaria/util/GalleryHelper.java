/*
 * Groups the device's images into folders by MediaStore bucket, querying the external image store
 * first and the internal store when that query returns null, then orders the folders by image
 * count with a folder named like "Camera" moved to the front. The static CONTENT_URI records which
 * store answered, and buildUriForImage and the rotation lookup build image URIs against it, so
 * those URIs match the folder list only after getGalleryFolders has run. When neither store can be
 * queried the folder list is null.
 */
package co.zensaria.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import co.zensaria.model.GalleryFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shared.ExifHelper;

public class GalleryHelper {
	private static final String PRIORITY_FOLDER_NAME = "Camera";
	
	/**
	 * This is mutable. getGalleryFolders switches it to the internal store when the external query
	 * returns null and back when it answers; buildUriForImage builds URIs against that store.
	 */
	public static Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	public static List<GalleryFolder> getGalleryFolders(ContentResolver contentResolver) {
		Map<String, GalleryFolder> data = new HashMap<String, GalleryFolder>();
		Cursor cursor = queryForImages(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Reset to the external store on every call, so an earlier fallback to the internal store
		// does not stick once the external query answers again.
		GalleryHelper.CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (cursor==null) {
			cursor = queryForImages(contentResolver, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			GalleryHelper.CONTENT_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}
		
		if (cursor==null) {
			// Callers get null, not an empty list, when both queries fail.
			return null;
		}

		int colBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
		int colBucketName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
		int colImageId = cursor.getColumnIndex(BaseColumns._ID);
		
		// Rows arrive newest first because the query sorts by DATE_TAKEN descending, so each
		// folder receives its preview image ids newest first.
		while (cursor.moveToNext()) {
			String bucketId = cursor.getString(colBucketId);
			String bucketName = cursor.getString(colBucketName);
			GalleryFolder f = null;
			// The bucket id is the key, and a folder's display name comes from the first row seen
			// for that bucket.
			if (data.containsKey(bucketId)) {
				f = data.get(bucketId);
			} else {
				f = new GalleryFolder(bucketId, bucketName);
				data.put(bucketId, f);
			}
			
			int imageId = cursor.getInt(colImageId); 
			f.addPreviewImage(imageId);

		}
		cursor.close();
		// HashMap order is undefined, so reorderFolders sets the whole final order.
		List<GalleryFolder> galleryFolders = new ArrayList<GalleryFolder>(data.values());
		reorderFolders(galleryFolders);
		return galleryFolders;
	}
	
	private static Cursor queryForImages(ContentResolver contentResolver, Uri contentUri) {
		String order = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";		
		String[] projection = new String[] {
				  MediaStore.Images.ImageColumns.BUCKET_ID,
				  MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID };
		String selection = null;
		return contentResolver.query(contentUri,
		        projection, selection, null, order);
	}
	
	private static void reorderFolders(List<GalleryFolder> galleryFolders) {
		// Reversing the count comparator sorts by descending image count, e.g. counts 3, 10, 5
		// become 10, 5, 3.
		Collections.sort(galleryFolders, Collections.reverseOrder(new Comparator<GalleryFolder>() {

			@Override
			public int compare(GalleryFolder lhs, GalleryFolder rhs) {
				return ((Integer)lhs.getImageCount()).compareTo(rhs.getImageCount());
			}
			
		}));
		
		GalleryFolder cameraFolder = null;
		for (GalleryFolder folder : galleryFolders) {
			// An exact case-insensitive name match is preferred; only when none exists does the
			// second loop take the first name containing "Camera" case-sensitively, e.g. "Camera
			// Roll" but not "camera roll".
			if (folder.getFolderName().compareToIgnoreCase(PRIORITY_FOLDER_NAME) == 0) {
				cameraFolder = folder;
				break;
			}
		}
		if (cameraFolder == null) {
			for (GalleryFolder folder : galleryFolders) {
				if (folder.getFolderName().contains(PRIORITY_FOLDER_NAME)) {
					cameraFolder = folder;
					break;
				}
			}			
		}
		if (cameraFolder != null) {
			// Moving the chosen folder to index 0 leaves the rest in count order.
			if (galleryFolders.remove(cameraFolder)) {
				galleryFolders.add(0, cameraFolder);
			}
		}
	}
	
	public static Uri buildUriForImage(int imageId) {
		// Uses whichever store CONTENT_URI holds at call time.
		return ContentUris.withAppendedId(CONTENT_URI, imageId);
	}
	
	public static int getImageRotationFromCurrentStoreById(ContentResolver contentResolver, int imageId) {
		return ExifHelper.getImageRotation(contentResolver, buildUriForImage(imageId));
	}
}

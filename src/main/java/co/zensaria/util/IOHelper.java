/*
 * Builds file paths for photos, stripes and intermediate processed images under Pictures/Zensaria
 * on external storage, along with small helpers for reading, testing, deleting and addressing
 * files. Photo and stripe names join a prefix with a timestamp to the second, while
 * createProcessedFile derives an "_fx.jpg" name from an existing path. Each creator goes through
 * getDirectory and passes on its null when the folder cannot be made.
 */
package co.zensaria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class IOHelper {
	/**
	 * Creates a new image file path on the device's filesystem and returns it
	 * @return the file, or null if the directory could not be created
	 */
	public static File createPhotoFile() {
		// Directories sit under Pictures/Zensaria/<name> on external storage. Only the path is
		// returned; the file itself is not created.
		File dir = getDirectory("Zensaria Camera");
		if (dir==null)
			return null;
		return generateFileWithPrefix(dir, "IMG_");	
	}
	
	public static File createStripeFile() {
		File dir = getDirectory("Zensaria Stripes");
		if (dir==null)
			return null;
		return generateFileWithPrefix(dir, "STRIPE_");
	}
	
	public static boolean fileExists(String path) {
		// Existence is judged by opening the file for reading, so a file that exists but cannot be
		// read counts as missing, and any exception gives false.
		boolean exists = false;
		FileInputStream tempStream = null;
		try {
			tempStream = new FileInputStream(path);
			tempStream.close();
			exists = true;
		} catch (Exception e) {
		}
		return exists;
	}
	
	public static File createProcessedFile(final String originalFilePath) {
		// A name already ending in "_fx.jpg" is kept; otherwise a random number goes before
		// "_fx.jpg", e.g. "IMG_1.jpg" with 42 becomes "IMG_142_fx.jpg", and a name without ".jpg"
		// stays as it is.
		boolean isFx = originalFilePath.endsWith("_fx.jpg") ? true : false;
		File f = new File(originalFilePath);
		String fileName = f.getName();
		
		File dir = getDirectory(".intermediate");
		if (dir==null)
			return null;
		if (!isFx) {
			Random r = new Random();
			String rand = Integer.toString(r.nextInt(Integer.MAX_VALUE)); 
			fileName = fileName.replace(".jpg", rand + "_fx.jpg");
		}
		f = new File(dir.getPath() + File.separator + fileName);
		return f; 
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
		InputStream is=null;
		is = context.getContentResolver().openInputStream(uri);
		try {
			// decodeStream returns null when the data cannot be decoded; the stream is closed
			// either way.
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
	
    /** Check if external storage is mounted */
	public static boolean isStorageAvailable() {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);
		return mExternalStorageAvailable;		
	}
	
	private static File getDirectory(String name) {
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "Zensaria" + File.separator + name);
	    // Create the storage directory if it does not exist
	    if (!mediaStorageDir.exists()){
	        // An existing directory is reused; null is returned only when it is missing and mkdirs
	        // fails.
	        if (!mediaStorageDir.mkdirs()){
	            return null;
	        }
	    }
	    return mediaStorageDir;
	}
	
	private static File generateFileWithPrefix(File imageDirPath, String prefix) {
		// Names resolve to the second, so two calls with the same prefix within one second yield
		// the same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File imageFile = new File(imageDirPath.getPath() + File.separator + prefix + timeStamp + ".jpg");
	    return imageFile;
	}
	
	public static Uri pathToUri(String path) {
		if (path.startsWith("file://")) {
			return Uri.parse(path);
		} else {
			return Uri.parse("file://" + path);			
		}
	}
	
	public static boolean removeFile(String path)
		throws NullPointerException
	{
		File file = new File(path);
		// Returns false when nothing was deleted.
		return file.delete();
	}

}

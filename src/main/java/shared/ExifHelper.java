/*
 * Works out how many degrees an image should be rotated for display, given a file or content URI.
 * File URIs are opened with ExifInterface and their orientation tag is mapped to 90, 180, 270 or
 * 0. Content URIs are queried through the resolver for an "orientation" column. Any other scheme
 * is logged through L.e, and every unknown or failing case yields 0.
 */
package shared;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;

public class ExifHelper
{
    public static int getImageRotation(ContentResolver resolver, Uri schemePic)
    {
    	int rotation = 0;
    	if (schemePic.getScheme().equals(ContentResolver.SCHEME_FILE)) 
    	{
    		rotation = getPicutreOrientationFromFileUri(schemePic);
    	}
    	else if (schemePic.getScheme().equals(ContentResolver.SCHEME_CONTENT)) 
    	{
    		rotation = getPictureOrientationFromContentUri(resolver, schemePic);
    	}
    	else
    	{
    		final String errorMessage = "Unable to get image orientation for URI: " + schemePic.toString() ;
    		L.e(errorMessage);
    	}
		return rotation;
    }
    
    private static int getImageRotation(Cursor orientationCursor) 
    {
    	int rotation = 0;
    	// Only a result with exactly one row is read; zero or several rows leave the rotation at
    	// 0.
    	if (orientationCursor.getCount() == 1)
    	{
    		orientationCursor.moveToFirst();
    		rotation = orientationCursor.getInt(0);
    	}
	    return rotation;
    }
    
    private static int getPicutreOrientationFromFileUri(Uri schemePic) 
    {		
    	int rotation;
    	try
    	{
	    	File file = new File(schemePic.getPath());
					ExifInterface exif = new ExifInterface(file.getAbsolutePath());
					// A missing tag defaults to 1 (normal orientation), which falls to the default
					// case and gives 0.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					 
					switch (orientation)
					{
					case ExifInterface.ORIENTATION_ROTATE_90:
							rotation = 90;
							break;
					case ExifInterface.ORIENTATION_ROTATE_180:
							rotation = 180;
							break;
					case ExifInterface.ORIENTATION_ROTATE_270:
							rotation = 270;
							break;
					// Flipped or transposed orientations also land here, so only pure rotations
					// are reported.
					default:
						rotation = 0;
						break;
					}
					
    	}
    	catch (Exception e)
    	{
			// Any failure while opening or parsing the file is printed and treated as no rotation.
			e.printStackTrace();
			rotation = 0;
    	}
		return rotation;
	}

	private static int getPictureOrientationFromContentUri(
			ContentResolver resolver, Uri schemePic) 
	{
		int rotation = 0;

		// With no resolver the query is skipped and 0 is returned.
		if (resolver != null)
		{

			String[] orientationColumns =
			{
				"orientation"
			};

			Cursor cursor = resolver.query(schemePic, orientationColumns, null, null, null);

			if (cursor != null)
			{
				rotation = getImageRotation(cursor);
				// The cursor is closed once its single value has been read.
				cursor.close();
			}
		}
		return rotation;
	}
    
}

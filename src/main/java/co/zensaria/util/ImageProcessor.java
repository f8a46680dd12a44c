/*
 * Crops a bitmap to a centred square, rotates it about the crop centre, or both, returning a new
 * bitmap and recycling the source when a new one was made.
 */
package co.zensaria.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageProcessor {
	private Bitmap image;
	private final Matrix transformation;
	private int rotationDegrees;
	private boolean cutToSquare;
	private int x, y, width, height;
	
	public ImageProcessor(Bitmap original) {
		this.image = original;
		transformation = new Matrix();
		rotationDegrees = 0;
		x = 0;
		y = 0;
		width = image.getWidth();
		height = image.getHeight();
	}

	public void setRotation(int degrees) {
		rotationDegrees = degrees;
	}
	
	public void makeSquare(boolean value) {
		cutToSquare = value;
	}
	
	public Bitmap process() {
		if (cutToSquare) {
			// Half the size difference is trimmed from each side of the longer edge, e.g.
			// 1600x1200 gives offset 200, x = 200 and width 1200.
			int offset = Math.abs(width - height)/2;
			if (image.getWidth() > image.getHeight()) {
				x = offset;
				width = image.getWidth() - offset*2;
			} else {
				y = offset;
				height = image.getHeight() - offset*2;
			}
		}
		if (rotationDegrees!=0)
			transformation.postRotate(rotationDegrees, (float)width/2, (float)height/2);
			
		Bitmap newImage = Bitmap.createBitmap(image, x, y, width, height, transformation, true);
	    // createBitmap can return the source itself, so it is recycled only when a different
	    // bitmap came back.
	    if (newImage != image && !newImage.isRecycled()) {
	        image.recycle();
	        image = null;
	    }
		return newImage;
	}

}

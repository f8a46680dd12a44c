package shared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapHelper {

    /**
     * Decodes the file with the largest power-of-2 sample size that still leaves the image at
     * least minWidth x minHeight. An image already smaller than that is decoded whole.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int minWidth, int minHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= Math.max(minWidth, 1)
                && options.outHeight / (inSampleSize * 2) >= Math.max(minHeight, 1)) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a copy turned clockwise by the given degrees, the same bitmap for a whole turn, and
     * null for null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

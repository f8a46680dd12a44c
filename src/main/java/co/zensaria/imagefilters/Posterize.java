package co.zensaria.imagefilters;

import android.graphics.Bitmap;

/**
 * Reduces each colour channel to a few levels while keeping alpha.
 */
public class Posterize {

    /**
     *
     * @param inBmp          The Image
     * @param posterizeLevel step per channel; each channel value is rounded
     *                       down to a multiple of it
     * @param inPlace        apply the filter to the Bitmap or a copy?
     *
     * @return the posterized Bitmap
     */

    public static Bitmap posterize(Bitmap inBmp, int posterizeLevel, boolean inPlace) {

        Bitmap outBmp;
        if (inPlace)
            outBmp = inBmp;
        else {
            outBmp = copyBitmap(inBmp);
        }
        for (int x = 0; x < inBmp.getWidth(); x++) {
            for (int y = 0; y < inBmp.getHeight(); y++) {
                // Pixels are always read from the source, so the result is the same whether or not
                // it is written in place.
                int pixel = inBmp.getPixel(x, y);
                int alpha = (pixel >> 24) & 0xFF;
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;
                red -= red % posterizeLevel;
                green -= green % posterizeLevel;
                blue -= blue % posterizeLevel;
                int newpixel = ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16)
                        | ((green & 0xFF) << 8) | blue & 0xFF;
                outBmp.setPixel(x, y, newpixel);
            }
        }
        return outBmp;
    }


    /**
     * The copy is always ARGB_8888, whatever the source's config.
     */
    private static Bitmap copyBitmap(Bitmap inBmp) {
        int w = inBmp.getWidth();
        int h = inBmp.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[w * h];
        inBmp.getPixels(pixels, 0, w, 0, 0, w, h);
        newBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return newBitmap;
    }


}

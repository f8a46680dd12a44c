/*
 * Decodes the image behind a content URI off the UI thread, scaled by the desired minimum size and
 * turned by the rotation ExifHelper reports, then passes it to the subclass's setImage. setViews
 * must be called before execute, because onPreExecute reads the view's tag and switches the
 * flipper. The view's tag holds the URI path of the image last shown, so asking again for that
 * same path cancels the task. The output path and rotation are filled in during doInBackground and
 * can be read through the getters once the task has finished.
 */
package co.zensaria.task;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ViewFlipper;

import shared.AndroidUtils;
import shared.BitmapHelper;
import shared.ExifHelper;

/**
 * Decode a bitmap in the background, store the path and rotation of the image, and hand the
 * result to setImage() while switching the view flipper from progress to image.
 */
public abstract class AsyncSetImage extends AsyncTask<Void, Void, Bitmap> {

    private final ContentResolver contentResolver;
    private final Uri imageUri;
    private View view;
    private ViewFlipper viewFlipper;
    private int minDesiredWidth;
    private int minDesiredHeight;
    /**
     * Set only when onPreExecute cancels because the view already shows this path, so callers can
     * tell that case apart from other cancellations.
     */
    public boolean cancelledBecauseOfEqual;

    /**
     * Flipper child positions: child 0 must be the progress view and child 1 the image view.
     */
    private int photoFlipperProgressIndex = 0;
    private int photoFlipperImageIndex = 1;

    // Output values
    private String outBitmapPath;
    private int outBitmapRotation;

    public AsyncSetImage(ContentResolver contentResolver, Uri imageUri) {
        this.contentResolver = contentResolver;
        this.imageUri = imageUri;
    }

    public void setViews(View view, ViewFlipper photoFlipper) {
        this.view = view;
        this.viewFlipper = photoFlipper;
    }

    public void setDesiredMinSize(int minWidth, int minHeight) {
        this.minDesiredWidth = minWidth;
        this.minDesiredHeight = minHeight;
    }

    public String getOutBitmapPath() {
        return outBitmapPath;
    }

    public int getOutBitmapRotation() {
        return outBitmapRotation;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // When a task is cancelled, AsyncTask does not call onPostExecute, so the flipper and the
        // tag stay as they are.
        if (alreadyDisplayingThis()) {
            cancelledBecauseOfEqual = true;
            cancel(true);
            return;
        }

        viewFlipper.setDisplayedChild(photoFlipperProgressIndex);
    }

    private boolean alreadyDisplayingThis() {
        String newPath = imageUri.getPath();
        String oldPath = (String) view.getTag();
        // A null tag means nothing has been shown yet, so the task goes ahead; only the URI path
        // is compared.
        return (oldPath == null) ? false : oldPath.equals(newPath);
    }

    @Override
    protected Bitmap doInBackground(Void... arg0) {
        // Stops before any file work if the task was already cancelled.
        if (this.isCancelled()) {
            return null;
        }

        this.outBitmapPath = AndroidUtils.getRealPathFromURI(contentResolver, imageUri);
        this.outBitmapRotation = ExifHelper.getImageRotation(contentResolver, imageUri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.outBitmapPath, options);

        Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromFile(this.outBitmapPath, minDesiredWidth, minDesiredHeight);
        // A rotation of 0 skips the extra bitmap copy; any other value is passed to rotateBitmap.
        if (outBitmapRotation != 0) {
            bitmap = BitmapHelper.rotateBitmap(bitmap, outBitmapRotation);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        // With a null result the flipper stays on its progress child and the tag is not changed.
        if (result == null) {
            return;
        }

        viewFlipper.setDisplayedChild(photoFlipperImageIndex);
        setImage(result);

        // The tag is set after setImage, so a later task for the same path cancels itself in
        // onPreExecute.
        view.setTag(imageUri.getPath());
    }

    public abstract void setImage(Bitmap result);

}

/*
 * Hosts a photo strip whose layout comes from a StripeDefinition, binds one StripeCellView per
 * slot, and passes cell clicks on to an OnPhotoActionListener. initView must run first, because it
 * fills rows and stripeDefinition, which nearly every other method reads. setStripe then loads
 * each slot's stored image and reapplies posterization. A long click starts an edit mode in which
 * a second click swaps two slots' images; the swap is held pending when the two slots' aspect
 * ratios differ. Posterization runs per row on AsyncTasks tracked by the inner Posterizer, whose
 * last applied level decides whether cached files on disk can be reused.
 */
package co.zensaria.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.zensaria.R;
import co.zensaria.imagefilters.Posterize;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.definition.StripeDefinition;
import co.zensaria.util.IOHelper;
import co.zensaria.util.MultipleViewAnimationStageScheduler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shared.L;

/**
 * Serves as the OnRowActionListener for every cell it binds, and identifies the cell by the
 * Integer slot index stored as its tag.
 */
public class StripeView extends LinearLayout implements StripeCellView.OnRowActionListener {

    public enum RowAlignment { TOP, CENTER, BOTTOM }

    /**
     * LayoutInflater.inflate with a parent attaches the layout to that parent and returns it, so
     * root refers to this StripeView itself.
     */
    private final View root;
    private boolean isInEditMode = false;

    /**
     * Holds the posterize state shared by all rows: the last applied level and the loader tasks
     * still running.
     */
    private Posterizer posterizer;

    private StripeDefinition stripeDefinition;

    private OnPhotoActionListener onImageActionListener;

    private StripeCellView[] rows;

    /**
     * Slot whose long click started edit mode, or -1 outside edit mode; that row is left out of
     * startSwapping and stopSwapping.
     */
    private int editSourceSlot = -1;
    private Stripe stripe;

    private List<View> scrollItems;
    /**
     * Source and destination of a swap refused for mismatched aspect ratios, kept until
     * endPendingImageSwap runs; -1 means no swap is pending.
     */
    private int pendingImageSwapSource = -1;
    private int pendingImageSwapDestination = -1;
    private View watermarkView;
    private View saveStripeView;
    private StripHostLayout stripHostLayout;

    public StripeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = LayoutInflater.from(context).inflate(R.layout.view_stripe, this);
        saveStripeView = root.findViewById(R.id.complete_stripe_button);
        stripHostLayout = (StripHostLayout) root.findViewById(R.id.stripe_placeholder);
        posterizer = new Posterizer();
    }

    public StripeView(Context context) {
        this(context, null);
    }

    public void initView(StripeDefinition stripeDefinition){
        this.stripeDefinition = stripeDefinition;

        // Bring the view of the stripe defintion into current view
        stripHostLayout.removeAllViews();
        stripHostLayout.setAspectRatio(stripeDefinition.getAspectRatio());
        stripHostLayout.addView(stripeDefinition.getView());
        stripHostLayout.setHostedStripDefinition(stripeDefinition);

        watermarkView = stripeDefinition.getWatermarkView();

        // Bind all rows
        rows = new StripeCellView[stripeDefinition.getSlotCount()];
        // Each picture view from the definition is cast to StripeCellView, so the definition must
        // supply a cell of that type for every index from 0 to slotCount - 1.
        for (int i = 0; i < stripeDefinition.getSlotCount(); i++) {
            rows[i] = (StripeCellView) stripeDefinition.getPictureView(i);
        }


        // Scroll targets in slot order, with the save button last.
        scrollItems = new ArrayList<>();
        scrollItems.addAll(Arrays.asList(rows));
        scrollItems.add(saveStripeView);

        for (int i = 0; i < rows.length; i++) {
            rows[i].setOnRowActionListener(this);
            rows[i].setState(StripeCellView.State.NO_PHOTO);
            // The tag carries the slot index, which the click handlers read back with an Integer
            // cast.
            rows[i].setTag(i);
        }
    }

    protected int getLayoutId() {
        return R.layout.view_stripe;
    }

    public View getSaveStripeView() {
        return saveStripeView;
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    /**
     * Returns the cell's {width, height} in pixels, or null for an index at or past the slot
     * count; before layout both values are 0.
     */
    public int[] getRowDimensions(int rowId) {
        if (rowId >= stripeDefinition.getSlotCount()) {
            L.e("rowId out of bounds.");
            return null;
        } else {
            return new int[] { rows[rowId].getWidth(), rows[rowId].getHeight() };
        }
    }

    /**
     * Position is in window coordinates, from getLocationInWindow.
     */
    public int[] getRowAbsoluteLocation(int rowId) {
        if (rowId >= stripeDefinition.getSlotCount()) {
            L.e("rowId out of bounds.");
            return null;
        } else {
            return getChildAbsoluteLocation(rows[rowId]);
        }
    }

    public int[] getFinishAbsoluteLocation() {
        return getChildAbsoluteLocation(saveStripeView);
    }

    private int[] getChildAbsoluteLocation(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return loc;
    }

    /**
     * Packs this view's window position and size as {x, y, width, height}; a view at (0, 120)
     * sized 1080 by 900 yields {0, 120, 1080, 900}.
     */
    public int[] getDimensions() {
        int[] dims = new int[4];
        int[] loc = new int[2];
        getLocationInWindow(loc);
        dims[0] = loc[0];
        dims[1] = loc[1];
        dims[2] = getWidth();
        dims[3] = getHeight();
        return dims;
    }

    /**
     * frameSize is a percentage of the base cell size and is converted to pixels on every call, so
     * the border follows the current measured size; null rows are skipped.
     */
    public void setStripeFrame(int frameColor, int frameSize) {
        for (StripeCellView row : rows) {
            if (row != null) {
                row.setBorder(frameColor, baseCellPercentageToScreenSize(frameSize));
            }
        }
    }

    public void recycle() {
        for (StripeCellView row : rows) {
            if (row != null) {
                row.recycle();
            }
        }
    }

    /**
     * True only when every slot has a photo; with zero slots the loop never runs and it returns
     * true.
     */
    public boolean isDone() {
        for (StripeCellView row : rows) {
            if (!row.isPhotoSet()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads each slot's processed image from the stripe into its cell, skipping slots that have
     * none, then forces a posterize pass at the stripe's stored level.
     */
    public void setStripe(ContentResolver contentResolver, Stripe stripe) throws IOException {
        this.stripe = stripe;
        for (int i = 0; i < stripeDefinition.getSlotCount(); i++) {
            String uriString = stripe.getProcessedImage(i);
            if (uriString != null) {
                L.i("Reading image for stripe: " + uriString);
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    // Values containing file: are read as URIs through MediaStore; anything else
                    // is decoded directly as a file path, where a failed decode yields null
                    // instead of an exception.
                    if (uriString.contains("file:")) {
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(uriString));
                    } else {
                        bitmap = loadStripeBitmap(uriString);
                    }
                } catch (IOException e) {
                    error = e;
                }

                // A failed load resets the row, clears that slot's processed image in the stripe,
                // and throws with the original cause attached. Earlier slots keep the images
                // already set, later slots are not read, and posterization is not reapplied.
                if (bitmap == null) {
                    rows[i].setState(StripeCellView.State.NO_PHOTO);
                    stripe.clearProcessedImage(i);
                    throw new IOException("Unable to load intermediary image from path" + uriString + " for slot " + i, error);
                }

                rows[i].setPhotoUri(uriString);
                rows[i].setPhotoBitmap(bitmap);
            }
        }

        // The level is recorded before the forced reload, so loaders running at this same level
        // can reuse posterized files already cached on disk instead of regenerating them.
        posterizer.setLastKnownLevel(stripe.getPosterizeLevel());
        posterizer.applyPosterize(stripe.getPosterizeLevel(), true);
    }

    public void setOnImageActionListener(OnPhotoActionListener onImageActionListener) {
        this.onImageActionListener = onImageActionListener;
    }

    /**
     * After onInvalidAspectSwapAttempt, the host is expected to settle the pending swap through
     * endPendingImageSwap.
     */
    public interface OnPhotoActionListener {
        void onEmptyPhotoClicked(int rowId);

        void onEditPhotoClicked(int rowId);

        void onInvalidAspectSwapAttempt();

        void onStripeChanged(Stripe stripe);
    }

    /**
     * Out-of-range slots are rejected before anything changes. Otherwise the stripe model is
     * swapped at once, while the row images swap midway through the animation.
     */
    private void performImageSwap(int pos1, int pos2) {
        if (pos1 < 0 || pos2 < 0 || pos1 >= stripeDefinition.getSlotCount() || pos2 >= stripeDefinition.getSlotCount()) {
            L.e("Cannto swap images. Invalid parameters");
            return;
        }

        stripe.swapImage(pos1, pos2);

        swapRowImages(pos1, pos2);
        if (onImageActionListener != null) {
            onImageActionListener.onStripeChanged(stripe);
        }
    }

    /**
     * Marks the row so the next posterize pass ignores its cached file and regenerates it from the
     * original.
     */
    public void forceRowRefresh(int activeSlot) {
        rows[activeSlot].markForRefresh();
    }

    private void swapRowImages(final int srcPos, final int dstPos) {
        // Two stages: stage 0 fades both cells out, and stage 1 fades them back in.
        MultipleViewAnimationStageScheduler animationStageScheduler = new MultipleViewAnimationStageScheduler(getContext(), 2);
        animationStageScheduler.scheduleAnimation(rows[srcPos], R.anim.quick_fade_out, 0);
        animationStageScheduler.scheduleAnimation(rows[dstPos], R.anim.quick_fade_out, 0);
        animationStageScheduler.scheduleAnimation(rows[srcPos], R.anim.quick_fade_in, 1);
        animationStageScheduler.scheduleAnimation(rows[dstPos], R.anim.quick_fade_in, 1);
        animationStageScheduler.setOnAnimationStageListener(new MultipleViewAnimationStageScheduler.OnAnimationStageListener() {
            @Override
            public void onAnimationStageDone(int stage) {
                // Stage 0 ends with both cells faded out, so bitmaps and URIs are exchanged while
                // hidden and reappear already swapped.
                if (stage == 0) {
                    Bitmap temp = rows[srcPos].getPhotoBitmap();
                    rows[srcPos].setPhotoBitmap(rows[dstPos].getPhotoBitmap());
                    rows[dstPos].setPhotoBitmap(temp);

                    String tempUri = rows[srcPos].getPhotoUri();
                    rows[srcPos].setPhotoUri(rows[dstPos].getPhotoUri());
                    rows[dstPos].setPhotoUri(tempUri);
                }
            }
        });
        animationStageScheduler.start();
    }

    /**
     * Frame thickness depends on the measured width or height, so it is recomputed after every
     * measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidateStripeFrame();
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Passes invalidation on to the hosted strip layout as well, whenever that layout has been
        // assigned.
        if (stripHostLayout != null) {
            stripHostLayout.invalidate();
        }
    }

    @Override
    public void onEmptySlotClicked(View rowView) {
        int position = ((Integer) rowView.getTag());
        if (onImageActionListener != null) {
            onImageActionListener.onEmptyPhotoClicked(position);
        }
    }

    /**
     * In edit mode, a tap on any populated cell cancels editing instead of opening the editor.
     */
    @Override
    public void onPopulatedSlotClicked(View rowView) {
        if (isInEditMode) {
            endEditing();
        } else {
            int position = ((Integer) rowView.getTag());
            if (onImageActionListener != null) {
                onImageActionListener.onEditPhotoClicked(position);
            }
        }
    }

    /**
     * Cells in swap state report here; the result of handleEditModeClick is ignored.
     */
    public void onSwapSlotClicked(View rowView) {
        int position = ((Integer) rowView.getTag());
        handleEditModeClick(position);
    }

    @Override
    public void onPhotoLongClicked(View rowView) {
        // Swapping needs at least two slots. While posterize tasks are running a long click does
        // nothing, so rows are not swapped while their bitmaps are being replaced.
        if (rows.length < 2) {
            return;
        }

        if (isInEditMode) {
            endEditing();
        } else if (!posterizer.isRunning()){
            int position = ((Integer) rowView.getTag());
            editSourceSlot = position;
            isInEditMode = true;
            // Every other row is put into swap state so it can be chosen as the destination.
            for (int i = 0; i < rows.length; i++) {
                if (i != editSourceSlot) {
                    rows[i].startSwapping();
                }
            }
        }
    }

    /**
     * Returns false when not editing. Matching aspect ratios swap at once and end editing;
     * otherwise the pair is stored as pending, edit mode stays on, and the listener is told. The
     * result is true whenever edit mode was active.
     */
    public boolean handleEditModeClick(int editDestinationSlot) {
        if (!isInEditMode) {
            return false;
        }

        if (swapAspectCompatible(editSourceSlot, editDestinationSlot)) {
            performImageSwap(editSourceSlot, editDestinationSlot);
            endEditing();
        } else {
            pendingImageSwapSource = editSourceSlot;
            pendingImageSwapDestination = editDestinationSlot;
            if (onImageActionListener != null) {
                onImageActionListener.onInvalidAspectSwapAttempt();
            }
        }
        return true;
    }

    public void endPendingImageSwap(boolean performSwap) {
        // Runs only when a swap is pending. With performSwap false the stored pair is discarded
        // without swapping, and in both cases edit mode ends.
        if (pendingImageSwapSource >= 0 && pendingImageSwapDestination >= 0) {
            if (performSwap) {
                performImageSwap(pendingImageSwapSource, pendingImageSwapDestination);
            }
            pendingImageSwapSource = -1;
            pendingImageSwapDestination = -1;
            endEditing();
        } else {
            L.e("Trying to end pending image swap but there is no swap data pending.");
        }
    }

    /**
     * Ratios are rounded to two decimals before comparing: 1.3333 and 1.3349 both become 1.33 and
     * match, while 1.33 and 1.5 do not.
     */
    private boolean swapAspectCompatible(int editSourceSlot, int editDestinationSlot) {
        float sourceAspectRatio = (float) Math.round(stripeDefinition.getSlot(editSourceSlot).getAspectRatio() * 100) / 100;
        float destinationAspectRatio = (float) Math.round(stripeDefinition.getSlot(editDestinationSlot).getAspectRatio() * 100) / 100;
        return Math.abs(sourceAspectRatio - destinationAspectRatio) < 0.01f;
    }

    /**
     * Clears swap state on every row except the source, mirroring onPhotoLongClicked.
     */
    public void endEditing() {
        for (int i = 0; i < rows.length; i++) {
            if (i != editSourceSlot) {
                rows[i].stopSwapping();
            }
        }
        isInEditMode = false;
        editSourceSlot = -1;
    }

    /**
     * Array is indexed by slot.
     */
    public Bitmap[] getPhotos() {
        Bitmap[] photos = new Bitmap[rows.length];
        for (int i = 0; i < rows.length; i++) {
            photos[i] = rows[i].getPhotoBitmap();
        }
        return photos;
    }

    public void setWatermarkVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        watermarkView.setVisibility(visibility);
    }

    /**
     * Decodes a file path as ARGB_8888 and asks for a mutable bitmap on API 11 and above, where
     * inMutable exists. Returns null when the file cannot be decoded.
     */
    private Bitmap loadStripeBitmap(String posterizedBitmapUri) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
        }
        return BitmapFactory.decodeFile(posterizedBitmapUri, options);
    }

    public void invalidateStripeFrame() {
        setStripeFrame(stripe.getFrameColor(), stripe.getFrameSize());
    }

    /**
     * Converts a percentage of the base cell to pixels, using height for horizontal strips and
     * width otherwise. For example, a measured height of 600 at 5 percent gives 30 pixels.
     */
    private int baseCellPercentageToScreenSize(int sizePercentage) {
        StripeDefinition.StripeOrientation stripeOrientation = stripeDefinition.getStripeOrientation();
        int baseCellSizeOnScreen;
        if (stripeOrientation == StripeDefinition.StripeOrientation.HORIZONTAL) {
            baseCellSizeOnScreen = getMeasuredHeight();
        } else {
            baseCellSizeOnScreen = getMeasuredWidth();
        }
        return (int) (baseCellSizeOnScreen * sizePercentage / 100f);
    }

    /**
     * True while any posterize loader has not yet reached onPostExecute.
     */
    public boolean isBusy() {
        return !posterizer.runningTasks.isEmpty();
    }

    /**
     * Not forced, so calling it again with the last applied level does nothing.
     */
    public void applyPosterize(int posterizeLevel) {
        posterizer.applyPosterize(posterizeLevel, false);
    }

    /**
     * Chooses per row between reloading the original and posterizing. lastLevelValue tells loaders
     * whether a cached file matches the requested level.
     */
    private class Posterizer {

        int lastLevelValue = 0;
        List<AsyncTask> runningTasks = new ArrayList<>();

        public boolean isRunning() {
            return runningTasks.size() > 0;
        }

        /**
         * Runs only when the level changes or a reload is forced, and only for rows that have a
         * photo. Level 0 restores originals synchronously; any other level starts one loader per
         * row, forced when that row is marked for refresh.
         */
        public void applyPosterize(int level, boolean forceReload) {
            if (lastLevelValue != level || forceReload) {
                for (StripeCellView row : rows) {
                    if (row.isPhotoSet()) {
                        if (level == 0) {
                            loadAndSetOriginalPhoto(row);
                        } else {
                            posterizeOrLoadFromCache(row, level, row.isPendingRefresh());
                        }
                    }
                }
            }
        }

        /**
         * Decodes the original on the calling thread and records level 0. A missing file leaves
         * the row and the level unchanged.
         */
        private void loadAndSetOriginalPhoto(StripeCellView row) {
            if (IOHelper.fileExists(row.getPhotoUri())) {
                Bitmap originalBitmap = loadStripeBitmap(row.getPhotoUri());
                row.setPhotoBitmap(originalBitmap);
                setLastKnownLevel(0);
            }
        }

        private void posterizeOrLoadFromCache(StripeCellView row, int level, boolean force) {
            AsyncTask<Void, Void, Bitmap> asyncPosterize = new AsyncPosterizeLoader(row, level, force);
            // On API 11 and above, execute() runs tasks one after another, so the thread pool is
            // used to let rows posterize in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncPosterize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                asyncPosterize.execute(new Void[0]);
            }
            // The task is tracked so isRunning and isBusy report work until its onPostExecute
            // removes it.
            runningTasks.add(asyncPosterize);
        }

        private void setLastKnownLevel(int lastKnownLevel) {
            this.lastLevelValue = lastKnownLevel;
        }

        private int getLastKnownLevel() {
            return lastLevelValue;
        }

    }

    /**
     * Posterizes one row's photo off the main thread, or reads a cached result, then puts the
     * bitmap into the row.
     */
    private class AsyncPosterizeLoader extends AsyncTask<Void, Void, Bitmap> {
        StripeCellView row;
        int level;
        boolean force;

        private AsyncPosterizeLoader(StripeCellView row, int level, boolean force) {
            this.row = row;
            this.level = level;
            this.force = force;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work: the row's current bitmap is
            // recycled and a progress indicator is shown.
            row.recycle();
            row.showProgressIndicator(true);
        }

        @Override
        protected Bitmap doInBackground(Void... objects) {
            String posterizedBitmapUri = generatePosterizedUri(row.getPhotoUri());
            Bitmap bitmap;
            // The cached file is reused only when it exists, the level equals the last applied
            // level and no refresh is forced. Because a posterized level is stored only in
            // onPostExecute, a file left over from an earlier level is skipped while the level is
            // changing.
            if (IOHelper.fileExists(posterizedBitmapUri) && posterizer.getLastKnownLevel() == level && !force) {
                // Load posterized bitmap from disk
                bitmap = loadStripeBitmap(posterizedBitmapUri);
            } else {
                // On a cache miss, a changed level or a forced refresh, the original is decoded
                // and posterized, the result is written to the cache path, and the row's refresh
                // flag is cleared. A null decode yields a null bitmap.
                Bitmap originalBitmap = loadStripeBitmap(row.getPhotoUri());
                if (originalBitmap != null) {
                    bitmap = Posterize.posterize(originalBitmap, level, false);
                    savePosterizedBitmapForRow(posterizedBitmapUri, bitmap);
                    row.clearPendingRefresh();
                } else {
                    bitmap = null;
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap posterizedBitmap) {
            super.onPostExecute(posterizedBitmap);
            // Runs on the main thread. It records the level, so later passes at this level can use
            // the cache, then sets the bitmap, even when null, and untracks the task.
            posterizer.setLastKnownLevel(level);
            row.setPhotoBitmap(posterizedBitmap);
            row.showProgressIndicator(false);
            posterizer.runningTasks.remove(this);
        }

        /**
         * Inserts _ps before the last underscore, or before the last dot if there is no
         * underscore: img_01.jpg becomes img_ps_01.jpg, and img.jpg becomes img_ps.jpg.
         */
        private String generatePosterizedUri(String photoUri) {
            int stuffLocation = photoUri.lastIndexOf("_");
            if (stuffLocation < 0) {
                stuffLocation = photoUri.lastIndexOf(".");
            }
            return photoUri.substring(0, stuffLocation) + "_ps" + photoUri.substring(stuffLocation, photoUri.length());
        }

        /**
         * Writes a JPEG at quality 85. An IOException is only printed, so a missing cache file
         * means the next pass posterizes the image again.
         */
        private void savePosterizedBitmapForRow(String posterizedBitmapUri, Bitmap posterizedBitmap) {
            try {
                FileOutputStream fos = new FileOutputStream(posterizedBitmapUri);
                posterizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

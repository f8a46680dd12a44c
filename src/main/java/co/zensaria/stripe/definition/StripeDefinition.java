/*
 * Serves as the base for stripe layouts: it holds the Context, the picture slots and an
 * orientation, and gives subclasses shared drawing and view helpers. create runs the subclass's
 * render and stamps a watermark through the canvas that render opened with initCanvas. It then
 * writes the result as a JPEG file, asks the media scanner to index it and records the date and
 * image URI on the Stripe. getView clears the picture-view list and watermark view before each
 * build, so indices follow the latest build. Sizes and the thumbnail view are computed once and
 * cached.
 */
package co.zensaria.stripe.definition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.zensaria.R;
import co.zensaria.billing.PlayStoreBillingHelper;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripePictureSlot;
import co.zensaria.util.IOHelper;
import co.zensaria.view.StripeCellView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import shared.AndroidUtils;

import static co.zensaria.stripe.StripeStaticInfo.BASE_STRIPE_SIZE;
import static co.zensaria.stripe.StripeStaticInfo.WATERMARK_BOTTOM_MARGIN;
import static co.zensaria.stripe.StripeStaticInfo.WATERMARK_HEIGHT;
import static co.zensaria.stripe.StripeStaticInfo.WATERMARK_WIDTH;

/**
 * subclasses represent a particular stripe design and defines what the stripe should look like
 */
public abstract class StripeDefinition {
    private final Context context;
    private final StripeOrientation stripeOrientation;
    private List<StripePictureSlot> slots;
    private View watermarkView;
    /**
     * Cell views in the order addPictureView received them; getPictureView indexes into this list.
     */
    private List<View> pictureViews;


    /**
     * -1 marks a size not yet measured; once set it is kept, so later changes to slot sizes are
     * not picked up.
     */
    private int totalWidth = -1;
    private int totalHeight = -1;
    /**
     * Canvas of the latest bitmap passed to initCanvas; create draws the watermark through it, so
     * render must open it on the bitmap it returns.
     */
    private Canvas canvas = null;
    private View thumbnailView;

    public StripeOrientation getStripeOrientation() {
        return stripeOrientation;
    }


    public StripeDefinition(Context context, List<StripePictureSlot> slots, StripeOrientation stripeOrientation) {
        this.context = context;
        this.slots = slots;
        this.stripeOrientation = stripeOrientation;
        pictureViews = new ArrayList<View>();
    }

    public Context getContext() {
        return context;
    }


    public int getSlotCount() {
        return slots.size();
    }

    public StripePictureSlot getSlot(int i) {
        return slots.get(i);
    }


    protected Canvas initCanvas(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
        return canvas;
    }


    public Bitmap create(Bitmap[] stripePictures, Stripe stripe) throws IOException {
        Bitmap stripeBitmap = render(stripePictures, stripe);

        // Watermarking comes after render because it needs the canvas render left in the field; it
        // is skipped once the removal purchase is recorded.
        if (shouldAddWatermark()) {
            addWatermark(canvas);
        }

        File stripeFile = IOHelper.createStripeFile();
        FileOutputStream fos = new FileOutputStream(stripeFile);

        // Encodes at JPEG quality 85; the stream is closed before the media scan is requested.
        stripeBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        fos.close();


        // The scan runs asynchronously and its listener only logs the path and URI, so this method
        // returns without waiting for it.
        MediaScannerConnection.scanFile(context, new String[]{stripeFile.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

        // The Stripe is updated only after the file is written; an IOException before this point
        // leaves it unchanged.
        stripe.setCreationDate(new Date());
        stripe.setStripeImage(IOHelper.pathToUri(stripeFile.getAbsolutePath()).toString());

        return stripeBitmap;
    }


    public View getView() {
        // addPictureView appends, so without this reset a second build would put new views after
        // the old ones and shift getPictureView positions.
        pictureViews = new ArrayList<View>();
        watermarkView = null;
        return createView();

    }

    public abstract Bitmap render(Bitmap[] stripePictures, Stripe stripe);


    protected abstract View createView();

    public int getTotalWidth() {
        if (totalWidth == -1) {
            totalWidth = measureTotalWidth();
        }
        return totalWidth;
    }

    protected abstract int measureTotalHeight();

    protected abstract int measureTotalWidth();


    public int getTotalHeight() {
        if (totalHeight == -1) {
            totalHeight = measureTotalHeight();
        }
        return totalHeight;
    }

    public float getAspectRatio() {
        // Float division: 960 by 1920 gives 0.5; a zero height yields infinity or NaN rather than
        // an exception.
        return (float) (getTotalWidth()) / getTotalHeight();

    }

    public View getThumbnailView(int baseCellSize) {
        // Built once with the first baseCellSize; later calls return the same view even when given
        // a different size.
        if (thumbnailView == null) {
            thumbnailView = createThumbnailView(baseCellSize);
        }

        return thumbnailView;
    }

    protected abstract View createThumbnailView(int baseCellSize);


    //maybe move this into a seperate component or class called Watermark
    protected void addWatermark(Canvas canvas) {
        Bitmap byZensariaBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zensaria_footer);
        Rect srcByZensariaRect = new Rect(0, 0, byZensariaBitmap.getWidth(), byZensariaBitmap.getHeight());
        // The watermark sits at the left edge, WATERMARK_WIDTH by WATERMARK_HEIGHT, its bottom
        // WATERMARK_BOTTOM_MARGIN above the canvas bottom; the footer image is scaled into that
        // box.
        Rect dstByZensariaRect = new Rect(0, canvas.getHeight() - WATERMARK_HEIGHT - WATERMARK_BOTTOM_MARGIN, WATERMARK_WIDTH, canvas.getHeight() - WATERMARK_BOTTOM_MARGIN);

        canvas.drawBitmap(byZensariaBitmap, srcByZensariaRect, dstByZensariaRect, null);
    }


    protected Bitmap addFrameToSinglePicture(Bitmap bitmap, StripePictureSlot stripePictureSlot, int color, int frameWidth) {
        /*
            image preparation
         */
        if (!bitmap.isMutable()) {
            // A Canvas needs a mutable bitmap, so an immutable one is swapped for a mutable copy;
            // callers must use the returned bitmap.
            bitmap = AndroidUtils.convertToMutable(bitmap);
        }

        Canvas pictureCanvas = new Canvas(bitmap);

        //base frame dimension as a percentage of a 960 px wide slot
        float baseFrameDimension = (BASE_STRIPE_SIZE * frameWidth) / 100.0f;

        Paint paint = new Paint();


        paint.setColor(color);
        // The frame is sized in slot units and scaled to the bitmap: a 1920 px bitmap for a 960 px
        // slot doubles it, so the frame keeps its size once render shrinks the picture into the
        // slot.
        float scaleMultiplier = (float) bitmap.getWidth() / stripePictureSlot.getWidth();
        for (int i = 0; i < 4; i++) {
            StripePictureSlot.Neighbour neighbour = StripePictureSlot.Neighbour.values()[i];
            // edges shared with a neighbouring slot get half the frame width
            float f = stripePictureSlot.hasNeighbour(neighbour) ? 0.5f : 1.0f;
            // With a base of 20, a shared edge and a multiplier of 2, the edge is 20 * 0.5 * 2 =
            // 20 px; the int cast drops any fraction.
            Rect frameRectForPosition = getFrameRectForPosition(neighbour, bitmap.getWidth(), bitmap.getHeight(), (int) (baseFrameDimension * f * scaleMultiplier));
            pictureCanvas.drawRect(frameRectForPosition, paint);

        }


        return bitmap;
    }


    private Rect getFrameRectForPosition(StripePictureSlot.Neighbour neighbour, int slotWidth, int slotHeight, int frameDimension) {
        // A negative thickness becomes 1; zero stays 0 and gives an empty rectangle that draws
        // nothing.
        if (frameDimension < 0) {
            frameDimension = 1;
        }
        switch (neighbour) {
            case LEFT:
                return new Rect(0, 0, frameDimension, slotHeight);
            case TOP:
                return new Rect(0, 0, slotWidth, frameDimension);
            case RIGHT:
                return new Rect(slotWidth - frameDimension, 0, slotWidth, slotHeight);
            case BOTTOM:
                return new Rect(0, slotHeight - frameDimension, slotWidth, slotHeight);

            default:
                return null;
        }
    }


    public View getPictureView(int position) {
        // position follows registration order from the latest getView; out of range throws
        // IndexOutOfBoundsException.
        return pictureViews.get(position);
    }

    protected void addPictureView(View view, StripePictureSlot stripePictureSlot) {
        pictureViews.add(view);
        Object slotFromTag = view.getTag(R.id.tag_stripe_slot_data);
        // An existing slot tag is kept; the tag is filled in only when the view has none.
        if (slotFromTag == null) {
            view.setTag(R.id.tag_stripe_slot_data, stripePictureSlot);
        }

    }

    protected void setWatermarkView(View view) {
        watermarkView = view;
    }

    public View getWatermarkView() {
        return watermarkView;
    }


    public enum StripeOrientation {
        HORIZONTAL, VERTICAL, UNKNOWN;

    }


    public boolean shouldAddWatermark() {
        // Watermarking stays on unless the billing helper reports the removal purchase for this
        // context.
        return !PlayStoreBillingHelper.isWatermarkRemovalPurchased(context);
    }

    protected View createWatermarkLayout() {
        // An empty FrameLayout registered as the watermark view; the builders add it after the
        // picture layout so it covers the pictures.
        FrameLayout watermarkLayout = new FrameLayout(getContext());
        setWatermarkView(watermarkLayout);
        return watermarkLayout;
    }

    protected StripeCellView createStripeViewRow(int pos) {
        StripeCellView stripeViewRow = new StripeCellView(getContext());
        stripeViewRow.setId(getSlot(pos).getId());
        // The aspect ratio is slot width over height, so a 960 by 1280 slot gives 0.75.
        stripeViewRow.setContentAspectRatio((double) getSlot(pos).getWidth() / getSlot(pos).getHeight());
        return stripeViewRow;
    }

    protected void reorderStripeViewRow(StripeCellView stripeViewRow, int newPosition) {
        // The id is generated for the new position rather than read from a slot, while the aspect
        // ratio follows the slot now at that position.
        stripeViewRow.setId(StripePictureSlot.generateIdForPosition(newPosition));
        stripeViewRow.setContentAspectRatio((double) getSlot(newPosition).getWidth() / getSlot(newPosition).getHeight());

    }


    protected View getThumbnailSlotView(int width,int height) {
        // A placeholder of fixed pixel size with the thumbnail cell drawable as its background.
        View v = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        v.setLayoutParams(layoutParams);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.stripe_thumbnail_cell);
        v.setBackgroundDrawable(drawable);
        return v;
    }


}

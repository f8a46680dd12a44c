/*
 * Lays out any number of pictures in a single line, side by side for HORIZONTAL or stacked for
 * VERTICAL. render frames each picture and places it at an offset summed from the slots before it.
 * The bitmap's size is the sum of slot sizes along the line and the largest slot across it. The
 * ViewBuilder gives each cell an equal weight, a trailing divider and neighbour flags, which
 * render later reads to halve frame edges between cells. Thumbnails are one baseCellSize
 * placeholder per slot along the same axis.
 */
package co.zensaria.stripe.definition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripePictureSlot;
import co.zensaria.view.StripeCellView;

import java.util.List;

public class RowStripeDefinition extends StripeDefinition {



    public RowStripeDefinition(Context context, List<StripePictureSlot> slots, StripeOrientation stripeOrientation) {
        super(context, slots, stripeOrientation);
    }


    @Override
    public Bitmap render(Bitmap[] stripePictures, Stripe stripe) {
        Paint smoothPaint = new Paint();
        smoothPaint.setFilterBitmap(true);

        // Totals are cached in the base class after the first call; for UNKNOWN orientation both
        // measure to 0, and Bitmap.createBitmap rejects a zero size.
        int totalHeight = getTotalHeight();
        int totalWidth = getTotalWidth();
        Bitmap mergeBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas mergeCanvas = initCanvas(mergeBitmap);

        // stripePictures needs at least getSlotCount entries, picture i going to slot i.
        for (int i = 0; i < getSlotCount(); i++) {
            Bitmap currentPicture = stripePictures[i];
            currentPicture = addFrameToSinglePicture(currentPicture, getSlot(i), stripe.getFrameColor(), stripe.getFrameSize());
            int currentX = getXForPos(i);
            int currentY = getYForPos(i);

            Rect sourceRect = new Rect(0, 0, currentPicture.getWidth(), currentPicture.getHeight());
            // Each picture fills its own slot's size, not the bitmap's: in a VERTICAL stripe of
            // widths 400 and 600, the 400 slot leaves a 200 px strip on its right that no picture
            // covers.
            Rect destRect = new Rect(currentX, currentY, currentX + getSlot(i).getWidth(), currentY + getSlot(i).getHeight());

            mergeCanvas.drawBitmap(currentPicture, sourceRect, destRect, smoothPaint);

        }

        return mergeBitmap;

    }


    @Override
    protected View createView() {
        return new  ViewBuilder().getView();
    }

    @Override
    public View createThumbnailView(int baseCellSize) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // UNKNOWN takes the vertical branch here. Each placeholder is a full baseCellSize square,
        // so the thumbnail grows with the slot count.
        linearLayout.setOrientation(getStripeOrientation() == StripeOrientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        for (int i = 0; i < getSlotCount(); i++) {
            View v =getThumbnailSlotView(baseCellSize , baseCellSize );
            linearLayout.addView(v);

        }
        return linearLayout;

    }

    /**
     * The horizontal offset is the sum of earlier slot widths; widths 300, 400, 500 put slot 2 at
     * x 700. Only VERTICAL keeps every picture at x 0; UNKNOWN accumulates like HORIZONTAL.
     */
    private int getXForPos(int pos) {
        int x = 0;
        if (getStripeOrientation() == StripeOrientation.VERTICAL) {
            x = 0;
        } else {
            for (int i = 0; i < pos; i++) {
                x += getSlot(i).getWidth();
            }
        }

        return x;
    }

    /**
     * The vertical offset sums earlier slot heights for every orientation except HORIZONTAL, which
     * keeps each picture at y 0.
     */
    private int getYForPos(int pos) {
        int y = 0;
        if (getStripeOrientation() == StripeOrientation.HORIZONTAL) {
            y = 0;
        } else {
            for (int i = 0; i < pos; i++) {
                y += getSlot(i).getHeight();
            }
        }

        return y;
    }


    @Override
    protected int measureTotalWidth() {
        int totalWidth = 0;
        // The width is the sum for HORIZONTAL (1200 for widths 300, 400, 500) and the widest slot
        // for VERTICAL; UNKNOWN or an empty slot list gives 0.
        switch (getStripeOrientation()) {
            case HORIZONTAL:
                for (int i = 0; i < getSlotCount(); i++) {
                    totalWidth += getSlot(i).getWidth();
                }
                break;
            case VERTICAL:
                for (int i = 0; i < getSlotCount(); i++) {
                    if (getSlot(i).getWidth() > totalWidth) {
                        totalWidth = getSlot(i).getWidth();
                    }

                }
                break;

            default:
                break;


        }


        return totalWidth;
    }

    @Override
    protected int measureTotalHeight() {
        int totalHeight = 0;

        // Mirror of the width: the tallest slot across a horizontal row, the sum of heights down a
        // vertical stack, 0 otherwise.
        switch (getStripeOrientation()) {
            case HORIZONTAL:
                for (int i = 0; i < getSlotCount(); i++) {
                    if (getSlot(i).getHeight() > totalHeight) {
                        totalHeight = getSlot(i).getHeight();
                    }
                }
                break;

            case VERTICAL:
                for (int i = 0; i < getSlotCount(); i++) {
                    totalHeight += getSlot(i).getHeight();
                }
                break;


            default:
                break;

        }

        return totalHeight;
    }

    private class ViewBuilder {


        public View getView() {


            FrameLayout root = new FrameLayout(getContext());
            LinearLayout pictureViewsLayout = new LinearLayout(getContext());

            // A weightSum equal to the slot count, with weight 1 per cell, gives every cell the
            // same share regardless of the slots' own sizes.
            pictureViewsLayout.setWeightSum(getSlotCount());
            pictureViewsLayout.setOrientation(getStripeOrientation() == StripeOrientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            for (int i = 0; i < getSlotCount(); i++) {
                LinearLayout.LayoutParams stripeViewLayoutParams = getRootChildLayoutParams();
                StripeCellView stripeViewRow = createStripeViewRow(i);
                stripeViewRow.setLayoutParams(stripeViewLayoutParams);

                // Every cell, the last included, gets a divider on its trailing side.
                stripeViewRow.addDivider(getStripeOrientation() == StripeOrientation.HORIZONTAL ? Gravity.RIGHT : Gravity.BOTTOM);


                boolean[] neighbours = getNeighboursForSlot(i);
                getSlot(i).setNeighbours(neighbours);

                pictureViewsLayout.addView(stripeViewRow);

                // Called in slot order, so getPictureView(i) maps to slot i.
                addPictureView(stripeViewRow, getSlot(i));

            }

            View watermarkLayout = createWatermarkLayout();


            // The watermark layout is added after the pictures, so the FrameLayout draws it on top
            // of them.
            root.addView(pictureViewsLayout);
            root.addView(watermarkLayout);


            return root;


        }


        private boolean[] getNeighboursForSlot(int i) {
            boolean[] neighboursBoolean;
            if (getStripeOrientation() == StripeOrientation.HORIZONTAL) {
                // Both neighbours along the line start flagged, 0 and 2 when horizontal, 1 and 3
                // when vertical. The end cells then clear the side with no cell, so a lone slot
                // ends with none.
                neighboursBoolean = new boolean[]{true, false, true, false};
            } else {
                neighboursBoolean = new boolean[]{false, true, false, true};
            }
            if (i == 0) {
                neighboursBoolean[(getStripeOrientation() == StripeOrientation.HORIZONTAL) ? 0 : 1] = false;
            }
            if (i == getSlotCount() - 1) {
                neighboursBoolean[(getStripeOrientation() == StripeOrientation.HORIZONTAL) ? 2 : 3] = false;
            }
            return neighboursBoolean;
        }

        private LinearLayout.LayoutParams getRootChildLayoutParams() {
            // Zero size on the main axis lets the weight alone decide the cell's length; the cross
            // axis matches the parent.
            LinearLayout.LayoutParams stripeViewLayoutParams = new LinearLayout.LayoutParams(
                    getStripeOrientation() == StripeOrientation.HORIZONTAL ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
                    getStripeOrientation() == StripeOrientation.HORIZONTAL ? LinearLayout.LayoutParams.MATCH_PARENT : 0);
            stripeViewLayoutParams.weight = 1.0f;
            return stripeViewLayoutParams;
        }


    }




}

/*
 * Lays out four pictures as a two-by-two grid, both as an on-screen view and as one merged bitmap.
 * render frames each picture and draws it into a square grid, and createView builds nested
 * LinearLayouts of equal cells. createView also sets each slot's neighbour flags, which render
 * reads to thin the frame on inner edges. Picture views are registered in row-major order, so view
 * index matches slot index. All sizes come from slot 0 alone.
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

public class QuadrupleStripeDefinition extends StripeDefinition {

    public QuadrupleStripeDefinition(Context context, List<StripePictureSlot> slots) {
        // Orientation is fixed at VERTICAL; none of this class's own layout or rendering reads it.
        super(context, slots, StripeOrientation.VERTICAL);
    }

    @Override
    public Bitmap render(Bitmap[] stripePictures, Stripe stripe) {
        Paint smoothPaint = new Paint();
        smoothPaint.setFilterBitmap(true);

        // Slot 0's width sets both dimensions: a width of 480 gives a 960 by 960 bitmap with each
        // cell drawn into a 480 square, whatever the slot heights are.
        int slotSize = getSlot(0).getWidth();
        int totalSize = slotSize * 2;
        Bitmap mergeBitmap = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.ARGB_8888);
        Canvas mergeCanvas = initCanvas(mergeBitmap);

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                // Pictures are taken in row-major order, so stripePictures needs at least four
                // entries; index 2 is row 1, column 0, which lands at x 0, y 480 in the 480
                // example.
                Bitmap currentPicture = stripePictures[row * 2 + col];
                // The returned bitmap may be a mutable copy, so it replaces currentPicture before
                // its size is read.
                currentPicture = addFrameToSinglePicture(currentPicture, getSlot(row * 2 + col), stripe.getFrameColor(), stripe.getFrameSize());
                int currentX = getXForPos(col, slotSize);
                int currentY = getYForPos(row, slotSize);

                Rect sourceRect = new Rect(0, 0, currentPicture.getWidth(), currentPicture.getHeight());
                Rect destRect = new Rect(currentX, currentY, currentX + slotSize, currentY + slotSize);

                mergeCanvas.drawBitmap(currentPicture, sourceRect, destRect, smoothPaint);

            }

        }

        return mergeBitmap;

    }

    private int getXForPos(int col, int slotSize) {
        return (col) * slotSize;
    }

    private int getYForPos(int row, int slotSize) {
        return (row) * slotSize;
    }


    @Override
    protected View createView() {
        return new ViewBuilder().getView();
    }

    @Override
    protected View createThumbnailView(int baseCellSize) {
        LinearLayout linearLayout = new LinearLayout(getContext());

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        // Each placeholder is half of baseCellSize, so the grid spans about one cell; integer
        // division drops the remainder, e.g. 25 gives two 12 px cells, 24 px per row.
        for (int j = 0; j < 2; j++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            for (int i = 0; i < 2; i++) {
                View v = getThumbnailSlotView(baseCellSize / 2, baseCellSize / 2);
                row.addView(v);

            }

            linearLayout.addView(row);

        }
        return linearLayout;

    }

    @Override
    protected int measureTotalHeight() {
        //entire slot should have same height
        return getSlot(0).getHeight() * 2;
    }

    @Override
    protected int measureTotalWidth() {
        //entire slot should have same width
        return getSlot(0).getWidth() * 2;
    }

    private class ViewBuilder {
        public View getView() {
            FrameLayout root = new FrameLayout(getContext());

            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            // Rows get height 0 and weight 1 against this sum of 2, so each takes half the height
            // whatever the slots measure.
            content.setWeightSum(2.0f);

            for (int row = 0; row < 2; row++) {
                LinearLayout rowLayout = createRow();
                for (int col = 0; col < 2; col++) {
                    int pos = row * 2 + col;
                    StripeCellView stripeViewRow = createStripeViewRow(pos);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1.0f;
                    stripeViewRow.setLayoutParams(layoutParams);

                    createDivider(stripeViewRow, row, col);
                    // render reads these flags when framing, so the frames follow the most recent
                    // view build.
                    boolean[] neighbours = getNeighboursForSlot(row, col);
                    getSlot(pos).setNeighbours(neighbours);

                    rowLayout.addView(stripeViewRow);

                    // Registered in loop order, so getPictureView(pos) returns the cell for slot
                    // pos.
                    addPictureView(stripeViewRow, getSlot(pos));

                }

                content.addView(rowLayout);

            }


            View watermarkLayout = createWatermarkLayout();


            root.addView(content);
            root.addView(watermarkLayout);


            return root;


        }

        private boolean[] getNeighboursForSlot(int row, int col) {
            // Index 0 flags a cell to the left, 2 one to the right, 1 one above and 3 one below;
            // each grid cell gets exactly two, e.g. the top-left cell gets 2 and 3.
            boolean[] neighboursBoolean = new boolean[]{false, false, false, false};
            if (col == 0) {
                neighboursBoolean[2] = true;
            }
            if (col == 1) {
                neighboursBoolean[0] = true;
            }
            if (row == 0) {
                neighboursBoolean[3] = true;
            }
            if (row == 1) {
                neighboursBoolean[1] = true;
            }
            return neighboursBoolean;
        }

        private void createDivider(StripeCellView stripeViewRow, int row, int col) {

            // Only inner seams get dividers: row 0 draws one below and column 0 one to the right,
            // so the bottom-right cell has none.
            if (row == 0) {
                stripeViewRow.addDivider(Gravity.BOTTOM);
            }
            if (col == 0) {
                stripeViewRow.addDivider(Gravity.RIGHT);
            }
        }

        private LinearLayout createRow() {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Width 0 with weight 1 per cell against this row's weightSum of 2 splits the row into
            // equal halves.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1.0f;
            row.setLayoutParams(params);
            row.setWeightSum(2.0f);
            return row;
        }


    }
}

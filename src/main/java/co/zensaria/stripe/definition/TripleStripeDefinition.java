/*
 * Lays out three equal picture cells in a row or a column, both for the on-screen editor view and
 * for the merged output bitmap. The orientation passed to the constructor drives every method.
 * render moves along X for HORIZONTAL and along Y otherwise. createView picks the LinearLayout
 * direction and the divider side from it. getNeighboursForSlot marks which edges of each cell
 * touch another cell, and createView stores those flags on the slots before pictures are attached.
 */
package co.zensaria.stripe.definition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripePictureSlot;
import co.zensaria.view.StripeCellView;

import java.util.List;

public class TripleStripeDefinition extends StripeDefinition{

	public TripleStripeDefinition(Context context,
			List<StripePictureSlot> slots, StripeOrientation stripeOrientation) {
		super(context, slots, stripeOrientation);
	}

	@Override
	public Bitmap render(Bitmap[] stripePictures, Stripe stripe) {
		Paint smoothPaint = new Paint();
		smoothPaint.setFilterBitmap(true);
		// Every destination rect takes slot 0's size, while the cursor below advances by each
		// slot's own size. The source rect covers the whole framed picture, so it is scaled to
		// fit.
		int slotWidth = getSlot(0).getWidth();
		int slotHeight = getSlot(0).getHeight();
		Bitmap mergeBitmap = Bitmap.createBitmap(getTotalWidth(), getTotalHeight(), Bitmap.Config.ARGB_8888);
		Canvas mergeCanvas = initCanvas(mergeBitmap);

		// The cursor starts at the top-left corner, and only one coordinate moves, chosen by
		// orientation.
		int currentX = 0, currentY = 0;
		for (int i = 0; i < getSlotCount(); i++) {
			Bitmap currentPicture = stripePictures[i];
			
			currentPicture = addFrameToSinglePicture(currentPicture, getSlot(i), stripe.getFrameColor(), stripe.getFrameSize());
			
			Rect sourceRect = new Rect(0, 0, currentPicture.getWidth(), currentPicture.getHeight());
			Rect destRect = new Rect(currentX, currentY, currentX + slotWidth, currentY + slotHeight);
			mergeCanvas.drawBitmap(currentPicture, sourceRect, destRect, smoothPaint);
			
			if(getStripeOrientation() == StripeOrientation.HORIZONTAL){
				currentX += getSlot(i).getWidth();
			} else {
				currentY += getSlot(i).getHeight();
			}
		}
		return mergeBitmap;
	}

	@Override
	protected View createView() {
		FrameLayout root = new FrameLayout(getContext());
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(getStripeOrientation() == StripeOrientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		// A weight sum of 3, weight 1 per cell and a size of 0 on the main axis give each cell a
		// third of the length.
		content.setWeightSum(3);
		int width = getStripeOrientation() == StripeOrientation.HORIZONTAL ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
		int height = getStripeOrientation() == StripeOrientation.HORIZONTAL ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
	    int gravity = getStripeOrientation() == StripeOrientation.HORIZONTAL ? Gravity.RIGHT : Gravity.BOTTOM;
		for(int i=0; i<3; i++){
			StripeCellView stripeViewRow = createStripeViewRow(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.weight = 1;
			stripeViewRow.setLayoutParams(params);
			stripeViewRow.addDivider(gravity);
			// The edge flags are written to the slot before addPictureView receives it.
			boolean [] neighbours = getNeighboursForSlot(i);
			getSlot(i).setNeighbours(neighbours);
			content.addView(stripeViewRow);
			addPictureView(stripeViewRow, getSlot(i));
		}
		
		View watermarkLayout = createWatermarkLayout();
		// The watermark is added after the content, so the FrameLayout draws it on top.
		root.addView(content);
		root.addView(watermarkLayout);
		
		return root;
	}

	/**
	 * Flags are in the order left, top, right, bottom. Both edges along the axis start true, then
	 * the outer edge of the first and last slot is cleared. Example: horizontal slot 0 gives
	 * {false, false, true, false}, and slot 1 keeps {true, false, true, false}. With a single slot
	 * both edges would be cleared.
	 */
	private boolean[] getNeighboursForSlot(int i) {
		boolean [] neighbours;
		if(getStripeOrientation() == StripeOrientation.HORIZONTAL){
			// left, right
			neighbours = new boolean[]{true, false, true, false};
		} else {
			// top, bottom
			neighbours = new boolean[]{false, true, false, true};
		}
		
		if(i == 0){
			int slotToDisable = getStripeOrientation() == StripeOrientation.HORIZONTAL ? 0 : 1;
			neighbours[slotToDisable] = false;
		}
		
		if(i == (getSlotCount() - 1)){
			int slotToDisable = getStripeOrientation() == StripeOrientation.HORIZONTAL ? 2 : 3;
			neighbours[slotToDisable] = false;
		}
		
		return neighbours;
	}

	@Override
	protected View createThumbnailView(int baseCellSize) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(getStripeOrientation() == StripeOrientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);

		// Integer division, so a base of 100 gives cells of 33 by 100 for a horizontal stripe.
		int slotWidth = getStripeOrientation() == StripeOrientation.HORIZONTAL ? baseCellSize / 3 : baseCellSize;
		int slotHeight = getStripeOrientation() == StripeOrientation.HORIZONTAL ? baseCellSize : baseCellSize / 3;
		
		for(int i = 0; i < 3; i++){
			View v = getThumbnailSlotView(slotWidth, slotHeight);
			linearLayout.addView(v);
		}
		return linearLayout;
	}

	/**
	 * Both sides are 320 * 3 = 960 pixels, so the output is square whatever the orientation.
	 */
	@Override
	protected int measureTotalHeight() {
		// TODO magic numbers
		return 320 * 3;
	}

	@Override
	protected int measureTotalWidth() {
		// TODO magic numbers
		return 320 * 3;
	}

}

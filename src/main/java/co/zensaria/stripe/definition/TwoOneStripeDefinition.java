/*
 * Arranges three pictures as one large cell beside two small ones, with onePosition choosing the
 * side the large cell sits on. The stripe orientation is always VERTICAL. initSlotSizes gives
 * every slot a 480 square and stretches the large slot to 960 on one axis: slot 0 for LEFT and UP,
 * slot 2 for RIGHT and DOWN. createView builds the large view and a nested two-cell layout, sets
 * edge flags and slot tags, then hands slots to the views in screen order. render reads each
 * view's tagged slot, frames the picture and draws it at fixed coordinates on a 960 square canvas.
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

import co.zensaria.R;
import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripePictureSlot;
import co.zensaria.view.StripeCellView;

import java.util.ArrayList;
import java.util.List;

public class TwoOneStripeDefinition extends StripeDefinition {
	
	public static enum OnePosition{
		LEFT, RIGHT, UP, DOWN
	}
	
	/**
	 * Set once in the constructor; every layout and drawing branch reads it.
	 */
	private final OnePosition onePosition;

	public TwoOneStripeDefinition(Context context, List<StripePictureSlot> slots, OnePosition onePosition) {
		super(context, slots, StripeOrientation.VERTICAL); //constant orientation
		this.onePosition = onePosition;
		
		initSlotSizes();
	}

	private void initSlotSizes() {
		
		// 320 * 3/2 evaluates left to right as 960 / 2 = 480, half of the 960 total side.
		int smallSize = 320 * 3/2;
		int bigNarrowSize = 320 * 3/2;
		int bigWideSize = 320*3;
		
		for(int i = 0; i<getSlotCount(); i++){
			getSlot(i).setWidth(smallSize);
			getSlot(i).setHeight(smallSize);
		}
		
		// Example: LEFT makes slot 0 480 wide and 960 tall, leaving slots 1 and 2 at 480 by 480.
		switch(onePosition){
		case LEFT:
			getSlot(0).setWidth(bigNarrowSize);
			getSlot(0).setHeight(bigWideSize);
			break;
		case RIGHT:
			getSlot(2).setWidth(bigNarrowSize);
			getSlot(2).setHeight(bigWideSize);
			break;
		case UP:
			getSlot(0).setWidth(bigWideSize);
			getSlot(0).setHeight(bigNarrowSize);
			break;
		case DOWN:
			getSlot(2).setWidth(bigWideSize);
			getSlot(2).setHeight(bigNarrowSize);
			break;
		}
	}

	@Override
	public Bitmap render(Bitmap[] stripePictures, Stripe stripe) {
		Paint smoothPaint = new Paint();
		smoothPaint.setFilterBitmap(true);
		Bitmap mergeBitmap = Bitmap.createBitmap(getTotalWidth(), getTotalHeight(), Bitmap.Config.ARGB_8888);
		Canvas mergeCanvas = initCanvas(mergeBitmap);

		for(int i=0; i<getSlotCount(); i++){
			Bitmap currentPicture = stripePictures[i];
			// The frame is built from the slot stored in the view's tag, which holds the edge
			// flags. That tag is set in ViewBuilder, so render relies on the view having been
			// built first.
			StripePictureSlot slot = (StripePictureSlot) getPictureView(i).getTag(R.id.tag_stripe_slot_data);
			StripePictureSlot copy = fixSlot(currentPicture, slot);
			currentPicture = addFrameToSinglePicture(currentPicture, copy, stripe.getFrameColor(), stripe.getFrameSize());
			// Positions come from the index alone, and the destination size comes from getSlot(i),
			// so a picture of any size is scaled into its slot.
			int currentX = getXForPosition(i);
			int currentY = getYForPosition(i);
			
			Rect sourceRect = new Rect(0, 0, currentPicture.getWidth(), currentPicture.getHeight());
			Rect destRect = new Rect(currentX, currentY, currentX + getSlot(i).getWidth(), currentY + getSlot(i).getHeight());
			mergeCanvas.drawBitmap(currentPicture, sourceRect, destRect, smoothPaint);
		}
		return mergeBitmap;
	}

	/**
	 * Only UP changes anything. It returns a copy whose id is lowered by 100, with the same
	 * neighbours, sized 960 by 480 for a non-square picture or 480 by 480 for a square one. The
	 * tagged slot itself is left unmodified, and other positions get the slot back as given.
	 */
	private StripePictureSlot fixSlot(Bitmap currentPicture, StripePictureSlot slot) {
		if(onePosition == OnePosition.UP){
			StripePictureSlot copy = new StripePictureSlot(slot.getId()-100, slot.getWidth(), slot.getHeight());
			copy.setNeighbours(slot.getNeoughbours());
			if(currentPicture.getHeight() != currentPicture.getWidth()){
				copy.setWidth(320*3);
				copy.setHeight(320*3/2);
			} else {
				copy.setWidth(320*3/2);
				copy.setHeight(320*3/2);
				
			}
			slot = copy;
		}
		return slot;
	}

	/**
	 * Traced as (x, y) for indices 0, 1, 2: LEFT gives (0,0), (480,0), (480,480). RIGHT gives
	 * (0,0), (0,480), (480,0). UP gives (0,0), (0,480), (480,480). DOWN gives (0,0), (480,0),
	 * (0,480). These match the large-slot sizes set in initSlotSizes.
	 */
	private int getXForPosition(int pos) {
	    int x = 0;
	    if(onePosition == OnePosition.RIGHT || onePosition == OnePosition.UP) {
	        if (pos >= 2){
                x = 320*3/2;
	        }
	    } else {
	        if(pos == 0 || (pos == 2 && onePosition == OnePosition.DOWN)){
	            //defaults
	        } else {
	            x = 320 * 3/2;
	        }
	    }
	    return x;
	}

	/**
	 * Mirrors getXForPosition, with the roles of LEFT/DOWN and RIGHT/UP swapped; the traced table
	 * is given there.
	 */
	private int getYForPosition(int pos) {
	    int y = 0;
	    if(onePosition == OnePosition.LEFT || onePosition == OnePosition.DOWN) {
	        if (pos >= 2){
                y = 320*3/2;
	        }
	    } else {
	        if(pos == 0 || (pos == 2 && onePosition == OnePosition.RIGHT)){
	            //defaults
	        } else {
	            y = 320*3/2;
	        }
	    }
	    return y;
	}

	@Override
	protected View createView() {
		ViewBuilder builder = new ViewBuilder();
		return builder.getView();
	}

	/**
	 * Builds the editor view tree, reading the outer onePosition and slots.
	 */
	private class ViewBuilder {

		protected View getView() {
			FrameLayout root = new FrameLayout(getContext());
			LinearLayout content = new LinearLayout(getContext());
			// Content runs across for LEFT/RIGHT and down for UP/DOWN. A weight sum of 2 splits it
			// equally between the two-cell layout and the large cell.
			content.setOrientation(onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			content.setWeightSum(2);
			
			LinearLayout twoLayout = new LinearLayout(getContext());
			int twoLayoutWidth = (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
			int twoLayoutHeight = (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
			LinearLayout.LayoutParams twoLayoutParams = new LinearLayout.LayoutParams(twoLayoutWidth, twoLayoutHeight);
			twoLayoutParams.weight = 1;
			twoLayout.setLayoutParams(twoLayoutParams);
			// The two small cells stack across the content's axis, each taking half through a
			// weight sum of 2.
			twoLayout.setOrientation(onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			twoLayout.setWeightSum(2);
			List<StripeCellView> twoSmallPictureViews = new ArrayList<StripeCellView>();
			
			for(int i=0; i<2; i++){
				StripeCellView stripeViewRowForTwo = createStripeViewRowForTwo(i);
				twoLayout.addView(stripeViewRowForTwo);
				twoSmallPictureViews.add(stripeViewRowForTwo);
			}
			
			int oneBigWidth = (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
			int oneBigHeight = (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(oneBigWidth, oneBigHeight);
			params.weight = 1;
			// The large view is created with index 2, and its edge flags and tag go on slot 2,
			// whatever onePosition is.
			StripeCellView stripeViewRow = createStripeViewRow(2); // the one big picture (index 2)
			stripeViewRow.setLayoutParams(params);
			
			// Only the edge facing the two small cells is marked. The switch covers all four enum
			// values, so the -1 start is replaced in every case.
			boolean [] oneNeighbours = new boolean[]{false, false, false, false}; /* left, top, right, bottom */
			int sharedEdgeIndex = -1;
			switch(onePosition){
			case LEFT: sharedEdgeIndex = 2; break; // right
			case RIGHT: sharedEdgeIndex = 0; break; // left
			case UP: sharedEdgeIndex = 3; break; // bottom
			case DOWN: sharedEdgeIndex = 1; break; // top
			}
			oneNeighbours[sharedEdgeIndex] = true;
			getSlot(2).setNeighbours(oneNeighbours);
			stripeViewRow.setTag(R.id.tag_stripe_slot_data, getSlot(2));
			
			addPictureViewsInOrder(twoSmallPictureViews, stripeViewRow);
			
			// The large cell goes first for LEFT and UP, so it sits on the left or top.
			if (onePosition == OnePosition.LEFT || onePosition == OnePosition.UP) {
				content.addView(stripeViewRow);
				content.addView(twoLayout);
			} else {
				content.addView(twoLayout);
				content.addView(stripeViewRow);
			}

			// Added last so the FrameLayout draws the watermark over the pictures.
			View watermarkLayout = createWatermarkLayout();
			root.addView(content);
			root.addView(watermarkLayout);
			
			return root;
		}

		/**
		 * Orders the views as they appear on screen: large first for LEFT and UP, small first
		 * otherwise. It adds dividers on the bottom and right, or on the top and left, then gives
		 * each view its order position and the slot with that same index. Example: for LEFT the
		 * large view gets slot 0, which initSlotSizes made 480 by 960. The tags and edge flags
		 * were set earlier by creation index.
		 */
		private void addPictureViewsInOrder(List<StripeCellView> twoSmallPictureViews, StripeCellView oneBigPictureView) {
			List<StripeCellView> orderedPictureViews = new ArrayList<StripeCellView>();
			if (onePosition == OnePosition.LEFT || onePosition == OnePosition.UP) {
				orderedPictureViews.add(oneBigPictureView);
				orderedPictureViews.addAll(twoSmallPictureViews);
				
				for (StripeCellView orderedPictureView : orderedPictureViews) {
					orderedPictureView.addDivider(Gravity.BOTTOM, Gravity.RIGHT);
				}
			} else { // right or down
				orderedPictureViews.addAll(twoSmallPictureViews);
				orderedPictureViews.add(oneBigPictureView);
				for (StripeCellView orderedPictureView : orderedPictureViews) {
					orderedPictureView.addDivider(Gravity.TOP, Gravity.LEFT);
				}
			}
			
			int position = 0;
			for (StripeCellView orderedPictureView : orderedPictureViews) {
				reorderStripeViewRow(orderedPictureView, position++);
				addPictureView(orderedPictureView, getSlot(position-1));
			}
		}

		private StripeCellView createStripeViewRowForTwo(int pos) {
			StripeCellView stripeViewRow = createStripeViewRow(pos);
			// A size of 0 on the twoLayout axis lets the weight of 1 give each small cell half.
			int width = (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
			int height = (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
			
			boolean [] neighbours = getNeighboursForTwoSlots(onePosition, pos);
			getSlot(pos).setNeighbours(neighbours);
			stripeViewRow.setTag(R.id.tag_stripe_slot_data, getSlot(pos));
	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.weight = 1;
			stripeViewRow.setLayoutParams(params);
			return stripeViewRow;
		}

		/**
		 * Flags are in the order left, top, right, bottom. Each small cell marks the edge facing
		 * its sibling and the edge facing the large cell. Example: LEFT with pos 0 gives {true,
		 * false, false, true}, and UP with pos 1 gives {true, true, false, false}. The parameter
		 * shadows the field of the same name.
		 */
		private boolean[] getNeighboursForTwoSlots(OnePosition onePosition, int pos) {
			boolean [] neighbours = new boolean[]{false, false, false, false}; /* left, top, right, bottom */
			int sharedDividerIndex = 0;
			if (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) {
				sharedDividerIndex = onePosition == OnePosition.LEFT ? 0 : 2; /* left; right */
				
				if(pos == 0){
					neighbours[3] = true; // bottom
				} else if(pos == 1){
					neighbours[1] = true; // top
				}
			} else {
				sharedDividerIndex = onePosition == OnePosition.UP ? 1 : 3; /* top; bottom */
				if(pos == 0){
					neighbours[2] = true; // right
				} else if(pos == 1){
					neighbours[0] = true; // left
				}
			}
			
			neighbours[sharedDividerIndex] = true;
			return neighbours;
		}
	}
	
	@Override
	protected View createThumbnailView(int baseCellSize) {

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	    linearLayout.setGravity(Gravity.CENTER);
		
	    LinearLayout twoLayout = new LinearLayout(getContext());
		twoLayout.setOrientation(onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		twoLayout.setGravity(Gravity.CENTER);
		
		for(int i = 0; i < 2; i++){
			// Small cells are half the base size, so a base of 100 gives 50 by 50.
			View v = getThumbnailSlotView(baseCellSize / 2, baseCellSize / 2);
			twoLayout.addView(v);
		}
	    
	    LinearLayout oneLayout = new LinearLayout(getContext());
	    oneLayout.setGravity(Gravity.CENTER);
	    // The large cell is half the base by the base minus one, with its long side along the
	    // two-cell stack, e.g. 50 by 99 for a base of 100.
	    if (onePosition == OnePosition.LEFT || onePosition == OnePosition.RIGHT) {
		    View v = getThumbnailSlotView(baseCellSize/2, baseCellSize - 1);
		    oneLayout.addView(v);
	    } else {
		    // up or down, thus horizontal
		    View v = getThumbnailSlotView(baseCellSize - 1, baseCellSize / 2);
		    oneLayout.addView(v);
	    }
	    
	    // Same ordering as createView, so the thumbnail matches the editor layout.
	    if (onePosition == OnePosition.LEFT || onePosition == OnePosition.UP) {
			linearLayout.addView(oneLayout);
			linearLayout.addView(twoLayout);
	    } else {
			linearLayout.addView(twoLayout);
			linearLayout.addView(oneLayout);
	    }
		return linearLayout;
	}

	/**
	 * A 960 square, matching the fixed 480 offsets used in render.
	 */
	@Override
	protected int measureTotalHeight() {
		return 320 * 3;
	}

	@Override
	protected int measureTotalWidth() {
		return 320 * 3;
	}

}

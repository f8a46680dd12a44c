/*
 * Photo slot cell that shows either a photo or an empty placeholder, and while swapping it adds a
 * pulsing overlay on top of either. Taps and long presses on these parts are reported to an
 * OnRowActionListener. Clicks on the photo, placeholder and overlay go through one grouped
 * OnSingleClickListener, so they share a single 1000 ms debounce. setPhotoBitmap chooses between
 * the photo and placeholder states, and setState remembers the last state other than SWAPPING.
 * One-pixel dividers and a per-side border are drawn over the cell, and setBorder expects a
 * StripePictureSlot under the tag_stripe_slot_data tag.
 */
package co.zensaria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.zensaria.R;
import co.zensaria.stripe.StripePictureSlot;

import java.util.ArrayList;
import java.util.List;

public class StripeCellView extends AspectLockedFrameLayout implements View.OnLongClickListener {
    private final ImageView photo;
    private final View edit_overlay;
    private final List<View> dividers;
    private final View noPhoto;
    private final ImageView swap_icon;
    private final View frameOverlay;
    private final View progressIndicator;
    private State lastState;
    private State currentState;
    private boolean isPhotoSet;
    /**
     * Only a flag set and cleared through the accessors below; nothing in this class acts on it.
     */
    private boolean pendingRefresh;
    private Bitmap photoBitmap;
    private AspectLockedFrameLayout root;
    private int dividerColor;
    private OnRowActionListener onRowActionListener;
    private String photoUri;

    private OnSingleClickListener onSingleClickListener;

    public StripeCellView(Context context) {
        this(context, null);
    }

    public StripeCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Created before inflation because each child view is given it as its click listener right
        // after lookup.
        createSingleClickListener();

        // Inflating with a parent attaches the layout to this view and returns that parent, so
        // root is this cell itself; dividers added to root and aspect ratios set on it apply to
        // this view.
        root = (AspectLockedFrameLayout) LayoutInflater.from(context).inflate(R.layout.view_stripeview_single_row, this);
        dividerColor = getResources().getColor(R.color.black_light);
        photo = (ImageView) findViewById(R.id.photo);
        photo.setOnClickListener(onSingleClickListener);
        photo.setOnLongClickListener(this);

        dividers = new ArrayList<>();

        noPhoto = findViewById(R.id.no_photo);
        noPhoto.setOnClickListener(onSingleClickListener);

        progressIndicator = findViewById(R.id.progressIndicator);
        showProgressIndicator(false);

        edit_overlay = findViewById(R.id.edit_overlay);
        edit_overlay.setOnClickListener(onSingleClickListener);
        swap_icon = (ImageView) findViewById(R.id.swap_icon);

        frameOverlay = root.findViewById(R.id.frame_overlay);

        isPhotoSet = false;
    }

    private void createSingleClickListener() {
        // Grouped with 1000 ms, a tap on any of the three views within a second of the previous
        // tap on any of them is dropped. A dropped tap still restarts the second, so taps every
        // 900 ms after the first are all ignored.
        onSingleClickListener = new OnSingleClickListener(1000, true) {
            @Override
            public void onSingleClick(View view) {
                // The listener field is read at click time, so it can be set after construction;
                // while it is null, taps do nothing.
                switch (view.getId()) {
                    case R.id.photo:
                        if(onRowActionListener != null) {
                            onRowActionListener.onPopulatedSlotClicked(StripeCellView.this);
                        }
                        break;
                    case R.id.no_photo:
                        if(onRowActionListener != null) {
                            onRowActionListener.onEmptySlotClicked(StripeCellView.this);
                        }
                        break;
                    case R.id.edit_overlay:
                        if(onRowActionListener != null) {
                            onRowActionListener.onSwapSlotClicked(StripeCellView.this);
                        }
                        break;
                }
            }
        };
    }

    public void showProgressIndicator(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        progressIndicator.setVisibility(visibility);
    }

    @Override
    public boolean onLongClick(View view) {
        if(onRowActionListener != null) {
            onRowActionListener.onPhotoLongClicked(StripeCellView.this);
        }
        // Returning true consumes the long press, so no click is delivered when the finger lifts.
        return true;
    }

    /**
     * Each gravity adds one more divider view, so repeated calls with the same gravity stack
     * duplicates.
     */
    public void addDivider(int... dividerGravityPositions) {
        for (int i = 0; i < dividerGravityPositions.length; i++) {
            int dividerGravity = dividerGravityPositions[i];
            View divider = createDivider(dividerGravity);

            dividers.add(divider);
            root.addView(divider);
        }
    }

    public void setBorder(int borderColor, int borderSizePixel) {
        // dividers are hidden while a border is drawn
        if(borderSizePixel > 0){
            // INVISIBLE keeps the dividers' layout; setPhotoBitmap later sets them to GONE or
            // VISIBLE regardless of the border.
            setDividersVisibility(View.INVISIBLE);
        }else {
            setDividersVisibility(View.VISIBLE);
        }

        // get neighbours to determine each border pixel
        StripePictureSlot stripePictureSlot = (StripePictureSlot)getTag(R.id.tag_stripe_slot_data);
        // The tag must hold a StripePictureSlot with at least four flags, or the cast or indexing
        // fails.
        boolean[] neightbours = stripePictureSlot.getNeoughbours();

        // to access int[LEFT], int[TOP], int[RIGHT], int[BOTTOM]
        int[] borderSizesInPixels = new int[]{borderSizePixel,borderSizePixel,borderSizePixel,borderSizePixel};
        for (int i = 0; i < 4; i++) {

            float factor = 1;
            if(neightbours[i]){
               factor = 0.5f;
            }
            // A side with a neighbour gets half the size, truncated, so 5 px becomes 2. A border
            // of 5 with neighbours on the left and right gives {2,5,2,5}.
            borderSizesInPixels[i] = (int) (borderSizesInPixels[i] * factor);
        }


        Drawable bordersDrawable = generateBorderDrawable(borderColor,borderSizesInPixels);
        frameOverlay.setBackgroundDrawable(bordersDrawable);
    }

    private View createDivider(int dividerGravity) {
        int width = dividerGravity == Gravity.LEFT || dividerGravity == Gravity.RIGHT ? 1 : FrameLayout.LayoutParams.MATCH_PARENT;
        int height = dividerGravity == Gravity.LEFT || dividerGravity == Gravity.RIGHT ? FrameLayout.LayoutParams.MATCH_PARENT : 1;

        View divider = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width,
                height
        );
        layoutParams.gravity = dividerGravity;
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(dividerColor);

        return divider;
    }

    public void markForRefresh() {
        pendingRefresh = true;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void clearPendingRefresh() {
        this.pendingRefresh = false;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setState(State state) {
        switch (state) {
            case PHOTO:
                // Without a bitmap, PHOTO leaves every visibility as it is but is still recorded
                // as lastState below.
                if(isPhotoSet) {
                    photo.setVisibility(VISIBLE);
                    noPhoto.setVisibility(GONE);
                    edit_overlay.setVisibility(GONE);
                }
                break;
            case NO_PHOTO:
                photo.setVisibility(GONE);
                noPhoto.setVisibility(VISIBLE);
                edit_overlay.setVisibility(GONE);
                break;
            case SWAPPING:
                // The overlay tint depends on whether a photo lies under it; the photo and
                // placeholder visibilities stay as they were.
                if(isPhotoSet) {
                    edit_overlay.setBackgroundColor(getResources().getColor(R.color.black_transparent_light));
                } else {
                    edit_overlay.setBackgroundColor(getResources().getColor(R.color.blue_light));
                }

                Animation pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pulse);
                swap_icon.startAnimation(pulseAnimation);
                edit_overlay.setVisibility(VISIBLE);
                break;
        }

        // The last state other than SWAPPING is kept so stopSwapping can return to it.
        if (state != State.SWAPPING) {
            lastState = state;
        }
        currentState = state;
    }

    public void startSwapping() {
        setState(State.SWAPPING);
    }

    public void stopSwapping() {
        // lastState starts null, so stopSwapping needs an earlier non-SWAPPING setState, such as
        // the one setPhotoBitmap makes; a switch on null throws NullPointerException. If lastState
        // is PHOTO with no bitmap set, the overlay stays visible.
        setState(lastState);
        swap_icon.clearAnimation();
    }

    /**
     * The ImageView is cleared before recycling so it never draws a recycled bitmap; non-bitmap
     * drawables and already recycled bitmaps are skipped.
     */
    public void recycle(){
        Drawable drawable = photo.getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable){
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if(bitmap != null && !bitmap.isRecycled()){
                photo.setImageDrawable(null);
                bitmap.recycle();
            }
        }
    }

    public void recycleOldBitmapSafely(Bitmap newBitmap){
        // the old bitmap is left to the garbage collector
        if(photoBitmap != null && photoBitmap != newBitmap){
            if(photoBitmap.isRecycled()) {
             return;
            }
        }
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        recycleOldBitmapSafely(photoBitmap);

        this.photoBitmap = photoBitmap;
        photo.setImageBitmap(photoBitmap);

        if(photoBitmap != null) {
            // isPhotoSet is updated before setState because setState reads it for PHOTO and
            // SWAPPING.
            isPhotoSet = true;
            setState(State.PHOTO);
            // The dividers are hidden under a photo and shown again over the empty placeholder.
            setDividersVisibility(View.GONE);
        } else {
            isPhotoSet = false;
            setState(State.NO_PHOTO);
            setDividersVisibility(View.VISIBLE);
        }
    }

    private void setDividersVisibility(int visibility) {
        for (View divider : dividers) {
            divider.setVisibility(visibility);
        }
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setContentAspectRatio(double aspectRatio){
        root.setAspectRatio(aspectRatio);
    }

    public void setOnRowActionListener(OnRowActionListener onRowActionListener) {
        this.onRowActionListener = onRowActionListener;
    }

    public boolean isPhotoSet() {
        return isPhotoSet;
    }

    public interface OnRowActionListener {
        void onPopulatedSlotClicked(View view);
        void onEmptySlotClicked(View view);
        void onPhotoLongClicked(View view);
        void onSwapSlotClicked(View view);
    }

    /**
     * A single stroke as wide as the widest side is drawn, and negative layer insets push each
     * thinner side outward by the difference. For {2,5,2,5} the maximum is 5, so the left and
     * right edges extend 3 px past the overlay's bounds, which leaves 2 px of the stroke inside.
     */
    private Drawable generateBorderDrawable(int borderColor, int[] borderSizesInPixels) {

        // Now get the max

        int max = Math.max(borderSizesInPixels[0],Math.max(borderSizesInPixels[1], Math.max(borderSizesInPixels[2], borderSizesInPixels[3])));

        int left = max - borderSizesInPixels[0];
        int top = max - borderSizesInPixels[1];
        int right = max - borderSizesInPixels[2];
        int bottom = max - borderSizesInPixels[3];

        // mutate gives this cell its own copy, so the stroke and insets set here do not change the
        // shared state of other drawables loaded from the same resource.
        LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.border_test).mutate();
        layerDrawable.setLayerInset(0, -left, -top, -right, -bottom);
        GradientDrawable d = (GradientDrawable) layerDrawable.getDrawable(0);
        d.setStroke(max, borderColor);
        return layerDrawable;
    }

    enum State {PHOTO, NO_PHOTO, SWAPPING}

}

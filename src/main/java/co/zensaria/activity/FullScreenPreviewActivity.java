/*
 * Pages full screen through a list of stripes passed in the intent, one zoomable image per page
 * with a description overlay and a share button. onCreate reads the stripes and display flags from
 * the extras, applies the theme extra, and gives the ViewPager an adapter that builds one
 * StripeObjectFragment per stripe. Each fragment decodes its image on a background task, shows a
 * progress child until the task ends, then pins the zoom to a single scale. A photo tap toggles
 * the overlay, stores the new visibility in the activity and notifies the adapter so the other
 * pages are rebuilt to match. IntentBuilder assembles all the extras.
 */
package co.zensaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import co.zensaria.R;
import co.zensaria.model.Stripe;
import co.zensaria.view.StripeInfoOverlayView;

import java.util.ArrayList;
import java.util.List;

import shared.BitmapHelper;
import shared.L;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Standalone activity to handle full screen preview of objects.
 */
public class FullScreenPreviewActivity extends FragmentActivity {
    public static final String EXTRA_SHOW_OVERLAY = "show_overlay";
    public static final String EXTRA_SHOW_SHARE_BUTTON = "show_share_button";
    public static final String EXTRA_STRIPES = "image_paths";
    public static final String EXTRA_THEME = "theme";
    /**
     * Private key, so the start page can be set through IntentBuilder.setInitialPosition; without
     * it onCreate opens the first stripe.
     */
    private static final String EXTRA_INITIAL_POSITION = "initial_position";
    protected StripeCollectionPagerAdapter stripeCollectionPagerAdapter;
    protected ViewPager viewPager;
    List<Stripe> stripes;
    /**
     * Read by every page when its view is built. onCreate overwrites both from the extras with the
     * same true defaults.
     */
    private boolean overlaysShown = true, shareButtonShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras and this list; getItem and getCount index into it directly.
        stripes = extras.getParcelableArrayList(EXTRA_STRIPES);
        overlaysShown = extras.getBoolean(EXTRA_SHOW_OVERLAY, true);
        shareButtonShown = extras.getBoolean(EXTRA_SHOW_SHARE_BUTTON, true);
        final int initialPosition = extras.getInt(EXTRA_INITIAL_POSITION, 0);
        // An extra that is present wins over this default. An intent from IntentBuilder always has
        // one, this same theme unless setTheme was given another value.
        final int style = extras.getInt(EXTRA_THEME, R.style.FullScreenPreviewTheme);
        // Called before setContentView so the pager layout is inflated with the chosen theme.
        setTheme(style);
        setContentView(R.layout.dialog_fullscreen_preview_pager);

        stripeCollectionPagerAdapter = new StripeCollectionPagerAdapter(
                getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(stripeCollectionPagerAdapter);
        viewPager.setCurrentItem(initialPosition);

    }

    public boolean isOverlaysShown() {
        return overlaysShown;
    }

    /**
     * Written by a page on each photo tap, so pages created later show the overlay in the same
     * state.
     */
    public void setOverlaysShown(boolean overlaysShown) {
        this.overlaysShown = overlaysShown;
    }

    public boolean isShareButtonShown() {
        return shareButtonShown;
    }

    public void setShareButtonShown(boolean shareButtonShown) {
        this.shareButtonShown = shareButtonShown;
    }

    /**
     * Fragment that is responsible to display object full screen.
     */
    public static class StripeObjectFragment extends Fragment implements StripeInfoOverlayView.StripeInfoOverlayActionListener,
            PhotoViewAttacher.OnPhotoTapListener {
        /**
         * Argument key under which getItem stores the page's stripe and onCreateView reads it
         * back.
         */
        public static final String STRIPE = "stripe";
        private static final int FLIPPER_POSITION_PROGRESS = 0;
        private static final int FLIPPER_POSITION_IMAGE = 1;
        /**
         * Always true, so onDestroyView recycles the bitmap this page decoded.
         */
        private final boolean manageBitmap = true;
        private Bitmap bitmap;
        private Stripe stripe;
        private ImageView iv;
        private ViewFlipper flipper;
        private PhotoViewAttacher photoViewAttacher;
        private StripeInfoOverlayView stripeInfoOverlayView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Arguments are set in StripeCollectionPagerAdapter.getItem, one stripe per page.
            stripe = getArguments().getParcelable(STRIPE);
            View v = inflater.inflate(R.layout.dialog_fullscreen_preview_page, container, false);
            iv = (ImageView) v.findViewById(R.id.imageView);
            // Scale limits depend on the laid out display rect and view size, so they are applied
            // again after every layout pass rather than once here.
            photoViewAttacher = new PhotoViewAttacher(iv) {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    super.onGlobalLayout();
                    applyScaleLimits();
                }
            };
            photoViewAttacher.setOnPhotoTapListener(this);
            photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

            flipper = (ViewFlipper) v.findViewById(R.id.flipper);
            // Decodes off the main thread. The URI's path is used as a file path.
            new AsyncSetImage().
                    execute(stripe.getStripeImageUri().getPath());

            stripeInfoOverlayView = (StripeInfoOverlayView) v.findViewById(R.id
                    .stripe_info_overlay);
            stripeInfoOverlayView.setDescriptionText(stripe.getDescriptionOrPlaceholder(getActivity().getApplicationContext()));
            stripeInfoOverlayView.setStripeInfoOverlayActionListener(this);
            // The cast requires the host to be FullScreenPreviewActivity, which owns the shared
            // visibility flags.
            stripeInfoOverlayView.setShareButtonVisibility(((FullScreenPreviewActivity) getActivity())
                    .isShareButtonShown() ? View.VISIBLE : View.INVISIBLE);

            if (((FullScreenPreviewActivity) getActivity()).isOverlaysShown()) {
                stripeInfoOverlayView.show(false);
            } else {
                stripeInfoOverlayView.hide(false);
            }

            return v;
        }

        public Stripe getDisplayedStripe() {
            return stripe;
        }

        /**
         * update makes the attacher recompute its matrix for the new drawable before the view
         * redraws.
         */
        private void applyBitmap(Bitmap bitmap) {
            iv.setImageBitmap(bitmap);
            photoViewAttacher.update();
            iv.invalidate();
        }

        @Override
        public void onDestroyView() {
            // The view lets go of the bitmap before it is recycled, so it never draws a recycled
            // bitmap.
            iv.setImageDrawable(null);
            if (manageBitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            // Removes the attacher's layout listener from the window's view tree.
            photoViewAttacher.cleanup();
            super.onDestroyView();
        }

        /**
         * Derives one scale that makes the image fill the view along its narrower side, and uses
         * it as both minimum and maximum. For a 1080x1920 view showing a 540x960 rect, height is
         * greater, so the scale is 1080/540 = 2. A 1080x608 rect gives 1920/608 ≈ 3.16.
         */
        private void applyScaleLimits() {
            float minScale;
            RectF displayRect = photoViewAttacher.getDisplayRect();
            if (displayRect != null) {

                final float imageWidth = displayRect.width(), imageHeight = displayRect.height();
                // Before the image is measured the rect can be under a pixel, and dividing by it
                // would give a huge or infinite scale.
                if (imageWidth < 1 || imageHeight < 1) {
                    return;
                }

                if (imageHeight > imageWidth) {
                    int viewWidth = iv.getWidth();
                    minScale = ((float) viewWidth / imageWidth);
                } else {
                    int viewHeight = iv.getHeight();
                    minScale = ((float) viewHeight / imageHeight);
                }

                try {
                    // Scale is reset to 1 before the limits change. PhotoView checks the levels
                    // against each other and throws IllegalArgumentException on a bad combination,
                    // which is only logged here.
                    photoViewAttacher.setScale(1.0f);
                    photoViewAttacher.setMaximumScale(minScale);
                    photoViewAttacher.setMinimumScale(minScale);
                } catch (IllegalArgumentException e) {
                    L.e("Failed to set scale levels because of invalid scale levels.");
                }

            }


        }

        @Override
        public void onShareButtonClicked(View shareButton) {
            // Opens the description screen for this stripe's id.
            Intent intent = AddStripeDescriptionActivity.createIntent(getActivity(), stripe.getId(), false);
            startActivity(intent);
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Notifying the adapter runs getItemPosition, which keeps this page and marks the
            // others for recreation so they read the new overlay flag.
            stripeInfoOverlayView.toggle(true);
            ((FullScreenPreviewActivity)getActivity()).setOverlaysShown(stripeInfoOverlayView.isShown());
            ((FullScreenPreviewActivity) getActivity()).stripeCollectionPagerAdapter.notifyDataSetChanged();
        }

        private class AsyncSetImage extends AsyncTask<String, Void, Bitmap> {
            final int targetWidth = Integer.MAX_VALUE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress child shows until onPostExecute switches to the image child.
                flipper.setDisplayedChild(FLIPPER_POSITION_PROGRESS);
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                return BitmapHelper.decodeSampledBitmapFromFile(params[0], Integer.MAX_VALUE, 1);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // A page whose view is already destroyed takes no bitmap, so it is recycled here.
                if (getView() == null && result != null) {
                    result.recycle();
                    return;
                }
                // A null result still flips to the image child, leaving the image view empty.
                bitmap = result;
                flipper.setDisplayedChild(FLIPPER_POSITION_IMAGE);
                if (bitmap != null) {
                    applyBitmap(bitmap);
                }
            }
        }

    }

    /**
     * Builder for {@link co.zensaria.activity.FullScreenPreviewActivity}
     */
    public static class IntentBuilder {
        protected final Context context;
        protected Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent();
            // Every built intent therefore carries a theme extra, the same full screen preview
            // theme unless setTheme gives another; the activity's fallback only serves intents made
            // elsewhere.
            this.setTheme(R.style.FullScreenPreviewTheme);
        }

        /**
         * Stored under EXTRA_STRIPES, which onCreate requires.
         */
        public IntentBuilder addStripeList(ArrayList<Stripe> stripes) {
            this.intent.putParcelableArrayListExtra(EXTRA_STRIPES, stripes);
            return this;
        }

        public IntentBuilder setInitialPosition(int initialPosition) {
            intent.putExtra(EXTRA_INITIAL_POSITION, initialPosition);
            return this;
        }

        public IntentBuilder setShowOverlay(boolean showOverlay) {
            intent.putExtra(EXTRA_SHOW_OVERLAY, showOverlay);
            return this;
        }

        public IntentBuilder setShowShareButton(boolean showShareButton) {
            intent.putExtra(EXTRA_SHOW_SHARE_BUTTON, showShareButton);
            return this;
        }

        public IntentBuilder setTheme(int theme) {
            intent.putExtra(EXTRA_THEME, theme);
            return this;
        }

        public Intent build() {
            // Returns the same Intent each time, so later setter calls on this builder change an
            // intent already built.
            this.intent.setClass(this.context, FullScreenPreviewActivity.class);
            return this.intent;
        }
    }

    /**
     * Pager adapter that wraps list of {@link StripeObjectFragment}s.
     */
    public class StripeCollectionPagerAdapter extends FragmentStatePagerAdapter {
        public StripeCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the page of the current stripe and lets the pager recreate all other pages.
            if (object instanceof StripeObjectFragment) {
                StripeObjectFragment page = (StripeObjectFragment) object;
                // Pages are matched by stripe id. With the current item showing stripe id 17, a
                // page showing 17 stays and every other page is rebuilt.
                if (page.getDisplayedStripe().getId() == stripes.get(viewPager.getCurrentItem()).getId()) {
                    return POSITION_UNCHANGED;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            // A new fragment is created per call; the state adapter keeps saved state for pages
            // that leave the window.
            Fragment fragment = new StripeObjectFragment();
            Bundle args = new Bundle();
            args.putParcelable(StripeObjectFragment.STRIPE, stripes.get(i));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return stripes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based: position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }
    }
}

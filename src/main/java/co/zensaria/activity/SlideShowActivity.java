/*
 * Turns the full-screen stripe pager into a timed slideshow. onResume creates a single-thread
 * scheduled executor that runs slideChangerRunnable every timePerSlide milliseconds, and onPause
 * shuts it down, so slides advance only while the screen is in front. Each run moves the pager
 * forward one page, wrapping to the first when looping or finishing the activity at the end
 * otherwise. The loop flag and interval arrive as extras set through IntentBuilder.
 */
package co.zensaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowActivity extends FullScreenPreviewActivity {

    public static final String EXTRA_LOOP = "loop";

    public static final String EXTRA_TIME_PER_SLIDE = "time_per_slide";

    ScheduledExecutorService slideExecutor;
    private boolean loop = true;
    /**
     * Used both as the first delay and as the period when the extra is absent.
     */
    private int timePerSlide = 5000; // 5 seconds

    /**
     * Runs on the executor thread, so the page change is posted to the pager's UI thread. With 3
     * pages and page 2 showing, nextItem is 3, which becomes 0 when looping.
     */
    private Runnable slideChangerRunnable = new Runnable() {
        @Override
        public void run() {
            // skip runs that were already queued when the executor was shut down
            if (!slideExecutor.isShutdown()) {
                int nextItem = viewPager.getCurrentItem() + 1;
                if (nextItem >= stripeCollectionPagerAdapter.getCount()) {
                    if (loop) {
                        nextItem = 0;
                    } else {
                        slideExecutor.shutdown();
                        finish();
                    }
                }
                final int itemToSet = nextItem;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(itemToSet, true);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reading extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loop = extras.getBoolean(EXTRA_LOOP, loop);
            timePerSlide = extras.getInt(EXTRA_TIME_PER_SLIDE, timePerSlide);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh executor is made on each resume because one that has been shut down cannot
        // accept new tasks.
        slideExecutor = Executors.newSingleThreadScheduledExecutor();
        slideExecutor.scheduleAtFixedRate(slideChangerRunnable, timePerSlide, timePerSlide, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        slideExecutor.shutdown();
    }


    // *** INTENT BUILDER ***
    public static class IntentBuilder extends FullScreenPreviewActivity.IntentBuilder {

        public IntentBuilder(Context context) {
            super(context);
        }

        public SlideShowActivity.IntentBuilder setLooping(boolean looping) {
            intent.putExtra(EXTRA_LOOP, looping);
            return this;
        }

        public SlideShowActivity.IntentBuilder setTimePerSlide(int timePerSlide) {
            intent.putExtra(EXTRA_TIME_PER_SLIDE, timePerSlide);
            return this;
        }

        /**
         * Points the intent built by the parent builder at this activity instead of the
         * full-screen preview.
         */
        @Override
        public Intent build() {
            intent.setClass(context, SlideShowActivity.class);
            return intent;
        }
    }
}

package co.zensaria.view;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click listener that ignores a click arriving within the minimum interval of the previous one.
 * When grouped, all views sharing this listener share one timestamp; otherwise each view is timed separately.
 */
public abstract class OnSingleClickListener implements View.OnClickListener{

    /**
     * When grouped, every view using this listener shares the one timestamp below, so a click on
     * any of them blocks clicks on all the others.
     */
    private final boolean grouped;
    private final long minimumInterval;
    private Long groupedClickTimestamp;
    private Map<View, Long> lastClickMap;

    public OnSingleClickListener(long minimumIntervalMsec, boolean grouped) {
        this.minimumInterval = minimumIntervalMsec;
        // Weak keys let a view be collected even though this listener still holds its last click
        // time.
        this.lastClickMap = new WeakHashMap<>();
        this.grouped = grouped;
    }

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp;
        if(grouped){
            previousClickTimestamp = groupedClickTimestamp;
        }else{
            previousClickTimestamp = lastClickMap.get(clickedView);
        }

        long currentTimestamp = SystemClock.uptimeMillis();

        // The time is recorded even for an ignored click, so steady rapid tapping keeps extending
        // the blocked window.
        if(grouped){
            groupedClickTimestamp = currentTimestamp;
        }else{
            lastClickMap.put(clickedView, currentTimestamp);
        }

        // The gap must be strictly greater than the interval. With 1000 ms and a previous click at
        // 5000, a click at 6000 is ignored and one at 6001 passes.
        if(previousClickTimestamp == null || (currentTimestamp - previousClickTimestamp) > minimumInterval) {
            onSingleClick(clickedView);
        }
    }

    public abstract void onSingleClick(View clickedView);

    public boolean isGrouped() {
        return grouped;
    }

    public long getMinimumInterval() {
        return minimumInterval;
    }
}

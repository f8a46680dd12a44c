// Stand-in for Google Analytics (Play services): hits are logged, never sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource (tracking id and options) only names the tracker here.
     */
    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker("0x" + Integer.toHexString(configResId));
        trackers.add(tracker);
        return tracker;
    }

    /**
     * Trackers with automatic activity tracking send a screen view named after the activity.
     */
    public synchronized void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            if (tracker.isAutoActivityTracking()) {
                Map<String, String> hit = new HashMap<String, String>();
                hit.put("&t", "screenview");
                hit.put("&cd", activity.getClass().getName());
                tracker.send(hit);
            }
        }
    }

    public void reportActivityStop(Activity activity) {
        Log.i("GoogleAnalytics", "Activity stopped: " + activity.getClass().getName());
    }
}

// Stand-in for Google Analytics' Tracker (Play services): hits are logged, never sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String name;
    private boolean autoActivityTracking;

    Tracker(String name) {
        this.name = name;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    boolean isAutoActivityTracking() {
        return autoActivityTracking;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "Tracker " + name + " hit: " + params);
    }
}

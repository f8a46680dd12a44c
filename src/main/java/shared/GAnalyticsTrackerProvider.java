/*
 * Lazily builds and caches one Google Analytics tracker per TrackerName, configured from
 * R.xml.tracker with automatic activity tracking on. Later calls return the cached instance.
 */
package shared;

import android.content.Context;

import co.zensaria.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GAnalyticsTrackerProvider {

	public enum TrackerName {
		ZENSARIA_TRACKER, 
	}

	static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Synchronized so that concurrent first calls cannot both create and store a tracker.
	 */
	public synchronized static Tracker getTracker(TrackerName trackerId, Context context) {
		if (!mTrackers.containsKey(trackerId)) {
	 
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			Tracker t = analytics.newTracker(R.xml.tracker);
			t.enableAutoActivityTracking(true);
			mTrackers.put(trackerId, t);
	 
		}
		return mTrackers.get(trackerId);
	}
}

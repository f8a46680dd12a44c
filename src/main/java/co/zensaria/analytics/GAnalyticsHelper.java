/*
 * Each helper builds a map of Measurement Protocol hit parameters (&t hit type, &ec/&ea/&el/&ev
 * event fields, &sn/&sa/&st social fields) and sends it through the ZENSARIA_TRACKER tracker from
 * GAnalyticsTrackerProvider; the two lifecycle methods instead report activity starts and stops to
 * GoogleAnalytics.
 */
package co.zensaria.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.HashMap;
import java.util.Map;

import shared.GAnalyticsTrackerProvider;
import shared.GAnalyticsTrackerProvider.TrackerName;

/**
 * Sends screen, event and social hits to the app's Google Analytics tracker.
 */
public class GAnalyticsHelper {

	public static void activityStart(Activity activity) {
		// The tracker must exist before the start is reported, so the screen view reaches it.
		GAnalyticsTrackerProvider.getTracker(TrackerName.ZENSARIA_TRACKER, activity);
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	/**
	 * Pairs with activityStart, so the same activity should report both its start and its stop.
	 */
	public static void activityStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	public static void easyEvent(Context context, String category, String action) {
		send(context, event(category, action));
	}

	/**
	 * Label and value are added on top of the base event; the value goes out as decimal text, so 5
	 * is sent as "5".
	 */
	public static void easyEvent(Context context, String category, String action, String label, long value) {
		Map<String, String> hit = event(category, action);
		hit.put("&el", label);
		hit.put("&ev", String.valueOf(value));
		send(context, hit);
	}

	public static void easySocial(Context context, String network, String action, String target) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "social");
		hit.put("&sn", network);
		hit.put("&sa", action);
		hit.put("&st", target);
		send(context, hit);
	}

	/**
	 * Sets &t to "event" so the hit is read as an event; callers add further keys to the returned
	 * map before sending.
	 */
	private static Map<String, String> event(String category, String action) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		return hit;
	}

	/**
	 * The tracker is fetched from the provider on each send rather than held in a field.
	 */
	private static void send(Context context, Map<String, String> hit) {
		GAnalyticsTrackerProvider.getTracker(TrackerName.ZENSARIA_TRACKER, context).send(hit);
	}
}

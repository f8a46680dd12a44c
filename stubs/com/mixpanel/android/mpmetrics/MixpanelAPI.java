// Stand-in for the Mixpanel Android SDK's MixpanelAPI (an analytics service): events, super
// properties and profile updates are logged, never sent; no survey is ever found.
package com.mixpanel.android.mpmetrics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Unlike the real SDK, every call here logs and sends nothing, and no survey is ever found.
 */
public class MixpanelAPI {

    private static final String TAG = "Mixpanel";

    private final People people = new People();

    public static MixpanelAPI getInstance(Context context, String token) {
        // A new object on each call, unlike Mixpanel, which keeps one instance per token.
        return new MixpanelAPI();
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "Event: " + eventName + " " + properties);
    }

    public void flush() {
        Log.i(TAG, "Flush");
    }

    public void registerSuperPropertiesOnce(JSONObject superProperties) {
        Log.i(TAG, "Super properties, once: " + superProperties);
    }

    public void unregisterSuperProperty(String superPropertyName) {
        Log.i(TAG, "Super property unregistered: " + superPropertyName);
    }

    public People getPeople() {
        return people;
    }

    public class People {

        public void identify(String distinctId) {
            Log.i(TAG, "People: identified as " + distinctId);
        }

        public void set(String property, Object value) {
            Log.i(TAG, "People: set " + property + " = " + value);
        }

        public void checkForSurvey(SurveyCallbacks callbacks) {
            Log.i(TAG, "People: no survey found");
            // Always null, at once; Mixpanel first asks its server for a survey.
            callbacks.foundSurvey(null);
        }

        public void showSurvey(Survey survey, Activity parent) {
            Log.i(TAG, "Survey not shown: there is none");
        }
    }
}

// Stand-in for the Mixpanel Android SDK's MixpanelAPI: events are queued and logged on flush, never
// sent; super properties are kept in this app's preferences, one file per project token.
package com.mixpanel.android.mpmetrics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {

    private static final String TAG = "Mixpanel";
    private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

    private final Context context;
    private final SharedPreferences prefs;
    private final List<JSONObject> queue = new ArrayList<JSONObject>();
    private final People people = new People();

    private MixpanelAPI(Context context, String token) {
        this.context = context;
        prefs = context.getSharedPreferences("mixpanel." + token, Context.MODE_PRIVATE);
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (instances) {
            // One instance per token and application.
            MixpanelAPI instance = instances.get(token);
            if (instance == null || instance.context != context.getApplicationContext()) {
                instance = new MixpanelAPI(context.getApplicationContext(), token);
                instances.put(token, instance);
            }
            return instance;
        }
    }

    /**
     * Queues the event with the super properties added; properties of the event win.
     */
    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject all = getSuperProperties();
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    all.put(key, properties.get(key));
                }
            }
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("properties", all);
            synchronized (queue) {
                queue.add(event);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Event not tracked: " + eventName, e);
        }
    }

    public void flush() {
        synchronized (queue) {
            for (JSONObject event : queue) {
                Log.i(TAG, "Event: " + event);
            }
            queue.clear();
        }
    }

    /**
     * Registers only the properties that are not registered yet.
     */
    public synchronized void registerSuperPropertiesOnce(JSONObject superProperties) {
        try {
            JSONObject current = getSuperProperties();
            for (Iterator<String> keys = superProperties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!current.has(key)) {
                    current.put(key, superProperties.get(key));
                }
            }
            storeSuperProperties(current);
        } catch (JSONException e) {
            Log.e(TAG, "Super properties not registered", e);
        }
    }

    public synchronized void unregisterSuperProperty(String superPropertyName) {
        JSONObject current = getSuperProperties();
        current.remove(superPropertyName);
        storeSuperProperties(current);
    }

    public People getPeople() {
        return people;
    }

    private JSONObject getSuperProperties() {
        try {
            return new JSONObject(prefs.getString("super_properties", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void storeSuperProperties(JSONObject superProperties) {
        prefs.edit().putString("super_properties", superProperties.toString()).apply();
    }

    /**
     * People analytics: profile updates are logged for the identified user.
     */
    public class People {

        private String distinctId;

        public void identify(String distinctId) {
            this.distinctId = distinctId;
            Log.i(TAG, "People: identified as " + distinctId);
        }

        public void set(String property, Object value) {
            Log.i(TAG, "People " + distinctId + ": set " + property + " = " + value);
        }

        /**
         * The stand-in has no survey server, so no survey is ever found.
         */
        public void checkForSurvey(SurveyCallbacks callbacks) {
            Log.i(TAG, "People " + distinctId + ": no survey found");
            callbacks.foundSurvey(null);
        }

        public void showSurvey(Survey survey, Activity parent) {
            Log.i(TAG, "Survey not shown: the stand-in has no survey to show");
        }
    }
}

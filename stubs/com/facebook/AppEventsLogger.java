// Stand-in for the Facebook SDK's AppEventsLogger: app activations are logged, never sent.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "App " + context.getPackageName() + " activated for Facebook app "
                + applicationId);
    }
}

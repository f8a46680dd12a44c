/*
 * Sends debug, info and error messages to the Android log, all under the single tag in TAG, so one
 * log filter shows every message.
 */
package shared;

import android.util.Log;

/**
 * Short logging calls under one tag.
 */
public class L {
    private static final String TAG = "Zensaria";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}

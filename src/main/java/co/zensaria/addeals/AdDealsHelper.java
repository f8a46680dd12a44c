/*
 * Public entry point that holds back API calls until the advertising ID is known. init gathers the
 * user agent, country and Android ID, then starts AdvuidAsyncTask. When that task reports the ID,
 * AdDealsApiHelper is initialized and queued requests run in the order they were added.
 * trackAppLaunch and getInterstitial either run at once or queue a Runnable in _waitingTasks.
 * Loaded ad models go to a single shared Interstitial.
 */
package co.zensaria.addeals;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdDealsHelper {

    private static final int APP_ID = 0;
    private static final String APP_SECRET_KEY = "YOUR_APP_SECRET_KEY";
    private static final int API_VERSION = 2;

    /**
     * Becomes true only inside the advertising ID callback. Until then, requests are queued
     * instead of sent.
     */
    private static boolean _initialized = false;

    /**
     * Filled while initialization is pending, then run and cleared by handleWaitingTasks.
     */
    private static List<Runnable> _waitingTasks = new ArrayList<Runnable>();

    private static String _userAgent;
    private static String _countryCode;
    private static String _deviceId;

    private static Interstitial _interstitial;

    public static void init(final Context context) {
        _userAgent = System.getProperty("http.agent");
        _countryCode = Locale.getDefault().getCountry();
        _deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        AdvuidAsyncTask asyncTask = new AdvuidAsyncTask(context, new AdvuidAsyncTask.AdvuidCallback() {
            @Override
            public void onAdvuidLoaded(String advuid) {
                AdDealsApiHelper.init(APP_ID, APP_SECRET_KEY, advuid, _userAgent, _countryCode, _deviceId, API_VERSION);

                _initialized = true;

                handleWaitingTasks();
            }
        });

        asyncTask.execute();
    }

    public static void trackAppLaunch() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AdDealsApiHelper.trackAppLaunch();
            }
        };

        if (_initialized) {
            runnable.run();
        } else {
            _waitingTasks.add(runnable);
        }
    }

    /**
     * The cached Interstitial is reused only while it holds an unshown model and its activity is
     * not finishing. Otherwise it is replaced by one built from the given activity and listener,
     * so a reused ad keeps its original listener. A new model is requested only when the current
     * one is empty.
     */
    public static Interstitial getInterstitial(final Activity activity, InterstitialListener interstitialListener) {

        // The null check comes first, so isLoaded and getActivity are never called on a null
        // reference.
        if (_interstitial == null || !_interstitial.isLoaded() || _interstitial.getActivity().isFinishing()) {
            _interstitial = new Interstitial(activity, interstitialListener);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reads _interstitial when the task runs, so a queued task sees whichever instance
                // is cached at that moment.
                if (!_interstitial.isLoaded()) {
                    AdDealsApiHelper.getInterstitials(getAdSize(activity), _onInterstitialLoadedListener);
                }
            }
        };

        if (_initialized) {
            runnable.run();
        } else {
            _waitingTasks.add(runnable);
        }

        return _interstitial;
    }


    /**
     * A loaded model goes to whichever Interstitial is cached when the response arrives. Errors
     * are ignored.
     */
    private static AdDealsApiHelper.OnInterstitialLoadedListener _onInterstitialLoadedListener = new AdDealsApiHelper.OnInterstitialLoadedListener() {
        @Override
        public void onLoaded(InterstitialModel interstitial) {
            _interstitial.setInterstitialModel(interstitial);
        }

        @Override
        public void onError() { }
    };


    /**
     * Runs the queued tasks in insertion order, then empties the list.
     */
    private static void handleWaitingTasks() {
        for (Runnable runnable : _waitingTasks) {
            runnable.run();
        }
        _waitingTasks.clear();
    }

    private static String getAdSize(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;
        // Height comes first, then width. For example, a display 1920 px tall and 1080 px wide
        // gives "1920x1080".
        return h + "x" + w;
    }

}

/*
 * Wraps two asynchronous Retrofit GET endpoints behind static methods. init stores the app and
 * device parameters in static fields and builds the shared RestAdapter, and trackAppLaunch and
 * getInterstitials both read those fields, so init must run before either request method. A failed
 * tracking call schedules another attempt through a Handler. An interstitial request passes only
 * the first returned campaign to its listener, or reports an error.
 */
package co.zensaria.addeals;

import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class AdDealsApiHelper {

    /**
     * A JVM system property named "zensaria.addeals.base" can override the base URL; otherwise the
     * built-in default endpoint is used.
     */
    private static final String API_ENDPOINT = System.getProperty("zensaria.addeals.base", "https://adapi.addealsnetwork.com");

    /**
     * Stays null until init runs, and both request methods dereference it.
     */
    private static RestAdapter _restAdapter;

    /**
     * Set by init and sent as query parameters on each request.
     */
    private static int _appId;
    private static String _appSecretKey;
    private static String _advuid;
    private static String _userAgent;
    private static String _countryCode;
    private static String _deviceId;
    private static int _apiVersion;

    private interface TrackingApi {

        @GET("/addeals/tracking/add")
        void trackApp(@Query("advuid") String advuid,
                      @Query("aid") int appId,
                      @Query("akey") String appSecretKey,
                      @Query("usragent") String userAgent,
                      @Query("oapiver") int apiVersion,
                      @Query("country") String countryCode,
                      Callback<Void> callback);

    }

    private interface InterstitialsApi {

        @GET("/addeals/rest/v2/campaigns/openapi?format=json")
        public void getInterstitials(@Query("aid") int appId,
                                     @Query("akey") String appSecretKey,
                                     @Query("ctypeid") int adTypeId,
                                     @Query("usragent") String userAgent,
                                     @Query("advuid") String advuid,
                                     @Query("adsize") String adSize,
                                     @Query("oapiver") int apiVersion,
                                     @Query("country") String countryCode,
                                     @Query("duid") String deviceId,
                                     @Query("lang") String language,
                                     @Query("testing") int testing,
                                     Callback<List<InterstitialModel>> callback);

    }

    /**
     * Each call overwrites every cached value and builds a new adapter.
     */
    public static void init(int appId,
                            String appSecretKey,
                            String advuid,
                            String userAgent,
                            String countryCode,
                            String deviceId,
                            int apiVersion) {
        _appId = appId;
        _appSecretKey = appSecretKey;
        _advuid = advuid;
        _userAgent = userAgent;
        _countryCode = countryCode;
        _deviceId = deviceId;
        _apiVersion = apiVersion;

        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(API_ENDPOINT);
        _restAdapter = builder.build();
    }

    /**
     * Creates a new API proxy on every call. Success only logs, while failure logs and then
     * schedules a retry.
     */
    public static void trackAppLaunch() {
        TrackingApi trackingApi = _restAdapter.create(TrackingApi.class);

        trackingApi.trackApp(_advuid, _appId, _appSecretKey, _userAgent, _apiVersion, _countryCode,
                new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                        Log.d(AdDealsApiHelper.class.getSimpleName(), "trackAppLaunch: success");
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.d(AdDealsApiHelper.class.getSimpleName(), "trackAppLaunch: failure");

                        onTrackAppLaunchFailure();
                    }
                });
    }

    /**
     * The listener receives exactly one callback: onLoaded with the first campaign, or onError for
     * a null or empty list or a failed request.
     */
    public static void getInterstitials(String adSize, final OnInterstitialLoadedListener onInterstitialLoadedListener) {
        // Sent as testing=0.
        int testing = 0;

        // adtypeid for interstitials
        int interstitialAdTypeId = 3;

        InterstitialsApi interstitialsApi = _restAdapter.create(InterstitialsApi.class);
        // The country and the language both come from the default locale.
        interstitialsApi.getInterstitials(_appId, _appSecretKey, interstitialAdTypeId, _userAgent,
                _advuid, adSize, _apiVersion, _countryCode, _deviceId, Locale.getDefault().getLanguage(), testing,
                new Callback<List<InterstitialModel>>() {
                    @Override
                    public void success(List<InterstitialModel> interstitials, Response response) {
                        // A missing or empty result is reported as an error rather than passed on,
                        // so onLoaded never sees a null model.
                        if (interstitials == null || interstitials.isEmpty()) {
                            onInterstitialLoadedListener.onError();
                            return;
                        }
                        // Only the first campaign is used; any others are discarded.
                        onInterstitialLoadedListener.onLoaded(interstitials.get(0));
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        onInterstitialLoadedListener.onError();
                    }
                });
    }


    // Retries tracking after a delay; a further failure schedules another retry
    private static void onTrackAppLaunchFailure() {
        // A Handler created with no arguments binds to the Looper of the thread running this
        // method, so that thread must have one.
        final Handler handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {
                trackAppLaunch();
            }
        };

        // The delay is 1500 ms. A retry that fails calls back into this method, so attempts repeat
        // every 1.5 s until one succeeds, with no limit.
        handler.postDelayed(r, 1500);
    }

    /**
     * Implemented by AdDealsHelper, which forwards loaded models to its cached Interstitial.
     */
    interface OnInterstitialLoadedListener {
        void onLoaded(InterstitialModel interstitial);
        void onError();
    }

}

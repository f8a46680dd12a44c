package co.zensaria.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import co.zensaria.AccountManager;
import co.zensaria.R;
import co.zensaria.api.ApiService;
import co.zensaria.preference.PreferenceKey;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import shared.AndroidUtils;
import shared.L;

/**
 * Handles talking to Facebook and uploading user's Facebook info to the
 * server.
 *
 */
public class FacebookLogin implements OnFacebookLoginFinishedListener,
        Request.GraphUserCallback {
    private final Activity activity;
    private final AccountManager accountManager;
    private final Session.StatusCallback statusCallback = new SessionStatusCallback();
    private final List<String> permissions = new ArrayList<String>();
    private OnFacebookLoginFinishedListener onFacebookLoginFinished;
    private ApiService apiService;
    /**
     * Set only while a login is in progress; login() refuses to start another until
     * removeCallbacks() clears it.
     */
    private boolean loginPending = false;
    private String accessToken;
    private MixpanelAPI mixpanelAPI;

    public FacebookLogin(Activity activity) {

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    "co.zensaria",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("TEMPTAGHASH KEY:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        this.activity = activity;
        accountManager = new AccountManager(activity.getApplicationContext());
        addPermission("email");
        addPermission("user_location");
        addPermission("user_birthday");
        addPermission("user_about_me");
    }

    /**
     * Returns false if a login is already pending or there is no connection, and true once one of
     * the three paths below has started. Each call replaces the active session with a new Session
     * for this activity.
     */
    public boolean login(ApiService apiService) {
        if (loginPending) return false;

        loginPending = true;
        Session session = new Session(activity);
        Session.setActiveSession(session);
        // The callback is attached before the connectivity check, so it stays on the session even
        // when this method returns early.
        Session.getActiveSession().addCallback(statusCallback);

        if (!AndroidUtils.haveInternet(activity.getApplicationContext())) {
            Toast.makeText(activity, R.string.no_internet,
                    Toast.LENGTH_SHORT).show();
            // Clear the flag so a later call can retry once the connection is back.
            loginPending = false;
            return false;
        }

        L.i("Facebook Login called.");
        // Kept for onCompleted(), which uploads through this service.
        this.apiService = apiService;

        session = Session.getActiveSession();

        L.i("FB Session state: " + session.getState());
        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            long timestamp = System.currentTimeMillis();
        }

        // Open a new Facebook session if necessary
        if (!session.isOpened()) {
            L.i("Opening new Facebook session.");
            Session.OpenRequest openRequest = new Session.OpenRequest(activity)
                    .setCallback(statusCallback);
            openRequest.setPermissions(permissions);
            session.openForRead(openRequest);
        }

        // If we've already logged in before to Facebook we still need to check
        // if we've got the 'publish_stream' permission.
        else if (!session.getPermissions().contains("publish_stream")) {
            L.i("Session already opened but publish_stream permission not present. Asking for permissions...");
            // Requesting the extra permission also reports back through the session's status
            // callback.
            requestPublishPermission(session);
        }

        // If there is an open Facebook session simply upload the user's
        // data to the server
        else {
            L.i("Session already opened and has permissions. Uploading info via API...");
            // Captured here because onCompleted() uploads it together with the user's profile.
            accessToken = session.getAccessToken();

            // Retrieve user info from Facebook's Graph API /me endpoint
            // The response will be passed to the onCompleted method
            Request.executeMeRequestAsync(session, this);
        }

        return true;
    }

    /**
     * Proxy onActivityResult() method call from View. We need to call
     * Session.onActivityResult in order for the Facebook callback to be
     * processed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Only affects sessions opened after the call, since the list is read when login() builds the
     * open request.
     */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /**
     * Closes the local in-memory and persistent Session object.
     */
    public void logout() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Asks for both publish permissions in a single request, although login() checks for only one
     * of them.
     */
    private void requestPublishPermission(Session session) {
        // Request the 'publish_stream' permission from the user
        Session.NewPermissionsRequest publishRequest = new Session.NewPermissionsRequest(
                activity, new ArrayList<String>(Arrays.asList(
                        "publish_stream", "publish_actions")));

        session.requestNewPublishPermissions(publishRequest);
    }

    public void setOnFacebookLoginFinishedListener(
            OnFacebookLoginFinishedListener listener) {
        this.onFacebookLoginFinished = listener;
    }


    /**
     * Records the login in AccountManager before notifying the listener. Removing the callback
     * last means later session changes cannot report again.
     */
    @Override
    public void onFacebookLoginSuccessful() {
        accountManager.setLoggedIn("facebook", true);

        // Let the View know our login worked
        if (onFacebookLoginFinished != null) {
            onFacebookLoginFinished.onFacebookLoginSuccessful();
        }

        removeCallbacks();
    }

    @Override
    public void onFacebookLoginFailed() {
        // Let the View know our login failed
        if (onFacebookLoginFinished != null) {
            onFacebookLoginFinished.onFacebookLoginFailed();
        }

        removeCallbacks();
    }

    /**
     * Both outcomes end here, so a finished login always detaches the callback and re-enables
     * login().
     */
    private void removeCallbacks() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(statusCallback);
        }

        // Allow other calls to login to Facebook
        loginPending = false;
    }

    /**
     * Called with user info from Facebook. Uploads user info to the server.
     */
    @Override
    public void onCompleted(GraphUser fbUser, Response response) {
        if (fbUser != null) {
            L.i("Facebook callback - User info successfuly fetched.");

            String id = fbUser.getId();

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            // Runs on every successful fetch, so reportUserStats() always has an instance to write
            // to.
            mixpanelAPI = MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN");
            // The preference flag limits the one-time profile values below to the first Facebook
            // login on this device.
            boolean sentCredentials = settings.getBoolean(PreferenceKey.MIXPANEL_STORED_FACEBOOK_CREDENTIALS, false);
            if (!sentCredentials) {
                mixpanelAPI.getPeople().identify(id);
                int appStartCount = settings.getInt(PreferenceKey.APP_START_COUNT, 0);
                mixpanelAPI.getPeople().set("App runs before first Facebook login", appStartCount);
                // "-1" is the default meaning no installation date was saved; in that case the
                // property is left unset.
                String installationDate = settings.getString(PreferenceKey.REGISTERED_INSTALLATION_DATE, "-1");
                if(!installationDate.equals("-1")) {
                    mixpanelAPI.getPeople().set("First app run", installationDate);
                }
                Date dt = new Date();
                // No zone is in the pattern, so the timestamp is the device's local time without
                // an offset.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String mDate = df.format(dt);
                mixpanelAPI.getPeople().set("$created", mDate);
                settings.edit().putBoolean(PreferenceKey.MIXPANEL_STORED_FACEBOOK_CREDENTIALS, true).apply(); // Don't send them again.
            }


            String username = fbUser.getName();
            String email = (String) fbUser.asMap().get("email");
            // "unknown" is a sentinel. It is sent to the server, but below it keeps the address
            // out of Mixpanel.
            if (email == null) email = "unknown";
            // Passes this object as the callback for the server's reply.
            apiService.uploadFbAccessToken(accessToken, id, username, email,
                    this);
            // Track user in mixpanel
            if (!email.equals("unknown")) {
                mixpanelAPI.getPeople().set("$email", email);
            }

            reportUserStats(fbUser);
        } else {
            L.e("Facebook callback - User was null!");
            onFacebookLoginFailed();
        }
    }

    /**
     * Pass user information from Facebook to mixpanel.
     *
     * @param fbUser user info returned by Facebook
     */
    private void reportUserStats(GraphUser fbUser) {
        String birthDate = fbUser.getBirthday();
        if (birthDate != null) {
            L.i("Facebook user stats - Birthday: " + birthDate);
            // A birthday that does not match this pattern is logged and no Age is sent.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            try {
                Date bDate = df.parse(birthDate);
                int age = AndroidUtils.calculateAge(bDate);
                mixpanelAPI.getPeople().set("Age", age);
            } catch (ParseException e) {
                e.printStackTrace();
                L.e("Facebook returned user birth date that doesn't match the 'MM/dd/yyyy' pattern.");
            }
        }

        Object genderValue = fbUser.asMap().get("gender");
        String gender = genderValue != null ? genderValue.toString() : null;
        if (gender != null) {
            L.i("Facebook user stats - Gender: " + gender);
            // Only "male" and "female" are mapped; any other value is logged but not sent.
            if (gender.equals("male")) {
                mixpanelAPI.getPeople().set("Gender", "Male");
            } else if (gender.equals("female")) {
                mixpanelAPI.getPeople().set("Gender", "Female");
            }
        }

        GraphPlace place = fbUser.getLocation();
        GraphLocation location = place != null ? place.getLocation() : null;
        if (location != null) {
            if (location.getCity() != null && location.getCity().length() > 0) {
            }

            if (location.getCountry() != null
                    && location.getCountry().length() > 0) {
            }
        }
    }

    /**
     * Handle Facebook login session state changes.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            // These closed states and any exception go through onFacebookLoginFailed() once, which
            // detaches this callback and clears the pending flag.
            if (exception == null && state != null
                    && (state.equals(SessionState.CLOSED_LOGIN_FAILED) || state
                    .equals(SessionState.CLOSED))) {
                onFacebookLoginFailed();
            }

            // Display any exceptions thrown by the Facebook API
            if (exception != null) {
                L.e("Facebook login failed: " + exception.getMessage());
                exception.printStackTrace();
                onFacebookLoginFailed();
            }

            // An open session fetches the user again; the token is stored first because
            // onCompleted() uploads it.
            if (session.isOpened()) {
                L.i("Facebook callback - session opened and permission granted. Getting user info...");
                // If we've successfully opened a session and received the
                // permissions we need, we make a request to Facebook's Graph
                // API /me endpoint.
                accessToken = session.getAccessToken();

                // Retrieve user info from Facebook's Graph API /me endpoint
                // The response will be passed to the onCompleted method
                Request.executeMeRequestAsync(session, FacebookLogin.this);
            }
        }
    }
}

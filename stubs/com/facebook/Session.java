// Stand-in for the Facebook SDK's Session: there is no Facebook app or login screen here. Opening
// for read always succeeds, grants the requested permissions and gives a generated access token,
// kept in this app's preferences until closeAndClearTokenInformation. As with the real SDK, state
// changes reach the callbacks later on the main thread. Nothing goes over the network.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Answers each open, publish-permission request and close by posting a state change to its
 * callbacks, with no login screen, unlike the real SDK, which shows one to grant a token or new
 * permissions.
 */
public class Session {

    private static final String PREFS = "facebook_session";
    private static final String KEY_TOKEN = "access_token";
    private static Session activeSession;

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String accessToken;

    public Session(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        accessToken = prefs.getString(KEY_TOKEN, null);
        state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized boolean isClosed() {
        return state.isClosed();
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Opens with the cached token, or with a new one when none is cached.
     */
    public void openForRead(final OpenRequest openRequest) {
        addCallback(openRequest.callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Session.this) {
                    if (accessToken == null) {
                        accessToken = UUID.randomUUID().toString();
                        prefs.edit().putString(KEY_TOKEN, accessToken).apply();
                    }
                    permissions.addAll(openRequest.permissions);
                }
                changeState(SessionState.OPENED);
            }
        });
    }

    public void requestNewPublishPermissions(final NewPermissionsRequest newPermissionsRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (Session.this) {
                    permissions.addAll(newPermissionsRequest.permissions);
                }
                changeState(SessionState.OPENED_TOKEN_UPDATED);
            }
        });
    }

    /**
     * No login activity is ever started by the stand-in, so no result is ever its own.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        synchronized (this) {
            prefs.edit().remove(KEY_TOKEN).apply();
            accessToken = null;
            permissions.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeState(SessionState.CLOSED);
            }
        });
    }

    private void changeState(SessionState newState) {
        List<StatusCallback> toCall;
        synchronized (this) {
            state = newState;
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        Log.i("FacebookSession", "Session " + newState);
        for (StatusCallback callback : toCall) {
            // Every callback hears a null exception, since no open, permission request or close
            // here can fail.
            callback.call(this, newState, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private final List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        /**
         * The activity is ignored here; the real request uses it to start the login screen.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions.clear();
            this.permissions.addAll(permissions);
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }
    }
}

package co.zensaria;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.zensaria.preference.PreferenceKey;

/**
 * Keeps the login state of each site ("facebook", "twitter", "foursquare", "tumblr", "flickr") and
 * the Zensaria server token in the default shared preferences.
 */
public class AccountManager {

    private static final String LOGGED_IN_PREFIX = "logged_in_";

    private final SharedPreferences preferences;

    public AccountManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isLoggedIn(String site) {
        return preferences.getBoolean(LOGGED_IN_PREFIX + site, false);
    }

    public void setLoggedIn(String site, boolean loggedIn) {
        preferences.edit().putBoolean(LOGGED_IN_PREFIX + site, loggedIn).commit();
    }

    /**
     * Returns null when no token was stored yet.
     */
    public String getZensariaToken() {
        return preferences.getString(PreferenceKey.ZENSARIA_TOKEN_STRING, null);
    }

    public void setZensariaToken(String token) {
        preferences.edit().putString(PreferenceKey.ZENSARIA_TOKEN_STRING, token).commit();
    }
}

/*
 * Lists the social-network accounts as preferences and toggles each one's login state when it is
 * tapped. Each preference is looked up by its XML key and stored under a site name, and that site
 * name is what AccountManager, WebLoginActivity and the summaries all use. Facebook logs in
 * through FacebookLogin with the bound ApiService, and other sites log in through
 * WebLoginActivity. Summaries are refreshed on resume, after a successful activity result and
 * after a Facebook login succeeds.
 */
package co.zensaria.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import co.zensaria.AccountManager;
import co.zensaria.R;
import co.zensaria.api.ApiService;
import co.zensaria.facebook.FacebookLogin;
import co.zensaria.facebook.OnFacebookLoginFinishedListener;
import co.zensaria.view.TopBar;

import java.util.HashMap;
import java.util.Map;

public class AccountsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, TopBar.OnTopBarButtonPressedListener,
        TopBar.OnTopBarLogoPressedListener, OnFacebookLoginFinishedListener {

    /**
     * View id given to the back image in the top bar; onTopBarButtonPressed does not check ids, so
     * any top-bar button acts as back.
     */
    protected static final int TOP_BUTTON_BACK = 0xAACCBB;

    private static final String PREF_KEY_FACEBOOK = "pref_key_facebook";
    private static final String PREF_KEY_TWITTER = "pref_key_twitter";
    private static final String PREF_KEY_FOURSQUARE = "pref_key_foursquare";
    private static final String PREF_KEY_TUMBLR = "pref_key_tumblr";
    private static final String PREF_KEY_FLICKR = "pref_key_flickr";
    /**
     * Passed to startActivityForResult for web logins; onActivityResult refreshes on any RESULT_OK
     * without checking this code.
     */
    private static final int REQUEST_CODE_LOG_IN = 1635;
    private static final String PREF_KEY_RATE = "pref_key_rate";

    private AccountManager accountManager;
    /**
     * Maps site names such as "facebook" to their preferences; the keys of this map are the site
     * strings passed to AccountManager and WebLoginActivity.
     */
    Map<String, Preference> loginPreferences;
    private FacebookLogin fbl;

    protected boolean serviceBound;
    /**
     * Stays null until onServiceConnected runs, so a Facebook tap before the bind completes hands
     * null to FacebookLogin.
     */
    protected ApiService apiService;

    private final ServiceConnection apiServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ApiService.ApiServiceBinder binder = (ApiService.ApiServiceBinder) service;
            apiService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTopBar, because initTopBar finds the TopBar by id
        // inside it.
        setContentView(R.layout.activity_accounts);

        accountManager = new AccountManager(this);
        loginPreferences = new HashMap<String, Preference>();
        initTopBar();

        // The preferences must be inflated before the findPreference calls below, or they would
        // find nothing.
        addPreferencesFromResource(R.xml.accounts);
        loginPreferences.put("facebook", findPreference(PREF_KEY_FACEBOOK));
        loginPreferences.put("twitter", findPreference(PREF_KEY_TWITTER));
        loginPreferences.put("foursquare", findPreference(PREF_KEY_FOURSQUARE));
        loginPreferences.put("tumblr", findPreference(PREF_KEY_TUMBLR));
        loginPreferences.put("flickr", findPreference(PREF_KEY_FLICKR));

        for (Preference loginPreference : loginPreferences.values()) {
            loginPreference.setOnPreferenceClickListener(this);
        }

        fbl = new FacebookLogin(this);
        fbl.setOnFacebookLoginFinishedListener(this);

        final Intent serviceIntent = new Intent(this, ApiService.class);
        // Starting the service as well as binding it keeps it running after onDestroy unbinds.
        startService(serviceIntent);
        bindService(serviceIntent, apiServiceConnection, BIND_AUTO_CREATE);
    }

    private void initTopBar(){
        TopBar topBar = (TopBar)findViewById(R.id.top_bar);
        topBar.setOnTopBarButtonPressedListener(this);
        topBar.setOnTopBarLogoPressedListener(this);

        ImageView imageBack = new ImageView(this);
        imageBack.setId(TOP_BUTTON_BACK);
        imageBack.setImageResource(R.drawable.ic_back);
        topBar.addButton(imageBack, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state can change while another screen is in front, for example in
        // WebLoginActivity, so summaries are recomputed each time the screen returns.
        updatePreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always binds, so the bind is released whether or not the service connected.
        unbindService(apiServiceConnection);
        serviceBound = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to FacebookLogin first so that its own login flow can finish, whatever
        // the request code.
        fbl.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            updatePreferences();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        for (Map.Entry<String, Preference> entry : loginPreferences.entrySet()) {
            if (entry.getValue().getKey().equals(preference.getKey())) {
                handleAccountPrefClick(entry.getKey());
            }
        }
        return false;
    }

    /**
     * Toggles one site. For example, a logged-in "twitter" is marked logged out, gets a toast and
     * a refresh, while a logged-out "twitter" opens WebLoginActivity with that site as an extra.
     */
    private void handleAccountPrefClick(String site) {
        if (accountManager.isLoggedIn(site)) {
            // log out
            accountManager.setLoggedIn(site, false);
            Toast.makeText(this, getString(R.string.log_out_message, site), Toast.LENGTH_SHORT).show();
            updatePreferences();
        } else if (site.equals("facebook")){
			fbl.login(apiService);
		} else {
            // log in
            Intent logInIntent = new Intent(this, WebLoginActivity.class);
            logInIntent.putExtra(WebLoginActivity.EXTRA_LOGIN_SITE, site);
            startActivityForResult(logInIntent, REQUEST_CODE_LOG_IN);
        }
    }

    private void updatePreferences() {
        for (Map.Entry<String, Preference> entry : loginPreferences.entrySet()) {
            updateAccountPreference(entry.getKey(), entry.getValue());
        }
    }

    private void updateAccountPreference(String site, Preference preference) {
        // The summary names the action a tap will take: log out when logged in, log in otherwise.
        preference.setSummary(accountManager.isLoggedIn(site) ? R.string.log_out : R.string.log_in);
    }

    @Override
    public void onTopBarLogoPressed(View v) {
        Intent homeActivity = new Intent(this, TimelineActivity.class);
        // CLEAR_TOP brings an existing TimelineActivity to the front and drops the activities
        // above it; finish also removes this screen.
        homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeActivity);
        finish();
    }

    @Override
    public void onTopBarButtonPressed(View button) {
        onBackPressed();
    }

    @Override
    public void onFacebookLoginSuccessful() {
        updatePreferences();
        Toast.makeText(this, R.string.successfuly_logged_in_, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFacebookLoginFailed() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
    }
}

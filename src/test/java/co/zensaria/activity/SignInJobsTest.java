/*
 * Drives sign-in under Robolectric against Host.server. The accounts preference screen's rows log
 * a site out or start its login; the Facebook login posts the user to the server and stores the
 * token it returns; WebLoginActivity loads the server's Register URL and judges the URL it lands
 * on. Login state and the token are read back through new AccountManager instances each time, so
 * they persist outside any one instance. The server's failing switch and the user system
 * properties are shared between tests and reset after each.
 */
package co.zensaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import co.zensaria.AccountManager;
import co.zensaria.Host;
import co.zensaria.R;
import co.zensaria.api.ApiService;
import co.zensaria.facebook.FacebookLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in: Facebook through the stand-in SDK and the stubs/ server, the web login's Register
 * redirect, and the accounts screen that starts both.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	/**
	 * Every login URL checked is built on this API base.
	 */
	private final String base = Host.server.apiBase();

	@After
	public void resetServer() {
		// Without these resets a failing server or a set user would carry into the next test's
		// login.
		Host.server.setFailing(false);
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
		System.clearProperty("facebook.user.email");
	}

	@Test
	public void accountsScreenShowsEachSiteAndLogsOutOrStartsLogin() {
		// Only tumblr starts logged in, so its row alone shows log_out.
		new AccountManager(RuntimeEnvironment.getApplication()).setLoggedIn("tumblr", true);
		AccountsActivity accounts = startAccounts();
		for (String site : new String[] {"facebook", "twitter", "foursquare", "flickr"}) {
			assertEquals(accounts.getString(R.string.log_in), preference(accounts, site).getSummary());
		}
		assertEquals(accounts.getString(R.string.log_out), preference(accounts, "tumblr").getSummary());

		// Tapping a logged-in row logs out at once with a toast; tapping a logged-out one starts
		// WebLoginActivity with the site as an extra.
		tap(accounts, "tumblr");
		assertFalse(new AccountManager(accounts).isLoggedIn("tumblr"));
		assertEquals("Logged out of tumblr", ShadowToast.getTextOfLatestToast());
		assertEquals(accounts.getString(R.string.log_in), preference(accounts, "tumblr").getSummary());

		tap(accounts, "flickr");
		Intent login = shadowOf(accounts).getNextStartedActivity();
		assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("flickr", login.getStringExtra(WebLoginActivity.EXTRA_LOGIN_SITE));
	}

	@Test
	public void facebookLoginSendsUserAndStoresServerTokenOrFailsWhenRefused() {
		// The user's id, name and email set here must reach the server unchanged in the login
		// request.
		System.setProperty("facebook.user.id", "1815");
		System.setProperty("facebook.user.name", "Ada Lovelace");
		System.setProperty("facebook.user.email", "ada@example.org");
		Host.server.setLoginToken("zen-fb-1");
		AccountsActivity accounts = startAccounts();
		final AccountManager accountManager = new AccountManager(accounts);

		tap(accounts, "facebook");
		// The login finishes asynchronously, so the test waits for the logged-in mark.
		Host.await(() -> accountManager.isLoggedIn("facebook"));
		Map<String, String> sent = Host.server.getLastFacebookLogin();
		assertEquals(Session.getActiveSession().getAccessToken(), sent.get("fb_token"));
		assertEquals("1815", sent.get("fb_user_id"));
		assertEquals("Ada Lovelace", sent.get("name"));
		assertEquals("ada@example.org", sent.get("email"));
		assertEquals("zen-fb-1", accountManager.getZensariaToken());
		assertEquals(accounts.getString(R.string.log_out), preference(accounts, "facebook").getSummary());

		// Logged out, then the server refuses the next login: nothing is marked or stored.
		tap(accounts, "facebook");
		assertFalse(accountManager.isLoggedIn("facebook"));
		// With the server failing, the token set next is never handed out, so the earlier token
		// must stay stored.
		Host.server.setFailing(true);
		Host.server.setLoginToken("zen-fb-2");
		tap(accounts, "facebook");
		Host.await(() -> accounts.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(accountManager.isLoggedIn("facebook"));
		assertEquals("zen-fb-1", accountManager.getZensariaToken());
	}

	@Test
	public void facebookProfileThatFailsToLoadEndsTheLoginSoALaterOneCanStart() {
		AccountsActivity accounts = startAccounts();
		// The screen's private login and API objects are taken so the login can be driven
		// directly.
		FacebookLogin login = ReflectionHelpers.getField(accounts, "fbl");
		ApiService api = ReflectionHelpers.getField(accounts, "apiService");
		assertTrue(login.login(api));
		// Facebook's /me answers no user, as on a network error.
		login.onCompleted(null, null);
		assertEquals(accounts.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		// Only if the failed profile load ended the first login does this second one start,
		// returning true and then completing.
		assertTrue(login.login(api));
		Host.await(() -> new AccountManager(accounts).isLoggedIn("facebook"));
	}

	@Test
	public void webLoginFromAccountsStoresServerTokenAndReturnsOk() throws Exception {
		Host.server.setLoginToken("abc123");
		AccountsActivity accounts = startAccounts();
		tap(accounts, "twitter");
		Intent login = shadowOf(accounts).getNextStartedActivity();
		WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.web_view);
		// twitter maps to portal twitter2, and with no token stored the URL carries token=none.
		assertEquals(base + "Register?portal=twitter2&token=none", shadowOf(webView).getLastLoadedUrl());

		// The server's 302 redirect carries the result and token; landing on it stores them and
		// finishes with RESULT_OK.
		land(web, redirectOf(shadowOf(webView).getLastLoadedUrl()));

		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		Intent result = shadowOf(web).getResultIntent();
		assertEquals("twitter", result.getStringExtra(WebLoginActivity.EXTRA_LOGIN_SITE));
		AccountManager accountManager = new AccountManager(web);
		assertEquals("abc123", accountManager.getZensariaToken());
		assertTrue(accountManager.isLoggedIn("twitter"));

		// Handing the result back refreshes the row to log_out, and tapping it again logs out.
		shadowOf(accounts).receiveResult(login, Activity.RESULT_OK, result);
		assertEquals(accounts.getString(R.string.log_out), preference(accounts, "twitter").getSummary());
		tap(accounts, "twitter");
		assertFalse(accountManager.isLoggedIn("twitter"));
	}

	@Test
	public void loginUrlCarriesPortalPerSiteAndStoredToken() {
		// Portals differ per site, facebook2 and twitter2 but plain flickr; once "t-42" is stored
		// it replaces none.
		assertEquals(base + "Register?portal=facebook2&token=none", loadedUrl(webLogin("facebook")));
		assertEquals(base + "Register?portal=flickr&token=none", loadedUrl(webLogin("flickr")));
		new AccountManager(RuntimeEnvironment.getApplication()).setZensariaToken("t-42");
		assertEquals(base + "Register?portal=twitter2&token=t-42", loadedUrl(webLogin("twitter")));
	}

	@Test
	public void serverResultsAcceptedOrRefused() throws Exception {
		AccountManager accountManager = new AccountManager(RuntimeEnvironment.getApplication());
		// Each accepted result stores its token and logs the site in; the flag is cleared after
		// each so the next check starts logged out.
		for (String accepted : new String[] {"SuccessLogin", "CreateAccountAndLogin", "CreateAccountOrUpdate", "MergeAccountAndLogin"}) {
			WebLoginActivity web = webLogin("tumblr");
			land(web, base + "Register?result=" + accepted + "&token=t-" + accepted);
			assertEquals(accepted, Activity.RESULT_OK, shadowOf(web).getResultCode());
			assertEquals("t-" + accepted, accountManager.getZensariaToken());
			assertTrue(accountManager.isLoggedIn("tumblr"));
			accountManager.setLoggedIn("tumblr", false);
		}
		// Refused: a failed result, success without a token, an oauth_denied answer, a page
		// outside the API base and another host; each still finishes, cancelled, with the site
		// extra.
		String[] refused = {base + "Register?result=Failed&token=t-x", base + "Register?result=SuccessLogin",
				base + "Register?oauth_denied=1", base.replace("api/", ""), "http://appservice.example/"};
		for (String url : refused) {
			WebLoginActivity web = webLogin("tumblr");
			land(web, url);
			assertTrue(url, web.isFinishing());
			assertEquals(url, Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
			assertEquals("tumblr", shadowOf(web).getResultIntent().getStringExtra(WebLoginActivity.EXTRA_LOGIN_SITE));
			assertFalse(url, accountManager.isLoggedIn("tumblr"));
		}
		// No refused URL, even one carrying a token, overwrites the last accepted token.
		assertEquals("t-MergeAccountAndLogin", accountManager.getZensariaToken());

		// The server encodes the token in its redirect; it is stored decoded.
		Host.server.setLoginToken("a+b/c= d&e");
		WebLoginActivity web = webLogin("flickr");
		land(web, redirectOf(loadedUrl(web)));
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertEquals("a+b/c= d&e", accountManager.getZensariaToken());
	}

	private static AccountsActivity startAccounts() {
		Host.bindStore();
		AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		// Idling after setup lets work posted during creation finish before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		return accounts;
	}

	private static Preference preference(AccountsActivity accounts, String site) {
		return accounts.findPreference("pref_key_" + site);
	}

	// Clicks the site's row in the screen's list.
	private static void tap(AccountsActivity accounts, String site) {
		// Rows are matched by identity to the site's Preference and clicked with a null view; no
		// matching row throws.
		ListView list = accounts.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference(accounts, site)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row for " + site);
	}

	private static WebLoginActivity webLogin(String site) {
		Host.bindStore();
		Intent intent = new Intent().putExtra(WebLoginActivity.EXTRA_LOGIN_SITE, site);
		return Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();
	}

	private static String loadedUrl(WebLoginActivity web) {
		return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	// Asks the stubs/ server for the login URL and returns where it redirects.
	private static String redirectOf(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects aren't followed so the 302 and its Location header can be read.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	// The WebView is sent to the URL the way a page would navigate there, and the page finishes.
	private static void land(WebLoginActivity web, String url) {
		WebView webView = (WebView) web.findViewById(R.id.web_view);
		// The page is first reported loaded, then the URL is offered to the WebViewClient as a
		// navigation, and idling lets posted work finish.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

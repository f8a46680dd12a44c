/*
 * Runs a web login for one external site inside a WebView and reports the outcome to the caller as
 * the activity result. onCreate needs the login-site extra, stores it in a shared result intent
 * with a default cancelled result, and then loads a Register URL built from the API base, the site
 * name and the stored token. The WebView clients check each navigation and each finished page. A
 * return to the server root, a "denied=" URL, or an untitled page that contains "<Error>" ends the
 * activity as cancelled. A finished server page whose URL holds "result" and "Register?" is
 * parsed, and a result that is accepted and carries a token is saved through AccountManager before
 * the activity ends with RESULT_OK.
 */
package co.zensaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import co.zensaria.AccountManager;
import co.zensaria.R;
import co.zensaria.api.ApiService;
import co.zensaria.api.model.ZensariaStatus;
import co.zensaria.util.HttpUtils;

import java.util.Map;

import shared.L;

public class WebLoginActivity extends AbstractCommonActivity {
	/**
	 * Positional arguments: 1 is the portal name and 2 the token; the template is appended to the
	 * API base.
	 */
	private static final String METHOD_TEMPLATE = "Register?portal=%1$s&token=%2$s";
	
	public static final String EXTRA_LOGIN_SITE = "login_destination";
	
	/**
	 * A single intent is reused by every setResult, so the login site goes back to the caller with
	 * both outcomes.
	 */
	private Intent resultData = new Intent();
	
	private WebView webView;
	private View progress;
	private String loginSite;
	
	private AccountManager accountManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarEnabled(false);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_login);
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		progress = findViewById(R.id.progress);
		// Runs before startLogin so that webView is assigned and both clients are attached before
		// the first load.
		setUpWebView();
		
		accountManager = new AccountManager(getApplicationContext());
		
		loginSite = getIntent().getStringExtra(EXTRA_LOGIN_SITE);
		if (loginSite == null) {
			throw new RuntimeException("You need to pass " + EXTRA_LOGIN_SITE + " extra to this activity");
		}
		
		resultData.putExtra(EXTRA_LOGIN_SITE, loginSite);
		// Leaving by the back button without finishing the login reports a cancelled result that
		// still carries the site.
		setResult(Activity.RESULT_CANCELED, resultData);
				
		startLogin();
	}

	private void startLogin() {
		String loginUrl = buildLoginUrl();
		L.i("Logging in using URL: " + stripQuery(loginUrl));
		webView.loadUrl(loginUrl);
	}
	
	private String buildLoginUrl() {
		// When no token is stored, the literal "none" is sent in its place.
		String zensariaToken = accountManager.getZensariaToken() != null ? accountManager.getZensariaToken() : "none";
		
		// This local shadows the field, so the suffix added below never reaches this.loginSite,
		// which saveLoginData uses.
		String loginSite = new String(this.loginSite);
		
		// Example: "facebook" becomes "facebook2" and "twitter" becomes "twitter2". getSiteApiName
		// then passes "twitter2" through unchanged because only the exact "twitter" is mapped.
		if (loginSite.compareTo("facebook") == 0 || loginSite.compareTo("twitter") == 0) {
			loginSite += "2";
		}
		
		String ret = ApiService.getApiBase() + METHOD_TEMPLATE;
		// Example: site "facebook" with no token gives the API base +
		// "Register?portal=facebook2&token=none".
		ret = String.format(ret, getSiteApiName(loginSite), zensariaToken);
		
		return ret;
	}

	// scheme and host of the app server setting, where the login pages end
	private static String serverRoot() {
		return ApiService.getApiBase().replaceFirst("(//[^/]*/).*", "$1");
	}

	// keeps the token and other query parameters out of the log
	private static String stripQuery(String url) {
		int queryStart = url.indexOf('?');
		// A URL without '?' is returned whole.
		return queryStart >= 0 ? url.substring(0, queryStart) : url;
	}
		
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		webView = (WebView) findViewById(R.id.web_view);
		
		WebSettings webSettings =  webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				// The spinner stays visible until the page reports 100 percent.
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);					
				} else {
					progress.setVisibility(View.VISIBLE);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView that this method handled the navigation itself.
				boolean ret = false;
				
				// Landing on the bare server root, with no result in the URL, finishes the
				// activity as cancelled.
				if (url.equals("http://appservice.example/") || url.equals(serverRoot())) {
					returnLoginResult(false);
				} else if (url.contains("denied=")) {
					returnLoginResult(false);
				} else {
					// Every other URL loads in this same view, so the provider pages never leave
					// the activity.
					view.loadUrl(url);
					ret = true;
				}
				
				return ret;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				L.i("Loaded page: " + stripQuery(url));
				
				// Only pages without a title are searched. findAll returns the number of matches
				// for "<Error>", and clearMatches removes the highlight before the activity
				// finishes.
				if (view.getTitle() == null || view.getTitle().length() == 0) {
					int found = view.findAll("<Error>");
					if (found > 0) {
						view.clearMatches();
						returnLoginResult(false);
						return;
					}
				}
				
				// Only server pages that carry both "result" and "Register?" are parsed; provider
				// pages just finish loading.
				if (url.startsWith(serverRoot()) && url.contains("result") && url.contains("Register?")) {
					tryLogin(url);						
				}
			
				super.onPageFinished(view, url);
			}
		});
	}
	
	/**
	 * Returns true only when a token is present and the result contains one of four accepted
	 * words. Matching is by substring, so an accepted word inside a longer value also counts.
	 * Login data is saved before the method returns.
	 */
	private boolean parseServerResponse(String url) {
		Map<String, String> params = HttpUtils.getQueryParams(url);

		String token = params.get("token");
		String result = params.get("result");
		
		boolean ret = false;
		
		if (result != null && (result.contains("SuccessLogin") || result.contains("CreateAccountAndLogin") || result.contains("CreateAccountOrUpdate")  || result.contains("MergeAccountAndLogin")) && token != null) {
			ZensariaStatus zensariaStatus = new ZensariaStatus(token, result);
			saveLoginData(zensariaStatus);
			ret = true;
		} else {
			ret = false;
		}
			
		return ret;
	}

	private void tryLogin(String url) {
		L.i("Trying to login with URL: " + stripQuery(url));
					
		boolean loginSuccessful = parseServerResponse(url);
		
		// The toast is shown before finish, so it stays on screen over the activity underneath.
		Toast.makeText(this, loginSuccessful ?  R.string.successfuly_logged_in_ : R.string.login_failed, Toast.LENGTH_LONG).show();

		returnLoginResult(loginSuccessful);
	}
	
	private void returnLoginResult(boolean ok) {
		setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultData);
		finish();
	}

	private void saveLoginData(ZensariaStatus zensariaStatus) {
		accountManager.setZensariaToken(zensariaStatus.getZensariaToken());
		// Marks the site exactly as it was passed in the extra, without any "2" suffix.
		accountManager.setLoggedIn(loginSite, true);
	}
	
	private String getSiteApiName(String site) {
		return site.compareTo("twitter") == 0 ? "twitter2" : site;
	}
}

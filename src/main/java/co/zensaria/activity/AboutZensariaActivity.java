/*
 * Shows an about screen built from a preference XML resource, with a top bar whose back button
 * returns and whose logo jumps to the timeline. onCreate sets the layout, wires the top bar and
 * loads the preferences. It then makes this activity the click listener of the open-source and
 * European Union entries, which onPreferenceClick routes by key to one of two dialogs. The version
 * entry's summary shows the installed package's versionName.
 */
package co.zensaria.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import co.zensaria.R;
import co.zensaria.view.TopBar;

import shared.L;

public class AboutZensariaActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, TopBar.OnTopBarButtonPressedListener,
		TopBar.OnTopBarLogoPressedListener {

	/**
	 * These keys must match keys in the preference XML; findPreference returns null for an unknown
	 * key, and the listener calls in onCreate would then throw a NullPointerException.
	 */
	public static final String PREF_KEY_OPENSOURCE = "pref_key_opensource";
	public static final String PREF_KEY_EUROPEAN_UNION = "pref_key_european_union";
	public static final String PREF_KEY_VERSION = "pref_key_version";

	/**
	 * Set as the back image's id, though onTopBarButtonPressed goes back on any top bar button
	 * without checking ids.
	 */
	protected static final int TOP_BUTTON_BACK = 11193531;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts);
		// Runs after setContentView because it looks up the TopBar inside the layout just set.
		initTopBar();

		// Must come before the findPreference calls below, which can only find preferences already
		// loaded.
		addPreferencesFromResource(R.xml.aboutphotom);

		Preference openSourcePreference = findPreference(PREF_KEY_OPENSOURCE);
		Preference europeanUnionPreference = findPreference(PREF_KEY_EUROPEAN_UNION);
		Preference versionPreference = findPreference(PREF_KEY_VERSION);
		
		openSourcePreference.setOnPreferenceClickListener(this);
		europeanUnionPreference.setOnPreferenceClickListener(this);
		setVersionSummary(versionPreference);
		
	}
	
	private void setVersionSummary(Preference versionPreference) {
		try {
			// Flags 0 asks only for basic package info, which includes versionName; if the lookup
			// fails the exception is swallowed and the summary stays as the XML defined it.
			versionPreference.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {}
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	


	private void startEuropeanUnionDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(R.string.european_union_title);
		alertDialogBuilder.setMessage(R.string.european_union_message);

		// Inflated with no parent, so the builder's dialog hosts it below the title and message.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_european_union, null);
		alertDialogBuilder.setView(view);

		// A null listener still shows the button; pressing it just closes the dialog.
		alertDialogBuilder.setPositiveButton(R.string.european_union_ok, null);

		alertDialogBuilder.create().show();
	}

	private void startOpenSourceDialog() {
		WebView webView = new WebView(this);
		// Loads a bundled HTML page from the app's assets folder; the WebView then becomes the
		// dialog's whole content.
		webView.loadUrl("file:///android_asset/open_source.html");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
			.setTitle("Open Source Licenses")
			.setPositiveButton(android.R.string.ok, null)
			.setView(webView);

		// Builder.show() creates and shows the dialog in one call, like create().show() above.
		alertDialogBuilder.show();
	}
	
	@Override
	public void onTopBarLogoPressed(View view) {
		Intent homeActivity = new Intent(this, TimelineActivity.class);
		// With CLEAR_TOP, an existing TimelineActivity in the task has the activities above it
		// removed, and finish() also closes this screen.
		homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeActivity);
		finish();
	}

	@Override
	public void onTopBarButtonPressed(View view) {
		onBackPressed();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// True marks the click as handled; any other key returns false so the default preference
		// handling runs.
		boolean result = true;
		String key = preference.getKey();
		
		L.e(key);
		
		if (key.equals(PREF_KEY_EUROPEAN_UNION)) {
			startEuropeanUnionDialog();
		} else if (key.equals(PREF_KEY_OPENSOURCE)) {
			startOpenSourceDialog();
		} else {
			result = false;
		}
		
		return result;
	}


}

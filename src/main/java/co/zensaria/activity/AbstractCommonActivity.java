/*
 * Base activity for screens with a TopBar, giving shared analytics, a lazily opened database
 * helper and navigation helpers. Every setContentView call binds the TopBar when enabled, makes
 * this activity its button, logo and overflow listener, lets subclasses add buttons through
 * onCreateTopBar, and adds an overflow button if the bar allows one. Lifecycle callbacks keep the
 * isRunning and pendingTransition flags, start and stop GAnalyticsHelper tracking, and in
 * onDestroy release the database helper and flush Mixpanel. The enable flags are read when
 * setContentView runs, so subclasses must set them before calling it.
 */
package co.zensaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import co.zensaria.R;
import co.zensaria.analytics.GAnalyticsHelper;
import co.zensaria.data.DatabaseHelper;
import co.zensaria.stripe.StripeDefinitionsFactory;
import co.zensaria.view.TopBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public abstract class AbstractCommonActivity extends FragmentActivity implements
		TopBar.OnTopBarButtonPressedListener, TopBar.OnTopBarLogoPressedListener,
		TopBar.OnTopBarOverflowItemPressedListener {

	/**
	 * Ids given to the generated top bar images so onTopBarButtonPressed can tell them apart by
	 * view.getId(); the two values must differ.
	 */
	protected static final int TOP_BUTTON_BACK = 11193531;
	protected static final int TOP_BUTTON_OVERFLOW = 1193306;
	
	
	protected MixpanelAPI mixpanelAPI;
	protected SharedPreferences sharedPreferences;
	
	private TopBar topBar;
	/**
	 * Top bar and back button flags take effect only during bindTopBar; the logo flag is checked
	 * on every logo press.
	 */
	private boolean enableTopBar = true;
	private boolean enableBackButton = true;
	private boolean enableLogoButton = true;
	
	/**
	 * Kept so a second toggle can dismiss the popup; imageOverflow is the anchor it drops down
	 * from.
	 */
	private PopupWindow overflowWindow;
	private ImageView imageOverflow;
	
	/**
	 * Created on first getHelper call and released in onDestroy, so each activity holds at most
	 * one acquisition.
	 */
	protected DatabaseHelper databaseHelper = null;
	
	/**
	 * pendingTransition is set by the startActivity overrides and cleared in onPause; isRunning is
	 * true only between onResume and onPause.
	 */
	private boolean pendingTransition = false;
	private boolean isRunning = false;
	
	
	public TopBar getTopBar(){
		return topBar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getMixPanelInstance also stores the instance in the field, so this assignment only
		// repeats it.
		mixpanelAPI = getMixPanelInstance();
		// Default shared preferences, the same store for every activity of the app.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		GAnalyticsHelper.activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
		pendingTransition = false;
	}
	
	@Override
	protected void onStop() {
		// Tracking stops before super.onStop, mirroring onStart where it begins after
		// super.onStart.
		GAnalyticsHelper.activityStop(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Releases only when getHelper acquired a helper, keeping one release per acquisition for
		// OpenHelperManager's count.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		
		if(mixpanelAPI != null){
			// Sends any queued analytics events before the activity goes away.
			mixpanelAPI.flush();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// Both overloads bind after the content is set, because bindTopBar looks up R.id.top_bar
		// in the new layout.
		bindTopBar();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		
		bindTopBar();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;

		// The menu key toggles the overflow only when a bar is bound and has overflow; returning
		// true consumes the key, otherwise default handling runs.
		if (getTopBar()!=null && getTopBar().isOverflowEnabled() && keyCode == KeyEvent.KEYCODE_MENU) {
			toggleOverflow();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onTopBarButtonPressed(View view) {
		switch (view.getId()) {
		case TOP_BUTTON_OVERFLOW:
			toggleOverflow();
			break;
			
		case TOP_BUTTON_BACK:
			// Disable the button so we don't go back twice (clicking the back
			// button multiple times)
			view.setEnabled(false);
			onBackPressed();
			
			break;
		}
	}
	
	private void toggleOverflow() {
		// A second toggle dismisses the open popup; otherwise a fresh popup is built from the bar
		// each time and anchored under the overflow image, shifted 5 pixels left.
		if (overflowWindow != null && overflowWindow.isShowing()) {
			overflowWindow.dismiss();
		} else {
			overflowWindow = getTopBar().makeOverflow();
			overflowWindow.showAsDropDown(imageOverflow, -5, 0);
		}
	}
	
	@Override
	public void onTopBarLogoPressed(View view) {
		if (isLogoButtonEnabled())
			goToHomeActivity();
	}
	
	@Override
	public void onTopBarOverflowItemPressed(int id) {
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Marks the transition before launching; every navigation helper here goes through this
		// override.
		pendingTransition = true;
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		pendingTransition = true;
		super.startActivityForResult(intent, requestCode);
	}
	
	
	
	/**
	 * Huge hack that gets the distance between a view and the top of the
	 * screen.
	 * @return distance in pixels between view and the top of the screen
	 */
	public int getOffsetY(){
		// Takes the first child of the content frame and subtracts its measured height from the
		// screen height: a 1920-pixel screen with a 1776-pixel view gives 144. Before measuring,
		// the height is 0 and the result is the full screen height.
		View globalView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels - globalView.getMeasuredHeight();
	}
	
	
	/**
	 * Binds a topbar to the view
	 */
	private void bindTopBar() {
		// When disabled, topBar stays null, so getTopBar returns null and showTopBar must not be
		// called.
		if (enableTopBar) {
			topBar = (TopBar) findViewById(R.id.top_bar);
			topBar.setOnTopBarButtonPressedListener(this);
			topBar.setOnTopBarLogoPressedListener(this);
			topBar.setOnTopBarOverflowItemPressedListener(this);
			

			// The subclass hook runs first, so its buttons are in place before the overflow button
			// is added at index 1.
			onCreateTopBar(topBar);

			if (getTopBar().isOverflowEnabled()) {
				imageOverflow = new ImageView(this);
				imageOverflow.setId(TOP_BUTTON_OVERFLOW);
				imageOverflow.setImageResource(R.drawable.ic_overflow);

				topBar.addButton(imageOverflow, 1);
			}
		}
	}
	
	protected void onCreateTopBar(TopBar topBar) {
		// Subclasses overriding this hook lose the back button unless they call super.
		if(enableBackButton) {
			ImageView imageBack = new ImageView(this);
			imageBack.setId(TOP_BUTTON_BACK);
			imageBack.setImageResource(R.drawable.ic_back);

			topBar.addButton(imageBack, 0);
		}
	}
	
	public void showTopBar(boolean visible){
		// GONE also frees the bar's space in the layout, unlike INVISIBLE.
		int i = (visible) ? View.VISIBLE : View.GONE;
		topBar.setVisibility(i);
	}
	
	protected DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	protected void goToHomeActivity() {
		// finishing all activities from our stack and making timeline the new root
		Intent homeActivity = new Intent(this, TimelineActivity.class);
		homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeActivity);
		finish();
	}
	
	protected String stripeLayoutReadableString(StripeDefinitionsFactory.StripeLayout currentStripeLayout) {
		String readableName = null;

		// Returns null for a layout not listed; a null argument makes the switch throw a
		// NullPointerException.
		switch(currentStripeLayout) {
		case SINGLE_SQUARE:
			readableName = "1 x 1";
			break;
		case DOUBLE_SQUARE_VERTICAL:
			readableName = "1 x 2";
			break;
		case TRIPLE_SQUARE_VERTICAL:
			readableName = "1 x 3";
			break;
		case DOUBLE_SQUARE_HORIZONTAL:
			readableName = "2 x 1";
			break;
		case TWO_ONE_LEFT:
			readableName = "One left, two right";
			break;
		case TWO_ONE_RIGHT:
			readableName = "One right, two left";
			break;
		case TWO_ONE_TOP:
			readableName = "One top, two bottom";
			break;
		case TRIPLE_SQUARE_HORIZONTAL:
			readableName = "3 x 1";
			break;
		case TWO_ONE_BOTTOM:
			readableName = "One bottom, two top";
			break;
		case TRIPLE_VERTICAL:
			readableName = "Triple horizontal";
			break;
		case TRIPLE_HORIZONTAL:
			readableName = "Triple vertical";
			break;
		case QUADRUPLE_SQUARE:
			readableName = "Quadruple";
			break;
		}
		return readableName;
	}
	
	public boolean isTopBarEnabled() {
		return this.enableTopBar;
	}
	
	public void setTopBarEnabled(boolean enabled) {
			enableTopBar = enabled;
	}
	
	public boolean isBackButtonEnabled() {
		return this.enableBackButton;
	}
	
	public void setBackButtonEnabled(boolean enabled) {
			enableBackButton = enabled;
	}
	public boolean isLogoButtonEnabled() {
		return this.enableLogoButton;
	}
	
	public void setLogoButtonEnabled(boolean enabled) {
			enableLogoButton = enabled;
	}
	
	protected void startCreateStripe(boolean fast) {
		Intent i;
		// The fast path skips the layout chooser and opens the preview directly.
		if(fast) {
			i = new Intent(this, StripePreviewActivity.class);
		} else {
			i = new Intent(this, StripeLayoutChooserActivity.class);
		}
		
		startActivity(i);
	}
	
	protected void startCreateStripe() {
		startCreateStripe(false);
	}
	
	/**
	 * Signals that a new activity is launched or pending to be launched.
	 * 
	 * @return true if an activity was started since the last pause
	 */
	public boolean hasPendingTransition() {
		return this.pendingTransition;
	}
	
	/**
	 * Used to check if this activity is currently running.
	 */
	public boolean isRunning() {
		return isRunning;
	}
	
	protected void startOptionsActivity() {
		Intent optionsIntent = new Intent(this, AccountsActivity.class);
		startActivity(optionsIntent);
	}
	
	protected void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view holding a window token there is no keyboard to close, so nothing
		// happens.
		if(getCurrentFocus() != null && 
				getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		
	}
	
	public void makeChildEditTextAutoDismissKeyboard(View view) {

	    // Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	        // Replaces any touch listener the view already had; returning false lets the touch
	        // continue to the view's own handling.
	        view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	            	hideSoftKeyboard();
	                return false;
	            }

	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        // Recurses through the whole tree, so every non-EditText descendant hides the keyboard
	        // when touched.
	        for (int i = 0; i<((ViewGroup)view).getChildCount(); i++) {
	            View innerView = ((ViewGroup)view).getChildAt(i);
	            makeChildEditTextAutoDismissKeyboard(innerView);
	        }
	    }
	}
	
	/**
	 * Same steps as goToHomeActivity, but without the logo flag check.
	 */
	protected void startTimeline() {
		Intent timelineActivity = new Intent(this,
				TimelineActivity.class);
		timelineActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(timelineActivity);
		finish();
	}
	
	protected MixpanelAPI getMixPanelInstance() {
		// Created once per activity instance and reused after that.
		if (mixpanelAPI == null)
			mixpanelAPI = MixpanelAPI.getInstance(this,
					"YOUR_MIXPANEL_TOKEN");
		return mixpanelAPI;
	}
}

/*
 * Loads one stored stripe by the id passed in its intent, shows its description, preview image and
 * venue, and lets the user pick where to share it through a set of per-site toggles. Turning a
 * toggle on leads to a sign-in step for that site: Facebook goes through FacebookLogin, e-mail
 * through a contact picker dialog, and every other site through WebLoginActivity, whose result
 * comes back via onActivityResult. Pressing the top-bar share button collects the checked toggles
 * into ShareDestinations and hands them with the image file to the bound ApiService, then jumps to
 * the timeline. The service connection, the toggle map and the recipient list are shared state
 * that these steps read in turn.
 */
package co.zensaria.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import co.zensaria.AccountManager;
import co.zensaria.ZensariaCustomException;
import co.zensaria.R;
import co.zensaria.analytics.GAnalyticsHelper;
import co.zensaria.analytics.ZensariaTracker;
import co.zensaria.api.ApiService;
import co.zensaria.facebook.FacebookLogin;
import co.zensaria.facebook.OnFacebookLoginFinishedListener;
import co.zensaria.model.EmailRecipient;
import co.zensaria.model.EmailShareDestination;
import co.zensaria.model.FoursquareShareDestination;
import co.zensaria.model.ShareDestination;
import co.zensaria.model.ShareDestinations;
import co.zensaria.model.Stripe;
import co.zensaria.view.CustomFontTextView;
import co.zensaria.view.ZensariaButton;
import co.zensaria.view.SocialToggleSwitch;
import co.zensaria.view.TopBar;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import shared.AndroidUtils;
import shared.BitmapHelper;
import shared.L;

/**
 * Acts as the click listener for the preview, the Facebook button and the system share button, the
 * Facebook login callback target, and the checked-change listener for every toggle.
 */
public class PublishStripeActivity extends AbstractCommonActivity implements
		View.OnClickListener, OnFacebookLoginFinishedListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Written by createIntent; bindData reads it into cameFromNewStripe and then removes it from
	 * the intent.
	 */
	public static final String EXTRA_COMING_FROM_PREVIEW = "comming_from_preview";
	/**
	 * Read by bindData with a default of -1, so a missing extra fails the same check as a negative
	 * id.
	 */
	public static final String EXTRA_STRIPE_ID = "stripe_id";

	/**
	 * Request code for WebLoginActivity, matched in onActivityResult so the result reaches
	 * processWebLoginResult.
	 */
	public static final int REQUEST_CODE_WEB_LOGIN = 2;

	/**
	 * View id given to the top-bar share image, so onTopBarButtonPressed can tell it apart from
	 * other top-bar buttons.
	 */
	private static final int TOP_BUTTON_SHARE = 1059;
	/**
	 * Base label for the e-mail row; once recipients are picked the row reads, for 3 addresses,
	 * "E-mail (3)".
	 */
	private static final String EMAIL = "E-mail";
	/**
	 * Child indexes of loginFlipper: 0 shows the Facebook sign-in button, 1 shows the share
	 * controls.
	 */
	private static final int LOGIN_FLIPPER_ITEM_LOGIN = 0;
	private static final int LOGIN_FLIPPER_ITEM_SHARE = 1; 

private static final int REQUEST_CODE_ADD_VENUE = 0x135;
	private LocationBar.OnLocationBarActionListener onLocationBarActionListener;

	/**
	 * Set by the delayed toast in notifyStripeSaved and carried across recreation through the
	 * saved instance state.
	 */
	private boolean notifyStripeSavedShown = false;
	private boolean shareStarted = false; // set to true once a share has
											// started; further share presses
											// are then ignored
	private boolean shareDestinationsNotEmpty = false;
	private ImageView imageShare;
	private ViewFlipper loginFlipper;
	private ZensariaButton fbLoginButton;
	private ProgressBar signInProgress;
	/**
	 * E-mail addresses chosen in the picker dialog; passed to EmailShareDestination and saved
	 * under the "recipients" key across recreation.
	 */
	private ArrayList<EmailRecipient> recipientsList;
 /**
  * Taken from EXTRA_COMING_FROM_PREVIEW in bindData; decides which invite wording manageTextViews
  * shows.
  */
 private boolean cameFromNewStripe;
	private Dao<Stripe, Integer> stripeDao;
	private Stripe stripe;
	private int stripeId;
	private TextView location;
	private CustomFontTextView email;
	/**
	 * Toggles keyed by site name ("facebook", "foursquare", "twitter", "tumblr", "flickr",
	 * "email"); every lookup by name elsewhere depends on these exact keys.
	 */
	private HashMap<String, SocialToggleSwitch> socialToggles;

	/**
	 * Holds a usable service only while serviceBound is true; both are set in
	 * apiServiceConnection.
	 */
	protected ApiService apiService;
	protected boolean serviceBound;
	private FacebookLogin fbl;

	private TextView stripeDescription;
	private ImageView stripePreview; 
	private AccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before setContentView and bindViews because bindToogleButton stores each toggle
		// into this map.
		socialToggles = new HashMap<String, SocialToggleSwitch>();
		setContentView(R.layout.activity_publishstripe);

		// Must exist before bindViews, since bindAndToggleSwitches asks it which sites are logged
		// in.
		accountManager = new AccountManager(getApplicationContext());

		bindViews();
		// bindData fills views found by bindViews and changes the foursquare toggle, so the two
		// must run in this order.
		if (!bindData()) {
			// failed binding data
			Toast.makeText(this, "Could not open this stripe. Database error.",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// Reads cameFromNewStripe, which bindData has just set.
		manageTextViews();

		// Already signed in to Facebook: jump straight to the share controls, with animations
		// cleared so no transition plays.
		if (accountManager.isLoggedIn("facebook")) {
			loginFlipper.setInAnimation(null);
			loginFlipper.setOutAnimation(null);
			loginFlipper.setDisplayedChild(LOGIN_FLIPPER_ITEM_SHARE);
		}
		fbl = new FacebookLogin(this);
		fbl.setOnFacebookLoginFinishedListener(this);

		// Starting the service as well as binding keeps it running after this activity unbinds,
		// which matters because shareStrip finishes the activity right after queuing an upload.
		Intent serviceIntent = new Intent(this, ApiService.class);
		startService(serviceIntent);

		bindService(serviceIntent, apiServiceConnection, BIND_AUTO_CREATE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setProperTopBarIcon();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crouton.cancelAllCroutons();
		// onCreate always binds, so the bind is released whether or not the service connected.
		unbindService(apiServiceConnection);
		serviceBound = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys here must match the ones read back in onRestoreInstanceState.
		outState.putParcelableArrayList("recipients", recipientsList);
		outState.putBoolean("notifyStripeSavedShown", notifyStripeSavedShown);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so these restored values replace whatever onCreate left.
		recipientsList = savedInstanceState.getParcelableArrayList("recipients");
		notifyStripeSavedShown = savedInstanceState
				.getBoolean("notifyStripeSavedShown");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the Facebook login helper first, so it can pick out its own
		// request codes before the switch handles the web login one.
		fbl.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_WEB_LOGIN:
			processWebLoginResult(resultCode, data);
			break;
		default:
			break;
		}
	}

	/**
	 * Scans every toggle without stopping early and returns true when at least one is checked; the
	 * outcome is also stored in the field of the same name.
	 */
	private boolean shareDestinationsNotEmpty() {
		shareDestinationsNotEmpty = false;
		for (SocialToggleSwitch s : socialToggles.values()) {
			if (s.isChecked())
				shareDestinationsNotEmpty = true;
		}
		return shareDestinationsNotEmpty;
	}

	/**
	 * Share icon when at least one destination is on, plain OK icon otherwise; runs on resume and
	 * after every toggle change.
	 */
	private void setProperTopBarIcon() {
		if (shareDestinationsNotEmpty()) {
			imageShare.setImageResource(R.drawable.ic_share);
		} else {
			imageShare.setImageResource(R.drawable.ic_ok_new);
		}
	}

	/**
	 * Replaces the recipient list and keeps the e-mail toggle in step with it: on for a non-empty
	 * list, off for null or empty.
	 */
	private void addRecipients(ArrayList<EmailRecipient> emailRecipients) {
		recipientsList = emailRecipients;
		SocialToggleSwitch aSwitch = socialToggles.get("email");
		if (recipientsList != null && recipientsList.size() > 0) {
			aSwitch.setChecked(true);
		} else {
			aSwitch.setChecked(false);
		}
	}

	/**
	 * The site name is echoed back by WebLoginActivity (see requestWebLogin) and picks the toggle
	 * to update. On success that toggle is turned on; on failure it is turned off only when the
	 * result carries a site, and the failure message is shown either way.
	 */
	private void processWebLoginResult(int resultCode, Intent data) {
		boolean success = resultCode == RESULT_OK;
		if (success) {
			String site = data.getStringExtra(WebLoginActivity.EXTRA_LOGIN_SITE);
			showLoginSuccessMessage();
			SocialToggleSwitch aSwitch = socialToggles.get(site);
			aSwitch.setChecked(true);

		} else {
			// failed logging in
			if (data != null
					&& data.getStringExtra(WebLoginActivity.EXTRA_LOGIN_SITE) != null) {
				String site = data
						.getStringExtra(WebLoginActivity.EXTRA_LOGIN_SITE);
				SocialToggleSwitch aSwitch = socialToggles.get(site);
				aSwitch.setChecked(false);
			}
			showLoginFailedMessage();

		}
	}

	/**
	 * Notifies the user the stripe information has been saved after a few
	 * millis
	 */
	private void notifyStripeSaved() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PublishStripeActivity.this,
						R.string.saved_successfuly, Toast.LENGTH_LONG).show();
				notifyStripeSavedShown = true;
			}

		};
		// The Handler binds to the calling thread's looper, so this must be called on the UI
		// thread; the toast appears after 750 ms.
		new Handler().postDelayed(r, 750L);
	}

	@Override
	protected void onCreateTopBar(TopBar topBar) {
		super.onCreateTopBar(topBar);
		// Starts with the OK icon; setProperTopBarIcon later swaps it for the share icon when a
		// destination is checked.
		imageShare = new ImageView(this);
		imageShare.setId(TOP_BUTTON_SHARE);
		imageShare.setImageResource(R.drawable.ic_ok_new);
		topBar.addButton(imageShare, 1);
	}

	@Override
	public void onTopBarButtonPressed(View view) {
		super.onTopBarButtonPressed(view);
		switch (view.getId()) {
		case TOP_BUTTON_SHARE:
			// Handle share button pressed
			shareStrip();
			break;
		default:
			break;
		}
	}

	private void bindViews() {
		makeChildEditTextAutoDismissKeyboard(findViewById(R.id.root));
		stripePreview = (ImageView) findViewById(R.id.stripe_preview);
		stripeDescription = (TextView) findViewById(R.id.stripe_description);
		loginFlipper = (ViewFlipper) findViewById(R.id.login_share_flipper);
		fbLoginButton = (ZensariaButton) findViewById(R.id.fb_login_button);
		signInProgress = (ProgressBar) findViewById(R.id.sign_in_progress);
		location = (TextView) findViewById(R.id.location_name);
		email = (CustomFontTextView) findViewById(R.id.email);
		bindAndToggleSwitches();
		// The string resource is parsed as HTML so any markup in it is rendered on the button.
		fbLoginButton.setText(Html.fromHtml(getString(R.string.sign_in_with_facebook)));
		fbLoginButton.setOnClickListener(this);
		findViewById(R.id.system_share).setOnClickListener(this);
	}

	/**
	 * Both invite views get the same text; each is null-checked so a layout lacking either one
	 * still works.
	 */
	private void manageTextViews() {
		TextView tv1 = (TextView) findViewById(R.id.invite);
		TextView tv2 = (TextView) findViewById(R.id.invite2);

		if (!cameFromNewStripe) {
			if (tv1 != null) {
				tv1.setText("Share your stripe with friends!");
			}
			if (tv2 != null) {
				tv2.setText("Share your stripe with friends!");
			}
		} else {
			if (tv1 != null) {
				tv1.setText("Your stripe was saved. Share it with your friends!");
			}
			if (tv2 != null) {
				tv2.setText("Your stripe was saved. Share it with your friends!");
			}
		}
	}

	/**
	 * Foursquare always starts off here; bindData turns it on only when the stripe has a venue and
	 * the user is logged in there. Every other site starts on exactly when its account is logged
	 * in.
	 */
	private void bindAndToggleSwitches() {
		bindToogleButton(R.id.switch_facebook,
				"facebook");
		bindToogleButton(R.id.switch_foursquare,
				"foursquare");
		bindToogleButton(R.id.switch_twitter,
				"twitter");
		bindToogleButton(R.id.switch_tumblr, "tumblr");
		bindToogleButton(R.id.switch_flickr, "flickr");
		bindToogleButton(R.id.switch_email, "email");

		// turn on toggles for logged in destinations
		for (String s : socialToggles.keySet()) {
			if (s.equals("foursquare")
					|| !accountManager.isLoggedIn(s)) {
				socialToggles.get(s).setChecked(false);
			} else {
				socialToggles.get(s).setChecked(true);
			}
		}
	}

	/**
	 * Registers this activity as the listener, tags the toggle with its site and stores it under
	 * that site; binding the same site twice would replace the earlier entry.
	 */
	private void bindToogleButton(int viewId, String site) {
		SocialToggleSwitch aSwitch = (SocialToggleSwitch) findViewById(viewId);
		aSwitch.setOnCheckedChangeListener(this);
		aSwitch.setSite(site);
		socialToggles.put(site, aSwitch);
	}

	/**
	 * Returns false when the id is missing or negative, the query throws, or no row matches the
	 * id; true once the views are filled.
	 */
	private boolean bindData() {
		cameFromNewStripe = getIntent().getBooleanExtra(EXTRA_COMING_FROM_PREVIEW,
				false);
		getIntent().removeExtra(EXTRA_COMING_FROM_PREVIEW);
		stripeId = getIntent().getIntExtra(EXTRA_STRIPE_ID, -1);
		if (stripeId < 0) {
			// Reported to Crashlytics as a non-fatal exception as well as to the local log.
			Crashlytics.logException(new ZensariaCustomException(
					"User tried to open a stripe in PublishStripeActivity with a stripeId <0."));
			L.e("You must pass a valid stripe ID to this activity as an extra: "
					+ EXTRA_STRIPE_ID);
			return false;
		} else {
			try {
				stripeDao = getHelper().getStripeDao();
				stripe = stripeDao.queryForId(stripeId);
			} catch (SQLException e) {
				L.e("Unable to fetch stripe from DB.");
				e.printStackTrace();
				return false;
			}

			if (stripe != null) {
				// we have the stripe data

				// set the stripe preview
				if (stripe.getDescription() != null
						&& stripe.getDescription().length() > 0) {
					stripeDescription.setText(stripe.getDescription());
				} else {
					stripeDescription.setText("(no description)");
				}
				// The preview is decoded for a third of the screen width, e.g. 360 px on a 1080 px
				// wide screen.
				int optimalWidth = AndroidUtils.getScreenWidth(PublishStripeActivity.this) / 3;
				Bitmap previewBitmap = BitmapHelper.decodeSampledBitmapFromFile(
						stripe.getStripeImageUri().getPath(), optimalWidth, 1);
				stripePreview.setImageBitmap(previewBitmap);
				stripePreview.setOnClickListener(this);
				// set location
				if (stripe.getVenueId() != null
						&& stripe.getVenueId().length() > 0) {
					location.setText(stripe.getVenueName());
					// here only will the foursquare switch be ON by default
					if (accountManager
							.isLoggedIn("foursquare")) {
						socialToggles.get("foursquare")
								.setChecked(true);
					}
				} else {
					location.setText(" (no location)");
					socialToggles.get("foursquare").setEnabled(
							false);
				}
			} else {
				L.e("Stripe was null!");
				return false;
			}
		}

		return true;
	}

	/**
	 * shareStrip checks serviceBound before touching apiService, so the connection callbacks keep
	 * both fields in step.
	 */
	private final ServiceConnection apiServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// bound to ApiService, keep a reference to the service instance
			ApiService.ApiServiceBinder binder = (ApiService.ApiServiceBinder) service;
			apiService = binder.getService();
			serviceBound = true;
		}
	};

	/**
	 * Once an upload has been accepted, shareStarted blocks repeat presses. If the service is not
	 * bound yet, no upload is queued, but the click is still tracked and the activity still moves
	 * to the timeline and finishes.
	 */
	private void shareStrip() {
		if (!shareStarted) {
			if (serviceBound) {
				ShareDestinations shareDestinations = createShareDestinations(); 
				String description = stripeDescription.getText().toString();
				// uploadPhoto's return value becomes shareStarted, so the toast shows only when
				// the service accepted the upload.
				shareStarted = apiService.uploadPhoto(stripeId,
						new File(stripe.getStripeImageUri().getPath()), description,
						shareDestinations);
				if (shareStarted) {
					Toast.makeText(this, getString(R.string.share_started),
							Toast.LENGTH_LONG).show();
				}
			}
			ZensariaTracker tracker = new ZensariaTracker();
			mixpanelAPI.track("User clicked share button", tracker);
			GAnalyticsHelper.easyEvent(this, "Social actions",
					"User clicked share button");
			goToTimelineActivity();
		}
	}

	/**
	 * Opens the system chooser for an ACTION_SEND of the image file, with the subject and text as
	 * extras.
	 */
	private void initShareIntent(String subject, String text, String imagePath) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		share.putExtra(android.content.Intent.EXTRA_TEXT, text);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		startActivity(Intent.createChooser(share, "Share options"));
	}

	/**
	 * Every toggle is recorded as "yes" or "no" for tracking, but only checked ones become
	 * destinations. Foursquare carries the stripe's venue id, e-mail the picked addresses. The
	 * tracking event fires only when at least one destination was added.
	 */
	private ShareDestinations createShareDestinations() {
		ShareDestinations shareDestinations = new ShareDestinations();
		Collection<SocialToggleSwitch> values = socialToggles.values();
		ZensariaTracker sharedTracker = new ZensariaTracker();
		for (SocialToggleSwitch aSwitch : values) {
			if (!aSwitch.isChecked()) {
				sharedTracker.put(aSwitch.getSite(), "no");
			} else {
				sharedTracker.put(aSwitch.getSite(), "yes");
				// One social event is logged per checked site, in addition to the yes/no entry in
				// the tracker.
				GAnalyticsHelper.easySocial(this, aSwitch.getSite(),
						"Stripe going out to social media", null);
			}
			String site = aSwitch.getSite();
			ShareDestination shareDestination;
			if (site.equals("foursquare")) {
				shareDestination = new FoursquareShareDestination(stripe.getVenueId());
			} else if (site.equals("email")) {
				shareDestination = new EmailShareDestination(recipientsList);
			} else {
				shareDestination = new ShareDestination(site);
			}
			if (aSwitch.isChecked()) {
				shareDestinations.addShareDestination(shareDestination);
			}
		}
		if (shareDestinations.hasDestinations()) {
			mixpanelAPI.track("Stripe going out to social media", sharedTracker);
		}
		return shareDestinations;
	}

	/**
	 * CLEAR_TOP brings an existing TimelineActivity forward and removes activities above it;
	 * finish() removes this screen as well.
	 */
	private void goToTimelineActivity() {
		Intent timelineActivityIntent = new Intent(this, TimelineActivity.class);
		timelineActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(timelineActivityIntent);
		finish();
	}

	/**
	 * Tracks the event, copies the text view into the stripe and updates its row; the updated-row
	 * count is logged and a SQLException is only logged, never shown to the user.
	 */
	private void saveStripeDescription() {
		ZensariaTracker tracking = new ZensariaTracker();
		mixpanelAPI.track("User added description to stripe", tracking);
		GAnalyticsHelper.easyEvent(this, "Stripe actions",
				"User added description to stripe");
		String desc = stripeDescription.getText().toString();
		stripe.setDescription(desc);
		try {
			int r = stripeDao.update(stripe);
			L.i("Stripe - updated rows: " + r);
		} catch (SQLException e) {
			L.e("Unable to save stripe");
			e.printStackTrace();
		}
	}

	/**
	 * The site sent in EXTRA_LOGIN_SITE is what processWebLoginResult later reads back to find the
	 * toggle.
	 */
	private void requestWebLogin(int requestCode, String site) {
		Intent loginIntent = new Intent(this, WebLoginActivity.class);
		loginIntent.putExtra(WebLoginActivity.EXTRA_LOGIN_SITE, site);
		startActivityForResult(loginIntent, requestCode);
	}

	private void showLoginSuccessMessage() {
		Toast.makeText(this, R.string.successfuly_logged_in_, Toast.LENGTH_LONG)
				.show();
	}

	private void showLoginFailedMessage() {
		Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
	}

	/**
	 * Switches the flipper to the share controls and hides the spinner that onClick showed when
	 * the login began.
	 */
	@Override
	public void onFacebookLoginSuccessful() {
		showLoginSuccessMessage();
		socialToggles.get("facebook").setChecked(true);
		loginFlipper.setDisplayedChild(LOGIN_FLIPPER_ITEM_SHARE);
		signInProgress.setVisibility(View.GONE);
	}

	/**
	 * The flipper stays on the sign-in button so the user can try again.
	 */
	@Override
	public void onFacebookLoginFailed() {
		showLoginFailedMessage();
		socialToggles.get("facebook").setChecked(false);
		signInProgress.setVisibility(View.GONE);
	}

	/**
	 * Builds the intent bindData expects: the stripe id plus the flag that picks the invite
	 * wording.
	 */
	public static Intent createIntent(Context context, int stripeId, boolean commingFromPreview) {
		Intent i = new Intent(context, PublishStripeActivity.class);
		i.putExtra(EXTRA_STRIPE_ID, stripeId);
		i.putExtra(EXTRA_COMING_FROM_PREVIEW, commingFromPreview);
		return i;
	}

	/**
	 * The preview opens full screen for this one stripe, with overlay and share button hidden; the
	 * Facebook spinner appears only when login() reports that it started; the system share button
	 * sends the image with the current description.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.stripe_preview:
			FullScreenPreviewActivity.IntentBuilder intentBuilder = new FullScreenPreviewActivity.IntentBuilder(
					this);
			intentBuilder.addStripeList(new ArrayList<Stripe>(Collections
					.singletonList(stripe)));
			intentBuilder.setShowOverlay(false);
			intentBuilder.setShowShareButton(false);
			startActivity(intentBuilder.build());
			break;
		case R.id.fb_login_button:
			if (fbl.login(apiService)) {
				signInProgress.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.system_share:
			String description = stripeDescription.getText().toString();
			String path = stripe.getStripeImageUri().getPath();
			initShareIntent("My new photo", description, path);
			break;
		default:
			break;
		}

	}

	/**
	 * If the switch is changed to "on" and the user is not logged in to a
	 * specific service, start the process of login.
	 * */
	private void startWebLogin(String site, boolean newState, int requestCode) {
		if (newState) {
			// switch to ON
			if (!accountManager.isLoggedIn(site)) {
				// not logged in, start process
				requestWebLogin(requestCode, site);
			}
		}
	}

	/**
	 * Routes each toggle change by site: Facebook logs in through fbl when not already logged in,
	 * e-mail opens the recipient picker, and every other site goes through startWebLogin. The
	 * top-bar icon is refreshed after any of these.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton,
			final boolean buttonON) {
		if (compoundButton instanceof SocialToggleSwitch) {
			final SocialToggleSwitch toggleSwitch = (SocialToggleSwitch) compoundButton;
			String site = toggleSwitch.getSite();

			if (site.equals("facebook")) {
				if (!accountManager.isLoggedIn("facebook")
						&& buttonON) {
					fbl.login(apiService);
				}
			} else if (site.equals("email")) {
				if (buttonON) {
					// toggle switched to ON. start email setup
					ContactEmailPickerDialog contactEmailPickerDialog = ContactEmailPickerDialog.newInstance(recipientsList);
					contactEmailPickerDialog.setOnEmailsEditingCompleted(new ContactEmailPickerDialog.OnEmailsEditingCompleted() {
						@Override
						public void onEmailsEditingEcompleted(
								List<EmailRecipient> newRecipients) {
							recipientsList = (ArrayList<EmailRecipient>) newRecipients;
							if (recipientsList != null
									&& recipientsList.size() > 0) {
								email.setText(EMAIL + " (" + String.valueOf(recipientsList.size())
										+ ")");
								toggleSwitch.setChecked(true);
							} else {
								email.setText(EMAIL);
								toggleSwitch.setChecked(false);
							}
						}
					});
					contactEmailPickerDialog.show(getSupportFragmentManager(), null);
				} else {
					// Switching e-mail off drops all picked addresses and resets the label to the
					// plain text.
					recipientsList.clear();
					email.setText(EMAIL);
				}
			} else {
				startWebLogin(site, buttonON, REQUEST_CODE_WEB_LOGIN);
			}
			setProperTopBarIcon();
		}
	}

	/**
	 * Wraps a location row: the name text and an icon that shows a cross when a location is set
	 * and a location pin otherwise. hasLocation decides what a click means, and the constructor
	 * clears the row so it starts in the add-location state.
	 */
	private static class LocationBar implements View.OnClickListener {

		boolean hasLocation;
		private View root;
		private TextView name;
		private ImageView button;
		private final OnLocationBarActionListener onLocationBarActionListener;

		interface OnLocationBarActionListener {
			void onLocationCleared(LocationBar locationBar);

			void onAddLocationRequested(LocationBar locationBar);
		}

		private LocationBar(View rootBarView, OnLocationBarActionListener onLocationBarActionListener) {
			this.root = rootBarView;
			this.onLocationBarActionListener = onLocationBarActionListener;
			name = (TextView) root.findViewById(R.id.location_name);
			button = (ImageView) root.findViewById(R.id.location_button);
			name.setOnClickListener(this);
			button.setOnClickListener(this);

			clearLocation();

		}

		/**
		 * Null or empty names fall back to clearLocation, so hasLocation is true only for a
		 * non-empty name.
		 */
		public void setLocation(String locationName) {
			if (locationName != null && locationName.length() > 0) {
				// locationName is valid
				name.setText(locationName);
				button.setImageResource(R.drawable.ic_cross);
				hasLocation = true;
			} else {
				clearLocation();
			}
		}

		public void clearLocation() {
			name.setText(R.string.add_location);
			button.setImageResource(R.drawable.ic_location);
			hasLocation = false;
		}

		/**
		 * With a location set, tapping the name asks for a new one and tapping the icon clears it
		 * and then tells the listener; without one, either tap asks to add a location.
		 */
		@Override
		public void onClick(View view) {
			if (hasLocation) {
				switch (view.getId()) {
				case R.id.location_name:
					// user wants to change location
					onLocationBarActionListener.onAddLocationRequested(this);
					break;
				case R.id.location_button:
					// user wants to remove the location
					clearLocation();
					onLocationBarActionListener.onLocationCleared(this);
					break;
				default:
					break;
				}
			} else {
				// will automatically start add location action
				onLocationBarActionListener.onAddLocationRequested(this);
			}
		}
	}
}

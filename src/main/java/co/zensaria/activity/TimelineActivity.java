/*
 * Shows the user's completed stripes as a timeline list and acts as the home screen, with a
 * navigation drawer, a top-bar create button, banner and interstitial ads, and a watermark-removal
 * purchase. onCreate binds the in-app billing service and starts billing setup only when no
 * purchase is recorded. The helper's enablePurchasing callback then opens the gate checked by
 * onPurchaseButtonClicked, and the purchase result comes back through onActivityResult under
 * request code 8497. Each onResume reloads the stripes unless an image preview set dontReload, and
 * that reload decides whether the same resume shows ads. Creating a stripe may pass through
 * ContinueStripeDialog and an interstitial, whose close callback opens stripe creation.
 */
package co.zensaria.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import co.zensaria.ZensariaApplication;
import co.zensaria.R;
import co.zensaria.adapter.CatalogAdapter;
import co.zensaria.adapter.NavigationDrawerAdapter;
import co.zensaria.adapter.TimelineAdapter;
import co.zensaria.addeals.AdDealsHelper;
import co.zensaria.addeals.Interstitial;
import co.zensaria.addeals.InterstitialListener;
import co.zensaria.analytics.GAnalyticsHelper;
import co.zensaria.analytics.ZensariaTracker;
import co.zensaria.billing.PlayStoreBillingHelper;
import co.zensaria.data.StripeQueryHelper;
import co.zensaria.dialog.ContinueStripeDialog;
import co.zensaria.dialog.OnDialogChoiceListener;
import co.zensaria.dialog.RateAppDialog;
import co.zensaria.dialog.SlideShowConfigDialog;
import co.zensaria.model.Stripe;
import co.zensaria.preference.PreferenceKey;
import co.zensaria.util.AdMobHelper;
import co.zensaria.view.TopBar;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.mixpanel.android.mpmetrics.Survey;
import com.mixpanel.android.mpmetrics.SurveyCallbacks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import shared.L;

public class TimelineActivity extends AbstractStripeEditorActivity implements AdapterView.OnItemClickListener,
        TimelineAdapter.OnElementClickedListener, OnDialogChoiceListener,
        SlideShowConfigDialog.OnSlideShowConfiguredListener, PlayStoreBillingHelper.PurchaseLockListener {

    /**
     * App id passed to AppEventsLogger.activateApp on every onResume.
     */
    public static final String FB_APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Action of the intent that binds the billing service; initPlayStoreConnection also pins the
     * intent to the Play Store package.
     */
    public static final String BILLING_SERVICE_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Result of the latest loadStripes; the preview and slideshow handlers hand this same list to
     * the next activity.
     */
    private List<Stripe> allStripes;

    // ui
    private ListView list;
    private View empty;
    /**
     * May be null when the layout has no inflated banner; onResume then inflates adViewStub to get
     * one.
     */
    private AdView adView;
    private ViewStub adViewStub;

    private TimelineAdapter timelineAdapter;
    /**
     * Set only by onImageClicked and cleared at the end of each onResume, so exactly the next
     * resume skips the reload.
     */
    private boolean dontReload = false;
    /**
     * Starts true and is rewritten by loadStripes: false when there are no stripes, true
     * otherwise.
     */
    private boolean displayAds = true;

    // show the app rate dialog every x app starts
    public static final int RATE_DIALOG_INTERVAL = 3;

    // AdDeals
    private Interstitial interstitial;

    //Top bar
    private static final int TOP_BUTTON_CREATE_STRIPE_ID = 89432;

    // in-app billing
    IInAppBillingService billingService;
    /**
     * Sets billingService when the service connects and clears it on disconnect; onDestroy unbinds
     * it.
     */
    ServiceConnection serviceConnection;
    /**
     * Created in initPlayStoreConnection and disposed and nulled in onDestroy.
     */
    PlayStoreBillingHelper billingHelper;

    // purchases
    public boolean isWatermarkRemovalPurchased;
    /**
     * Shown when a purchase flow is launched and dismissed when its result arrives in
     * onActivityResult.
     */
    ProgressDialog purchaseProgressDialog;
    public static final String SKU_WATERMARK_REMOVAL = "watermark_removal";

    /**
     * Only onAdClosed acts: once the user dismisses the interstitial shown by
     * startCreateStripeWithAd, stripe creation opens, so the create flow continues after the ad.
     */
    private final InterstitialListener interstitialListener = new InterstitialListener() {

        @Override
        public void onAdClosed() {
            startCreateStripe();
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClicked() {
        }
    };
    /**
     * Stays false until the billing helper reports through enablePurchasing; until then purchase
     * clicks only show a toast.
     */
    private boolean isPurchaseEnabled = false;
    /**
     * Set when a purchase flow starts and cleared in onActivityResult, so a second click cannot
     * launch a second flow meanwhile.
     */
    private boolean purchasePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the default analytics user type before the purchase state is known; the people
        // property below then corrects it.
        initializeMixPanelUserType();

        setBackButtonEnabled(false);
        setLogoButtonEnabled(false);

        initPlayStoreConnection();

        // Must run after initPlayStoreConnection, which is what reads the stored purchase flag
        // into isWatermarkRemovalPurchased.
        if (isWatermarkRemovalPurchased) {
            mixpanelAPI.getPeople().set("Premium User", "yes");
        } else {
            mixpanelAPI.getPeople().set("Premium User", "no");
        }

        // The layout has to be set before any of the findViewById calls below can find their
        // views.
        setContentView(R.layout.activity_timeline);

        list = (ListView) findViewById(android.R.id.list);
        empty = findViewById(android.R.id.empty);
        adView = (AdView) findViewById(R.id.adView);
        adViewStub = (ViewStub)findViewById(R.id.adViewStub);

        createNavigationDrawer();

        showRateDialog();
    }

    /**
     * Binds the billing service, creates the helper and reads the stored purchase flag. Setup runs
     * only for non-buyers, so for a buyer isPurchaseEnabled stays false; onPurchaseButtonClicked
     * copes by checking the purchase flag first.
     */
    private void initPlayStoreConnection() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        Intent serviceIntent = new Intent(BILLING_SERVICE_BIND);
        // Restricting the package makes the bind intent explicit, so only the Play Store app can
        // answer it.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        billingHelper = new PlayStoreBillingHelper(this);

        // before we show the options we need to know if user removed
        // the watermarks
        isWatermarkRemovalPurchased = PlayStoreBillingHelper.isWatermarkRemovalPurchased(this);

        if (!isWatermarkRemovalPurchased) {
            billingHelper.startSetup();
        }
    }

    /**
     * Rows of the drawer report clicks to onItemClick on this activity; the hint image is just a
     * second way to open the drawer.
     */
    private void createNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_root);
        mDrawerList = (ListView) findViewById(R.id.zensaria_navigation_drawer);
        // tapping the hint opens the drawer
        ImageView navdrawerhint = (ImageView) findViewById(R.id.nav_drawer_hint);
        navdrawerhint.setVisibility(View.VISIBLE);
        navdrawerhint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Set the adapter for the list view
        mDrawerList.setAdapter(new NavigationDrawerAdapter(this, R.layout.row_navdrawer));
        mDrawerList.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        checkForMixpanelSurveys();
    }

    private void checkForMixpanelSurveys() {
        boolean hasCredentials = sharedPreferences.getBoolean(PreferenceKey.MIXPANEL_STORED_FACEBOOK_CREDENTIALS, false);
        boolean sdkSupportsSurveys = Build.VERSION.SDK_INT >= 10;
        // Surveys are checked only when the stored credentials flag is set and the device runs API
        // level 10 or higher.
        if (hasCredentials && sdkSupportsSurveys) {
            // check for mixpanel surveys
            mixpanelAPI.getPeople().checkForSurvey(new SurveyCallbacks() {
                @Override
                public void foundSurvey(Survey survey) {
                    // The callback can deliver null when no survey is waiting, so only a real
                    // survey is shown.
                    if (survey != null) {
                        mixpanelAPI.getPeople().showSurvey(survey, TimelineActivity.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // facebook analytics
        AppEventsLogger.activateApp(this, FB_APPLICATION_ID);

        // A return from the full-screen preview keeps the existing adapter; any other resume
        // rebuilds it from the database.
        if (!dontReload) {
            loadStripes();
        }
        dontReload = false;

        // displayAds was just set by loadStripes, so with zero stripes this resume loads neither
        // the interstitial nor the banner. Otherwise a fresh interstitial is requested on every
        // resume.
        if (displayAds) {
            // AdDeals
            interstitial = AdDealsHelper.getInterstitial(this, interstitialListener);

            // Admob Ad
            if (adView == null) {
                // Once inflated, adView is non-null, so later resumes reuse it instead of
                // inflating again.
                adView = (AdView) adViewStub.inflate();
            }
            if (adView != null) {
                AdMobHelper.loadBannerAd(this, adView);
            }
        } else {
            if (adView != null) {
                // Hides the stub's area when ads are off; the banner itself was already hidden by
                // loadStripes.
                adViewStub.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disposes the billing helper before unbinding the service, then calls super last.
        if (billingHelper != null) {
            L.d("Disposing of Billinghelper.");
            billingHelper.dispose();
            billingHelper = null;
        }

        if (serviceConnection != null) {
            this.unbindService(serviceConnection);
        }
        if (billingService != null) {
            billingService = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8497 is the request code passed to launchPurchaseFlow in startWatermarkRemovalPurchase;
        // the dialog is dismissed and the pending flag cleared whatever the result code, then the
        // result goes to the helper.
        if (requestCode == 8497) {
            if (purchaseProgressDialog != null && purchaseProgressDialog.isShowing()) {
                purchaseProgressDialog.dismiss();
            }
            purchasePending = false;

            if (billingHelper != null)
                billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks in order: already purchased, billing not ready, flow pending. Only when all three
     * pass does it mark the flow pending and launch it; each other case just shows a toast.
     */
    private void onPurchaseButtonClicked() {
        // show the watermark removal option
        // trigger billing for calling the inappbillingservice
        if (isWatermarkRemovalPurchased) {
            Toast.makeText(this, "Watermark removal already purchased!", Toast.LENGTH_SHORT).show();
        } else {
            if (!isPurchaseEnabled) {
                Toast.makeText(this, "Initialising Play Store connection, try again in a second.",
                        Toast.LENGTH_LONG).show();
            } else if (purchasePending) {
                Toast.makeText(this, "Connection pending, try again in a second.", Toast.LENGTH_SHORT).show();
            } else {
                purchasePending = true;
                startWatermarkRemovalPurchase();
            }

        }
    }

    /**
     * Builds a new adapter from the completed stripes on every call. On SQLException the list,
     * adapter and displayAds keep their previous values.
     */
    private void loadStripes() {
        try {
            allStripes = StripeQueryHelper.getCompletedStripesOrdered(getHelper().getStripeDao());

            timelineAdapter = new TimelineAdapter(this, allStripes);
            timelineAdapter.setOnElementClickedListener(this);
            list.setAdapter(timelineAdapter);

            // With zero stripes the empty view shows, the banner hides and displayAds turns off
            // for the rest of this resume.
            if (allStripes.size() == 0) {
                showEmptyView();
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                displayAds = false;
            } else {
                hideEmptyView();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                list.setVisibility(View.VISIBLE);
                displayAds = true;
            }
        } catch (SQLException e) {
            L.e("Couldnt init stripe list.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreateTopBar(TopBar topBar) {
        super.onCreateTopBar(topBar);

        // create stripe button
        ImageView imageCreateStripe = new ImageView(this);
        // This id is how onTopBarButtonPressed recognises the create button among the top bar's
        // buttons.
        imageCreateStripe.setId(TOP_BUTTON_CREATE_STRIPE_ID);
        imageCreateStripe.setImageResource(R.drawable.ic_newstripe);
        topBar.addButton(imageCreateStripe, 1);

    }

    @Override
    public void onTopBarButtonPressed(View button) {
        super.onTopBarButtonPressed(button);
        switch (button.getId()) {
            case TOP_BUTTON_CREATE_STRIPE_ID:
                // With no current stripe, or one without images, there is nothing to continue.
                // Otherwise ContinueStripeDialog asks the user, and the answer arrives in
                // onDialogChoice.
                if (getCurrentStripe() == null || getCurrentStripe().getImageCount() == 0) {
                    // just go directly to adding a new stripe
                    startCreateStripeWithAd();
                } else {
                    ContinueStripeDialog continueStripeDialog = ContinueStripeDialog.newInstance();
                    continueStripeDialog.setOnDialogChoiceListener(this);
                    continueStripeDialog.show(getSupportFragmentManager(), null);

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onTopBarOverflowItemPressed(int itemId) {
        super.onTopBarOverflowItemPressed(itemId);
    }

    @Override
    public void onShareClicked(int position, Stripe stripe) {
        startPublishStripeActivity(stripe);
    }

    @Override
    public void onImageClicked(int position, Stripe mStripe) {
        // Keeps the current list when the user returns from the preview, because onResume skips
        // loadStripes once.
        dontReload = true;
        FullScreenPreviewActivity.IntentBuilder intentBuilder = new FullScreenPreviewActivity.IntentBuilder(this);
        // The preview gets the whole timeline and starts at the tapped position.
        intentBuilder.addStripeList((ArrayList<Stripe>) allStripes);
        intentBuilder.setInitialPosition(position);
        startActivity(intentBuilder.build());
    }

    @Override
    public void onLocationClicked(int position, Stripe mStripe) {
        CatalogActivity.IntentBuilder intentBuilder = new CatalogActivity.IntentBuilder(this);
        intentBuilder.setGrouping(CatalogAdapter.Grouping.LOCATION);
        // Opens the catalog grouped by location and filtered to this stripe's venue.
        intentBuilder.setFilterVenueId(mStripe.getVenueId());
        startActivity(intentBuilder.build());
    }

    @Override
    public void onDateClicked(int position, Stripe stripe) {
        CatalogActivity.IntentBuilder intentBuilder = new CatalogActivity.IntentBuilder(this);
        intentBuilder.setGrouping(CatalogAdapter.Grouping.DATE);
        startActivity(intentBuilder.build());
    }

    /**
     * Participates in the ContinueStripeDialog. Responsible for handling the
     * choice of user. Either sends him to the currently used stripe, or opens
     * create stripe with a new stripe depending on what the user chose.
     *
     * @param dialogFragment
     * @param choice
     */
    @Override
    public void onDialogChoice(DialogFragment dialogFragment, int choice) {
        switch (choice) {
            case ContinueStripeDialog.BUTTON_CONTINUE:
                // Continuing the current stripe goes straight to creation, without an
                // interstitial.
                startCreateStripe(true);
                break;
            case ContinueStripeDialog.BUTTON_NEW:
                // The current stripe is discarded first, so the creation flow starts from a new
                // stripe.
                purgeCurrentStripe();
                startCreateStripeWithAd();
                break;
            default:
                break;
        }
    }

    private void showEmptyView() {
        empty.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        empty.setVisibility(View.GONE);
    }

    private void startPublishStripeActivity(Stripe stripe) {
        Intent i = AddStripeDescriptionActivity.createIntent(this, stripe.getId(), false);
        startActivity(i);
    }

    /**
     * Counts divisible by RATE_DIALOG_INTERVAL show the dialog: with interval 3, counts 3, 6 and 9
     * do and 4 does not. A missing count reads as 1, so no dialog, and once APP_RATED is true the
     * dialog never shows.
     */
    private void showRateDialog() {
        boolean appRated = sharedPreferences.getBoolean(PreferenceKey.APP_RATED, false);
        if (!appRated) {
            int appStartCount = sharedPreferences.getInt(PreferenceKey.APP_START_COUNT, 1);

            if (appStartCount % RATE_DIALOG_INTERVAL == 0) {
                RateAppDialog dialog = new RateAppDialog();
                dialog.show(getSupportFragmentManager(), null);
            }
        }

    }

    @Override
    public void onStartConfiguredSlideShow(boolean isLooping, boolean showOverlay, int timePerImage) {
        SlideShowActivity.IntentBuilder intentBuilder = new SlideShowActivity.IntentBuilder(this);
        intentBuilder.addStripeList((ArrayList<Stripe>) allStripes);
        intentBuilder.setLooping(isLooping);
        intentBuilder.setShowOverlay(showOverlay);
        // The dialog gives seconds and the builder takes milliseconds; 3 seconds becomes 3000.
        intentBuilder.setTimePerSlide(timePerImage * 1000);
        startActivity(intentBuilder.build());
    }

    /**
     * registerSuperPropertiesOnce leaves an already registered property alone, so a "Premium User"
     * value set by an earlier purchase survives this default of "no".
     */
    private void initializeMixPanelUserType() {
        // set the current user type string as a super property at start
        ZensariaTracker userType = new ZensariaTracker();
        userType.put("Test User", "no");

        mixpanelAPI.getPeople().set("Test User", "no");

        ZensariaTracker userType2 = new ZensariaTracker();
        userType2.put("Premium User", "no");
        // Init mixpanel and register users as permanent differentators
        if (mixpanelAPI == null) {
            mixpanelAPI = getMixPanelInstance();
        }

        mixpanelAPI.registerSuperPropertiesOnce(userType);// Register once to
        // allow super property
        // to carry on to event,
        // properties and people.
        mixpanelAPI.registerSuperPropertiesOnce(userType2);

    }

    private void startCreateStripeWithAd() {
        long lastFullscreenAdTimestamp = sharedPreferences.getLong(PreferenceKey.LAST_FULLSCREEN_AD_TIMESTAMP, 0);

        boolean isTimeToShowAd;

        // 1000 * 60 * 2 = 120000 ms, so an interstitial shows at most once every two minutes. The
        // stored timestamp defaults to 0, so the first call always qualifies.
        if (System.currentTimeMillis() > lastFullscreenAdTimestamp + (1000 * 60 * 2)) {
            isTimeToShowAd = true;
        } else {
            isTimeToShowAd = false;
        }

        // The timestamp is saved before the ad shows, and interstitialListener.onAdClosed then
        // opens creation. If the ad is missing, not loaded or too recent, creation opens at once.
        if (interstitial != null && interstitial.isLoaded() && isTimeToShowAd) {
            sharedPreferences.edit().putLong(PreferenceKey.LAST_FULLSCREEN_AD_TIMESTAMP, System.currentTimeMillis()).commit();
            interstitial.show();
        } else {
            // simply open up stripe creation
            startCreateStripe();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the id of the clicked row view; a row whose id matches no case does
        // nothing.
        switch (view.getId()) {
            case R.drawable.nav_drawer_rateapp:
                ZensariaApplication.startAppRate(this);
                break;
            case R.drawable.nav_drawer_accounts:
                startOptionsActivity();
                break;
            case R.drawable.nav_drawer_purchases:
                onPurchaseButtonClicked();
                break;
            case R.drawable.nav_drawer_about:
                startAboutZensariaActivity();
                break;
            case R.drawable.nav_drawer_report_bug:
                startReportBug();
                break;
            case R.drawable.nav_drawer_slideshow:
                startSlideShow();
                break;
        }
    }

    private void startAboutZensariaActivity() {
        Intent i = new Intent(this, AboutZensariaActivity.class);
        startActivity(i);
    }

    private void startSlideShow() {
        // A slideshow needs at least one stripe; the config dialog reports its settings to
        // onStartConfiguredSlideShow.
        if (timelineAdapter.getCount() > 0) {
            SlideShowConfigDialog slideshowConfigDialog = new SlideShowConfigDialog();
            slideshowConfigDialog.show(getSupportFragmentManager(), null);
        } else {
            Toast.makeText(this, getString(R.string.slide_show_empty_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void startReportBug() {
        // email
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_msg_title));
        emailIntent.setType("plain/text");
        // The chooser lets the user pick which app sends the plain-text support message.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_using_)));
    }

    private void startWatermarkRemovalPurchase() {
        // An already visible dialog is reused rather than stacked. The last two arguments make it
        // indeterminate and cancelable.
        if (purchaseProgressDialog == null || !purchaseProgressDialog.isShowing()) {
            purchaseProgressDialog = ProgressDialog.show(this, getString(R.string.purchasing_progress_title),
                    getString(R.string.purchasing_progress_message), true, true);
        }

        // The helper is passed as its own listener; the result comes back through onActivityResult
        // with the same request code.
        billingHelper.launchPurchaseFlow(this, SKU_WATERMARK_REMOVAL, 8497, billingHelper);
    }

    // recording transaction for analytics
    public void recordPurchaseToAnalytics() {
        // initializing Mixpanel analytics
        if (mixpanelAPI == null) {
            mixpanelAPI = getMixPanelInstance();
        }

        // Google analytics tracking.
        GAnalyticsHelper.easyEvent(this, "Key actions", "Purchased watermark removal",
                "Timeline activity: navigation drawer button", 0L);

        // Mixpanel Purchase Tracking adjustment

        ZensariaTracker tracker = new ZensariaTracker();
        // The event records the drawer button as the place where the purchase was made.
        tracker.put("Source of purchase", "Timeline activity: navigation drawer button");
        mixpanelAPI.track("Purchased watermark removal", tracker);

        // Unregistering first is needed because the once-only registration below would otherwise
        // keep the earlier "no" value.
        mixpanelAPI.unregisterSuperProperty("Premium User");
        ZensariaTracker userType2 = new ZensariaTracker();
        userType2.put("Premium User", "yes");
        mixpanelAPI.getPeople().set("Premium User", "yes");
        mixpanelAPI.registerSuperPropertiesOnce(userType2);// activate premium
        // user property.
    }

    /**
     * Callback of PlayStoreBillingHelper.PurchaseLockListener; the flag it sets gates
     * onPurchaseButtonClicked.
     */
    @Override
    public void enablePurchasing(boolean isEnabled) {
        this.isPurchaseEnabled = isEnabled;
    }

}

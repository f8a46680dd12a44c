/*
 * Hosts the stripe preview screen. It shows a StripeView built from the current stripe definition
 * and an edit panel whose frame and posterize changes are pushed into that view, and its save
 * button leads to the publish screen. Taps on photo slots record the active slot in
 * stripeEditorStatus before opening the capture or crop screens, and onResume refreshes that slot
 * when it was updated. A one-off watermark removal purchase runs through PlayStoreBillingHelper:
 * setup and service binding happen only when the item isn't owned yet, the unlock button or the
 * save dialog starts the flow, and onIabPurchaseFinished hides the button, records analytics and
 * may continue to saving.
 */
package co.zensaria.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import co.zensaria.ZensariaCustomException;
import co.zensaria.R;
import co.zensaria.analytics.GAnalyticsHelper;
import co.zensaria.analytics.ZensariaTracker;
import co.zensaria.billing.PlayStoreBillingHelper;
import co.zensaria.billing.playstoreutil.IabHelper;
import co.zensaria.billing.playstoreutil.IabResult;
import co.zensaria.billing.playstoreutil.Purchase;
import co.zensaria.dialog.EditPhotoDialog;
import co.zensaria.dialog.OnDialogChoiceListener;
import co.zensaria.dialog.SwapWarningDialog;
import co.zensaria.model.Stripe;
import co.zensaria.preference.PreferenceKey;
import co.zensaria.util.AdMobHelper;
import co.zensaria.util.CameraHelper;
import co.zensaria.util.IOHelper;
import co.zensaria.view.EditStripePanel;
import co.zensaria.view.StripeView;
import co.zensaria.view.TopBar;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import shared.L;

public class StripePreviewActivity extends AbstractStripeEditorActivity
implements StripeView.OnPhotoActionListener, View.OnClickListener,
OnDialogChoiceListener,
EditStripePanel.OnEditPanelValueChangedListener,
PlayStoreBillingHelper.PurchaseLockListener, IabHelper.OnIabPurchaseFinishedListener {

	/**
	 * Product id passed to launchPurchaseFlow; whether it is owned is read back through
	 * PlayStoreBillingHelper.isWatermarkRemovalPurchased.
	 */
	public static final String SKU_WATERMARK_REMOVAL = "watermark_removal";
	private PlayStoreBillingHelper billingHelper;
	/**
	 * Set only by the purchase dialog's positive button and cleared on a failed purchase;
	 * recordPurchaseToAnalytics uses it to credit the purchase to either the dialog prompt or the
	 * unlock button.
	 */
	private boolean purchaseDecisionFromDialog = false;
	private boolean isWatermarkRemovalPurchased;
	private IInAppBillingService billingService;
	private ServiceConnection serviceConnection;
	private boolean interactionBlocked = false; //Prevent the user from hitting buttons too fast
	/**
	 * Set when saving stops at the purchase prompt; once it is true, both declining the dialog and
	 * a successful purchase go on to createStripAndGoToShare.
	 */
	private boolean continueOnPurchaseDecision;
	/**
	 * Set through enablePurchasing; while it is false, startWatermarkRemovalPurchase shows a toast
	 * instead of launching the flow.
	 */
	private boolean isPurchasingEnabled;

	private View finishStripe;
	private AdView adView;
	private EditStripePanel panelEdit;
	private StripeView stripeView;

	/**
	 * View ids given to the top bar buttons, matched in onTopBarButtonPressed and used again to
	 * hide the unlock button after a purchase.
	 */
	private static final int TOP_BUTTON_EDIT = 6226;
	private static final int TOP_BUTTON_UNLOCK = 1633;

	public static final String BILLING_SERVICE_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		putCameraDetailsToPrefs();
		// Billing is set up only when the item isn't owned, so billingHelper and serviceConnection
		// stay null for owners; onActivityResult and onDestroy check for that.
		initPlayStoreConnection();

		isWatermarkRemovalPurchased = PlayStoreBillingHelper.isWatermarkRemovalPurchased(this);

		setContentView(R.layout.activity_stripepreview);
		bindViews();

		AdMobHelper.loadBannerAd(this, adView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared here so that photo slot taps blocked by handleNextPhotoClick work again after
		// returning from the capture screen.
		interactionBlocked = false;

		// Only the slot changed by the capture or crop screen gets a forced row refresh before the
		// whole stripe is rebound below.
		if (stripeEditorStatus.isActiveSlotUpdated()) {
			stripeView.forceRowRefresh(stripeEditorStatus.getActiveSlot());
		}
		panelEdit.setStripe(getCurrentStripe());
		initStripeView();

		// Saving is enabled only when the stripe reports itself complete and the view reports that
		// it is done.
		finishStripe.setEnabled(getCurrentStripe().isComplete()
				&& stripeView.isDone());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Progress is saved on every stop, so leaving for the capture or crop screen keeps the
		// edits made here.
		saveStripeProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (stripeView != null) {
			stripeView.recycle();
		}

		if (billingHelper != null) {
			L.d("Disposing of Billinghelper.");
			billingHelper.dispose();
			billingHelper = null;
		}

		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

		if (billingService != null) {
			billingService = null;
		}
	}

	@Override
	public void onBackPressed() {

		// Back is handled in order: first by the edit panel, then by leaving the view's edit mode,
		// and only then by closing the activity.
		if (!panelEdit.onBackPressed()) { // let panel handle the back
			if (stripeView.isInEditMode()) {
				// disable edit mode
				stripeView.endEditing();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (billingHelper == null)
			return;
		// 8497 is the request code that startWatermarkRemovalPurchase passes to
		// launchPurchaseFlow; the progress dialog is closed before the result goes to the helper.
		if (requestCode == 8497) {
			if (purchaseProgressDialog != null && purchaseProgressDialog.isShowing()) {
				purchaseProgressDialog.dismiss();
			}
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void recordPurchaseToAnalytics() {

		if (mixpanelAPI == null) {
			mixpanelAPI = getMixPanelInstance();
		}

		ZensariaTracker tracker = new ZensariaTracker();

		if (purchaseDecisionFromDialog) {
			GAnalyticsHelper.easyEvent(this, "Key actions", "Purchased watermark removal", "Stripe preview: dialog prompt", 0L);
			tracker.put("Source of purchase", "Stripe preview: dialog prompt");
		} else {
			GAnalyticsHelper.easyEvent(this, "Key actions", "Purchased watermark removal", "Stripe preview: unlock button", 0L);
			tracker.put("Source of purchase", "Stripe preview: unlock button");
		}

		mixpanelAPI.track("Purchased watermark removal", tracker);
		// registerSuperPropertiesOnce does not overwrite an existing value, so the old property is
		// removed first to let the yes value take its place.
		mixpanelAPI.unregisterSuperProperty("Premium User");

		ZensariaTracker superProperties = new ZensariaTracker();
		superProperties.put("Premium User", "yes");
		mixpanelAPI.getPeople().set("Premium User", "yes");
		mixpanelAPI.registerSuperPropertiesOnce(superProperties);
	}

	@Override
	protected void onCreateTopBar(TopBar topBar) {
		super.onCreateTopBar(topBar);

		// The unlock button is added only while the item isn't owned; the edit button is added
		// either way.
		if (!PlayStoreBillingHelper.isWatermarkRemovalPurchased(this)) {
			ImageView imageGrid = new ImageView(this);
			imageGrid.setId(TOP_BUTTON_UNLOCK);
			imageGrid.setImageResource(R.drawable.ic_unlock);
			topBar.addButton(imageGrid, 1);
		}

		ImageView imageGrid = new ImageView(this);
		imageGrid.setId(TOP_BUTTON_EDIT);
		imageGrid.setImageResource(R.drawable.ic_edit);
		topBar.addButton(imageGrid, 1);
	}

	@Override
	public void onTopBarButtonPressed(View view) {
		super.onTopBarButtonPressed(view);

		switch (view.getId()) {
		case TOP_BUTTON_UNLOCK:
			startWatermarkRemovalPurchase();
			break;
		case TOP_BUTTON_EDIT:
			if (panelEdit.isShown()) {
				panelEdit.hide(true);
			} else {
				panelEdit.show(true);
			}
			break;
		}

		// Any top bar press also ends the stripe view's edit mode.
		if (stripeView.isInEditMode()) {
			stripeView.endEditing();
		}
	}

	ProgressDialog purchaseProgressDialog;

	private void startWatermarkRemovalPurchase() {

		// A dialog that is already showing is reused, so repeated taps don't stack progress
		// dialogs; the two true arguments make it indeterminate and cancelable.
		if (purchaseProgressDialog == null || !purchaseProgressDialog.isShowing()) {
			purchaseProgressDialog = ProgressDialog.show(this, getString(R.string.purchasing_progress_title), getString(R.string.purchasing_progress_message), true, true);
		}

		if (isPurchasingEnabled) {
			billingHelper.launchPurchaseFlow(this, SKU_WATERMARK_REMOVAL, 8497 , this); 
		} else {
			purchaseProgressDialog.dismiss();
			Toast.makeText(this, "Cannot connect to server, try again later.", Toast.LENGTH_LONG).show();
		}

	}

	private void initPlayStoreConnection() {

		isWatermarkRemovalPurchased = PlayStoreBillingHelper.isWatermarkRemovalPurchased(this);

		if (!isWatermarkRemovalPurchased) {

			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					billingService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					billingService = IInAppBillingService.Stub.asInterface(service);
				}
			};

			Intent intent = new Intent(BILLING_SERVICE_BIND);
			intent.setPackage("com.android.vending");
			// BIND_AUTO_CREATE starts the billing service if it isn't running; billingService is
			// filled in later by onServiceConnected and cleared on disconnect.
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			billingHelper = new PlayStoreBillingHelper(this);
			billingHelper.startSetup();
		}
	}

	private void showPurchaseDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				purchaseDecisionFromDialog = true;
				startWatermarkRemovalPurchase();

			}
		});

		b.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ZensariaTracker tracking = new ZensariaTracker();
				mixpanelAPI.track("User rejected watermark removal dialog", tracking);
				GAnalyticsHelper.easyEvent(StripePreviewActivity.this, "Key actions", "User rejected watermark removal dialog");

				// When the dialog came from the save button, declining still saves the stripe and
				// moves on to sharing.
				if (continueOnPurchaseDecision) {
					createStripAndGoToShare();
				}
			}

		});

		b.setMessage(R.string.purchase_watermark_dialog_message);
		b.setTitle(R.string.purchase_watermark_dialog_title);
		b.show();
	}

	private void initStripeView() {
		try {
			stripeView.setStripe(getContentResolver(), getCurrentStripe());
			// The watermark is shown unless the purchase is recorded, and this runs on every
			// resume, so it follows a purchase made earlier.
			boolean showWatermark = !PlayStoreBillingHelper.isWatermarkRemovalPurchased(StripePreviewActivity.this);
			stripeView.setWatermarkVisibility(showWatermark);
		} catch (IOException e) {
			// The cause is wrapped with context for the log and Crashlytics, while the user only
			// sees a toast.
			IOException error = new IOException("Unable to set Stripe Preview. Image source files were probably manually deleted.", e);
			L.e(error.getMessage());
			e.printStackTrace();
			Toast.makeText(StripePreviewActivity.this, R.string.preview_images_load_error, Toast.LENGTH_LONG).show();
			Crashlytics.logException(error); 
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_button:
			onSaveButtonClicked();
			break;
		}
	}

	private void onSaveButtonClicked() {
		// Saving waits while the view is busy; for a complete stripe, users without the purchase
		// are offered it first and owners go straight to saving.
		if (stripeView.isBusy()) {
			Toast.makeText(StripePreviewActivity.this,
					R.string.busy_message, Toast.LENGTH_SHORT).show();
		} else {
			if (getCurrentStripe().isComplete()) {

				if (!isWatermarkRemovalPurchased) {
					continueOnPurchaseDecision = true;
					showPurchaseDialog();
				} else {
					createStripAndGoToShare();
				}
			} else {
				Toast.makeText(StripePreviewActivity.this,
						R.string.cannot_publish_incomplete_stripe,
						Toast.LENGTH_LONG).show();
			}
		}
	}


	private void createStripAndGoToShare() {
		try {
			int stripeId = getCurrentStripe().getId();
			// The definition renders the final stripe from the view's photos; an IOException here
			// skips analytics and navigation and only shows a toast.
			getCurrentStripeDefinition().create(stripeView.getPhotos(), getCurrentStripe());

			mixpanelAPI = getMixPanelInstance();

			ZensariaTracker tracker = new ZensariaTracker();
			tracker.put("Stripe layout", stripeLayoutReadableString(getCurrentStripeLayout()));
			mixpanelAPI.track("Strip saved", tracker);
			GAnalyticsHelper.easyEvent(this, "Stripe actions", "Strip saved");

			AddStripeDescriptionActivity.createIntent(this, stripeId, true);
			finalizeStripe();
			startStripePublish(stripeId);
		} catch (IOException e) {
			L.e("File write error: " + e.getMessage());
			Toast.makeText(this, R.string.error_failed_to_create_file,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onEditPhotoClicked(int position) {
		EditPhotoDialog dialog = EditPhotoDialog.newInstance();

		// post position to dialog
		Bundle args = new Bundle();
		// The slot index travels in the dialog arguments under position and is read back in
		// onDialogChoice.
		args.putInt("position", position);
		dialog.setArguments(args);

		dialog.setOnDialogChoiceListener(this);
		dialog.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onStripeChanged(Stripe stripe) {
		// save the data to the stripe
		if (stripe == getCurrentStripe()) {
			saveStripeProgress();
		} else {
			// this should never happen...
			L.e("THIS SHOULD NEVER HAPPEN...");
		}
	}

	@Override
	public void onInvalidAspectSwapAttempt() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The warning counts as enabled when the preference was never written; when it is off, the
		// swap is confirmed without asking.
		boolean warningEnabled = preferences.getBoolean(PreferenceKey.SWAP_WARNING_DIALOG_ENABLED, true);

		if (warningEnabled) {
			SwapWarningDialog dialog = new SwapWarningDialog(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								stripeView.endPendingImageSwap(true);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								stripeView.endPendingImageSwap(false);
								break;
							}
						}
					});

			dialog.show(getSupportFragmentManager(), null);
		} else {
			stripeView.endPendingImageSwap(true);
		}
	}

	@Override
	public void onEmptyPhotoClicked(int position) {
		handleNextPhotoClick(position);
	}

	private void handleNextPhotoClick(int position) {
		if (!interactionBlocked) { //Block repeated taps until the activity resumes.
			interactionBlocked = true;
			Intent takePictureIntent = new Intent(this, TakePictureActivity.class);
			// The active slot is stored before the capture screen starts, and onResume later uses
			// it to refresh that row.
			stripeEditorStatus.setActiveSlot(position);
			startActivity(takePictureIntent);
		}
	}

	@Override
	public void onDialogChoice(DialogFragment dialog, int choice) {
		// A value of -1 means the dialog carried no position, and the choice is then ignored.
		int position = dialog.getArguments().getInt("position", -1);
		if (position != -1) {
			switch (choice) {
			case EditPhotoDialog.BUTTON_EDIT_PHOTO:
				stripeEditorStatus.setActiveSlot(position);
				// The crop screen starts from the slot's stored original image path, turned into a
				// Uri.
				stripeEditorStatus.setCurrentImageUri(IOHelper.pathToUri(getCurrentStripe().getOriginalImage(position)));
				CropPhotoActivity.start(this);
				break;
			case EditPhotoDialog.BUTTON_NEW_PHOTO:
				handleNextPhotoClick(position);
				break;
			}
		}
	}

	private void bindViews() {

		FrameLayout content = (FrameLayout) findViewById(R.id.content);

		// create view when we know the click receiver and definition
		stripeView = new StripeView(this);
		stripeView.initView(getCurrentStripeDefinition());
		stripeView.setOnImageActionListener(this);
		stripeView.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		stripeView.setLayoutParams(lp);
		content.addView(stripeView);

		finishStripe = findViewById(R.id.include_button);
		finishStripe.setOnClickListener(this);

		adView = (AdView)findViewById(R.id.adView);

		panelEdit = (EditStripePanel) findViewById(R.id.panel_edit);
		panelEdit.setOnEditPanelValueChangedListener(this);
		// The panel starts hidden with no animation; the edit top bar button toggles it later.
		panelEdit.hide(false);
	}

	private void startStripePublish(int stripeId) {
		Intent intent = AddStripeDescriptionActivity.createIntent(this, stripeId, true);
		startActivity(intent);
	}

	/**
	 * Frame size and frame colour changes both just invalidate the stripe frame so it is redrawn,
	 * while posterize changes pass their level to the view.
	 */
	@Override
	public void onFrameSizeChanged(int newFrameSize) {
		stripeView.invalidateStripeFrame();
	}

	@Override
	public void onFrameColorChanged(int newColor) {
		stripeView.invalidateStripeFrame();
	}

	@Override
	public void onPosterizeLevelChanged(int newPosterizeLevel) {
		stripeView.applyPosterize(newPosterizeLevel);
	}

	private void putCameraDetailsToPrefs() {

		int cameracount;
		boolean rearcamerahasflash = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();

		// Each camera detail is probed only when it is missing from the default preferences, so
		// later launches skip querying the camera.
		if (!prefs.contains(PreferenceKey.NUMBER_OF_CAMERAS)) // No camera count stored yet
		{ 
			cameracount = CameraHelper.getCameraCount();
			edit.putInt(PreferenceKey.NUMBER_OF_CAMERAS, cameracount);
		}
		if (!prefs.contains(PreferenceKey.CAMERA_HAS_FLASH)) {
			CameraHelper cameraHelper = CameraHelper.getDefaultCamera();
			// Flash is checked only when a camera could be opened, otherwise false is stored; that
			// camera is released right after the check.
			if (cameraHelper.getCamera() != null) {
				rearcamerahasflash = cameraHelper.hasFlash();
			}

			edit.putBoolean(PreferenceKey.CAMERA_HAS_FLASH, rearcamerahasflash);
			if (cameraHelper.getCamera() != null) {
				cameraHelper.getCamera().release();
			}
		}
		// commit writes synchronously, even when neither value was added.
		edit.commit();
	}

	@Override
	public void enablePurchasing(boolean purchaseLock) {
		isPurchasingEnabled = purchaseLock;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {

		if (purchaseProgressDialog != null && purchaseProgressDialog.isShowing()) {
			purchaseProgressDialog.dismiss();
		}

		// On success the unlock button is hidden, the local flag is set, the view is redrawn and
		// analytics are recorded, and saving resumes if the purchase began from the save path.
		if (result.isSuccess()) {
			Toast.makeText(this, R.string.purchase_succesful, Toast.LENGTH_SHORT).show();
			
			getTopBar().setElementVisibility(TOP_BUTTON_UNLOCK, View.GONE);
			isWatermarkRemovalPurchased = true;

			stripeView.invalidate();
			recordPurchaseToAnalytics();
			if (continueOnPurchaseDecision) {
				createStripAndGoToShare();
			}
		} else {
			// A failure clears the dialog attribution, shows the helper's readable message and
			// reports response codes listed in badcodes to Crashlytics.
			purchaseDecisionFromDialog = false;
			if (result != null) {
				L.e(result.getMessage());
				Toast.makeText(this, 
						billingHelper.getUserReadableResponse(result.getResponse()),
						Toast.LENGTH_SHORT).show();
				int resultint =  result.getResponse();
				
				for (int r = 0; r < badcodes.length; r++) {
					if (resultint == badcodes[r]) {
						Crashlytics.logException(new ZensariaCustomException("Nasty response from Google Play server: " + String.valueOf(resultint) + " - if this happens too often, look into it."));
					}
				}
			}

		}
	}
	/**
	 * Purchase response codes that are reported to Crashlytics when a purchase fails.
	 */
	private static int[] badcodes = {3,5,6,-1001,-1002,-1003,-1004,-1006,-1007,-1008};
}

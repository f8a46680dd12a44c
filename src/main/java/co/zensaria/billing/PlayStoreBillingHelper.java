package co.zensaria.billing;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Toast;

import co.zensaria.R;
import co.zensaria.activity.TimelineActivity;
import co.zensaria.billing.playstoreutil.IabHelper;
import co.zensaria.billing.playstoreutil.IabResult;
import co.zensaria.billing.playstoreutil.Purchase;
import shared.L;

/**
 * The app's Play Store billing: sets up billing for the activity, which must be a
 * PurchaseLockListener, and keeps the watermark removal purchase in the preferences.
 */
public class PlayStoreBillingHelper extends IabHelper
        implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    private static final String PREF_WATERMARK_REMOVAL_PURCHASED = "watermark_removal_purchased";

    /**
     * Told whether purchases can be started, once billing setup has finished.
     */
    public interface PurchaseLockListener {
        void enablePurchasing(boolean enabled);
    }

    private final Activity activity;

    public PlayStoreBillingHelper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Read on every stripe draw, so it only looks at the stored flag. Only a finished paid purchase
     * of the watermark removal sets it.
     */
    public static boolean isWatermarkRemovalPurchased(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_WATERMARK_REMOVAL_PURCHASED, false);
    }

    public void startSetup() {
        startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            L.e(result.getMessage());
        }
        ((PurchaseLockListener) activity).enablePurchasing(result.isSuccess());
    }

    /**
     * The purchase is stored before the listener hears of it, so that what it redraws is already
     * without the watermark.
     */
    @Override
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        super.launchPurchaseFlow(act, sku, requestCode, new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isSuccess() && TimelineActivity.SKU_WATERMARK_REMOVAL.equals(info.getSku())) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean(PREF_WATERMARK_REMOVAL_PURCHASED, true).commit();
                }
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    /**
     * The listener for TimelineActivity, which hands in the helper itself: tells the user how the
     * purchase ended, and on success updates the timeline's purchase state and drawer.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isSuccess()) {
            Toast.makeText(activity, R.string.purchase_succesful, Toast.LENGTH_SHORT).show();
            if (activity instanceof TimelineActivity) {
                TimelineActivity timeline = (TimelineActivity) activity;
                timeline.isWatermarkRemovalPurchased = true;
                timeline.recordPurchaseToAnalytics();
                ((ListView) timeline.findViewById(R.id.zensaria_navigation_drawer)).invalidateViews();
            }
        } else {
            L.e(result.getMessage());
            Toast.makeText(activity, getUserReadableResponse(result.getResponse()), Toast.LENGTH_SHORT).show();
        }
    }

    public String getUserReadableResponse(int response) {
        switch (response) {
        case BILLING_RESPONSE_RESULT_USER_CANCELED:
        case IABHELPER_USER_CANCELLED:
            return "Purchase cancelled, nothing was charged.";
        case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
            return "No connection to the Play Store, try again later.";
        case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
            return "In-app purchases are not available on this device.";
        case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
            return "This item is not available for purchase.";
        case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
            return "You already own this item.";
        default:
            return "The purchase could not be completed, try again later.";
        }
    }
}

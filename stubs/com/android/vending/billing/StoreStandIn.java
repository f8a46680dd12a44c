// Stand-in for the Play Store's billing service (a service that can't be had here). It answers
// unpaid: billing is supported, and a checkout ends cancelled by the user, so nothing is bought.
// Only code among the tests may set it to paid (StoreStandIn.paid = true); then a checkout ends
// with the purchase of the asked item.
//
// A run registers it for the app's bind intent, under Robolectric:
//   Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
//   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
//           new ComponentName("com.android.vending", StoreStandIn.class.getName()),
//           Robolectric.buildService(StoreStandIn.class).create().get().onBind(bind));
// (built through Robolectric so that it has a Context for its PendingIntents).
//
// The checkout is a PendingIntent whose Intent carries the store's result data as extras. Firing
// it (startIntentSenderForResult) only records it; a test hands the result back to the activity with
//   IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
//   Intent checkout = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
//   activity.onActivityResult(request.requestCode, StoreStandIn.resultCodeOf(checkout), checkout);
// (onActivityResult is protected: call it from a test in the activity's package).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class StoreStandIn extends Service {

    /** Set by tests only: true makes a checkout end paid. */
    public static boolean paid = false;

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The activity result a checkout ends with: RESULT_OK when it was paid, RESULT_CANCELED otherwise.
     */
    public static int resultCodeOf(Intent checkout) {
        return checkout.getIntExtra("RESPONSE_CODE", RESULT_USER_CANCELED) == RESULT_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Bundle buy = new Bundle();
                int supported = isBillingSupported(apiVersion, packageName, type);
                buy.putInt("RESPONSE_CODE", supported);
                if (supported != RESULT_OK) {
                    return buy;
                }
                Intent checkout = new Intent("com.android.vending.billing.PURCHASE");
                if (paid) {
                    checkout.putExtra("RESPONSE_CODE", RESULT_OK);
                    checkout.putExtra("INAPP_PURCHASE_DATA", purchaseData(packageName, sku, developerPayload));
                    checkout.putExtra("INAPP_DATA_SIGNATURE", "");
                } else {
                    checkout.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
                }
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreStandIn.this, 0, checkout,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return buy;
            }
        };
    }

    private static String purchaseData(String packageName, String sku, String developerPayload) {
        try {
            return new JSONObject()
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

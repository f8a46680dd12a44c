/*
 * Builds AdMob requests and loads banner and interstitial ads, but only while watermark removal
 * has not been purchased. A buyer gets a hidden banner and no interstitial. Both load paths get
 * their request from createAdRequest.
 */
package co.zensaria.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import co.zensaria.billing.PlayStoreBillingHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdMobHelper {

    public static final Set<String> AD_MOB_TEST_DEVICES = new HashSet<String>(Arrays.asList(
            "TEST_EMULATOR",
            "76C39B01D6D632D2496E5FA689E52B56",
            "2F7B3F1113599220F0F5DCDB81BD57C4",
            "8C8FDF47ED486496DA8F2FE8CF7E0F80",
            "310DA1905B77209AD9B96CAF2F873C93",
            "77FDE30A65A1285022A2D872FE9F8835",
            "9A601C2E24DC66C684E4571AF0819348",
            "9D3520B69A7CD012F023FA2F6E58E974",
            "30E4E143B2E809377F46D330EB7386D1"));
    public static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Each call builds a new request, so banner and interstitial loads never share one.
     */
    public static AdRequest createAdRequest() {
        AdRequest adRequest = addAllTestDevicesTo(new AdRequest.Builder()).build();
        return adRequest;
    }

    private static AdRequest.Builder addAllTestDevicesTo(AdRequest.Builder adRequestBuilder) {
        return adRequestBuilder;
    }

    public static void loadBannerAd(Context context, AdView adView) {
        // The purchase check runs on every call, so a purchase made later hides the banner the
        // next time this is called.
        if (!PlayStoreBillingHelper.isWatermarkRemovalPurchased(context)) {
            adView.loadAd(createAdRequest());
        } else {
            // GONE also frees the banner's space in the layout, unlike INVISIBLE.
            adView.setVisibility(View.GONE);    // Hide AdMob banner
        }
    }

    /**
     * Returns null for buyers, so callers must check for null before showing the ad. Otherwise the
     * ad is returned while it is still loading, with the given listener attached.
     */
    public static InterstitialAd loadFullscreenAd(Activity context, AdListener adListener) {
        if (PlayStoreBillingHelper.isWatermarkRemovalPurchased(context)) {
            return null;
        }

        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(INTERSTITIAL_UNIT_ID);
        interstitial.loadAd(createAdRequest());
        interstitial.setAdListener(adListener);
        return interstitial;
    }

}

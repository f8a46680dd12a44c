/*
 * Callbacks for an interstitial's lifecycle: loaded, opened, clicked and closed.
 */
package co.zensaria.addeals;

public interface InterstitialListener {

    void onAdLoaded();

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

}

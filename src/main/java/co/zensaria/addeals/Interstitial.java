/*
 * Holds at most one loaded ad model for an activity and notifies the listener when the model
 * arrives and when it is shown. show clears the model, so isLoaded turns false and the next
 * getInterstitial call fetches a fresh one.
 */
package co.zensaria.addeals;

import android.app.Activity;

public class Interstitial {

    private Activity _activity;
    private InterstitialListener _interstitialListener;
    private InterstitialModel _interstitialModel;

    public Interstitial(Activity activity, InterstitialListener interstitialListener) {
        _activity = activity;
        _interstitialListener = interstitialListener;
    }

    public void setInterstitialModel(InterstitialModel interstitialModel) {
        _interstitialModel = interstitialModel;

        _interstitialListener.onAdLoaded();
    }

    /**
     * Call only while loaded. The view is built from the current model before the model is
     * cleared.
     */
    public void show() {
        showInterstitial();

        _interstitialModel = null;

        _interstitialListener.onAdOpened();
    }

    private void showInterstitial() {
        InterstitialView interstitialView =
                new InterstitialView(_activity, _interstitialModel, _interstitialListener);
        interstitialView.show();
    }

    public boolean isLoaded() {
        return _interstitialModel != null;
    }

    public Activity getActivity() {
        return _activity;
    }
}

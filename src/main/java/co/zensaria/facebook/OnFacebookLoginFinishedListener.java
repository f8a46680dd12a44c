package co.zensaria.facebook;

/**
 * Provides callbacks for when Facebook login has finished.
 *
 */
public interface OnFacebookLoginFinishedListener {
    /**
     * Receives the final result of a Facebook login.
     */
    void onFacebookLoginSuccessful();
    void onFacebookLoginFailed();
}

/*
 * String constants that name stored settings, grouped by feature: device camera facts, the session
 * token, editor state, tutorial flags and app usage counters.
 */
package co.zensaria.preference;

public class PreferenceKey {

    /**
     * The string value is the key itself. Renaming the constant is harmless, but editing its text
     * points at a different entry. This value and REGISTERED_INSTALLATION_DATE use free-form text
     * with spaces.
     */
    public static final String APP_VERSION = "App version";

    public static final String NUMBER_OF_CAMERAS = "number_of_cameras";
    public static final String CAMERA_HAS_FLASH = "camera_has_flash";
    public static final String ZENSARIA_TOKEN_STRING = "zensaria_token_string";
    public static final String MIXPANEL_STORED_FACEBOOK_CREDENTIALS = "saved_facebook_credentials_to_mixpanel";

    public static final String LAST_CAMERA_DIRECTION_INT = "last_camera_direction_int";
    public static final String EDITED_STRIPE_ID_INT = "edited_stripe_id_int";
    public static final String SWAP_WARNING_DIALOG_ENABLED = "swap_warning_dialog_enabled";

    public static final String WELCOME_SHOWN = "tutorial_welcome_shown";
    public static final String CROP_GESTURE_SHOWN = "crop_gesture_shown";
    public static final String PURCHASE_REMINDER_SHOWN = "purchase_reminder_shown";

    /**
     * Keys with an _INT or _STRING suffix name the value type. The others carry no type marker.
     */
    public static final String APP_START_COUNT = "app_start_count";
    public static final String APP_RATED = "app_rated";
    public static final String REGISTERED_INSTALLATION_DATE = "Installation date registered.";
    public static final String LAST_FULLSCREEN_AD_TIMESTAMP = "last_fullscreen_ad_timestamp";

}

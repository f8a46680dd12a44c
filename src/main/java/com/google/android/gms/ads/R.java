package com.google.android.gms.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772015;
        public static final int adSizes = 2130772016;
        public static final int adUnitId = 2130772017;
        public static final int circleCrop = 2130772257;
        public static final int imageAspectRatio = 2130772256;
        public static final int imageAspectRatioAdjust = 2130772255;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131624045;
        public static final int common_signin_btn_dark_text_default = 2131624046;
        public static final int common_signin_btn_dark_text_disabled = 2131624047;
        public static final int common_signin_btn_dark_text_focused = 2131624048;
        public static final int common_signin_btn_dark_text_pressed = 2131624049;
        public static final int common_signin_btn_default_background = 2131624050;
        public static final int common_signin_btn_light_text_default = 2131624051;
        public static final int common_signin_btn_light_text_disabled = 2131624052;
        public static final int common_signin_btn_light_text_focused = 2131624053;
        public static final int common_signin_btn_light_text_pressed = 2131624054;
        public static final int common_signin_btn_text_dark = 2131624121;
        public static final int common_signin_btn_text_light = 2131624122;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837826;
        public static final int common_ic_googleplayservices = 2130837827;
        public static final int common_signin_btn_icon_dark = 2130837828;
        public static final int common_signin_btn_icon_disabled_dark = 2130837829;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837830;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837831;
        public static final int common_signin_btn_icon_disabled_light = 2130837832;
        public static final int common_signin_btn_icon_focus_dark = 2130837833;
        public static final int common_signin_btn_icon_focus_light = 2130837834;
        public static final int common_signin_btn_icon_light = 2130837835;
        public static final int common_signin_btn_icon_normal_dark = 2130837836;
        public static final int common_signin_btn_icon_normal_light = 2130837837;
        public static final int common_signin_btn_icon_pressed_dark = 2130837838;
        public static final int common_signin_btn_icon_pressed_light = 2130837839;
        public static final int common_signin_btn_text_dark = 2130837840;
        public static final int common_signin_btn_text_disabled_dark = 2130837841;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837842;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837843;
        public static final int common_signin_btn_text_disabled_light = 2130837844;
        public static final int common_signin_btn_text_focus_dark = 2130837845;
        public static final int common_signin_btn_text_focus_light = 2130837846;
        public static final int common_signin_btn_text_light = 2130837847;
        public static final int common_signin_btn_text_normal_dark = 2130837848;
        public static final int common_signin_btn_text_normal_light = 2130837849;
        public static final int common_signin_btn_text_pressed_dark = 2130837850;
        public static final int common_signin_btn_text_pressed_light = 2130837851;
    }

    public static final class id {
        public static final int adjust_height = 2131689537;
        public static final int adjust_width = 2131689538;
        public static final int none = 2131689510;
        public static final int normal = 2131689505;
        public static final int wrap_content = 2131689546;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296315;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099648;
    }

    public static final class string {
        public static final int accept = 2131165435;
        public static final int auth_google_play_services_client_facebook_display_name = 2131165443;
        public static final int auth_google_play_services_client_google_display_name = 2131165444;
        public static final int common_android_wear_notification_needs_update_text = 2131165198;
        public static final int common_android_wear_update_text = 2131165199;
        public static final int common_android_wear_update_title = 2131165200;
        public static final int common_google_play_services_api_unavailable_text = 2131165201;
        public static final int common_google_play_services_enable_button = 2131165202;
        public static final int common_google_play_services_enable_text = 2131165203;
        public static final int common_google_play_services_enable_title = 2131165204;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165205;
        public static final int common_google_play_services_install_button = 2131165206;
        public static final int common_google_play_services_install_text_phone = 2131165207;
        public static final int common_google_play_services_install_text_tablet = 2131165208;
        public static final int common_google_play_services_install_title = 2131165209;
        public static final int common_google_play_services_invalid_account_text = 2131165210;
        public static final int common_google_play_services_invalid_account_title = 2131165211;
        public static final int common_google_play_services_needs_enabling_title = 2131165212;
        public static final int common_google_play_services_network_error_text = 2131165213;
        public static final int common_google_play_services_network_error_title = 2131165214;
        public static final int common_google_play_services_notification_needs_update_title = 2131165215;
        public static final int common_google_play_services_notification_ticker = 2131165216;
        public static final int common_google_play_services_sign_in_failed_text = 2131165217;
        public static final int common_google_play_services_sign_in_failed_title = 2131165218;
        public static final int common_google_play_services_unknown_issue = 2131165219;
        public static final int common_google_play_services_unsupported_text = 2131165220;
        public static final int common_google_play_services_unsupported_title = 2131165221;
        public static final int common_google_play_services_update_button = 2131165222;
        public static final int common_google_play_services_update_text = 2131165223;
        public static final int common_google_play_services_update_title = 2131165224;
        public static final int common_google_play_services_updating_text = 2131165225;
        public static final int common_google_play_services_updating_title = 2131165226;
        public static final int common_open_on_phone = 2131165227;
        public static final int common_signin_button_text = 2131165228;
        public static final int common_signin_button_text_long = 2131165229;
        public static final int create_calendar_message = 2131165473;
        public static final int create_calendar_title = 2131165474;
        public static final int decline = 2131165477;
        public static final int store_picture_message = 2131165570;
        public static final int store_picture_title = 2131165571;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131362185;
    }

    public static final class styleable {
        public static final int[] AdsAttrs;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        static {
            AdsAttrs = new int[]{2130772015, 2130772016, 2130772017};
            LoadingImageView = new int[]{2130772255, 2130772256, 2130772257};
        }
    }
}

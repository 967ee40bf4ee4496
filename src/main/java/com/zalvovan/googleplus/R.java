package com.zalvovan.googleplus;

public final class R
{
    public static final class styleable
    {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = { 2130772001, 2130772002, 2130772003 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = { 2130772175, 2130772176, 2130772177 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = { 2130772207, 2130772208, 2130772209 };
    }
    
    public static final class attr
    {
        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
        public static final int buttonSize = 2130772207;
        public static final int circleCrop = 2130772177;
        public static final int colorScheme = 2130772208;
        public static final int imageAspectRatio = 2130772176;
        public static final int imageAspectRatioAdjust = 2130772175;
        public static final int scopeUris = 2130772209;
    }
    
    public static final class color
    {
        public static final int common_google_signin_btn_text_dark = 2131427443;
        public static final int common_google_signin_btn_text_dark_default = 2131427329;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427330;
        public static final int common_google_signin_btn_text_dark_focused = 2131427331;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427332;
        public static final int common_google_signin_btn_text_light = 2131427444;
        public static final int common_google_signin_btn_text_light_default = 2131427333;
        public static final int common_google_signin_btn_text_light_disabled = 2131427334;
        public static final int common_google_signin_btn_text_light_focused = 2131427335;
        public static final int common_google_signin_btn_text_light_pressed = 2131427336;
        public static final int common_google_signin_btn_tint = 2131427445;
    }
    
    public static final class dimen
    {
        public static final int uiview_gnb_height = 2131230927;
        public static final int uiview_gnb_left_button_width = 2131230928;
        public static final int uiview_gnb_right_button_width = 2131230929;
    }
    
    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837616;
        public static final int common_google_signin_btn_icon_dark = 2130837617;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837618;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837619;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837620;
        public static final int common_google_signin_btn_icon_disabled = 2130837621;
        public static final int common_google_signin_btn_icon_light = 2130837622;
        public static final int common_google_signin_btn_icon_light_focused = 2130837623;
        public static final int common_google_signin_btn_icon_light_normal = 2130837624;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837625;
        public static final int common_google_signin_btn_text_dark = 2130837626;
        public static final int common_google_signin_btn_text_dark_focused = 2130837627;
        public static final int common_google_signin_btn_text_dark_normal = 2130837628;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837629;
        public static final int common_google_signin_btn_text_disabled = 2130837630;
        public static final int common_google_signin_btn_text_light = 2130837631;
        public static final int common_google_signin_btn_text_light_focused = 2130837632;
        public static final int common_google_signin_btn_text_light_normal = 2130837633;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837634;
        public static final int googleg_disabled_color_18 = 2130837635;
        public static final int googleg_standard_color_18 = 2130837636;
        public static final int ic_plusone_medium_off_client = 2130837637;
        public static final int ic_plusone_small_off_client = 2130837638;
        public static final int ic_plusone_standard_off_client = 2130837639;
        public static final int ic_plusone_tall_off_client = 2130837640;
        public static final int nm_dialog_background = 2130837742;
        public static final int nm_dialog_left_button = 2130837743;
        public static final int nm_dialog_right_button = 2130837744;
        public static final int nm_network_error_character = 2130837832;
        public static final int nm_progress = 2130837860;
        public static final int nm_promotion_checkbox = 2130837861;
        public static final int nm_promotion_checkbox_checked = 2130837862;
        public static final int nm_promotion_checkbox_drawable = 2130837863;
        public static final int nm_promotion_close_button = 2130837864;
        public static final int nm_promotion_close_button_drawable = 2130837865;
        public static final int nm_promotion_close_button_pressed = 2130837866;
        public static final int nm_promotion_progressbar = 2130837867;
        public static final int nm_promotion_progressbar_1 = 2130837868;
        public static final int nm_promotion_progressbar_2 = 2130837869;
        public static final int nm_promotion_progressbar_3 = 2130837870;
        public static final int nm_promotion_progressbar_4 = 2130837871;
        public static final int nm_promotion_title_background = 2130837872;
    }
    
    public static final class id
    {
        public static final int adjust_height = 2131492904;
        public static final int adjust_width = 2131492905;
        public static final int auto = 2131492920;
        public static final int dark = 2131492921;
        public static final int dialog_left_button = 2131493034;
        public static final int dialog_message_text = 2131493033;
        public static final int dialog_right_button = 2131493035;
        public static final int icon_only = 2131492917;
        public static final int light = 2131492922;
        public static final int nm_promotion_bottom_layout = 2131493203;
        public static final int nm_promotion_checkbox = 2131493204;
        public static final int nm_promotion_closebutton = 2131493206;
        public static final int nm_promotion_error_layout = 2131493198;
        public static final int nm_promotion_framelayout = 2131493199;
        public static final int nm_promotion_imageview_layout = 2131493201;
        public static final int nm_promotion_layout = 2131493197;
        public static final int nm_promotion_link_webview_framelayout = 2131493202;
        public static final int nm_promotion_loading = 2131493207;
        public static final int nm_promotion_scrollview = 2131493200;
        public static final int nm_promotion_textview = 2131493205;
        public static final int nm_push_content = 2131493212;
        public static final int nm_push_content_image = 2131493214;
        public static final int nm_push_content_layout = 2131493210;
        public static final int nm_push_custom_notification = 2131493208;
        public static final int nm_push_icon_image = 2131493209;
        public static final int nm_push_time = 2131493213;
        public static final int nm_push_title = 2131493211;
        public static final int none = 2131492884;
        public static final int standard = 2131492918;
        public static final int wide = 2131492919;
    }
    
    public static final class integer
    {
        public static final int google_play_services_version = 2131558404;
    }
    
    public static final class layout
    {
        public static final int nm_confirm_dialog_no_titlebar = 2130968617;
        public static final int nm_network_error = 2130968630;
        public static final int nm_promotion_view = 2130968635;
        public static final int nm_push_custom_notification_folded_view = 2130968636;
        public static final int nm_push_custom_notification_unfolded_image_view = 2130968637;
        public static final int nm_push_custom_notification_unfolded_text_view = 2130968638;
    }
    
    public static final class string
    {
        public static final int common_google_play_services_enable_button = 2131165224;
        public static final int common_google_play_services_enable_text = 2131165225;
        public static final int common_google_play_services_enable_title = 2131165226;
        public static final int common_google_play_services_install_button = 2131165227;
        public static final int common_google_play_services_install_text = 2131165228;
        public static final int common_google_play_services_install_title = 2131165229;
        public static final int common_google_play_services_notification_ticker = 2131165231;
        public static final int common_google_play_services_unknown_issue = 2131165232;
        public static final int common_google_play_services_unsupported_text = 2131165233;
        public static final int common_google_play_services_update_button = 2131165234;
        public static final int common_google_play_services_update_text = 2131165235;
        public static final int common_google_play_services_update_title = 2131165236;
        public static final int common_google_play_services_updating_text = 2131165237;
        public static final int common_google_play_services_wear_update_text = 2131165238;
        public static final int common_open_on_phone = 2131165239;
        public static final int common_signin_button_text = 2131165240;
        public static final int common_signin_button_text_long = 2131165241;
        public static final int gcm_fallback_notification_channel_label = 2131165243;
        public static final int nm_account_permission_denied = 2131165311;
        public static final int nm_account_permission_rationale = 2131165312;
        public static final int nm_failed_to_purchase = 2131165270;
        public static final int nm_promotion_not_show_today = 2131165293;
        public static final int nm_promotion_unexpected_error = 2131165294;
        public static final int nm_uiview_download_game_cancle = 2131165299;
        public static final int nm_uiview_download_game_confirm = 2131165300;
        public static final int nm_uiview_download_game_desc = 2131165301;
        public static final int nm_uiview_network_error = 2131165302;
        public static final int nm_uiview_ok = 2131165303;
        public static final int nm_uiview_start_game_cancle = 2131165304;
        public static final int nm_uiview_start_game_confirm = 2131165305;
        public static final int nm_uiview_start_game_desc = 2131165306;
        public static final int push_close = 2131165309;
        public static final int push_run = 2131165310;
        public static final int s1 = 2131165244;
        public static final int s2 = 2131165245;
        public static final int s3 = 2131165246;
        public static final int s4 = 2131165247;
        public static final int s5 = 2131165248;
        public static final int s6 = 2131165249;
        public static final int s7 = 2131165250;
    }
    
    public static final class style
    {
        public static final int Theme_IAPTheme = 2131296550;
    }
}

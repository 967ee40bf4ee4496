package com.zalvovan.notice;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class styleable {
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;
        public static final int LoadingImageView_circleCrop=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
        public static final int[] AdsAttrs = {
        	0x7f010021, 0x7f010022, 0x7f010023
        };
        public static final int[] LoadingImageView = {
        	0x7f0100cf, 0x7f0100d0, 0x7f0100d1
        };
        public static final int[] SignInButton = {
        	0x7f0100ef, 0x7f0100f0, 0x7f0100f1
        };
    }
    public static final class style {
        public static final int Theme_IAPTheme=0x7f090126;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button=0x7f070028;
        public static final int common_google_play_services_enable_text=0x7f070029;
        public static final int common_google_play_services_enable_title=0x7f07002a;
        public static final int common_google_play_services_install_button=0x7f07002b;
        public static final int common_google_play_services_install_title=0x7f07002d;
        public static final int common_google_play_services_notification_ticker=0x7f07002f;
        public static final int common_google_play_services_unknown_issue=0x7f070030;
        public static final int common_google_play_services_unsupported_text=0x7f070031;
        public static final int common_google_play_services_update_button=0x7f070032;
        public static final int common_google_play_services_update_text=0x7f070033;
        public static final int common_google_play_services_update_title=0x7f070034;
        public static final int common_google_play_services_updating_text=0x7f070035;
        public static final int common_google_play_services_wear_update_text=0x7f070036;
        public static final int common_open_on_phone=0x7f070037;
        public static final int common_signin_button_text=0x7f070038;
        public static final int common_signin_button_text_long=0x7f070039;
        public static final int nm_account_permission_denied=0x7f07007f;
        public static final int nm_account_permission_rationale=0x7f070080;
        public static final int nm_failed_to_purchase=0x7f070056;
        public static final int nm_notice_confirm=0x7f07006a;
        public static final int nm_notice_not_show_today=0x7f07006b;
        public static final int nm_notice_unexpected_error=0x7f07006c;
        public static final int nm_promotion_not_show_today=0x7f07006d;
        public static final int nm_promotion_unexpected_error=0x7f07006e;
        public static final int nm_uiview_download_game_cancle=0x7f070073;
        public static final int nm_uiview_download_game_confirm=0x7f070074;
        public static final int nm_uiview_download_game_desc=0x7f070075;
        public static final int nm_uiview_network_error=0x7f070076;
        public static final int nm_uiview_ok=0x7f070077;
        public static final int nm_uiview_start_game_cancle=0x7f070078;
        public static final int nm_uiview_start_game_confirm=0x7f070079;
        public static final int nm_uiview_start_game_desc=0x7f07007a;
        public static final int push_close=0x7f07007d;
        public static final int push_run=0x7f07007e;
    }
    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar=0x7f040029;
        public static final int nm_network_error=0x7f040036;
        public static final int nm_notice_dimmed_view=0x7f040037;
        public static final int nm_notice_view=0x7f040038;
        public static final int nm_promotion_view=0x7f04003b;
        public static final int nm_push_custom_notification_folded_view=0x7f04003c;
        public static final int nm_push_custom_notification_unfolded_image_view=0x7f04003d;
        public static final int nm_push_custom_notification_unfolded_text_view=0x7f04003e;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0d0004;
    }
    public static final class id {
        public static final int adjust_height=0x7f0c0028;
        public static final int adjust_width=0x7f0c0029;
        public static final int auto=0x7f0c0038;
        public static final int dark=0x7f0c0039;
        public static final int dialog_left_button=0x7f0c00aa;
        public static final int dialog_message_text=0x7f0c00a9;
        public static final int dialog_right_button=0x7f0c00ab;
        public static final int icon_only=0x7f0c0035;
        public static final int light=0x7f0c003a;
        public static final int nm_notice_backpressed=0x7f0c0126;
        public static final int nm_notice_browser=0x7f0c012a;
        public static final int nm_notice_checkbox=0x7f0c0130;
        public static final int nm_notice_close=0x7f0c0132;
        public static final int nm_notice_controller=0x7f0c0125;
        public static final int nm_notice_dimmed_stroke_view=0x7f0c012e;
        public static final int nm_notice_error_layout=0x7f0c012c;
        public static final int nm_notice_floating_back=0x7f0c0124;
        public static final int nm_notice_forward=0x7f0c0127;
        public static final int nm_notice_frame=0x7f0c011f;
        public static final int nm_notice_not_show_today=0x7f0c012f;
        public static final int nm_notice_progressbar=0x7f0c012d;
        public static final int nm_notice_refresh=0x7f0c0128;
        public static final int nm_notice_share=0x7f0c012b;
        public static final int nm_notice_stop=0x7f0c0129;
        public static final int nm_notice_textview=0x7f0c0131;
        public static final int nm_notice_title=0x7f0c0121;
        public static final int nm_notice_title_stroke_view=0x7f0c0122;
        public static final int nm_notice_titlebar=0x7f0c0120;
        public static final int nm_notice_webview=0x7f0c0123;
        public static final int nm_promotion_bottom_layout=0x7f0c0153;
        public static final int nm_promotion_checkbox=0x7f0c0154;
        public static final int nm_promotion_closebutton=0x7f0c0156;
        public static final int nm_promotion_error_layout=0x7f0c014e;
        public static final int nm_promotion_framelayout=0x7f0c014f;
        public static final int nm_promotion_imageview_layout=0x7f0c0151;
        public static final int nm_promotion_layout=0x7f0c014d;
        public static final int nm_promotion_link_webview_framelayout=0x7f0c0152;
        public static final int nm_promotion_loading=0x7f0c0157;
        public static final int nm_promotion_scrollview=0x7f0c0150;
        public static final int nm_promotion_textview=0x7f0c0155;
        public static final int nm_push_content=0x7f0c015c;
        public static final int nm_push_content_image=0x7f0c015e;
        public static final int nm_push_content_layout=0x7f0c015a;
        public static final int nm_push_custom_notification=0x7f0c0158;
        public static final int nm_push_icon_image=0x7f0c0159;
        public static final int nm_push_time=0x7f0c015d;
        public static final int nm_push_title=0x7f0c015b;
        public static final int none=0x7f0c0014;
        public static final int standard=0x7f0c0036;
        public static final int wide=0x7f0c0037;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f020070;
        public static final int common_google_signin_btn_icon_dark=0x7f020071;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020072;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020073;
        public static final int common_google_signin_btn_icon_light=0x7f020076;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020077;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020078;
        public static final int common_google_signin_btn_text_dark=0x7f02007a;
        public static final int common_google_signin_btn_text_dark_focused=0x7f02007b;
        public static final int common_google_signin_btn_text_dark_normal=0x7f02007c;
        public static final int common_google_signin_btn_text_light=0x7f02007f;
        public static final int common_google_signin_btn_text_light_focused=0x7f020080;
        public static final int common_google_signin_btn_text_light_normal=0x7f020081;
        public static final int ic_plusone_medium_off_client=0x7f020085;
        public static final int ic_plusone_small_off_client=0x7f020086;
        public static final int ic_plusone_standard_off_client=0x7f020087;
        public static final int ic_plusone_tall_off_client=0x7f020088;
        public static final int nm_dialog_background=0x7f0200ee;
        public static final int nm_dialog_left_button=0x7f0200ef;
        public static final int nm_dialog_right_button=0x7f0200f0;
        public static final int nm_network_error_character=0x7f020148;
        public static final int nm_notice_back_button=0x7f020149;
        public static final int nm_notice_back_button_disabled=0x7f02014a;
        public static final int nm_notice_back_button_drawable=0x7f02014b;
        public static final int nm_notice_back_button_enabled=0x7f02014c;
        public static final int nm_notice_browser_button_disabled=0x7f02014d;
        public static final int nm_notice_browser_button_drawable=0x7f02014e;
        public static final int nm_notice_browser_button_enabled=0x7f02014f;
        public static final int nm_notice_checkbox=0x7f020150;
        public static final int nm_notice_checkbox_checked=0x7f020151;
        public static final int nm_notice_checkbox_drawable=0x7f020152;
        public static final int nm_notice_close_button=0x7f020153;
        public static final int nm_notice_dimmed_back_button=0x7f020154;
        public static final int nm_notice_do_not_show_today=0x7f020155;
        public static final int nm_notice_forward_button_disabled=0x7f020156;
        public static final int nm_notice_forward_button_drawable=0x7f020157;
        public static final int nm_notice_forward_button_enabled=0x7f020158;
        public static final int nm_notice_progressbar=0x7f020159;
        public static final int nm_notice_refresh_button_disabled=0x7f02015a;
        public static final int nm_notice_refresh_button_drawable=0x7f02015b;
        public static final int nm_notice_refresh_button_enabled=0x7f02015c;
        public static final int nm_notice_round_rect=0x7f02015d;
        public static final int nm_notice_share_button_disabled=0x7f02015e;
        public static final int nm_notice_share_button_drawable=0x7f02015f;
        public static final int nm_notice_share_button_enabled=0x7f020160;
        public static final int nm_notice_stop_button_disabled=0x7f020161;
        public static final int nm_notice_stop_button_drawable=0x7f020162;
        public static final int nm_notice_stop_button_enabled=0x7f020163;
        public static final int nm_progress=0x7f020164;
        public static final int nm_promotion_checkbox=0x7f020165;
        public static final int nm_promotion_checkbox_checked=0x7f020166;
        public static final int nm_promotion_checkbox_drawable=0x7f020167;
        public static final int nm_promotion_close_button=0x7f020168;
        public static final int nm_promotion_close_button_drawable=0x7f020169;
        public static final int nm_promotion_close_button_pressed=0x7f02016a;
        public static final int nm_promotion_progressbar=0x7f02016b;
        public static final int nm_promotion_progressbar_1=0x7f02016c;
        public static final int nm_promotion_progressbar_2=0x7f02016d;
        public static final int nm_promotion_progressbar_3=0x7f02016e;
        public static final int nm_promotion_progressbar_4=0x7f02016f;
        public static final int nm_promotion_title_background=0x7f020170;
    }
    public static final class dimen {
        public static final int nm_notice_controller_height=0x7f0800a7;
        public static final int nm_notice_dimmed_gnb_button_height=0x7f0800a8;
        public static final int nm_notice_dimmed_gnb_button_width=0x7f0800a9;
        public static final int nm_notice_dimmed_gnb_height=0x7f0800aa;
        public static final int nm_notice_gnb_button_height=0x7f0800ab;
        public static final int nm_notice_gnb_button_width=0x7f0800ac;
        public static final int nm_notice_gnb_height=0x7f0800ad;
        public static final int nm_notice_progressbar_height=0x7f0800ae;
        public static final int uiview_gnb_height=0x7f0800cf;
        public static final int uiview_gnb_left_button_width=0x7f0800d0;
        public static final int uiview_gnb_right_button_width=0x7f0800d1;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f0b0073;
        public static final int common_google_signin_btn_text_dark_default=0x7f0b0001;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0b0002;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0b0003;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0b0004;
        public static final int common_google_signin_btn_text_light=0x7f0b0074;
        public static final int common_google_signin_btn_text_light_default=0x7f0b0005;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0b0006;
        public static final int common_google_signin_btn_text_light_focused=0x7f0b0007;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0b0008;
    }
    public static final class attr {
        public static final int adSize=0x7f010021;
        public static final int adSizes=0x7f010022;
        public static final int adUnitId=0x7f010023;
        public static final int buttonSize=0x7f0100ef;
        public static final int circleCrop=0x7f0100d1;
        public static final int colorScheme=0x7f0100f0;
        public static final int imageAspectRatio=0x7f0100d0;
        public static final int imageAspectRatioAdjust=0x7f0100cf;
        public static final int scopeUris=0x7f0100f1;
    }
}

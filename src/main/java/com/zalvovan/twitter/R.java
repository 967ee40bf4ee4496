package com.zalvovan.twitter;

public final class R {

    public static final class attr {
        public static final int buttonSize = 0x7f0100ef;
        public static final int circleCrop = 0x7f0100d1;
        public static final int colorScheme = 0x7f0100f0;
        public static final int font = 0x7f0100ca;
        public static final int fontProviderAuthority = 0x7f0100c3;
        public static final int fontProviderCerts = 0x7f0100c6;
        public static final int fontProviderFetchStrategy = 0x7f0100c7;
        public static final int fontProviderFetchTimeout = 0x7f0100c8;
        public static final int fontProviderPackage = 0x7f0100c4;
        public static final int fontProviderQuery = 0x7f0100c5;
        public static final int fontStyle = 0x7f0100c9;
        public static final int fontWeight = 0x7f0100cb;
        public static final int imageAspectRatio = 0x7f0100d0;
        public static final int imageAspectRatioAdjust = 0x7f0100cf;
        public static final int scopeUris = 0x7f0100f1;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0a0000;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0b0073;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0b0001;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0b0002;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0b0003;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0b0004;
        public static final int common_google_signin_btn_text_light = 0x7f0b0074;
        public static final int common_google_signin_btn_text_light_default = 0x7f0b0005;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0b0006;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0b0007;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0b0008;
        public static final int common_google_signin_btn_tint = 0x7f0b0075;
        public static final int notification_action_color_filter = 0x7f0b0000;
        public static final int notification_icon_bg_color = 0x7f0b0047;
        public static final int notification_material_background_media_default_color = 0x7f0b0048;
        public static final int primary_text_default_material_dark = 0x7f0b004d;
        public static final int ripple_material_light = 0x7f0b0052;
        public static final int secondary_text_default_material_dark = 0x7f0b0053;
        public static final int secondary_text_default_material_light = 0x7f0b0054;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f080064;
        public static final int compat_button_inset_vertical_material = 0x7f080065;
        public static final int compat_button_padding_horizontal_material = 0x7f080066;
        public static final int compat_button_padding_vertical_material = 0x7f080067;
        public static final int compat_control_corner_material = 0x7f080068;
        public static final int nm_twitter_webview_controller_height = 0x7f0800b7;
        public static final int nm_twitter_webview_gnb_button_height = 0x7f0800b8;
        public static final int nm_twitter_webview_gnb_button_width = 0x7f0800b9;
        public static final int nm_twitter_webview_gnb_height = 0x7f0800ba;
        public static final int nm_twitter_webview_progressbar_height = 0x7f0800bb;
        public static final int notification_action_icon_size = 0x7f0800bc;
        public static final int notification_action_text_size = 0x7f0800bd;
        public static final int notification_big_circle_margin = 0x7f0800be;
        public static final int notification_content_margin_start = 0x7f080015;
        public static final int notification_large_icon_height = 0x7f0800bf;
        public static final int notification_large_icon_width = 0x7f0800c0;
        public static final int notification_main_column_padding_top = 0x7f080016;
        public static final int notification_media_narrow_margin = 0x7f080017;
        public static final int notification_right_icon_size = 0x7f0800c1;
        public static final int notification_right_side_padding_top = 0x7f080013;
        public static final int notification_small_icon_background_padding = 0x7f0800c2;
        public static final int notification_small_icon_size_as_large = 0x7f0800c3;
        public static final int notification_subtext_size = 0x7f0800c4;
        public static final int notification_top_pad = 0x7f0800c5;
        public static final int notification_top_pad_large_text = 0x7f0800c6;
        public static final int uiview_gnb_height = 0x7f0800cf;
        public static final int uiview_gnb_left_button_width = 0x7f0800d0;
        public static final int uiview_gnb_right_button_width = 0x7f0800d1;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020070;
        public static final int common_google_signin_btn_icon_dark = 0x7f020071;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020072;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020073;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020074;
        public static final int common_google_signin_btn_icon_disabled = 0x7f020075;
        public static final int common_google_signin_btn_icon_light = 0x7f020076;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020077;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020078;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f020079;
        public static final int common_google_signin_btn_text_dark = 0x7f02007a;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02007b;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02007c;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f02007d;
        public static final int common_google_signin_btn_text_disabled = 0x7f02007e;
        public static final int common_google_signin_btn_text_light = 0x7f02007f;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020080;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020081;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f020082;
        public static final int googleg_disabled_color_18 = 0x7f020083;
        public static final int googleg_standard_color_18 = 0x7f020084;
        public static final int nm_dialog_background = 0x7f0200ee;
        public static final int nm_dialog_left_button = 0x7f0200ef;
        public static final int nm_dialog_right_button = 0x7f0200f0;
        public static final int nm_network_error_character = 0x7f020148;
        public static final int nm_progress = 0x7f020164;
        public static final int nm_promotion_checkbox = 0x7f020165;
        public static final int nm_promotion_checkbox_checked = 0x7f020166;
        public static final int nm_promotion_checkbox_drawable = 0x7f020167;
        public static final int nm_promotion_close_button = 0x7f020168;
        public static final int nm_promotion_close_button_drawable = 0x7f020169;
        public static final int nm_promotion_close_button_pressed = 0x7f02016a;
        public static final int nm_promotion_progressbar = 0x7f02016b;
        public static final int nm_promotion_progressbar_1 = 0x7f02016c;
        public static final int nm_promotion_progressbar_2 = 0x7f02016d;
        public static final int nm_promotion_progressbar_3 = 0x7f02016e;
        public static final int nm_promotion_progressbar_4 = 0x7f02016f;
        public static final int nm_promotion_title_background = 0x7f020170;
        public static final int nm_twitter_webview_back_button = 0x7f02018f;
        public static final int nm_twitter_webview_back_button_disabled = 0x7f020190;
        public static final int nm_twitter_webview_back_button_drawable = 0x7f020191;
        public static final int nm_twitter_webview_back_button_enabled = 0x7f020192;
        public static final int nm_twitter_webview_browser_button_disabled = 0x7f020193;
        public static final int nm_twitter_webview_browser_button_drawable = 0x7f020194;
        public static final int nm_twitter_webview_browser_button_enabled = 0x7f020195;
        public static final int nm_twitter_webview_close_button = 0x7f020196;
        public static final int nm_twitter_webview_dimmed_back_button = 0x7f020197;
        public static final int nm_twitter_webview_forward_button_disabled = 0x7f020198;
        public static final int nm_twitter_webview_forward_button_drawable = 0x7f020199;
        public static final int nm_twitter_webview_forward_button_enabled = 0x7f02019a;
        public static final int nm_twitter_webview_progressbar = 0x7f02019b;
        public static final int nm_twitter_webview_refresh_button_disabled = 0x7f02019c;
        public static final int nm_twitter_webview_refresh_button_drawable = 0x7f02019d;
        public static final int nm_twitter_webview_refresh_button_enabled = 0x7f02019e;
        public static final int nm_twitter_webview_round_rect = 0x7f02019f;
        public static final int nm_twitter_webview_stop_button_disabled = 0x7f0201a0;
        public static final int nm_twitter_webview_stop_button_drawable = 0x7f0201a1;
        public static final int nm_twitter_webview_stop_button_enabled = 0x7f0201a2;
        public static final int notification_action_background = 0x7f0201a3;
        public static final int notification_bg = 0x7f0201a4;
        public static final int notification_bg_low = 0x7f0201a5;
        public static final int notification_bg_low_normal = 0x7f0201a6;
        public static final int notification_bg_low_pressed = 0x7f0201a7;
        public static final int notification_bg_normal = 0x7f0201a8;
        public static final int notification_bg_normal_pressed = 0x7f0201a9;
        public static final int notification_icon_background = 0x7f0201aa;
        public static final int notification_template_icon_bg = 0x7f0201b2;
        public static final int notification_template_icon_low_bg = 0x7f0201b3;
        public static final int notification_tile_bg = 0x7f0201ab;
        public static final int notify_panel_notification_icon_bg = 0x7f0201ac;
    }

    public static final class id {
        public static final int action0 = 0x7f0c0178;
        public static final int action_container = 0x7f0c0175;
        public static final int action_divider = 0x7f0c017c;
        public static final int action_image = 0x7f0c0176;
        public static final int action_text = 0x7f0c0177;
        public static final int actions = 0x7f0c0185;
        public static final int adjust_height = 0x7f0c0028;
        public static final int adjust_width = 0x7f0c0029;
        public static final int async = 0x7f0c0021;
        public static final int auto = 0x7f0c0038;
        public static final int blocking = 0x7f0c0022;
        public static final int cancel_action = 0x7f0c0179;
        public static final int chronometer = 0x7f0c0181;
        public static final int dark = 0x7f0c0039;
        public static final int dialog_left_button = 0x7f0c00aa;
        public static final int dialog_message_text = 0x7f0c00a9;
        public static final int dialog_right_button = 0x7f0c00ab;
        public static final int end_padder = 0x7f0c0187;
        public static final int forever = 0x7f0c0023;
        public static final int icon = 0x7f0c0053;
        public static final int icon_group = 0x7f0c0186;
        public static final int icon_only = 0x7f0c0035;
        public static final int info = 0x7f0c0182;
        public static final int italic = 0x7f0c0024;
        public static final int light = 0x7f0c003a;
        public static final int line1 = 0x7f0c0005;
        public static final int line3 = 0x7f0c0006;
        public static final int media_actions = 0x7f0c017b;
        public static final int nm_promotion_bottom_layout = 0x7f0c0153;
        public static final int nm_promotion_checkbox = 0x7f0c0154;
        public static final int nm_promotion_closebutton = 0x7f0c0156;
        public static final int nm_promotion_error_layout = 0x7f0c014e;
        public static final int nm_promotion_framelayout = 0x7f0c014f;
        public static final int nm_promotion_imageview_layout = 0x7f0c0151;
        public static final int nm_promotion_layout = 0x7f0c014d;
        public static final int nm_promotion_link_webview_framelayout = 0x7f0c0152;
        public static final int nm_promotion_loading = 0x7f0c0157;
        public static final int nm_promotion_scrollview = 0x7f0c0150;
        public static final int nm_promotion_textview = 0x7f0c0155;
        public static final int nm_push_content = 0x7f0c015c;
        public static final int nm_push_content_image = 0x7f0c015e;
        public static final int nm_push_content_layout = 0x7f0c015a;
        public static final int nm_push_custom_notification = 0x7f0c0158;
        public static final int nm_push_icon_image = 0x7f0c0159;
        public static final int nm_push_time = 0x7f0c015d;
        public static final int nm_push_title = 0x7f0c015b;
        public static final int nm_twitter_webview_Frame = 0x7f0c0165;
        public static final int nm_twitter_webview_backpressed = 0x7f0c016c;
        public static final int nm_twitter_webview_browser = 0x7f0c0170;
        public static final int nm_twitter_webview_close = 0x7f0c0174;
        public static final int nm_twitter_webview_controller = 0x7f0c016b;
        public static final int nm_twitter_webview_dimmed_stroke_view = 0x7f0c0173;
        public static final int nm_twitter_webview_error_layout = 0x7f0c0171;
        public static final int nm_twitter_webview_floating_back = 0x7f0c016a;
        public static final int nm_twitter_webview_forward = 0x7f0c016d;
        public static final int nm_twitter_webview_progressbar = 0x7f0c0172;
        public static final int nm_twitter_webview_refresh = 0x7f0c016e;
        public static final int nm_twitter_webview_stop = 0x7f0c016f;
        public static final int nm_twitter_webview_title = 0x7f0c0167;
        public static final int nm_twitter_webview_title_stroke_view = 0x7f0c0168;
        public static final int nm_twitter_webview_titlebar = 0x7f0c0166;
        public static final int nm_twitter_webview_webview = 0x7f0c0169;
        public static final int none = 0x7f0c0014;
        public static final int normal = 0x7f0c0010;
        public static final int notification_background = 0x7f0c0183;
        public static final int notification_main_column = 0x7f0c017e;
        public static final int notification_main_column_container = 0x7f0c017d;
        public static final int right_icon = 0x7f0c0184;
        public static final int right_side = 0x7f0c017f;
        public static final int standard = 0x7f0c0036;
        public static final int status_bar_latest_event_content = 0x7f0c017a;
        public static final int tag_transition_group = 0x7f0c000a;
        public static final int text = 0x7f0c000b;
        public static final int text2 = 0x7f0c000c;
        public static final int time = 0x7f0c0180;
        public static final int title = 0x7f0c000d;
        public static final int wide = 0x7f0c0037;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0d0002;
        public static final int google_play_services_version = 0x7f0d0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0d0005;
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 0x7f040029;
        public static final int nm_network_error = 0x7f040036;
        public static final int nm_promotion_view = 0x7f04003b;
        public static final int nm_push_custom_notification_folded_view = 0x7f04003c;
        public static final int nm_push_custom_notification_unfolded_image_view = 0x7f04003d;
        public static final int nm_push_custom_notification_unfolded_text_view = 0x7f04003e;
        public static final int nm_twitter_webview_dimmed = 0x7f040040;
        public static final int notification_action = 0x7f040041;
        public static final int notification_action_tombstone = 0x7f040042;
        public static final int notification_media_action = 0x7f040043;
        public static final int notification_media_cancel_action = 0x7f040044;
        public static final int notification_template_big_media = 0x7f040045;
        public static final int notification_template_big_media_custom = 0x7f040046;
        public static final int notification_template_big_media_narrow = 0x7f040047;
        public static final int notification_template_big_media_narrow_custom = 0x7f040048;
        public static final int notification_template_custom_big = 0x7f040049;
        public static final int notification_template_icon_group = 0x7f04004a;
        public static final int notification_template_lines_media = 0x7f04004b;
        public static final int notification_template_media = 0x7f04004c;
        public static final int notification_template_media_custom = 0x7f04004d;
        public static final int notification_template_part_chronometer = 0x7f04004e;
        public static final int notification_template_part_time = 0x7f04004f;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f070028;
        public static final int common_google_play_services_enable_text = 0x7f070029;
        public static final int common_google_play_services_enable_title = 0x7f07002a;
        public static final int common_google_play_services_install_button = 0x7f07002b;
        public static final int common_google_play_services_install_text = 0x7f07002c;
        public static final int common_google_play_services_install_title = 0x7f07002d;
        public static final int common_google_play_services_notification_ticker = 0x7f07002f;
        public static final int common_google_play_services_unknown_issue = 0x7f070030;
        public static final int common_google_play_services_unsupported_text = 0x7f070031;
        public static final int common_google_play_services_update_button = 0x7f070032;
        public static final int common_google_play_services_update_text = 0x7f070033;
        public static final int common_google_play_services_update_title = 0x7f070034;
        public static final int common_google_play_services_updating_text = 0x7f070035;
        public static final int common_google_play_services_wear_update_text = 0x7f070036;
        public static final int common_open_on_phone = 0x7f070037;
        public static final int common_signin_button_text = 0x7f070038;
        public static final int common_signin_button_text_long = 0x7f070039;
        public static final int nm_account_permission_denied = 0x7f07007f;
        public static final int nm_account_permission_rationale = 0x7f070080;
        public static final int nm_failed_to_purchase = 0x7f070056;
        public static final int nm_promotion_not_show_today = 0x7f07006d;
        public static final int nm_promotion_unexpected_error = 0x7f07006e;
        public static final int nm_twitter_webview_confirm = 0x7f07009b;
        public static final int nm_twitter_webview_not_show_today = 0x7f07009c;
        public static final int nm_twitter_webview_unexpected_error = 0x7f07009d;
        public static final int nm_uiview_download_game_cancle = 0x7f070073;
        public static final int nm_uiview_download_game_confirm = 0x7f070074;
        public static final int nm_uiview_download_game_desc = 0x7f070075;
        public static final int nm_uiview_network_error = 0x7f070076;
        public static final int nm_uiview_ok = 0x7f070077;
        public static final int nm_uiview_start_game_cancle = 0x7f070078;
        public static final int nm_uiview_start_game_confirm = 0x7f070079;
        public static final int nm_uiview_start_game_desc = 0x7f07007a;
        public static final int nm_uiview_upload_extension_error = 0x7f07007b;
        public static final int nm_uiview_upload_size_error = 0x7f07007c;
        public static final int push_close = 0x7f07007d;
        public static final int push_run = 0x7f07007e;
        public static final int status_bar_notification_info_overflow = 0x7f070044;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f090085;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f090086;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f090087;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f090113;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f090114;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f090088;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f090089;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f09008a;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f09008b;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f09008c;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f09008d;
        public static final int Widget_Compat_NotificationActionText = 0x7f09008e;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f0100c3, 0x7f0100c4, 0x7f0100c5, 0x7f0100c6,
            0x7f0100c7, 0x7f0100c8
        };
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f0100c9,
            0x7f0100ca, 0x7f0100cb
        };
        public static final int[] LoadingImageView = {
            0x7f0100cf, 0x7f0100d0, 0x7f0100d1
        };
        public static final int[] SignInButton = {
            0x7f0100ef, 0x7f0100f0, 0x7f0100f1
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

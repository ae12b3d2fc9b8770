package com.m2.m2frame;

public final class R {

    public static final class anim {
        public static final int fade_in_center = 2130771968;
        public static final int fade_out_center = 2130771969;
        public static final int loading_bg = 2130771972;
        public static final int loading_icon = 2130771973;
        public static final int slide_in_bottom = 2130771974;
        public static final int slide_out_bottom = 2130771975;

        private anim() {
        }
    }

    public static final class array {
        public static final int TACrashConfig = 2130837504;
        public static final int TDDisPresetProperties = 2130837505;

        private array() {
        }
    }

    public static final class attr {
        public static final int font = 2130903050;
        public static final int fontProviderAuthority = 2130903051;
        public static final int fontProviderCerts = 2130903052;
        public static final int fontProviderFetchStrategy = 2130903053;
        public static final int fontProviderFetchTimeout = 2130903054;
        public static final int fontProviderPackage = 2130903055;
        public static final int fontProviderQuery = 2130903056;
        public static final int fontStyle = 2130903057;
        public static final int fontWeight = 2130903059;

        private attr() {
        }
    }

    public static final class color {
        public static final int bgColor_actionsheet_cancel_nor = 2130968576;
        public static final int bgColor_activity = 2130968577;
        public static final int bgColor_alert_button_press = 2130968578;
        public static final int bgColor_alertview_alert = 2130968579;
        public static final int bgColor_alertview_alert_start = 2130968580;
        public static final int bgColor_divier = 2130968581;
        public static final int bgColor_overlay = 2130968582;
        public static final int colorAccent = 2130968583;
        public static final int colorPrimary = 2130968584;
        public static final int colorPrimaryDark = 2130968585;
        public static final int notification_action_color_filter = 2130968602;
        public static final int notification_icon_bg_color = 2130968603;
        public static final int notification_material_background_media_default_color = 2130968604;
        public static final int primary_text_default_material_dark = 2130968605;
        public static final int ripple_material_light = 2130968606;
        public static final int secondary_text_default_material_dark = 2130968611;
        public static final int secondary_text_default_material_light = 2130968612;
        public static final int textColor_actionsheet_msg = 2130968702;
        public static final int textColor_actionsheet_title = 2130968703;
        public static final int textColor_alert_button_cancel = 2130968704;
        public static final int textColor_alert_button_destructive = 2130968705;
        public static final int textColor_alert_button_others = 2130968706;
        public static final int textColor_alert_msg = 2130968707;
        public static final int textColor_alert_title = 2130968708;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034112;
        public static final int compat_button_inset_vertical_material = 2131034113;
        public static final int compat_button_padding_horizontal_material = 2131034114;
        public static final int compat_button_padding_vertical_material = 2131034115;
        public static final int compat_control_corner_material = 2131034116;
        public static final int fab_margin = 2131034119;
        public static final int font_10 = 2131034120;
        public static final int font_12 = 2131034121;
        public static final int font_15 = 2131034122;
        public static final int font_18 = 2131034123;
        public static final int font_20 = 2131034124;
        public static final int height_actionsheet_title = 2131034125;
        public static final int height_alert_button = 2131034126;
        public static final int height_alert_title = 2131034127;
        public static final int item_margin = 2131034128;
        public static final int marginBottom_actionsheet_msg = 2131034129;
        public static final int marginBottom_alert_msg = 2131034130;
        public static final int margin_10 = 2131034131;
        public static final int margin_100 = 2131034132;
        public static final int margin_15 = 2131034133;
        public static final int margin_180 = 2131034134;
        public static final int margin_20 = 2131034135;
        public static final int margin_5 = 2131034136;
        public static final int margin_50 = 2131034137;
        public static final int margin_80 = 2131034138;
        public static final int margin_actionsheet_left_right = 2131034139;
        public static final int margin_alert_left_right = 2131034140;
        public static final int notification_action_icon_size = 2131034162;
        public static final int notification_action_text_size = 2131034163;
        public static final int notification_big_circle_margin = 2131034164;
        public static final int notification_content_margin_start = 2131034165;
        public static final int notification_large_icon_height = 2131034166;
        public static final int notification_large_icon_width = 2131034167;
        public static final int notification_main_column_padding_top = 2131034168;
        public static final int notification_media_narrow_margin = 2131034169;
        public static final int notification_right_icon_size = 2131034170;
        public static final int notification_right_side_padding_top = 2131034171;
        public static final int notification_small_icon_background_padding = 2131034172;
        public static final int notification_small_icon_size_as_large = 2131034173;
        public static final int notification_subtext_size = 2131034174;
        public static final int notification_top_pad = 2131034175;
        public static final int notification_top_pad_large_text = 2131034176;
        public static final int radius_alertview = 2131034177;
        public static final int size_divier = 2131034186;
        public static final int textSize_actionsheet_msg = 2131034300;
        public static final int textSize_actionsheet_title = 2131034301;
        public static final int textSize_alert_button = 2131034302;
        public static final int textSize_alert_msg = 2131034303;
        public static final int textSize_alert_title = 2131034304;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 2131099648;
        public static final int bg_actionsheet_cancel = 2131099649;
        public static final int bg_actionsheet_header = 2131099650;
        public static final int bg_alertbutton_bottom = 2131099651;
        public static final int bg_alertbutton_left = 2131099652;
        public static final int bg_alertbutton_none = 2131099653;
        public static final int bg_alertbutton_right = 2131099654;
        public static final int bg_alertview_alert = 2131099655;
        public static final int game_default = 2131099657;
        public static final int notification_action_background = 2131099688;
        public static final int notification_bg = 2131099689;
        public static final int notification_bg_low = 2131099690;
        public static final int notification_bg_low_normal = 2131099691;
        public static final int notification_bg_low_pressed = 2131099692;
        public static final int notification_bg_normal = 2131099693;
        public static final int notification_bg_normal_pressed = 2131099694;
        public static final int notification_icon_background = 2131099695;
        public static final int notification_template_icon_bg = 2131099696;
        public static final int notification_template_icon_low_bg = 2131099697;
        public static final int notification_tile_bg = 2131099698;
        public static final int notify_panel_notification_icon_bg = 2131099699;
        public static final int push_icon = 2131099700;
        public static final int skip = 2131099708;
        public static final int xiaoloading = 2131099940;
        public static final int xiaoloading_bg = 2131099941;

        private drawable() {
        }
    }

    public static final class id {
        public static final int MediaView = 2131165184;
        public static final int action0 = 2131165189;
        public static final int action_container = 2131165190;
        public static final int action_divider = 2131165191;
        public static final int action_image = 2131165192;
        public static final int action_text = 2131165193;
        public static final int actions = 2131165194;
        public static final int alertButtonListView = 2131165197;
        public static final int async = 2131165199;
        public static final int blocking = 2131165200;
        public static final int cancel = 2131165217;
        public static final int cancel_action = 2131165218;
        public static final int chronometer = 2131165228;
        public static final int content_container = 2131165235;
        public static final int end_padder = 2131165241;
        public static final int forever = 2131165249;
        public static final int frameGameLayout = 2131165251;
        public static final int icon = 2131165252;
        public static final int icon_group = 2131165253;
        public static final int info = 2131165262;
        public static final int italic = 2131165263;
        public static final int ivLogo = 2131165264;
        public static final int line1 = 2131165286;
        public static final int line3 = 2131165287;
        public static final int loAlertButtons = 2131165291;
        public static final int loAlertHeader = 2131165292;
        public static final int loadingBg = 2131165293;
        public static final int loadingIcon = 2131165294;
        public static final int loadingView = 2131165295;
        public static final int loading_txt = 2131165296;
        public static final int mediaGameView = 2131165300;
        public static final int media_actions = 2131165301;
        public static final int normal = 2131165323;
        public static final int notification_background = 2131165324;
        public static final int notification_main_column = 2131165327;
        public static final int notification_main_column_container = 2131165328;
        public static final int outmost_container = 2131165329;
        public static final int pbDownload = 2131165331;
        public static final int right_icon = 2131165345;
        public static final int right_side = 2131165346;
        public static final int status_bar_latest_event_content = 2131165391;
        public static final int text = 2131165398;
        public static final int text2 = 2131165399;
        public static final int thinking_analytics_tag_view_fragment_name = 2131165418;
        public static final int thinking_analytics_tag_view_id = 2131165419;
        public static final int thinking_analytics_tag_view_ignored = 2131165420;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131165421;
        public static final int thinking_analytics_tag_view_properties = 2131165422;
        public static final int thinking_analytics_tag_view_value = 2131165423;
        public static final int time = 2131165424;
        public static final int title = 2131165426;
        public static final int tvAlert = 2131165637;
        public static final int tvAlertCancel = 2131165638;
        public static final int tvAlertMsg = 2131165639;
        public static final int tvAlertTitle = 2131165640;
        public static final int tvProcess = 2131165641;
        public static final int videowiew = 2131165673;
        public static final int view = 2131165674;
        public static final int viewStubHorizontal = 2131165675;
        public static final int viewStubVertical = 2131165676;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230722;

        private integer() {
        }
    }

    public static final class layout {
        public static final int include_alertheader = 2131296274;
        public static final int item_alertbutton = 2131296275;
        public static final int layout_alertview = 2131296276;
        public static final int layout_alertview_actionsheet = 2131296277;
        public static final int layout_alertview_alert = 2131296278;
        public static final int layout_alertview_alert_horizontal = 2131296279;
        public static final int layout_alertview_alert_vertical = 2131296280;
        public static final int media_view = 2131296281;
        public static final int notification_action = 2131296285;
        public static final int notification_action_tombstone = 2131296286;
        public static final int notification_media_action = 2131296287;
        public static final int notification_media_cancel_action = 2131296288;
        public static final int notification_template_big_media = 2131296289;
        public static final int notification_template_big_media_custom = 2131296290;
        public static final int notification_template_big_media_narrow = 2131296291;
        public static final int notification_template_big_media_narrow_custom = 2131296292;
        public static final int notification_template_custom_big = 2131296293;
        public static final int notification_template_icon_group = 2131296294;
        public static final int notification_template_lines_media = 2131296295;
        public static final int notification_template_media = 2131296296;
        public static final int notification_template_media_custom = 2131296297;
        public static final int notification_template_part_chronometer = 2131296298;
        public static final int notification_template_part_time = 2131296299;
        public static final int update = 2131296411;
        public static final int update2 = 2131296412;
        public static final int update_so = 2131296413;

        private layout() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558411;
        public static final int TextAppearance_Compat_Notification_Info = 2131558412;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558413;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558414;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558415;
        public static final int TextAppearance_Compat_Notification_Media = 2131558416;
        public static final int TextAppearance_Compat_Notification_Time = 2131558417;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558418;
        public static final int TextAppearance_Compat_Notification_Title = 2131558419;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558420;
        public static final int Widget_Compat_NotificationActionContainer = 2131558424;
        public static final int Widget_Compat_NotificationActionText = 2131558425;

        private style() {
        }
    }

    public static final class xml {
        public static final int avatar_file_paths = 2131689472;

        private xml() {
        }
    }

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131492866;
        public static final int status_bar_notification_info_overflow = 2131493143;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130903058, R.attr.fontWeight, 2130903087};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}

package com.fentetor.racemonitor;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int actionBarDivider = 2130771968;
        public static final int actionBarItemBackground = 2130771969;
        public static final int actionBarSize = 2130771970;
        public static final int actionBarSplitStyle = 2130771971;
        public static final int actionBarStyle = 2130771972;
        public static final int actionBarTabBarStyle = 2130771973;
        public static final int actionBarTabStyle = 2130771974;
        public static final int actionBarTabTextStyle = 2130771975;
        public static final int actionBarWidgetTheme = 2130771976;
        public static final int actionButtonStyle = 2130771977;
        public static final int actionDropDownStyle = 2130771978;
        public static final int actionMenuTextAppearance = 2130771979;
        public static final int actionMenuTextColor = 2130771980;
        public static final int actionModeBackground = 2130771981;
        public static final int actionModeCloseButtonStyle = 2130771982;
        public static final int actionModeCloseDrawable = 2130771983;
        public static final int actionModePopupWindowStyle = 2130771984;
        public static final int actionModeShareDrawable = 2130771985;
        public static final int actionModeSplitBackground = 2130771986;
        public static final int actionModeStyle = 2130771987;
        public static final int actionOverflowButtonStyle = 2130771988;
        public static final int actionSpinnerItemStyle = 2130771989;
        public static final int activatedBackgroundIndicator = 2130771990;
        public static final int activityChooserViewStyle = 2130771991;
        public static final int background = 2130771992;
        public static final int backgroundSplit = 2130771993;
        public static final int backgroundStacked = 2130771994;
        public static final int behindOffset = 2130771995;
        public static final int behindScrollScale = 2130771996;
        public static final int behindWidth = 2130771997;
        public static final int buttonSize = 2130771998;
        public static final int buttonStyleSmall = 2130771999;
        public static final int circleCrop = 2130772000;
        public static final int colorScheme = 2130772001;
        public static final int customNavigationLayout = 2130772002;
        public static final int displayOptions = 2130772003;
        public static final int divider = 2130772004;
        public static final int dividerVertical = 2130772005;
        public static final int dropDownListViewStyle = 2130772006;
        public static final int dropdownListPreferredItemHeight = 2130772007;
        public static final int expandActivityOverflowButtonDrawable = 2130772008;
        public static final int fadeDegree = 2130772009;
        public static final int fadeEnabled = 2130772010;
        public static final int font = 2130772011;
        public static final int fontProviderAuthority = 2130772012;
        public static final int fontProviderCerts = 2130772013;
        public static final int fontProviderFetchStrategy = 2130772014;
        public static final int fontProviderFetchTimeout = 2130772015;
        public static final int fontProviderPackage = 2130772016;
        public static final int fontProviderQuery = 2130772017;
        public static final int fontStyle = 2130772018;
        public static final int fontWeight = 2130772019;
        public static final int headerBackground = 2130772020;
        public static final int height = 2130772021;
        public static final int homeAsUpIndicator = 2130772022;
        public static final int homeLayout = 2130772023;
        public static final int horizontalDivider = 2130772024;
        public static final int icon = 2130772025;
        public static final int iconifiedByDefault = 2130772026;
        public static final int imageAspectRatio = 2130772027;
        public static final int imageAspectRatioAdjust = 2130772028;
        public static final int indeterminateProgressStyle = 2130772029;
        public static final int initialActivityCount = 2130772030;
        public static final int itemBackground = 2130772031;
        public static final int itemIconDisabledAlpha = 2130772032;
        public static final int itemPadding = 2130772033;
        public static final int itemTextAppearance = 2130772034;
        public static final int listPopupWindowStyle = 2130772035;
        public static final int listPreferredItemHeightSmall = 2130772036;
        public static final int listPreferredItemPaddingLeft = 2130772037;
        public static final int listPreferredItemPaddingRight = 2130772038;
        public static final int logo = 2130772039;
        public static final int mode = 2130772040;
        public static final int navigationMode = 2130772041;
        public static final int popupMenuStyle = 2130772042;
        public static final int preserveIconSpacing = 2130772043;
        public static final int progressBarPadding = 2130772044;
        public static final int progressBarStyle = 2130772045;
        public static final int queryHint = 2130772046;
        public static final int scopeUris = 2130772047;
        public static final int searchAutoCompleteTextView = 2130772048;
        public static final int searchDropdownBackground = 2130772049;
        public static final int searchResultListItemHeight = 2130772050;
        public static final int searchViewCloseIcon = 2130772051;
        public static final int searchViewEditQuery = 2130772052;
        public static final int searchViewEditQueryBackground = 2130772053;
        public static final int searchViewGoIcon = 2130772054;
        public static final int searchViewSearchIcon = 2130772055;
        public static final int searchViewTextField = 2130772056;
        public static final int searchViewTextFieldRight = 2130772057;
        public static final int searchViewVoiceIcon = 2130772058;
        public static final int selectableItemBackground = 2130772059;
        public static final int selectorDrawable = 2130772060;
        public static final int selectorEnabled = 2130772061;
        public static final int shadowDrawable = 2130772062;
        public static final int shadowWidth = 2130772063;
        public static final int spinnerDropDownItemStyle = 2130772064;
        public static final int spinnerItemStyle = 2130772065;
        public static final int subtitle = 2130772066;
        public static final int subtitleTextStyle = 2130772067;
        public static final int textAppearanceLargePopupMenu = 2130772068;
        public static final int textAppearanceListItemSmall = 2130772069;
        public static final int textAppearanceSearchResultSubtitle = 2130772070;
        public static final int textAppearanceSearchResultTitle = 2130772071;
        public static final int textAppearanceSmall = 2130772072;
        public static final int textAppearanceSmallPopupMenu = 2130772073;
        public static final int textColorPrimary = 2130772074;
        public static final int textColorPrimaryDisableOnly = 2130772075;
        public static final int textColorPrimaryInverse = 2130772076;
        public static final int textColorSearchUrl = 2130772077;
        public static final int title = 2130772078;
        public static final int titleTextStyle = 2130772079;
        public static final int touchModeAbove = 2130772080;
        public static final int touchModeBehind = 2130772081;
        public static final int verticalDivider = 2130772082;
        public static final int viewAbove = 2130772083;
        public static final int viewBehind = 2130772084;
        public static final int windowActionBar = 2130772085;
        public static final int windowActionBarOverlay = 2130772086;
        public static final int windowActionModeOverlay = 2130772087;
        public static final int windowAnimationStyle = 2130772088;
        public static final int windowContentOverlay = 2130772089;
        public static final int windowMinWidthMajor = 2130772090;
        public static final int windowMinWidthMinor = 2130772091;
        public static final int windowNoTitle = 2130772092;
        public static final int windowSplitActionBar = 2130772093;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130837504;
        public static final int abs__action_bar_embed_tabs = 2130837505;
        public static final int abs__action_bar_expanded_action_views_exclusive = 2130837506;
        public static final int abs__config_actionMenuItemAllCaps = 2130837507;
        public static final int abs__config_allowActionMenuItemTextWithIcon = 2130837508;
        public static final int abs__config_showMenuShortcutsWhenKeyboardPresent = 2130837509;
        public static final int abs__split_action_bar_is_narrow = 2130837510;
        public static final int isSmallTablet = 2130837511;
        public static final int isTablet = 2130837512;
    }

    public static final class color {
        private color() {}

        public static final int Black = 2130903040;
        public static final int Clear = 2130903041;
        public static final int Green = 2130903042;
        public static final int Orange = 2130903043;
        public static final int Red = 2130903044;
        public static final int White = 2130903045;
        public static final int Yellow = 2130903046;
        public static final int abs__background_holo_dark = 2130903047;
        public static final int abs__background_holo_light = 2130903048;
        public static final int abs__bright_foreground_disabled_holo_dark = 2130903049;
        public static final int abs__bright_foreground_disabled_holo_light = 2130903050;
        public static final int abs__bright_foreground_holo_dark = 2130903051;
        public static final int abs__bright_foreground_holo_light = 2130903052;
        public static final int abs__bright_foreground_inverse_holo_dark = 2130903053;
        public static final int abs__bright_foreground_inverse_holo_light = 2130903054;
        public static final int abs__holo_blue_light = 2130903055;
        public static final int abs__primary_text_disable_only_holo_dark = 2130903056;
        public static final int abs__primary_text_disable_only_holo_light = 2130903057;
        public static final int abs__primary_text_holo_dark = 2130903058;
        public static final int abs__primary_text_holo_light = 2130903059;
        public static final int common_google_signin_btn_text_dark = 2130903060;
        public static final int common_google_signin_btn_text_dark_default = 2130903061;
        public static final int common_google_signin_btn_text_dark_disabled = 2130903062;
        public static final int common_google_signin_btn_text_dark_focused = 2130903063;
        public static final int common_google_signin_btn_text_dark_pressed = 2130903064;
        public static final int common_google_signin_btn_text_light = 2130903065;
        public static final int common_google_signin_btn_text_light_default = 2130903066;
        public static final int common_google_signin_btn_text_light_disabled = 2130903067;
        public static final int common_google_signin_btn_text_light_focused = 2130903068;
        public static final int common_google_signin_btn_text_light_pressed = 2130903069;
        public static final int common_google_signin_btn_tint = 2130903070;
        public static final int dark_grey = 2130903071;
        public static final int medium_grey = 2130903072;
        public static final int notification_action_color_filter = 2130903073;
        public static final int notification_icon_bg_color = 2130903074;
        public static final int notification_material_background_media_default_color = 2130903075;
        public static final int pressed_scca = 2130903076;
        public static final int primary_text_default_material_dark = 2130903077;
        public static final int ripple_material_light = 2130903078;
        public static final int secondary_text_default_material_dark = 2130903079;
        public static final int secondary_text_default_material_light = 2130903080;
        public static final int text_grey = 2130903081;
        public static final int transparent_gray = 2130903082;
    }

    public static final class dimen {
        private dimen() {}

        public static final int abs__action_bar_default_height = 2130968576;
        public static final int abs__action_bar_icon_vertical_padding = 2130968577;
        public static final int abs__action_bar_subtitle_bottom_margin = 2130968578;
        public static final int abs__action_bar_subtitle_text_size = 2130968579;
        public static final int abs__action_bar_subtitle_top_margin = 2130968580;
        public static final int abs__action_bar_title_text_size = 2130968581;
        public static final int abs__action_button_min_width = 2130968582;
        public static final int abs__alert_dialog_title_height = 2130968583;
        public static final int abs__config_prefDialogWidth = 2130968584;
        public static final int abs__dialog_min_width_major = 2130968585;
        public static final int abs__dialog_min_width_minor = 2130968586;
        public static final int abs__dropdownitem_icon_width = 2130968587;
        public static final int abs__dropdownitem_text_padding_left = 2130968588;
        public static final int abs__dropdownitem_text_padding_right = 2130968589;
        public static final int abs__search_view_preferred_width = 2130968590;
        public static final int abs__search_view_text_min_width = 2130968591;
        public static final int action_button_min_width = 2130968592;
        public static final int compat_button_inset_horizontal_material = 2130968593;
        public static final int compat_button_inset_vertical_material = 2130968594;
        public static final int compat_button_padding_horizontal_material = 2130968595;
        public static final int compat_button_padding_vertical_material = 2130968596;
        public static final int compat_control_corner_material = 2130968597;
        public static final int list_padding = 2130968598;
        public static final int notification_action_icon_size = 2130968599;
        public static final int notification_action_text_size = 2130968600;
        public static final int notification_big_circle_margin = 2130968601;
        public static final int notification_content_margin_start = 2130968602;
        public static final int notification_large_icon_height = 2130968603;
        public static final int notification_large_icon_width = 2130968604;
        public static final int notification_main_column_padding_top = 2130968605;
        public static final int notification_media_narrow_margin = 2130968606;
        public static final int notification_right_icon_size = 2130968607;
        public static final int notification_right_side_padding_top = 2130968608;
        public static final int notification_small_icon_background_padding = 2130968609;
        public static final int notification_small_icon_size_as_large = 2130968610;
        public static final int notification_subtext_size = 2130968611;
        public static final int notification_top_pad = 2130968612;
        public static final int notification_top_pad_large_text = 2130968613;
        public static final int shadow_width = 2130968614;
        public static final int slidingmenu_offset = 2130968615;
    }

    public static final class drawable {
        private drawable() {}

        public static final int abs__ab_bottom_solid_dark_holo = 2131034112;
        public static final int abs__ab_bottom_solid_inverse_holo = 2131034113;
        public static final int abs__ab_bottom_solid_light_holo = 2131034114;
        public static final int abs__ab_bottom_transparent_dark_holo = 2131034115;
        public static final int abs__ab_bottom_transparent_light_holo = 2131034116;
        public static final int abs__ab_share_pack_holo_dark = 2131034117;
        public static final int abs__ab_share_pack_holo_light = 2131034118;
        public static final int abs__ab_solid_dark_holo = 2131034119;
        public static final int abs__ab_solid_light_holo = 2131034120;
        public static final int abs__ab_solid_shadow_holo = 2131034121;
        public static final int abs__ab_stacked_solid_dark_holo = 2131034122;
        public static final int abs__ab_stacked_solid_light_holo = 2131034123;
        public static final int abs__ab_stacked_transparent_dark_holo = 2131034124;
        public static final int abs__ab_stacked_transparent_light_holo = 2131034125;
        public static final int abs__ab_transparent_dark_holo = 2131034126;
        public static final int abs__ab_transparent_light_holo = 2131034127;
        public static final int abs__activated_background_holo_dark = 2131034128;
        public static final int abs__activated_background_holo_light = 2131034129;
        public static final int abs__btn_cab_done_default_holo_dark = 2131034130;
        public static final int abs__btn_cab_done_default_holo_light = 2131034131;
        public static final int abs__btn_cab_done_focused_holo_dark = 2131034132;
        public static final int abs__btn_cab_done_focused_holo_light = 2131034133;
        public static final int abs__btn_cab_done_holo_dark = 2131034134;
        public static final int abs__btn_cab_done_holo_light = 2131034135;
        public static final int abs__btn_cab_done_pressed_holo_dark = 2131034136;
        public static final int abs__btn_cab_done_pressed_holo_light = 2131034137;
        public static final int abs__cab_background_bottom_holo_dark = 2131034138;
        public static final int abs__cab_background_bottom_holo_light = 2131034139;
        public static final int abs__cab_background_top_holo_dark = 2131034140;
        public static final int abs__cab_background_top_holo_light = 2131034141;
        public static final int abs__dialog_full_holo_dark = 2131034142;
        public static final int abs__dialog_full_holo_light = 2131034143;
        public static final int abs__ic_ab_back_holo_dark = 2131034144;
        public static final int abs__ic_ab_back_holo_light = 2131034145;
        public static final int abs__ic_cab_done_holo_dark = 2131034146;
        public static final int abs__ic_cab_done_holo_light = 2131034147;
        public static final int abs__ic_clear = 2131034148;
        public static final int abs__ic_clear_disabled = 2131034149;
        public static final int abs__ic_clear_holo_light = 2131034150;
        public static final int abs__ic_clear_normal = 2131034151;
        public static final int abs__ic_clear_search_api_disabled_holo_light = 2131034152;
        public static final int abs__ic_clear_search_api_holo_light = 2131034153;
        public static final int abs__ic_go = 2131034154;
        public static final int abs__ic_go_search_api_holo_light = 2131034155;
        public static final int abs__ic_menu_moreoverflow_holo_dark = 2131034156;
        public static final int abs__ic_menu_moreoverflow_holo_light = 2131034157;
        public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2131034158;
        public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2131034159;
        public static final int abs__ic_menu_share_holo_dark = 2131034160;
        public static final int abs__ic_menu_share_holo_light = 2131034161;
        public static final int abs__ic_search = 2131034162;
        public static final int abs__ic_search_api_holo_light = 2131034163;
        public static final int abs__ic_voice_search = 2131034164;
        public static final int abs__ic_voice_search_api_holo_light = 2131034165;
        public static final int abs__item_background_holo_dark = 2131034166;
        public static final int abs__item_background_holo_light = 2131034167;
        public static final int abs__list_activated_holo = 2131034168;
        public static final int abs__list_divider_holo_dark = 2131034169;
        public static final int abs__list_divider_holo_light = 2131034170;
        public static final int abs__list_focused_holo = 2131034171;
        public static final int abs__list_longpressed_holo = 2131034172;
        public static final int abs__list_pressed_holo_dark = 2131034173;
        public static final int abs__list_pressed_holo_light = 2131034174;
        public static final int abs__list_selector_background_transition_holo_dark = 2131034175;
        public static final int abs__list_selector_background_transition_holo_light = 2131034176;
        public static final int abs__list_selector_disabled_holo_dark = 2131034177;
        public static final int abs__list_selector_disabled_holo_light = 2131034178;
        public static final int abs__list_selector_holo_dark = 2131034179;
        public static final int abs__list_selector_holo_light = 2131034180;
        public static final int abs__menu_dropdown_panel_holo_dark = 2131034181;
        public static final int abs__menu_dropdown_panel_holo_light = 2131034182;
        public static final int abs__progress_bg_holo_dark = 2131034183;
        public static final int abs__progress_bg_holo_light = 2131034184;
        public static final int abs__progress_horizontal_holo_dark = 2131034185;
        public static final int abs__progress_horizontal_holo_light = 2131034186;
        public static final int abs__progress_medium_holo = 2131034187;
        public static final int abs__progress_primary_holo_dark = 2131034188;
        public static final int abs__progress_primary_holo_light = 2131034189;
        public static final int abs__progress_secondary_holo_dark = 2131034190;
        public static final int abs__progress_secondary_holo_light = 2131034191;
        public static final int abs__search_dropdown_dark = 2131034192;
        public static final int abs__search_dropdown_light = 2131034193;
        public static final int abs__spinner_48_inner_holo = 2131034194;
        public static final int abs__spinner_48_outer_holo = 2131034195;
        public static final int abs__spinner_ab_default_holo_dark = 2131034196;
        public static final int abs__spinner_ab_default_holo_light = 2131034197;
        public static final int abs__spinner_ab_disabled_holo_dark = 2131034198;
        public static final int abs__spinner_ab_disabled_holo_light = 2131034199;
        public static final int abs__spinner_ab_focused_holo_dark = 2131034200;
        public static final int abs__spinner_ab_focused_holo_light = 2131034201;
        public static final int abs__spinner_ab_holo_dark = 2131034202;
        public static final int abs__spinner_ab_holo_light = 2131034203;
        public static final int abs__spinner_ab_pressed_holo_dark = 2131034204;
        public static final int abs__spinner_ab_pressed_holo_light = 2131034205;
        public static final int abs__tab_indicator_ab_holo = 2131034206;
        public static final int abs__tab_selected_focused_holo = 2131034207;
        public static final int abs__tab_selected_holo = 2131034208;
        public static final int abs__tab_selected_pressed_holo = 2131034209;
        public static final int abs__tab_unselected_pressed_holo = 2131034210;
        public static final int abs__textfield_search_default_holo_dark = 2131034211;
        public static final int abs__textfield_search_default_holo_light = 2131034212;
        public static final int abs__textfield_search_right_default_holo_dark = 2131034213;
        public static final int abs__textfield_search_right_default_holo_light = 2131034214;
        public static final int abs__textfield_search_right_selected_holo_dark = 2131034215;
        public static final int abs__textfield_search_right_selected_holo_light = 2131034216;
        public static final int abs__textfield_search_selected_holo_dark = 2131034217;
        public static final int abs__textfield_search_selected_holo_light = 2131034218;
        public static final int abs__textfield_searchview_holo_dark = 2131034219;
        public static final int abs__textfield_searchview_holo_light = 2131034220;
        public static final int abs__textfield_searchview_right_holo_dark = 2131034221;
        public static final int abs__textfield_searchview_right_holo_light = 2131034222;
        public static final int add = 2131034223;
        public static final int bg_generic_1 = 2131034224;
        public static final int bg_generic_1_phone = 2131034225;
        public static final int bg_generic_2 = 2131034226;
        public static final int bg_generic_2_phone = 2131034227;
        public static final int btn_cab_done_default_scca = 2131034228;
        public static final int btn_cab_done_focused_scca = 2131034229;
        public static final int btn_cab_done_pressed_scca = 2131034230;
        public static final int btn_cab_done_scca = 2131034231;
        public static final int button_help = 2131034232;
        public static final int button_page_left = 2131034233;
        public static final int button_page_right = 2131034234;
        public static final int cab_background_bottom_scca = 2131034235;
        public static final int cab_background_top_scca = 2131034236;
        public static final int collapse_down = 2131034237;
        public static final int common_full_open_on_phone = 2131034238;
        public static final int common_google_signin_btn_icon_dark = 2131034239;
        public static final int common_google_signin_btn_icon_dark_focused = 2131034240;
        public static final int common_google_signin_btn_icon_dark_normal = 2131034241;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131034242;
        public static final int common_google_signin_btn_icon_disabled = 2131034243;
        public static final int common_google_signin_btn_icon_light = 2131034244;
        public static final int common_google_signin_btn_icon_light_focused = 2131034245;
        public static final int common_google_signin_btn_icon_light_normal = 2131034246;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131034247;
        public static final int common_google_signin_btn_text_dark = 2131034248;
        public static final int common_google_signin_btn_text_dark_focused = 2131034249;
        public static final int common_google_signin_btn_text_dark_normal = 2131034250;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131034251;
        public static final int common_google_signin_btn_text_disabled = 2131034252;
        public static final int common_google_signin_btn_text_light = 2131034253;
        public static final int common_google_signin_btn_text_light_focused = 2131034254;
        public static final int common_google_signin_btn_text_light_normal = 2131034255;
        public static final int common_google_signin_btn_text_light_normal_background = 2131034256;
        public static final int favorite_selected = 2131034257;
        public static final int favorite_unselected = 2131034258;
        public static final int googleg_disabled_color_18 = 2131034259;
        public static final int googleg_standard_color_18 = 2131034260;
        public static final int gradient_row = 2131034261;
        public static final int gradient_row_default = 2131034262;
        public static final int gradient_row_selected = 2131034263;
        public static final int grouped = 2131034264;
        public static final int hamburger = 2131034265;
        public static final int header = 2131034266;
        public static final int help = 2131034267;
        public static final int help_touched = 2131034268;
        public static final int icon = 2131034269;
        public static final int info = 2131034270;
        public static final int info_selected = 2131034271;
        public static final int list_focused_scca = 2131034272;
        public static final int live = 2131034273;
        public static final int live_red = 2131034274;
        public static final int menu_row_selectable = 2131034275;
        public static final int notification_action_background = 2131034276;
        public static final int notification_bg = 2131034277;
        public static final int notification_bg_low = 2131034278;
        public static final int notification_bg_low_normal = 2131034279;
        public static final int notification_bg_low_pressed = 2131034280;
        public static final int notification_bg_normal = 2131034281;
        public static final int notification_bg_normal_pressed = 2131034282;
        public static final int notification_icon_background = 2131034283;
        public static final int notification_template_icon_bg = 2131034284;
        public static final int notification_template_icon_low_bg = 2131034285;
        public static final int notification_tile_bg = 2131034286;
        public static final int notify_panel_notification_icon_bg = 2131034287;
        public static final int page_left = 2131034288;
        public static final int page_left_touched = 2131034289;
        public static final int page_right = 2131034290;
        public static final int page_right_touched = 2131034291;
        public static final int position_indicator_down = 2131034292;
        public static final int position_indicator_up = 2131034293;
        public static final int position_indicator_up_dark_green = 2131034294;
        public static final int pressed_background_scca = 2131034295;
        public static final int qualifyingmode = 2131034296;
        public static final int qualifyingmode_invert = 2131034297;
        public static final int racemode = 2131034298;
        public static final int racemode_invert = 2131034299;
        public static final int refresh = 2131034300;
        public static final int results_flag = 2131034301;
        public static final int results_flag_invert = 2131034302;
        public static final int scca_actionbar_background = 2131034303;
        public static final int scca_actionbar_background_empty = 2131034304;
        public static final int scca_actionbar_tablet = 2131034305;
        public static final int scca_actionbar_tablet_small = 2131034306;
        public static final int scca_background_phone = 2131034307;
        public static final int scca_background_tablet = 2131034308;
        public static final int scca_hud_background = 2131034309;
        public static final int scca_live = 2131034310;
        public static final int scca_menu_logo = 2131034311;
        public static final int scca_position_indicator_down = 2131034312;
        public static final int scca_position_indicator_up = 2131034313;
        public static final int search = 2131034314;
        public static final int selectable_background_scca = 2131034315;
        public static final int shadow = 2131034316;
        public static final int tab_indicator_ab_scca = 2131034317;
        public static final int tab_selected_focused_scca = 2131034318;
        public static final int tab_selected_pressed_scca = 2131034319;
        public static final int tab_selected_scca = 2131034320;
        public static final int tab_unselected_focused_scca = 2131034321;
        public static final int tab_unselected_pressed_scca = 2131034322;
        public static final int ungrouped = 2131034323;
        public static final int upgrade_hud = 2131034324;
        public static final int upgrade_long_laps = 2131034325;
        public static final int upgrade_racer_alerts = 2131034326;
    }

    public static final class id {
        private id() {}

        public static final int abs__action_bar = 2131099648;
        public static final int abs__action_bar_container = 2131099649;
        public static final int abs__action_bar_subtitle = 2131099650;
        public static final int abs__action_bar_title = 2131099651;
        public static final int abs__action_context_bar = 2131099652;
        public static final int abs__action_menu_divider = 2131099653;
        public static final int abs__action_menu_presenter = 2131099654;
        public static final int abs__action_mode_bar = 2131099655;
        public static final int abs__action_mode_bar_stub = 2131099656;
        public static final int abs__action_mode_close_button = 2131099657;
        public static final int abs__activity_chooser_view_content = 2131099658;
        public static final int abs__checkbox = 2131099659;
        public static final int abs__content = 2131099660;
        public static final int abs__default_activity_button = 2131099661;
        public static final int abs__expand_activities_button = 2131099662;
        public static final int abs__home = 2131099663;
        public static final int abs__icon = 2131099664;
        public static final int abs__image = 2131099665;
        public static final int abs__imageButton = 2131099666;
        public static final int abs__list_item = 2131099667;
        public static final int abs__progress_circular = 2131099668;
        public static final int abs__progress_horizontal = 2131099669;
        public static final int abs__radio = 2131099670;
        public static final int abs__search_badge = 2131099671;
        public static final int abs__search_bar = 2131099672;
        public static final int abs__search_button = 2131099673;
        public static final int abs__search_close_btn = 2131099674;
        public static final int abs__search_edit_frame = 2131099675;
        public static final int abs__search_go_btn = 2131099676;
        public static final int abs__search_mag_icon = 2131099677;
        public static final int abs__search_plate = 2131099678;
        public static final int abs__search_src_text = 2131099679;
        public static final int abs__search_voice_btn = 2131099680;
        public static final int abs__shortcut = 2131099681;
        public static final int abs__split_action_bar = 2131099682;
        public static final int abs__submit_area = 2131099683;
        public static final int abs__textButton = 2131099684;
        public static final int abs__title = 2131099685;
        public static final int abs__titleDivider = 2131099686;
        public static final int abs__up = 2131099687;
        public static final int action0 = 2131099688;
        public static final int action_container = 2131099689;
        public static final int action_divider = 2131099690;
        public static final int action_image = 2131099691;
        public static final int action_text = 2131099692;
        public static final int actions = 2131099693;
        public static final int add_button = 2131099694;
        public static final int added_date_label = 2131099695;
        public static final int adjust_height = 2131099696;
        public static final int adjust_width = 2131099697;
        public static final int ahead = 2131099698;
        public static final int alerts_disclaimer = 2131099699;
        public static final int alerts_text = 2131099700;
        public static final int alerts_title = 2131099701;
        public static final int alerts_toggle = 2131099702;
        public static final int app_style_button = 2131099703;
        public static final int async = 2131099704;
        public static final int auto = 2131099705;
        public static final int background = 2131099706;
        public static final int background_image = 2131099707;
        public static final int behind = 2131099708;
        public static final int blocking = 2131099709;
        public static final int btnOpenWebsite = 2131099710;
        public static final int cancel_action = 2131099711;
        public static final int category_label = 2131099712;
        public static final int chronometer = 2131099713;
        public static final int collapse_button = 2131099714;
        public static final int connect_button = 2131099715;
        public static final int container = 2131099716;
        public static final int content_frame = 2131099717;
        public static final int dark = 2131099718;
        public static final int description = 2131099719;
        public static final int description_label = 2131099720;
        public static final int details_container = 2131099721;
        public static final int device_type_label = 2131099722;
        public static final int dialog_title = 2131099723;
        public static final int diff_label = 2131099724;
        public static final int diff_value = 2131099725;
        public static final int directory = 2131099726;
        public static final int directory_list = 2131099727;
        public static final int disableHome = 2131099728;
        public static final int disclaimer = 2131099729;
        public static final int display_free = 2131099730;
        public static final int edit_query = 2131099731;
        public static final int end_padder = 2131099732;
        public static final int exceeds_button = 2131099733;
        public static final int exceeds_container = 2131099734;
        public static final int exceeds_label = 2131099735;
        public static final int expiration_label = 2131099736;
        public static final int fadeView = 2131099737;
        public static final int fade_view = 2131099738;
        public static final int failed_message = 2131099739;
        public static final int flag_image = 2131099740;
        public static final int flag_status = 2131099741;
        public static final int flag_status_overlay = 2131099742;
        public static final int flipper = 2131099743;
        public static final int following_list = 2131099744;
        public static final int footer = 2131099745;
        public static final int footer_label = 2131099746;
        public static final int forever = 2131099747;
        public static final int fullscreen = 2131099748;
        public static final int gap_label = 2131099749;
        public static final int gap_value = 2131099750;
        public static final int get_alerts_label = 2131099751;
        public static final int gridview = 2131099752;
        public static final int header = 2131099753;
        public static final int header_container = 2131099754;
        public static final int header_content = 2131099755;
        public static final int header_divider = 2131099756;
        public static final int header_label = 2131099757;
        public static final int header_layout = 2131099758;
        public static final int header_title = 2131099759;
        public static final int helpContainer = 2131099760;
        public static final int help_button = 2131099761;
        public static final int help_wrapper = 2131099762;
        public static final int homeAsUp = 2131099763;
        public static final int horizontal_scroll_view = 2131099764;
        public static final int hud_background = 2131099765;
        public static final int hud_content = 2131099766;
        public static final int hud_drawer = 2131099767;
        public static final int hud_handle = 2131099768;
        public static final int hud_text = 2131099769;
        public static final int hud_title = 2131099770;
        public static final int icon = 2131099771;
        public static final int icon_group = 2131099772;
        public static final int icon_only = 2131099773;
        public static final int info = 2131099774;
        public static final int info_drawer = 2131099775;
        public static final int info_handle = 2131099776;
        public static final int info_label = 2131099777;
        public static final int instructions_label = 2131099778;
        public static final int ip_address_label = 2131099779;
        public static final int ip_address_text = 2131099780;
        public static final int italic = 2131099781;
        public static final int label_1 = 2131099782;
        public static final int label_2 = 2131099783;
        public static final int lap = 2131099784;
        public static final int lap_label = 2131099785;
        public static final int lap_length_indicator = 2131099786;
        public static final int lap_title_label = 2131099787;
        public static final int lblBestLap = 2131099788;
        public static final int lblBestTime = 2131099789;
        public static final int lblDiff = 2131099790;
        public static final int lblDisclaimer = 2131099791;
        public static final int lblGap = 2131099792;
        public static final int lblLaps = 2131099793;
        public static final int lblLapsToGo = 2131099794;
        public static final int lblLastTime = 2131099795;
        public static final int lblSession = 2131099796;
        public static final int lblTimeToGo = 2131099797;
        public static final int lblTiming = 2131099798;
        public static final int lblTotalTime = 2131099799;
        public static final int left = 2131099800;
        public static final int light = 2131099801;
        public static final int line1 = 2131099802;
        public static final int line3 = 2131099803;
        public static final int listMode = 2131099804;
        public static final int list_container = 2131099805;
        public static final int list_header = 2131099806;
        public static final int list_view = 2131099807;
        public static final int live_image = 2131099808;
        public static final int main_label = 2131099809;
        public static final int margin = 2131099810;
        public static final int media_actions = 2131099811;
        public static final int menu_frame = 2131099812;
        public static final int menu_list = 2131099813;
        public static final int message_container = 2131099814;
        public static final int message_text = 2131099815;
        public static final int name_label = 2131099816;
        public static final int name_text = 2131099817;
        public static final int namesview = 2131099818;
        public static final int none = 2131099819;
        public static final int none_container = 2131099820;
        public static final int none_no_current = 2131099821;
        public static final int none_redeem = 2131099822;
        public static final int none_subscription_options = 2131099823;
        public static final int normal = 2131099824;
        public static final int notification_background = 2131099825;
        public static final int notification_list = 2131099826;
        public static final int notification_main_column = 2131099827;
        public static final int notification_main_column_container = 2131099828;
        public static final int notifications_toggle = 2131099829;
        public static final int page_left = 2131099830;
        public static final int page_right = 2131099831;
        public static final int pager = 2131099832;
        public static final int phone_background = 2131099833;
        public static final int port_label = 2131099834;
        public static final int port_text = 2131099835;
        public static final int pos = 2131099836;
        public static final int position = 2131099837;
        public static final int position_container = 2131099838;
        public static final int position_indicator = 2131099839;
        public static final int position_label = 2131099840;
        public static final int price_label = 2131099841;
        public static final int primary_container = 2131099842;
        public static final int primary_devices_button = 2131099843;
        public static final int primary_expiration = 2131099844;
        public static final int primary_label = 2131099845;
        public static final int primary_label_container = 2131099846;
        public static final int primary_label_value = 2131099847;
        public static final int primary_lap_time = 2131099848;
        public static final int primary_manage_button = 2131099849;
        public static final int primary_plan_name = 2131099850;
        public static final int primary_remove_device_button = 2131099851;
        public static final int primary_subscription_options = 2131099852;
        public static final int primary_title = 2131099853;
        public static final int progress_bar = 2131099854;
        public static final int purchase_button = 2131099855;
        public static final int purchase_button_container = 2131099856;
        public static final int purchase_container = 2131099857;
        public static final int purchase_text = 2131099858;
        public static final int purpleOverlay = 2131099859;
        public static final int purple_overlay = 2131099860;
        public static final int race_image = 2131099861;
        public static final int race_info = 2131099862;
        public static final int races_list = 2131099863;
        public static final int redeem_button = 2131099864;
        public static final int redeem_code = 2131099865;
        public static final int redeem_container = 2131099866;
        public static final int redeem_title = 2131099867;
        public static final int restore_button = 2131099868;
        public static final int restore_container = 2131099869;
        public static final int results_button = 2131099870;
        public static final int results_container = 2131099871;
        public static final int results_label = 2131099872;
        public static final int results_list = 2131099873;
        public static final int right = 2131099874;
        public static final int right_icon = 2131099875;
        public static final int right_side = 2131099876;
        public static final int root_view = 2131099877;
        public static final int search = 2131099878;
        public static final int search_container = 2131099879;
        public static final int search_text = 2131099880;
        public static final int secondary_label = 2131099881;
        public static final int secondary_label_value = 2131099882;
        public static final int secondary_lap_time = 2131099883;
        public static final int selected_view = 2131099884;
        public static final int sent_text = 2131099885;
        public static final int server_status = 2131099886;
        public static final int session_name_label = 2131099887;
        public static final int sessions_list = 2131099888;
        public static final int settings_container = 2131099889;
        public static final int share_button = 2131099890;
        public static final int share_code = 2131099891;
        public static final int share_code_container = 2131099892;
        public static final int share_label = 2131099893;
        public static final int share_title = 2131099894;
        public static final int shared_container = 2131099895;
        public static final int shared_expiration = 2131099896;
        public static final int shared_primary_device_name = 2131099897;
        public static final int shared_remove_device_button = 2131099898;
        public static final int shared_subscription_options = 2131099899;
        public static final int shared_title = 2131099900;
        public static final int showCustom = 2131099901;
        public static final int showHome = 2131099902;
        public static final int showTitle = 2131099903;
        public static final int slidingmenumain = 2131099904;
        public static final int sort_image = 2131099905;
        public static final int sponsor_container = 2131099906;
        public static final int sponsor_image = 2131099907;
        public static final int standard = 2131099908;
        public static final int status_bar_latest_event_content = 2131099909;
        public static final int style_container = 2131099910;
        public static final int subscribe_button = 2131099911;
        public static final int subscription_button = 2131099912;
        public static final int subscription_container = 2131099913;
        public static final int subscription_prompt = 2131099914;
        public static final int subscription_warning = 2131099915;
        public static final int tabMode = 2131099916;
        public static final int tablet_background = 2131099917;
        public static final int text = 2131099918;
        public static final int text2 = 2131099919;
        public static final int time = 2131099920;
        public static final int time_container = 2131099921;
        public static final int time_label = 2131099922;
        public static final int time_list = 2131099923;
        public static final int time_title_label = 2131099924;
        public static final int times_label = 2131099925;
        public static final int title = 2131099926;
        public static final int title_divider = 2131099927;
        public static final int title_text = 2131099928;
        public static final int toggle_container = 2131099929;
        public static final int track_label = 2131099930;
        public static final int transponder_label = 2131099931;
        public static final int txtAdditionalData = 2131099932;
        public static final int txtBestLap = 2131099933;
        public static final int txtBestTime = 2131099934;
        public static final int txtCategory = 2131099935;
        public static final int txtCurrentTime = 2131099936;
        public static final int txtDiff = 2131099937;
        public static final int txtFlag = 2131099938;
        public static final int txtGap = 2131099939;
        public static final int txtLaps = 2131099940;
        public static final int txtLapsToGo = 2131099941;
        public static final int txtLastTime = 2131099942;
        public static final int txtName = 2131099943;
        public static final int txtNationality = 2131099944;
        public static final int txtPosition = 2131099945;
        public static final int txtSession = 2131099946;
        public static final int txtTabletAdditionalData = 2131099947;
        public static final int txtTimeToGo = 2131099948;
        public static final int txtTiming = 2131099949;
        public static final int txtTotalTime = 2131099950;
        public static final int upgrade = 2131099951;
        public static final int upgrade_banner = 2131099952;
        public static final int upgrade_container = 2131099953;
        public static final int upgrade_hit_point = 2131099954;
        public static final int upgrade_prompt = 2131099955;
        public static final int upgrade_text1 = 2131099956;
        public static final int upgrade_text2 = 2131099957;
        public static final int upgrade_text3 = 2131099958;
        public static final int useLogo = 2131099959;
        public static final int webview = 2131099960;
        public static final int wide = 2131099961;
        public static final int wrap_content = 2131099962;
    }

    public static final class integer {
        private integer() {}

        public static final int abs__max_action_buttons = 2131165184;
        public static final int cancel_button_image_alpha = 2131165185;
        public static final int google_play_services_version = 2131165186;
        public static final int num_cols = 2131165187;
        public static final int status_bar_notification_info_maxnum = 2131165188;
    }

    public static final class layout {
        private layout() {}

        public static final int abs__action_bar_home = 2131230720;
        public static final int abs__action_bar_tab = 2131230721;
        public static final int abs__action_bar_tab_bar_view = 2131230722;
        public static final int abs__action_bar_title_item = 2131230723;
        public static final int abs__action_menu_item_layout = 2131230724;
        public static final int abs__action_menu_layout = 2131230725;
        public static final int abs__action_mode_bar = 2131230726;
        public static final int abs__action_mode_close_item = 2131230727;
        public static final int abs__activity_chooser_view = 2131230728;
        public static final int abs__activity_chooser_view_list_item = 2131230729;
        public static final int abs__dialog_title_holo = 2131230730;
        public static final int abs__list_menu_item_checkbox = 2131230731;
        public static final int abs__list_menu_item_icon = 2131230732;
        public static final int abs__list_menu_item_layout = 2131230733;
        public static final int abs__list_menu_item_radio = 2131230734;
        public static final int abs__popup_menu_item_layout = 2131230735;
        public static final int abs__screen_action_bar = 2131230736;
        public static final int abs__screen_action_bar_overlay = 2131230737;
        public static final int abs__screen_simple = 2131230738;
        public static final int abs__screen_simple_overlay_action_mode = 2131230739;
        public static final int abs__search_dropdown_item_icons_2line = 2131230740;
        public static final int abs__search_view = 2131230741;
        public static final int abs__simple_dropdown_hint = 2131230742;
        public static final int ahead_behind = 2131230743;
        public static final int connect = 2131230744;
        public static final int connect_control = 2131230745;
        public static final int content_frame = 2131230746;
        public static final int dialog_title = 2131230747;
        public static final int directory = 2131230748;
        public static final int directory_fragment = 2131230749;
        public static final int directory_header = 2131230750;
        public static final int directory_results_row = 2131230751;
        public static final int directory_row = 2131230752;
        public static final int header = 2131230753;
        public static final int heads_up_ahead_behind = 2131230754;
        public static final int heads_up_display = 2131230755;
        public static final int heads_up_historical_times = 2131230756;
        public static final int heads_up_long_lap_notifications = 2131230757;
        public static final int heads_up_results = 2131230758;
        public static final int help = 2131230759;
        public static final int help_control = 2131230760;
        public static final int historical_row = 2131230761;
        public static final int layouts = 2131230762;
        public static final int menu = 2131230763;
        public static final int menu_frame = 2131230764;
        public static final int menu_row = 2131230765;
        public static final int notification_action = 2131230766;
        public static final int notification_action_tombstone = 2131230767;
        public static final int notification_media_action = 2131230768;
        public static final int notification_media_cancel_action = 2131230769;
        public static final int notification_template_big_media = 2131230770;
        public static final int notification_template_big_media_custom = 2131230771;
        public static final int notification_template_big_media_narrow = 2131230772;
        public static final int notification_template_big_media_narrow_custom = 2131230773;
        public static final int notification_template_custom_big = 2131230774;
        public static final int notification_template_icon_group = 2131230775;
        public static final int notification_template_lines_media = 2131230776;
        public static final int notification_template_media = 2131230777;
        public static final int notification_template_media_custom = 2131230778;
        public static final int notification_template_part_chronometer = 2131230779;
        public static final int notification_template_part_time = 2131230780;
        public static final int pinned_empty_row = 2131230781;
        public static final int race_info = 2131230782;
        public static final int race_info_activity = 2131230783;
        public static final int race_info_information = 2131230784;
        public static final int race_info_name_alerts = 2131230785;
        public static final int race_info_name_alerts_row = 2131230786;
        public static final int race_info_notifications = 2131230787;
        public static final int race_info_notifications_row = 2131230788;
        public static final int results = 2131230789;
        public static final int results_favorite_fragment = 2131230790;
        public static final int results_favorite_racer_row = 2131230791;
        public static final int results_fragment = 2131230792;
        public static final int results_race = 2131230793;
        public static final int results_racer = 2131230794;
        public static final int results_racer_qualifying_row = 2131230795;
        public static final int results_racer_race = 2131230796;
        public static final int results_racer_race_row = 2131230797;
        public static final int results_row = 2131230798;
        public static final int results_search_fragment = 2131230799;
        public static final int results_session = 2131230800;
        public static final int results_session_racer_row = 2131230801;
        public static final int results_session_row = 2131230802;
        public static final int scca_menu_row = 2131230803;
        public static final int section_header = 2131230804;
        public static final int settings = 2131230805;
        public static final int sherlock_spinner_dropdown_item = 2131230806;
        public static final int sherlock_spinner_item = 2131230807;
        public static final int slidingmenumain = 2131230808;
        public static final int status_row = 2131230809;
        public static final int subscription_banner = 2131230810;
        public static final int subscription_device_row = 2131230811;
        public static final int subscription_devices = 2131230812;
        public static final int subscription_generate_share_code = 2131230813;
        public static final int subscription_options = 2131230814;
        public static final int subscription_options_row = 2131230815;
        public static final int subscription_prompt = 2131230816;
        public static final int subscription_redeem_row = 2131230817;
        public static final int subscription_redeem_share_code = 2131230818;
        public static final int tablet_home = 2131230819;
        public static final int tablet_results_session = 2131230820;
        public static final int tablet_timing = 2131230821;
        public static final int tablet_timing_row = 2131230822;
        public static final int timing = 2131230823;
        public static final int timing_row = 2131230824;
        public static final int upgrade = 2131230825;
        public static final int upgrade_banner = 2131230826;
        public static final int upgrade_control = 2131230827;
        public static final int upgrade_prompt = 2131230828;
    }

    public static final class string {
        private string() {}

        public static final int abs__action_bar_home_description = 2131296256;
        public static final int abs__action_bar_up_description = 2131296257;
        public static final int abs__action_menu_overflow_description = 2131296258;
        public static final int abs__action_mode_done = 2131296259;
        public static final int abs__activity_chooser_view_dialog_title_default = 2131296260;
        public static final int abs__activity_chooser_view_see_all = 2131296261;
        public static final int abs__activitychooserview_choose_application = 2131296262;
        public static final int abs__searchview_description_clear = 2131296263;
        public static final int abs__searchview_description_query = 2131296264;
        public static final int abs__searchview_description_search = 2131296265;
        public static final int abs__searchview_description_submit = 2131296266;
        public static final int abs__searchview_description_voice = 2131296267;
        public static final int abs__share_action_provider_share_with = 2131296268;
        public static final int abs__shareactionprovider_share_with = 2131296269;
        public static final int abs__shareactionprovider_share_with_application = 2131296270;
        public static final int app_name = 2131296271;
        public static final int billing_help_url = 2131296272;
        public static final int billing_not_supported_message = 2131296273;
        public static final int billing_not_supported_title = 2131296274;
        public static final int cannot_connect_message = 2131296275;
        public static final int cannot_connect_title = 2131296276;
        public static final int common_google_play_services_enable_button = 2131296277;
        public static final int common_google_play_services_enable_text = 2131296278;
        public static final int common_google_play_services_enable_title = 2131296279;
        public static final int common_google_play_services_install_button = 2131296280;
        public static final int common_google_play_services_install_text = 2131296281;
        public static final int common_google_play_services_install_title = 2131296282;
        public static final int common_google_play_services_notification_channel_name = 2131296283;
        public static final int common_google_play_services_notification_ticker = 2131296284;
        public static final int common_google_play_services_unknown_issue = 2131296285;
        public static final int common_google_play_services_unsupported_text = 2131296286;
        public static final int common_google_play_services_update_button = 2131296287;
        public static final int common_google_play_services_update_text = 2131296288;
        public static final int common_google_play_services_update_title = 2131296289;
        public static final int common_google_play_services_updating_text = 2131296290;
        public static final int common_google_play_services_wear_update_text = 2131296291;
        public static final int common_open_on_phone = 2131296292;
        public static final int common_signin_button_text = 2131296293;
        public static final int common_signin_button_text_long = 2131296294;
        public static final int connect_connect_button_label = 2131296295;
        public static final int connect_directory_button_label = 2131296296;
        public static final int connect_help_button_label = 2131296297;
        public static final int connect_ip = 2131296298;
        public static final int connect_ip_label = 2131296299;
        public static final int connect_port = 2131296300;
        public static final int connect_port_label = 2131296301;
        public static final int default_web_client_id = 2131296302;
        public static final int directory_live = 2131296303;
        public static final int directory_pinned_instructions = 2131296304;
        public static final int directory_pinned_no_races = 2131296305;
        public static final int directory_results = 2131296306;
        public static final int directory_subscription_button = 2131296307;
        public static final int fcm_fallback_notification_channel_label = 2131296308;
        public static final int firebase_database_url = 2131296309;
        public static final int gcm_defaultSenderId = 2131296310;
        public static final int generate_share_code_button = 2131296311;
        public static final int generate_share_code_label = 2131296312;
        public static final int generate_share_code_title = 2131296313;
        public static final int google_api_key = 2131296314;
        public static final int google_app_id = 2131296315;
        public static final int google_crash_reporting_api_key = 2131296316;
        public static final int google_storage_bucket = 2131296317;
        public static final int help_more = 2131296318;
        public static final int hud_alerts_default_length = 2131296319;
        public static final int hud_alerts_get_alerts = 2131296320;
        public static final int hud_alerts_message = 2131296321;
        public static final int hud_alerts_when_time_exceeds = 2131296322;
        public static final int hud_diff = 2131296323;
        public static final int hud_gap = 2131296324;
        public static final int hud_historical_lap = 2131296325;
        public static final int hud_historical_position = 2131296326;
        public static final int hud_historical_time = 2131296327;
        public static final int hud_page_left = 2131296328;
        public static final int hud_page_right = 2131296329;
        public static final int hud_unofficial_results = 2131296330;
        public static final int info_name_add_button = 2131296331;
        public static final int info_name_description = 2131296332;
        public static final int info_name_following = 2131296333;
        public static final int info_notifications = 2131296334;
        public static final int info_notifications_subtext = 2131296335;
        public static final int info_page_left = 2131296336;
        public static final int info_page_right = 2131296337;
        public static final int info_race_results = 2131296338;
        public static final int info_subscribe_button = 2131296339;
        public static final int info_subscription_required = 2131296340;
        public static final int project_id = 2131296341;
        public static final int redeem_share_code_button = 2131296342;
        public static final int redeem_share_code_hint = 2131296343;
        public static final int redeem_share_code_title = 2131296344;
        public static final int results_not_official = 2131296345;
        public static final int results_search_hint = 2131296346;
        public static final int scca_menu_content_description = 2131296347;
        public static final int settings_app_style = 2131296348;
        public static final int settings_devices = 2131296349;
        public static final int settings_display_free = 2131296350;
        public static final int settings_get_help = 2131296351;
        public static final int settings_live_timing_subscription = 2131296352;
        public static final int settings_no_subscription = 2131296353;
        public static final int settings_redeem_share_code = 2131296354;
        public static final int settings_remove_device = 2131296355;
        public static final int settings_shared_subscription = 2131296356;
        public static final int settings_subscription_options = 2131296357;
        public static final int status_bar_notification_info_overflow = 2131296358;
        public static final int subscription_options_purchase_button = 2131296359;
        public static final int subscription_options_redeem_button = 2131296360;
        public static final int subscription_options_restore_button = 2131296361;
        public static final int subscription_options_restore_label = 2131296362;
        public static final int subscription_options_title = 2131296363;
        public static final int subscription_prompt_text1 = 2131296364;
        public static final int subscription_prompt_text2 = 2131296365;
        public static final int subscription_prompt_text3 = 2131296366;
        public static final int timing_best_lap = 2131296367;
        public static final int timing_best_lap_tablet = 2131296368;
        public static final int timing_best_time = 2131296369;
        public static final int timing_best_time_tablet = 2131296370;
        public static final int timing_diff = 2131296371;
        public static final int timing_diff_tablet = 2131296372;
        public static final int timing_gap = 2131296373;
        public static final int timing_gap_tablet = 2131296374;
        public static final int timing_laps = 2131296375;
        public static final int timing_laps_tablet = 2131296376;
        public static final int timing_laps_to_go = 2131296377;
        public static final int timing_last_lap = 2131296378;
        public static final int timing_last_lap_tablet = 2131296379;
        public static final int timing_not_official = 2131296380;
        public static final int timing_session = 2131296381;
        public static final int timing_time_to_go = 2131296382;
        public static final int timing_timing = 2131296383;
        public static final int timing_total_time = 2131296384;
        public static final int upgrade_alerts_text = 2131296385;
        public static final int upgrade_alerts_title = 2131296386;
        public static final int upgrade_already_bought = 2131296387;
        public static final int upgrade_disclaimer = 2131296388;
        public static final int upgrade_hud_text = 2131296389;
        public static final int upgrade_hud_title = 2131296390;
        public static final int upgrade_live_timing_warning = 2131296391;
        public static final int upgrade_long_lap_text = 2131296392;
        public static final int upgrade_long_lap_title = 2131296393;
        public static final int upgrade_prompt_text1 = 2131296394;
        public static final int upgrade_prompt_text2 = 2131296395;
        public static final int upgrade_prompt_text3 = 2131296396;
        public static final int upgrade_purchase_button = 2131296397;
        public static final int upgrade_purchase_text = 2131296398;
        public static final int upgrade_restore_button = 2131296399;
    }

    public static final class style {
        private style() {}

        public static final int ActionBarTabStyle_Scca = 2131361792;
        public static final int ActionButtonStyle_Scca = 2131361794;
        public static final int ActionButton_CloseMode_Scca = 2131361793;
        public static final int DialogWindowTitle_Sherlock = 2131361795;
        public static final int DialogWindowTitle_Sherlock_Light = 2131361796;
        public static final int DropDownListView_Scca = 2131361797;
        public static final int Sherlock___TextAppearance_Small = 2131361798;
        public static final int Sherlock___Theme = 2131361799;
        public static final int Sherlock___Theme_DarkActionBar = 2131361800;
        public static final int Sherlock___Theme_Dialog = 2131361801;
        public static final int Sherlock___Theme_Light = 2131361802;
        public static final int Sherlock___Widget_ActionBar = 2131361803;
        public static final int Sherlock___Widget_ActionMode = 2131361804;
        public static final int Sherlock___Widget_ActivityChooserView = 2131361805;
        public static final int Sherlock___Widget_Holo_DropDownItem = 2131361806;
        public static final int Sherlock___Widget_Holo_ListView = 2131361807;
        public static final int Sherlock___Widget_Holo_Spinner = 2131361808;
        public static final int Sherlock___Widget_SearchAutoCompleteTextView = 2131361809;
        public static final int TextAppearance_Compat_Notification = 2131361810;
        public static final int TextAppearance_Compat_Notification_Info = 2131361811;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361812;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361813;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131361814;
        public static final int TextAppearance_Compat_Notification_Media = 2131361815;
        public static final int TextAppearance_Compat_Notification_Time = 2131361816;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361817;
        public static final int TextAppearance_Compat_Notification_Title = 2131361818;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361819;
        public static final int TextAppearance_Sherlock_DialogWindowTitle = 2131361820;
        public static final int TextAppearance_Sherlock_Light_DialogWindowTitle = 2131361821;
        public static final int TextAppearance_Sherlock_Light_Small = 2131361822;
        public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131361823;
        public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131361824;
        public static final int TextAppearance_Sherlock_Small = 2131361825;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131361826;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131361827;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131361828;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131361829;
        public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131361830;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131361831;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131361832;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131361833;
        public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131361834;
        public static final int TextAppearance_Sherlock_Widget_DropDownHint = 2131361835;
        public static final int TextAppearance_Sherlock_Widget_DropDownItem = 2131361836;
        public static final int TextAppearance_Sherlock_Widget_PopupMenu = 2131361837;
        public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131361838;
        public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131361839;
        public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131361840;
        public static final int Theme_SCCA = 2131361841;
        public static final int Theme_Sherlock = 2131361842;
        public static final int Theme_Sherlock_Dialog = 2131361843;
        public static final int Theme_Sherlock_Light = 2131361844;
        public static final int Theme_Sherlock_Light_DarkActionBar = 2131361845;
        public static final int Theme_Sherlock_Light_Dialog = 2131361846;
        public static final int Theme_Sherlock_Light_NoActionBar = 2131361847;
        public static final int Theme_Sherlock_NoActionBar = 2131361848;
        public static final int Widget = 2131361849;
        public static final int Widget_Compat_NotificationActionContainer = 2131361850;
        public static final int Widget_Compat_NotificationActionText = 2131361851;
        public static final int Widget_Sherlock_ActionBar = 2131361852;
        public static final int Widget_Sherlock_ActionBar_Solid = 2131361853;
        public static final int Widget_Sherlock_ActionBar_TabBar = 2131361854;
        public static final int Widget_Sherlock_ActionBar_TabText = 2131361855;
        public static final int Widget_Sherlock_ActionBar_TabView = 2131361856;
        public static final int Widget_Sherlock_ActionButton = 2131361857;
        public static final int Widget_Sherlock_ActionButton_CloseMode = 2131361858;
        public static final int Widget_Sherlock_ActionButton_Overflow = 2131361859;
        public static final int Widget_Sherlock_ActionMode = 2131361860;
        public static final int Widget_Sherlock_ActivityChooserView = 2131361861;
        public static final int Widget_Sherlock_Button_Small = 2131361862;
        public static final int Widget_Sherlock_DropDownItem_Spinner = 2131361863;
        public static final int Widget_Sherlock_Light_ActionBar = 2131361864;
        public static final int Widget_Sherlock_Light_ActionBar_Solid = 2131361865;
        public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131361866;
        public static final int Widget_Sherlock_Light_ActionBar_TabBar = 2131361867;
        public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131361868;
        public static final int Widget_Sherlock_Light_ActionBar_TabText = 2131361869;
        public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131361870;
        public static final int Widget_Sherlock_Light_ActionBar_TabView = 2131361871;
        public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131361872;
        public static final int Widget_Sherlock_Light_ActionButton = 2131361873;
        public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 2131361874;
        public static final int Widget_Sherlock_Light_ActionButton_Overflow = 2131361875;
        public static final int Widget_Sherlock_Light_ActionMode = 2131361876;
        public static final int Widget_Sherlock_Light_ActionMode_Inverse = 2131361877;
        public static final int Widget_Sherlock_Light_ActivityChooserView = 2131361878;
        public static final int Widget_Sherlock_Light_Button_Small = 2131361879;
        public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 2131361880;
        public static final int Widget_Sherlock_Light_ListPopupWindow = 2131361881;
        public static final int Widget_Sherlock_Light_ListView_DropDown = 2131361882;
        public static final int Widget_Sherlock_Light_PopupMenu = 2131361883;
        public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131361884;
        public static final int Widget_Sherlock_Light_ProgressBar = 2131361885;
        public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131361886;
        public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131361887;
        public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131361888;
        public static final int Widget_Sherlock_ListPopupWindow = 2131361889;
        public static final int Widget_Sherlock_ListView_DropDown = 2131361890;
        public static final int Widget_Sherlock_PopupMenu = 2131361891;
        public static final int Widget_Sherlock_PopupWindow_ActionMode = 2131361892;
        public static final int Widget_Sherlock_ProgressBar = 2131361893;
        public static final int Widget_Sherlock_ProgressBar_Horizontal = 2131361894;
        public static final int Widget_Sherlock_SearchAutoCompleteTextView = 2131361895;
        public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131361896;
        public static final int Widget_Sherlock_TextView_SpinnerItem = 2131361897;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = new int[]{
            R.attr.fontProviderAuthority,
            R.attr.fontProviderCerts,
            R.attr.fontProviderFetchStrategy,
            R.attr.fontProviderFetchTimeout,
            R.attr.fontProviderPackage,
            R.attr.fontProviderQuery
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{
            R.attr.font,
            R.attr.fontStyle,
            R.attr.fontWeight
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] LoadingImageView = new int[]{
            R.attr.circleCrop,
            R.attr.imageAspectRatio,
            R.attr.imageAspectRatioAdjust
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SherlockActionBar = new int[]{
            R.attr.background,
            R.attr.backgroundSplit,
            R.attr.backgroundStacked,
            R.attr.customNavigationLayout,
            R.attr.displayOptions,
            R.attr.divider,
            R.attr.height,
            R.attr.homeLayout,
            R.attr.icon,
            R.attr.indeterminateProgressStyle,
            R.attr.itemPadding,
            R.attr.logo,
            R.attr.navigationMode,
            R.attr.progressBarPadding,
            R.attr.progressBarStyle,
            R.attr.subtitle,
            R.attr.subtitleTextStyle,
            R.attr.title,
            R.attr.titleTextStyle
        };
        public static final int SherlockActionBar_background = 0;
        public static final int SherlockActionBar_backgroundSplit = 1;
        public static final int SherlockActionBar_backgroundStacked = 2;
        public static final int SherlockActionBar_customNavigationLayout = 3;
        public static final int SherlockActionBar_displayOptions = 4;
        public static final int SherlockActionBar_divider = 5;
        public static final int SherlockActionBar_height = 6;
        public static final int SherlockActionBar_homeLayout = 7;
        public static final int SherlockActionBar_icon = 8;
        public static final int SherlockActionBar_indeterminateProgressStyle = 9;
        public static final int SherlockActionBar_itemPadding = 10;
        public static final int SherlockActionBar_logo = 11;
        public static final int SherlockActionBar_navigationMode = 12;
        public static final int SherlockActionBar_progressBarPadding = 13;
        public static final int SherlockActionBar_progressBarStyle = 14;
        public static final int SherlockActionBar_subtitle = 15;
        public static final int SherlockActionBar_subtitleTextStyle = 16;
        public static final int SherlockActionBar_title = 17;
        public static final int SherlockActionBar_titleTextStyle = 18;
        public static final int[] SherlockActionMenuItemView = new int[]{
            android.R.attr.minWidth
        };
        public static final int SherlockActionMenuItemView_android_minWidth = 0;
        public static final int[] SherlockActionMode = new int[]{
            R.attr.background,
            R.attr.backgroundSplit,
            R.attr.height,
            R.attr.subtitleTextStyle,
            R.attr.titleTextStyle
        };
        public static final int SherlockActionMode_background = 0;
        public static final int SherlockActionMode_backgroundSplit = 1;
        public static final int SherlockActionMode_height = 2;
        public static final int SherlockActionMode_subtitleTextStyle = 3;
        public static final int SherlockActionMode_titleTextStyle = 4;
        public static final int[] SherlockActivityChooserView = new int[]{
            android.R.attr.background,
            R.attr.expandActivityOverflowButtonDrawable,
            R.attr.initialActivityCount
        };
        public static final int SherlockActivityChooserView_android_background = 0;
        public static final int SherlockActivityChooserView_expandActivityOverflowButtonDrawable = 1;
        public static final int SherlockActivityChooserView_initialActivityCount = 2;
        public static final int[] SherlockMenuGroup = new int[]{
            android.R.attr.enabled,
            android.R.attr.id,
            android.R.attr.visible,
            android.R.attr.menuCategory,
            android.R.attr.orderInCategory,
            android.R.attr.checkableBehavior
        };
        public static final int SherlockMenuGroup_android_checkableBehavior = 5;
        public static final int SherlockMenuGroup_android_enabled = 0;
        public static final int SherlockMenuGroup_android_id = 1;
        public static final int SherlockMenuGroup_android_menuCategory = 3;
        public static final int SherlockMenuGroup_android_orderInCategory = 4;
        public static final int SherlockMenuGroup_android_visible = 2;
        public static final int[] SherlockMenuItem = new int[]{
            android.R.attr.icon,
            android.R.attr.enabled,
            android.R.attr.id,
            android.R.attr.checked,
            android.R.attr.visible,
            android.R.attr.menuCategory,
            android.R.attr.orderInCategory,
            android.R.attr.title,
            android.R.attr.titleCondensed,
            android.R.attr.alphabeticShortcut,
            android.R.attr.numericShortcut,
            android.R.attr.checkable,
            android.R.attr.onClick,
            android.R.attr.showAsAction,
            android.R.attr.actionLayout,
            android.R.attr.actionViewClass,
            android.R.attr.actionProviderClass
        };
        public static final int SherlockMenuItem_android_actionLayout = 14;
        public static final int SherlockMenuItem_android_actionProviderClass = 16;
        public static final int SherlockMenuItem_android_actionViewClass = 15;
        public static final int SherlockMenuItem_android_alphabeticShortcut = 9;
        public static final int SherlockMenuItem_android_checkable = 11;
        public static final int SherlockMenuItem_android_checked = 3;
        public static final int SherlockMenuItem_android_enabled = 1;
        public static final int SherlockMenuItem_android_icon = 0;
        public static final int SherlockMenuItem_android_id = 2;
        public static final int SherlockMenuItem_android_menuCategory = 5;
        public static final int SherlockMenuItem_android_numericShortcut = 10;
        public static final int SherlockMenuItem_android_onClick = 12;
        public static final int SherlockMenuItem_android_orderInCategory = 6;
        public static final int SherlockMenuItem_android_showAsAction = 13;
        public static final int SherlockMenuItem_android_title = 7;
        public static final int SherlockMenuItem_android_titleCondensed = 8;
        public static final int SherlockMenuItem_android_visible = 4;
        public static final int[] SherlockMenuView = new int[]{
            R.attr.headerBackground,
            R.attr.horizontalDivider,
            R.attr.itemBackground,
            R.attr.itemIconDisabledAlpha,
            R.attr.itemTextAppearance,
            R.attr.preserveIconSpacing,
            R.attr.verticalDivider,
            R.attr.windowAnimationStyle
        };
        public static final int SherlockMenuView_headerBackground = 0;
        public static final int SherlockMenuView_horizontalDivider = 1;
        public static final int SherlockMenuView_itemBackground = 2;
        public static final int SherlockMenuView_itemIconDisabledAlpha = 3;
        public static final int SherlockMenuView_itemTextAppearance = 4;
        public static final int SherlockMenuView_preserveIconSpacing = 5;
        public static final int SherlockMenuView_verticalDivider = 6;
        public static final int SherlockMenuView_windowAnimationStyle = 7;
        public static final int[] SherlockSearchView = new int[]{
            android.R.attr.maxWidth,
            android.R.attr.inputType,
            android.R.attr.imeOptions,
            R.attr.iconifiedByDefault,
            R.attr.queryHint
        };
        public static final int SherlockSearchView_android_imeOptions = 2;
        public static final int SherlockSearchView_android_inputType = 1;
        public static final int SherlockSearchView_android_maxWidth = 0;
        public static final int SherlockSearchView_iconifiedByDefault = 3;
        public static final int SherlockSearchView_queryHint = 4;
        public static final int[] SherlockSpinner = new int[]{
            android.R.attr.gravity,
            android.R.attr.dropDownSelector,
            android.R.attr.popupBackground,
            android.R.attr.prompt,
            android.R.attr.dropDownWidth,
            android.R.attr.dropDownHorizontalOffset,
            android.R.attr.dropDownVerticalOffset
        };
        public static final int SherlockSpinner_android_dropDownHorizontalOffset = 5;
        public static final int SherlockSpinner_android_dropDownSelector = 1;
        public static final int SherlockSpinner_android_dropDownVerticalOffset = 6;
        public static final int SherlockSpinner_android_dropDownWidth = 4;
        public static final int SherlockSpinner_android_gravity = 0;
        public static final int SherlockSpinner_android_popupBackground = 2;
        public static final int SherlockSpinner_android_prompt = 3;
        public static final int[] SherlockTheme = new int[]{
            android.R.attr.windowIsFloating,
            R.attr.actionBarDivider,
            R.attr.actionBarItemBackground,
            R.attr.actionBarSize,
            R.attr.actionBarSplitStyle,
            R.attr.actionBarStyle,
            R.attr.actionBarTabBarStyle,
            R.attr.actionBarTabStyle,
            R.attr.actionBarTabTextStyle,
            R.attr.actionBarWidgetTheme,
            R.attr.actionButtonStyle,
            R.attr.actionDropDownStyle,
            R.attr.actionMenuTextAppearance,
            R.attr.actionMenuTextColor,
            R.attr.actionModeBackground,
            R.attr.actionModeCloseButtonStyle,
            R.attr.actionModeCloseDrawable,
            R.attr.actionModePopupWindowStyle,
            R.attr.actionModeShareDrawable,
            R.attr.actionModeSplitBackground,
            R.attr.actionModeStyle,
            R.attr.actionOverflowButtonStyle,
            R.attr.actionSpinnerItemStyle,
            R.attr.activatedBackgroundIndicator,
            R.attr.activityChooserViewStyle,
            R.attr.buttonStyleSmall,
            R.attr.dividerVertical,
            R.attr.dropDownListViewStyle,
            R.attr.dropdownListPreferredItemHeight,
            R.attr.homeAsUpIndicator,
            R.attr.listPopupWindowStyle,
            R.attr.listPreferredItemHeightSmall,
            R.attr.listPreferredItemPaddingLeft,
            R.attr.listPreferredItemPaddingRight,
            R.attr.popupMenuStyle,
            R.attr.searchAutoCompleteTextView,
            R.attr.searchDropdownBackground,
            R.attr.searchResultListItemHeight,
            R.attr.searchViewCloseIcon,
            R.attr.searchViewEditQuery,
            R.attr.searchViewEditQueryBackground,
            R.attr.searchViewGoIcon,
            R.attr.searchViewSearchIcon,
            R.attr.searchViewTextField,
            R.attr.searchViewTextFieldRight,
            R.attr.searchViewVoiceIcon,
            R.attr.selectableItemBackground,
            R.attr.spinnerDropDownItemStyle,
            R.attr.spinnerItemStyle,
            R.attr.textAppearanceLargePopupMenu,
            R.attr.textAppearanceListItemSmall,
            R.attr.textAppearanceSearchResultSubtitle,
            R.attr.textAppearanceSearchResultTitle,
            R.attr.textAppearanceSmall,
            R.attr.textAppearanceSmallPopupMenu,
            R.attr.textColorPrimary,
            R.attr.textColorPrimaryDisableOnly,
            R.attr.textColorPrimaryInverse,
            R.attr.textColorSearchUrl,
            R.attr.windowActionBar,
            R.attr.windowActionBarOverlay,
            R.attr.windowActionModeOverlay,
            R.attr.windowContentOverlay,
            R.attr.windowMinWidthMajor,
            R.attr.windowMinWidthMinor,
            R.attr.windowNoTitle,
            R.attr.windowSplitActionBar
        };
        public static final int SherlockTheme_actionBarDivider = 1;
        public static final int SherlockTheme_actionBarItemBackground = 2;
        public static final int SherlockTheme_actionBarSize = 3;
        public static final int SherlockTheme_actionBarSplitStyle = 4;
        public static final int SherlockTheme_actionBarStyle = 5;
        public static final int SherlockTheme_actionBarTabBarStyle = 6;
        public static final int SherlockTheme_actionBarTabStyle = 7;
        public static final int SherlockTheme_actionBarTabTextStyle = 8;
        public static final int SherlockTheme_actionBarWidgetTheme = 9;
        public static final int SherlockTheme_actionButtonStyle = 10;
        public static final int SherlockTheme_actionDropDownStyle = 11;
        public static final int SherlockTheme_actionMenuTextAppearance = 12;
        public static final int SherlockTheme_actionMenuTextColor = 13;
        public static final int SherlockTheme_actionModeBackground = 14;
        public static final int SherlockTheme_actionModeCloseButtonStyle = 15;
        public static final int SherlockTheme_actionModeCloseDrawable = 16;
        public static final int SherlockTheme_actionModePopupWindowStyle = 17;
        public static final int SherlockTheme_actionModeShareDrawable = 18;
        public static final int SherlockTheme_actionModeSplitBackground = 19;
        public static final int SherlockTheme_actionModeStyle = 20;
        public static final int SherlockTheme_actionOverflowButtonStyle = 21;
        public static final int SherlockTheme_actionSpinnerItemStyle = 22;
        public static final int SherlockTheme_activatedBackgroundIndicator = 23;
        public static final int SherlockTheme_activityChooserViewStyle = 24;
        public static final int SherlockTheme_android_windowIsFloating = 0;
        public static final int SherlockTheme_buttonStyleSmall = 25;
        public static final int SherlockTheme_dividerVertical = 26;
        public static final int SherlockTheme_dropDownListViewStyle = 27;
        public static final int SherlockTheme_dropdownListPreferredItemHeight = 28;
        public static final int SherlockTheme_homeAsUpIndicator = 29;
        public static final int SherlockTheme_listPopupWindowStyle = 30;
        public static final int SherlockTheme_listPreferredItemHeightSmall = 31;
        public static final int SherlockTheme_listPreferredItemPaddingLeft = 32;
        public static final int SherlockTheme_listPreferredItemPaddingRight = 33;
        public static final int SherlockTheme_popupMenuStyle = 34;
        public static final int SherlockTheme_searchAutoCompleteTextView = 35;
        public static final int SherlockTheme_searchDropdownBackground = 36;
        public static final int SherlockTheme_searchResultListItemHeight = 37;
        public static final int SherlockTheme_searchViewCloseIcon = 38;
        public static final int SherlockTheme_searchViewEditQuery = 39;
        public static final int SherlockTheme_searchViewEditQueryBackground = 40;
        public static final int SherlockTheme_searchViewGoIcon = 41;
        public static final int SherlockTheme_searchViewSearchIcon = 42;
        public static final int SherlockTheme_searchViewTextField = 43;
        public static final int SherlockTheme_searchViewTextFieldRight = 44;
        public static final int SherlockTheme_searchViewVoiceIcon = 45;
        public static final int SherlockTheme_selectableItemBackground = 46;
        public static final int SherlockTheme_spinnerDropDownItemStyle = 47;
        public static final int SherlockTheme_spinnerItemStyle = 48;
        public static final int SherlockTheme_textAppearanceLargePopupMenu = 49;
        public static final int SherlockTheme_textAppearanceListItemSmall = 50;
        public static final int SherlockTheme_textAppearanceSearchResultSubtitle = 51;
        public static final int SherlockTheme_textAppearanceSearchResultTitle = 52;
        public static final int SherlockTheme_textAppearanceSmall = 53;
        public static final int SherlockTheme_textAppearanceSmallPopupMenu = 54;
        public static final int SherlockTheme_textColorPrimary = 55;
        public static final int SherlockTheme_textColorPrimaryDisableOnly = 56;
        public static final int SherlockTheme_textColorPrimaryInverse = 57;
        public static final int SherlockTheme_textColorSearchUrl = 58;
        public static final int SherlockTheme_windowActionBar = 59;
        public static final int SherlockTheme_windowActionBarOverlay = 60;
        public static final int SherlockTheme_windowActionModeOverlay = 61;
        public static final int SherlockTheme_windowContentOverlay = 62;
        public static final int SherlockTheme_windowMinWidthMajor = 63;
        public static final int SherlockTheme_windowMinWidthMinor = 64;
        public static final int SherlockTheme_windowNoTitle = 65;
        public static final int SherlockTheme_windowSplitActionBar = 66;
        public static final int[] SherlockView = new int[]{
            android.R.attr.focusable
        };
        public static final int SherlockView_android_focusable = 0;
        public static final int[] SignInButton = new int[]{
            R.attr.buttonSize,
            R.attr.colorScheme,
            R.attr.scopeUris
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SlidingMenu = new int[]{
            R.attr.behindOffset,
            R.attr.behindScrollScale,
            R.attr.behindWidth,
            R.attr.fadeDegree,
            R.attr.fadeEnabled,
            R.attr.mode,
            R.attr.selectorDrawable,
            R.attr.selectorEnabled,
            R.attr.shadowDrawable,
            R.attr.shadowWidth,
            R.attr.touchModeAbove,
            R.attr.touchModeBehind,
            R.attr.viewAbove,
            R.attr.viewBehind
        };
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_viewAbove = 12;
        public static final int SlidingMenu_viewBehind = 13;
    }
}

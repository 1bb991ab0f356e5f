package com.aldatro.video;

/**
 * Holds one int constant per color resource, so code can refer to a color by a checked name
 * instead of a raw number. Each value is a resource ID that has to be resolved through the
 * Resources or ContextCompat color lookups. It is not an ARGB color. Passing one straight to a
 * setter that expects a color int compiles, but paints whatever color the ID's bits happen to
 * encode.
 */
public final class R$color {
    /**
     * IDs here follow the Android resource ID layout: high byte 0x7F is the application package,
     * the next byte (06 in every entry) is the resource type, and the low 16 bits are the entry
     * index. This first name gets index 0x0000, so the ID is 0x7F060000. All fields are
     * compile-time constants, so Java copies their values into every class that reads them. A
     * changed value only reaches callers that are recompiled.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7F060000;
    public static final int abc_background_cache_hint_selector_material_light = 0x7F060001;
    public static final int abc_btn_colored_borderless_text_material = 0x7F060002;
    public static final int abc_btn_colored_text_material = 0x7F060003;
    public static final int abc_color_highlight_material = 0x7F060004;
    public static final int abc_decor_view_status_guard = 0x7F060005;
    public static final int abc_decor_view_status_guard_light = 0x7F060006;
    public static final int abc_hint_foreground_material_dark = 0x7F060007;
    public static final int abc_hint_foreground_material_light = 0x7F060008;
    public static final int abc_input_method_navigation_guard = 0x7F060009;
    public static final int abc_primary_text_disable_only_material_dark = 0x7F06000A;
    public static final int abc_primary_text_disable_only_material_light = 0x7F06000B;
    public static final int abc_primary_text_material_dark = 0x7F06000C;
    public static final int abc_primary_text_material_light = 0x7F06000D;
    public static final int abc_search_url_text = 0x7F06000E;
    public static final int abc_search_url_text_normal = 0x7F06000F;
    public static final int abc_search_url_text_pressed = 0x7F060010;
    public static final int abc_search_url_text_selected = 0x7F060011;
    public static final int abc_secondary_text_material_dark = 0x7F060012;
    public static final int abc_secondary_text_material_light = 0x7F060013;
    public static final int abc_tint_btn_checkable = 0x7F060014;
    public static final int abc_tint_default = 0x7F060015;
    public static final int abc_tint_edittext = 0x7F060016;
    public static final int abc_tint_seek_thumb = 0x7F060017;
    public static final int abc_tint_spinner = 0x7F060018;
    public static final int abc_tint_switch_track = 0x7F060019;
    /**
     * Names from the app and from bundled libraries share one list. Their position depends only on
     * the name, and the index rises by exactly one per entry with no gaps. Inserting a name
     * anywhere but the end while keeping that pattern renumbers every later entry. accent sits
     * right after abc_tint_switch_track (0x19) and gets 0x1A.
     */
    public static final int accent = 0x7F06001A;
    public static final int accent_material_dark = 0x7F06001B;
    public static final int accent_material_light = 0x7F06001C;
    public static final int actionsheet_blue = 0x7F06001D;
    public static final int actionsheet_gray = 0x7F06001E;
    public static final int actionsheet_red = 0x7F06001F;
    public static final int alertdialog_line = 0x7F060020;
    public static final int androidx_core_ripple_material_light = 0x7F060021;
    public static final int androidx_core_secondary_text_default_material_light = 0x7F060022;
    public static final int app_bg = 0x7F060023;
    public static final int app_main_color = 0x7F060024;
    public static final int app_navigationBarColor = 0x7F060025;
    public static final int app_statusBarColor = 0x7F060026;
    public static final int audio_export_text_color = 0x7F060027;
    public static final int audio_format_text_color1 = 0x7F060028;
    public static final int audio_format_text_color2 = 0x7F060029;
    public static final int audio_format_text_color_selector = 0x7F06002A;
    public static final int audio_record_default = 0x7F06002B;
    public static final int audio_record_default_bg = 0x7F06002C;
    public static final int audio_record_default_bg_select = 0x7F06002D;
    public static final int background_color_er = 0x7F06002E;
    public static final int background_floating_material_dark = 0x7F06002F;
    public static final int background_floating_material_light = 0x7F060030;
    public static final int background_half_black = 0x7F060031;
    public static final int background_material_dark = 0x7F060032;
    public static final int background_material_light = 0x7F060033;
    public static final int base_blue_first = 0x7F060034;
    public static final int base_blue_second = 0x7F060035;
    public static final int base_blue_third = 0x7F060036;
    public static final int base_color_special = 0x7F060037;
    public static final int base_orange_bg = 0x7F060038;
    public static final int base_orange_first = 0x7F060039;
    public static final int base_orange_second = 0x7F06003A;
    public static final int base_white_first = 0x7F06003B;
    public static final int base_white_second = 0x7F06003C;
    public static final int base_white_third = 0x7F06003D;
    public static final int bg_btn = 0x7F06003E;
    public static final int bg_environment = 0x7F06003F;
    public static final int bg_equilibrium = 0x7F060040;
    public static final int bg_grey = 0x7F060041;
    public static final int bg_reduce_noise = 0x7F060042;
    public static final int bg_sound = 0x7F060043;
    public static final int bg_sound_2 = 0x7F060044;
    public static final int bg_sound_3 = 0x7F060045;
    public static final int bg_style = 0x7F060046;
    public static final int bg_voice_change = 0x7F060047;
    public static final int black = 0x7F060048;
    public static final int black_20 = 0x7F060049;
    public static final int black_80 = 0x7F06004A;
    public static final int blue = 0x7F06004B;
    public static final int blue_btn_bg_color = 0x7F06004C;
    public static final int blue_btn_bg_pressed_color = 0x7F06004D;
    public static final int bottom_edit_fg_bg = 0x7F06004E;
    public static final int bottom_text_color_select = 0x7F06004F;
    public static final int bright_foreground_disabled_material_dark = 0x7F060050;
    public static final int bright_foreground_disabled_material_light = 0x7F060051;
    public static final int bright_foreground_inverse_material_dark = 0x7F060052;
    public static final int bright_foreground_inverse_material_light = 0x7F060053;
    public static final int bright_foreground_material_dark = 0x7F060054;
    public static final int bright_foreground_material_light = 0x7F060055;
    public static final int btn_separation_color = 0x7F060056;
    public static final int btn_text_disable_color = 0x7F060057;
    public static final int button_material_dark = 0x7F060058;
    public static final int button_material_light = 0x7F060059;
    public static final int button_text_color = 0x7F06005A;
    public static final int cal_blue_dark = 0x7F06005B;
    public static final int cal_blue_light = 0x7F06005C;
    public static final int cal_color_green = 0x7F06005D;
    public static final int cal_color_point_blue = 0x7F06005E;
    public static final int cal_color_red = 0x7F06005F;
    public static final int cal_color_white = 0x7F060060;
    public static final int cal_days_title = 0x7F060061;
    public static final int cal_line_grey = 0x7F060062;
    public static final int cal_stroke = 0x7F060063;
    public static final int cal_text_light = 0x7F060064;
    public static final int cal_text_normal = 0x7F060065;
    public static final int cal_text_super_light = 0x7F060066;
    public static final int cal_vertical_line = 0x7F060067;
    public static final int capture_bg = 0x7F060068;
    public static final int cardview_dark_background = 0x7F060069;
    public static final int cardview_light_background = 0x7F06006A;
    public static final int cardview_shadow_end_color = 0x7F06006B;
    public static final int cardview_shadow_start_color = 0x7F06006C;
    /**
     * The name looks like a hex number, but the value is an ordinary sequential ID (0x6D) like
     * every other entry. Nothing in this class ties a name to the color it resolves to.
     */
    public static final int ccffffff = 0x7F06006D;
    public static final int change_speed_selected = 0x7F06006E;
    public static final int change_speed_selected_alpo = 0x7F06006F;
    public static final int chatFriendMainBG = 0x7F060070;
    public static final int chatFriendMainColor = 0x7F060071;
    public static final int chatFriendName = 0x7F060072;
    public static final int check_tvcolor = 0x7F060073;
    public static final int checkbox_themeable_attribute_color = 0x7F060074;
    /**
     * The order is plain character-code order, which puts digits before uppercase letters. That is
     * why clip_color_99000000 (0x75) comes before clip_color_E6000000 (0x76), which comes before
     * clip_color_E6FFFFFF (0x77).
     */
    public static final int clip_color_99000000 = 0x7F060075;
    public static final int clip_color_E6000000 = 0x7F060076;
    public static final int clip_color_E6FFFFFF = 0x7F060077;
    public static final int clr_normal = 0x7F060078;
    /**
     * colo_1a1a1a is spelled differently from the color_ entries, so it sorts before all of them.
     * Its index (0x79) lies between clr_normal (0x78) and color131313 (0x7A).
     */
    public static final int colo_1a1a1a = 0x7F060079;
    /**
     * color131313 and color_131313 (0x95) are separate fields with separate IDs. So are
     * color6b6b6b and color_6b6b6b (0xB2). Callers that use one do not see edits to the other.
     * Merging them would change which ID some callers receive.
     */
    public static final int color131313 = 0x7F06007A;
    public static final int color6b6b6b = 0x7F06007B;
    public static final int colorA3a3a3 = 0x7F06007C;
    public static final int colorAccent = 0x7F06007D;
    public static final int colorBottom = 0x7F06007E;
    public static final int colorCropAlpha = 0x7F06007F;
    public static final int colorCropBackground = 0x7F060080;
    public static final int colorCropToolbar = 0x7F060081;
    public static final int colorDisableLayout = 0x7F060082;
    public static final int colorE75863 = 0x7F060083;
    public static final int colorPrimary = 0x7F060084;
    public static final int colorPrimaryDark = 0x7F060085;
    public static final int colorSizeButtonSelected = 0x7F060086;
    public static final int colorSizeButtonUnselected = 0x7F060087;
    /**
     * Uppercase letters sort before the underscore, so colorWhite (0x88) comes before color_000000
     * (0x89). The camel-case color names end here and the color_ block begins.
     */
    public static final int colorWhite = 0x7F060088;
    /**
     * Within color_ the order is digits, then uppercase, then lowercase. color_FFB623 (0xDA) is
     * followed by color_a5a5a5 (0xDB), not by a later uppercase-looking name.
     */
    public static final int color_000000 = 0x7F060089;
    public static final int color_0056C3 = 0x7F06008A;
    public static final int color_0080FF = 0x7F06008B;
    public static final int color_00B7FF = 0x7F06008C;
    public static final int color_00B7FF_B2 = 0x7F06008D;
    public static final int color_00B8A5 = 0x7F06008E;
    public static final int color_00CB52 = 0x7F06008F;
    public static final int color_00CB71 = 0x7F060090;
    public static final int color_00CE2F = 0x7F060091;
    public static final int color_039be5 = 0x7F060092;
    public static final int color_06B124 = 0x7F060093;
    public static final int color_1191fc = 0x7F060094;
    public static final int color_131313 = 0x7F060095;
    public static final int color_167FFF = 0x7F060096;
    public static final int color_181818 = 0x7F060097;
    public static final int color_1984FF = 0x7F060098;
    public static final int color_1ACA171C = 0x7F060099;
    public static final int color_1C1E25 = 0x7F06009A;
    public static final int color_1f1f1f = 0x7F06009B;
    public static final int color_1f1f1f_B2 = 0x7F06009C;
    public static final int color_20 = 0x7F06009D;
    public static final int color_202224 = 0x7F06009E;
    public static final int color_212121 = 0x7F06009F;
    public static final int color_232423 = 0x7F0600A0;
    public static final int color_26D64E = 0x7F0600A1;
    public static final int color_2CBB30 = 0x7F0600A2;
    public static final int color_2ba5a5a5 = 0x7F0600A3;
    public static final int color_2e2e2e = 0x7F0600A4;
    public static final int color_313335 = 0x7F0600A5;
    /**
     * color_333 and color_333333 are two distinct entries, 0xA6 and 0xA7. The shorter name sorts
     * first because it is a prefix of the longer one.
     */
    public static final int color_333 = 0x7F0600A6;
    public static final int color_333333 = 0x7F0600A7;
    public static final int color_3598db = 0x7F0600A8;
    public static final int color_373934 = 0x7F0600A9;
    public static final int color_393939 = 0x7F0600AA;
    public static final int color_3F000000 = 0x7F0600AB;
    public static final int color_3d3d3d = 0x7F0600AC;
    public static final int color_4b4b4b = 0x7F0600AD;
    public static final int color_5CA8FF = 0x7F0600AE;
    public static final int color_616161 = 0x7F0600AF;
    /**
     * color_666 (0xB0) and color_666666 (0xB1) are likewise two separate IDs, ordered as prefix
     * before extension.
     */
    public static final int color_666 = 0x7F0600B0;
    public static final int color_666666 = 0x7F0600B1;
    public static final int color_6b6b6b = 0x7F0600B2;
    public static final int color_858585 = 0x7F0600B3;
    public static final int color_888888 = 0x7F0600B4;
    public static final int color_8f8d8e = 0x7F0600B5;
    public static final int color_90 = 0x7F0600B6;
    public static final int color_915900 = 0x7F0600B7;
    public static final int color_979797 = 0x7F0600B8;
    /**
     * color_999 (0xB9) and color_999999 (0xBA) follow the same prefix-first rule. They are not
     * aliases of each other.
     */
    public static final int color_999 = 0x7F0600B9;
    public static final int color_999999 = 0x7F0600BA;
    public static final int color_9B9B9B = 0x7F0600BB;
    public static final int color_9C9999 = 0x7F0600BC;
    public static final int color_9E9E9E = 0x7F0600BD;
    public static final int color_9d9c9a = 0x7F0600BE;
    public static final int color_ADAAC = 0x7F0600BF;
    public static final int color_BDBDBD = 0x7F0600C0;
    public static final int color_CA171C = 0x7F0600C1;
    public static final int color_CBC3C3 = 0x7F0600C2;
    public static final int color_CFB880 = 0x7F0600C3;
    public static final int color_D9D9D9 = 0x7F0600C4;
    public static final int color_E0E0E0 = 0x7F0600C5;
    public static final int color_E4861F = 0x7F0600C6;
    public static final int color_E4E4E4 = 0x7F0600C7;
    public static final int color_E7E7E7 = 0x7F0600C8;
    public static final int color_EA3300 = 0x7F0600C9;
    public static final int color_EAEAEA = 0x7F0600CA;
    public static final int color_F30120 = 0x7F0600CB;
    public static final int color_F4F4F4 = 0x7F0600CC;
    public static final int color_F5A623 = 0x7F0600CD;
    public static final int color_F5A623_85 = 0x7F0600CE;
    public static final int color_F8F9FC = 0x7F0600CF;
    public static final int color_F9F9F9 = 0x7F0600D0;
    public static final int color_FF1300 = 0x7F0600D1;
    public static final int color_FF5CA8FF = 0x7F0600D2;
    public static final int color_FF6000 = 0x7F0600D3;
    public static final int color_FF6900 = 0x7F0600D4;
    public static final int color_FF7903 = 0x7F0600D5;
    public static final int color_FF7B30 = 0x7F0600D6;
    public static final int color_FF7B72 = 0x7F0600D7;
    public static final int color_FF8008_30 = 0x7F0600D8;
    public static final int color_FFB50A = 0x7F0600D9;
    public static final int color_FFB623 = 0x7F0600DA;
    public static final int color_a5a5a5 = 0x7F0600DB;
    public static final int color_a6a6a6 = 0x7F0600DC;
    public static final int color_afb2b1 = 0x7F0600DD;
    public static final int color_aspect_active = 0x7F0600DE;
    public static final int color_aspect_passive = 0x7F0600DF;
    public static final int color_aspect_social_active = 0x7F0600E0;
    public static final int color_aspect_social_passive = 0x7F0600E1;
    public static final int color_b22e2e2e = 0x7F0600E2;
    public static final int color_b9b9b9 = 0x7F0600E3;
    public static final int color_bbbbbb = 0x7F0600E4;
    public static final int color_bg_blue_light = 0x7F0600E5;
    public static final int color_black = 0x7F0600E6;
    /**
     * The number suffixes are compared as text, not as numbers. color_black_10, 15, 20 and so on
     * run up through 45. After that comes color_black_5 (0xEF), and only then color_black_50
     * (0xF0). Code that loops over this family by ID gets that text order.
     */
    public static final int color_black_10 = 0x7F0600E7;
    public static final int color_black_15 = 0x7F0600E8;
    public static final int color_black_20 = 0x7F0600E9;
    public static final int color_black_25 = 0x7F0600EA;
    public static final int color_black_30 = 0x7F0600EB;
    public static final int color_black_35 = 0x7F0600EC;
    public static final int color_black_40 = 0x7F0600ED;
    public static final int color_black_45 = 0x7F0600EE;
    /**
     * color_black_5 lands between 45 and 50 because the character '5' followed by the end of the
     * name sorts after "45" and before "50".
     */
    public static final int color_black_5 = 0x7F0600EF;
    public static final int color_black_50 = 0x7F0600F0;
    public static final int color_black_55 = 0x7F0600F1;
    public static final int color_black_60 = 0x7F0600F2;
    public static final int color_black_65 = 0x7F0600F3;
    public static final int color_black_70 = 0x7F0600F4;
    public static final int color_black_75 = 0x7F0600F5;
    public static final int color_black_80 = 0x7F0600F6;
    public static final int color_black_85 = 0x7F0600F7;
    public static final int color_black_90 = 0x7F0600F8;
    public static final int color_black_95 = 0x7F0600F9;
    /**
     * color_black_99 (0xFA) ends the black series. The next entry, color_c12, continues the count
     * at 0xFB.
     */
    public static final int color_black_99 = 0x7F0600FA;
    public static final int color_c12 = 0x7F0600FB;
    public static final int color_c13 = 0x7F0600FC;
    public static final int color_c14 = 0x7F0600FD;
    public static final int color_c16 = 0x7F0600FE;
    /**
     * color_c18 is 0xFF. The index simply carries into the next byte: color_c5c5c5 is 0x0100, with
     * no jump or reserved slot.
     */
    public static final int color_c18 = 0x7F0600FF;
    public static final int color_c5c5c5 = 0x7F060100;
    public static final int color_ccc_20 = 0x7F060101;
    public static final int color_cccccc = 0x7F060102;
    public static final int color_dedfe1 = 0x7F060103;
    public static final int color_default = 0x7F060104;
    public static final int color_dfdfdf = 0x7F060105;
    public static final int color_end = 0x7F060106;
    public static final int color_f5181818 = 0x7F060107;
    public static final int color_f7f7f6 = 0x7F060108;
    public static final int color_f7f7f7 = 0x7F060109;
    public static final int color_ff7495 = 0x7F06010A;
    public static final int color_ff9fa9 = 0x7F06010B;
    public static final int color_ffd89e = 0x7F06010C;
    public static final int color_fff_10 = 0x7F06010D;
    public static final int color_fff_20 = 0x7F06010E;
    public static final int color_fff_40 = 0x7F06010F;
    public static final int color_fff_60 = 0x7F060110;
    public static final int color_fff_86 = 0x7F060111;
    public static final int color_gray_mine = 0x7F060112;
    public static final int color_green = 0x7F060113;
    public static final int color_inspection_defeated = 0x7F060114;
    public static final int color_inspection_text = 0x7F060115;
    public static final int color_item_content_text = 0x7F060116;
    public static final int color_line = 0x7F060117;
    public static final int color_module_select_red = 0x7F060118;
    public static final int color_red_mine = 0x7F060119;
    public static final int color_selected = 0x7F06011A;
    public static final int color_text_second_level = 0x7F06011B;
    public static final int color_translate = 0x7F06011C;
    public static final int color_white = 0x7F06011D;
    public static final int color_white_10 = 0x7F06011E;
    public static final int color_white_15 = 0x7F06011F;
    public static final int color_white_20 = 0x7F060120;
    public static final int color_white_25 = 0x7F060121;
    public static final int color_white_30 = 0x7F060122;
    public static final int color_white_35 = 0x7F060123;
    public static final int color_white_40 = 0x7F060124;
    public static final int color_white_45 = 0x7F060125;
    /**
     * The white series repeats the text ordering of the black series. color_white_5 (0x126) sits
     * after color_white_45 (0x125) and before color_white_50 (0x127).
     */
    public static final int color_white_5 = 0x7F060126;
    public static final int color_white_50 = 0x7F060127;
    public static final int color_white_55 = 0x7F060128;
    public static final int color_white_60 = 0x7F060129;
    public static final int color_white_65 = 0x7F06012A;
    public static final int color_white_70 = 0x7F06012B;
    public static final int color_white_75 = 0x7F06012C;
    public static final int color_white_80 = 0x7F06012D;
    public static final int color_white_85 = 0x7F06012E;
    public static final int color_white_90 = 0x7F06012F;
    public static final int color_white_95 = 0x7F060130;
    public static final int color_yellow_selected = 0x7F060131;
    public static final int common_action_bar_splitter = 0x7F060132;
    public static final int common_google_signin_btn_text_dark_default = 0x7F060133;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7F060134;
    public static final int common_google_signin_btn_text_dark_focused = 0x7F060135;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7F060136;
    public static final int common_google_signin_btn_text_light_default = 0x7F060137;
    public static final int common_google_signin_btn_text_light_disabled = 0x7F060138;
    public static final int common_google_signin_btn_text_light_focused = 0x7F060139;
    public static final int common_google_signin_btn_text_light_pressed = 0x7F06013A;
    public static final int common_line_color = 0x7F06013B;
    public static final int common_plus_signin_btn_text_dark_default = 0x7F06013C;
    public static final int common_plus_signin_btn_text_dark_disabled = 0x7F06013D;
    public static final int common_plus_signin_btn_text_dark_focused = 0x7F06013E;
    public static final int common_plus_signin_btn_text_dark_pressed = 0x7F06013F;
    public static final int common_plus_signin_btn_text_light_default = 0x7F060140;
    public static final int common_plus_signin_btn_text_light_disabled = 0x7F060141;
    public static final int common_plus_signin_btn_text_light_focused = 0x7F060142;
    public static final int common_plus_signin_btn_text_light_pressed = 0x7F060143;
    public static final int common_text_color = 0x7F060144;
    public static final int contentBackgroundColor = 0x7F060145;
    public static final int contentBackgroundColor2B = 0x7F060146;
    public static final int default_blue = 0x7F060147;
    public static final int design_bottom_navigation_shadow_color = 0x7F060148;
    public static final int design_box_stroke_color = 0x7F060149;
    public static final int design_dark_default_color_background = 0x7F06014A;
    public static final int design_dark_default_color_error = 0x7F06014B;
    public static final int design_dark_default_color_on_background = 0x7F06014C;
    public static final int design_dark_default_color_on_error = 0x7F06014D;
    public static final int design_dark_default_color_on_primary = 0x7F06014E;
    public static final int design_dark_default_color_on_secondary = 0x7F06014F;
    public static final int design_dark_default_color_on_surface = 0x7F060150;
    public static final int design_dark_default_color_primary = 0x7F060151;
    public static final int design_dark_default_color_primary_dark = 0x7F060152;
    public static final int design_dark_default_color_primary_variant = 0x7F060153;
    public static final int design_dark_default_color_secondary = 0x7F060154;
    public static final int design_dark_default_color_secondary_variant = 0x7F060155;
    public static final int design_dark_default_color_surface = 0x7F060156;
    public static final int design_default_color_background = 0x7F060157;
    public static final int design_default_color_error = 0x7F060158;
    public static final int design_default_color_on_background = 0x7F060159;
    public static final int design_default_color_on_error = 0x7F06015A;
    public static final int design_default_color_on_primary = 0x7F06015B;
    public static final int design_default_color_on_secondary = 0x7F06015C;
    public static final int design_default_color_on_surface = 0x7F06015D;
    public static final int design_default_color_primary = 0x7F06015E;
    public static final int design_default_color_primary_dark = 0x7F06015F;
    public static final int design_default_color_primary_variant = 0x7F060160;
    public static final int design_default_color_secondary = 0x7F060161;
    public static final int design_default_color_secondary_variant = 0x7F060162;
    public static final int design_default_color_surface = 0x7F060163;
    public static final int design_error = 0x7F060164;
    public static final int design_fab_shadow_end_color = 0x7F060165;
    public static final int design_fab_shadow_mid_color = 0x7F060166;
    public static final int design_fab_shadow_start_color = 0x7F060167;
    public static final int design_fab_stroke_end_inner_color = 0x7F060168;
    public static final int design_fab_stroke_end_outer_color = 0x7F060169;
    public static final int design_fab_stroke_top_inner_color = 0x7F06016A;
    public static final int design_fab_stroke_top_outer_color = 0x7F06016B;
    public static final int design_icon_tint = 0x7F06016C;
    public static final int design_snackbar_background_color = 0x7F06016D;
    public static final int dialog_action_color = 0x7F06016E;
    public static final int dialog_black = 0x7F06016F;
    public static final int dialog_black_20_alpha = 0x7F060170;
    public static final int dialog_cancel = 0x7F060171;
    public static final int dialog_confirm_btn_bg_color = 0x7F060172;
    public static final int dialog_confirm_btn_bg_pressed_color = 0x7F060173;
    public static final int dialog_gray = 0x7F060174;
    public static final int dialog_gray_bg = 0x7F060175;
    public static final int dialog_gray_text = 0x7F060176;
    public static final int dialog_press_normal = 0x7F060177;
    public static final int dialog_pressed = 0x7F060178;
    public static final int dialog_white = 0x7F060179;
    public static final int dialog_white_20_alpha = 0x7F06017A;
    public static final int dim_foreground_disabled_material_dark = 0x7F06017B;
    public static final int dim_foreground_disabled_material_light = 0x7F06017C;
    public static final int dim_foreground_material_dark = 0x7F06017D;
    public static final int dim_foreground_material_light = 0x7F06017E;
    public static final int divider = 0x7F06017F;
    public static final int doodle_btn_border = 0x7F060180;
    public static final int doodle_btn_pressed_color = 0x7F060181;
    public static final int dottedline_bg = 0x7F060182;
    public static final int draw_view_bg = 0x7F060183;
    public static final int ec_store_window_background = 0x7F060184;
    public static final int edit_background = 0x7F060185;
    public static final int editorViewBackgroundColor = 0x7F060186;
    public static final int effectsTintColor = 0x7F060187;
    public static final int emui_color_gray_1 = 0x7F060188;
    public static final int emui_color_gray_10 = 0x7F060189;
    public static final int emui_color_gray_7 = 0x7F06018A;
    public static final int error_color_material = 0x7F06018B;
    public static final int error_color_material_dark = 0x7F06018C;
    public static final int error_color_material_light = 0x7F06018D;
    public static final int error_stroke_color = 0x7F06018E;
    public static final int export_bg = 0x7F06018F;
    public static final int export_seek_color = 0x7F060190;
    public static final int filterdialog = 0x7F060191;
    public static final int float_transparent = 0x7F060192;
    public static final int foreground_material_dark = 0x7F060193;
    public static final int foreground_material_light = 0x7F060194;
    public static final int gold = 0x7F060195;
    public static final int gray_btn_bg_color = 0x7F060196;
    public static final int gray_btn_bg_pressed_color = 0x7F060197;
    public static final int gray_d9d9d9 = 0x7F060198;
    public static final int grey = 0x7F060199;
    public static final int grey_text = 0x7F06019A;
    public static final int highlighted_text_material_dark = 0x7F06019B;
    public static final int highlighted_text_material_light = 0x7F06019C;
    public static final int hint_gray = 0x7F06019D;
    public static final int hlaftranslant = 0x7F06019E;
    public static final int homeBackgroundColor = 0x7F06019F;
    public static final int icons = 0x7F0601A0;
    public static final int import_button_search = 0x7F0601A1;
    public static final int investmentrecord_hei = 0x7F0601A2;
    public static final int isb_selector_tick_marks_color = 0x7F0601A3;
    public static final int isb_selector_tick_texts_color = 0x7F0601A4;
    public static final int ksw_md_ripple_checked = 0x7F0601A5;
    public static final int ksw_md_ripple_normal = 0x7F0601A6;
    public static final int ksw_md_solid_checked = 0x7F0601A7;
    public static final int ksw_md_solid_checked_disable = 0x7F0601A8;
    public static final int ksw_md_solid_disable = 0x7F0601A9;
    public static final int ksw_md_solid_normal = 0x7F0601AA;
    public static final int ksw_md_solid_shadow = 0x7F0601AB;
    public static final int lane_gray = 0x7F0601AC;
    public static final int lane_gray_3c86f5 = 0x7F0601AD;
    public static final int launch_hint_dialog_affirm_color = 0x7F0601AE;
    public static final int launch_hint_dialog_bg_color = 0x7F0601AF;
    public static final int launch_hint_dialog_cancel_color = 0x7F0601B0;
    public static final int launch_hint_title_color = 0x7F0601B1;
    public static final int launch_name_color = 0x7F0601B2;
    public static final int line_color = 0x7F0601B3;
    public static final int line_grey = 0x7F0601B4;
    public static final int local_music_normal_color = 0x7F0601B5;
    public static final int main_default_bg = 0x7F0601B6;
    public static final int main_title_bg_color = 0x7F0601B7;
    public static final int map_info_color = 0x7F0601B8;
    /**
     * Text ordering interleaves short and long suffixes here too: material_blue_grey_80, then
     * _800, then _90, then _900, then _95, then _950, at 0x1B9 through 0x1BE.
     */
    public static final int material_blue_grey_80 = 0x7F0601B9;
    public static final int material_blue_grey_800 = 0x7F0601BA;
    public static final int material_blue_grey_90 = 0x7F0601BB;
    public static final int material_blue_grey_900 = 0x7F0601BC;
    public static final int material_blue_grey_95 = 0x7F0601BD;
    public static final int material_blue_grey_950 = 0x7F0601BE;
    public static final int material_cursor_color = 0x7F0601BF;
    public static final int material_deep_teal_20 = 0x7F0601C0;
    public static final int material_deep_teal_200 = 0x7F0601C1;
    public static final int material_deep_teal_50 = 0x7F0601C2;
    public static final int material_deep_teal_500 = 0x7F0601C3;
    /**
     * material_grey_100 (0x1C4) comes before material_grey_50 (0x1C6) because '1' sorts before
     * '5', whatever the numbers mean.
     */
    public static final int material_grey_100 = 0x7F0601C4;
    public static final int material_grey_300 = 0x7F0601C5;
    public static final int material_grey_50 = 0x7F0601C6;
    public static final int material_grey_600 = 0x7F0601C7;
    public static final int material_grey_800 = 0x7F0601C8;
    public static final int material_grey_850 = 0x7F0601C9;
    public static final int material_grey_900 = 0x7F0601CA;
    public static final int material_on_background_disabled = 0x7F0601CB;
    public static final int material_on_background_emphasis_high_type = 0x7F0601CC;
    public static final int material_on_background_emphasis_medium = 0x7F0601CD;
    public static final int material_on_primary_disabled = 0x7F0601CE;
    public static final int material_on_primary_emphasis_high_type = 0x7F0601CF;
    public static final int material_on_primary_emphasis_medium = 0x7F0601D0;
    public static final int material_on_surface_disabled = 0x7F0601D1;
    public static final int material_on_surface_emphasis_high_type = 0x7F0601D2;
    public static final int material_on_surface_emphasis_medium = 0x7F0601D3;
    public static final int material_on_surface_stroke = 0x7F0601D4;
    public static final int material_slider_active_tick_marks_color = 0x7F0601D5;
    public static final int material_slider_active_track_color = 0x7F0601D6;
    public static final int material_slider_halo_color = 0x7F0601D7;
    public static final int material_slider_inactive_tick_marks_color = 0x7F0601D8;
    public static final int material_slider_inactive_track_color = 0x7F0601D9;
    public static final int material_slider_thumb_color = 0x7F0601DA;
    public static final int material_timepicker_button_background = 0x7F0601DB;
    public static final int material_timepicker_button_stroke = 0x7F0601DC;
    public static final int material_timepicker_clock_text_color = 0x7F0601DD;
    public static final int material_timepicker_clockface = 0x7F0601DE;
    public static final int material_timepicker_modebutton_tint = 0x7F0601DF;
    public static final int menu_background = 0x7F0601E0;
    public static final int menu_panel_background = 0x7F0601E1;
    public static final int mn_colorDialogImageTintColor = 0x7F0601E2;
    public static final int mn_colorDialogProgressBarBgColor = 0x7F0601E3;
    public static final int mn_colorDialogProgressBarColor = 0x7F0601E4;
    public static final int mn_colorDialogProgressBarProgressColor = 0x7F0601E5;
    public static final int mn_colorDialogProgressBarSecondProgressColor = 0x7F0601E6;
    public static final int mn_colorDialogTextColor = 0x7F0601E7;
    public static final int mn_colorDialogTrans = 0x7F0601E8;
    public static final int mn_colorDialogViewBg = 0x7F0601E9;
    public static final int mn_colorDialogWindowBg = 0x7F0601EA;
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7F0601EB;
    public static final int mtrl_bottom_nav_colored_ripple_color = 0x7F0601EC;
    public static final int mtrl_bottom_nav_item_tint = 0x7F0601ED;
    public static final int mtrl_bottom_nav_ripple_color = 0x7F0601EE;
    public static final int mtrl_btn_bg_color_selector = 0x7F0601EF;
    public static final int mtrl_btn_ripple_color = 0x7F0601F0;
    public static final int mtrl_btn_stroke_color_selector = 0x7F0601F1;
    public static final int mtrl_btn_text_btn_bg_color_selector = 0x7F0601F2;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7F0601F3;
    public static final int mtrl_btn_text_color_disabled = 0x7F0601F4;
    public static final int mtrl_btn_text_color_selector = 0x7F0601F5;
    public static final int mtrl_btn_transparent_bg_color = 0x7F0601F6;
    public static final int mtrl_calendar_item_stroke_color = 0x7F0601F7;
    public static final int mtrl_calendar_selected_range = 0x7F0601F8;
    public static final int mtrl_card_view_foreground = 0x7F0601F9;
    public static final int mtrl_card_view_ripple = 0x7F0601FA;
    public static final int mtrl_chip_background_color = 0x7F0601FB;
    public static final int mtrl_chip_close_icon_tint = 0x7F0601FC;
    public static final int mtrl_chip_surface_color = 0x7F0601FD;
    public static final int mtrl_chip_text_color = 0x7F0601FE;
    public static final int mtrl_choice_chip_background_color = 0x7F0601FF;
    public static final int mtrl_choice_chip_ripple_color = 0x7F060200;
    public static final int mtrl_choice_chip_text_color = 0x7F060201;
    public static final int mtrl_error = 0x7F060202;
    public static final int mtrl_fab_bg_color_selector = 0x7F060203;
    public static final int mtrl_fab_icon_text_color_selector = 0x7F060204;
    public static final int mtrl_fab_ripple_color = 0x7F060205;
    public static final int mtrl_filled_background_color = 0x7F060206;
    public static final int mtrl_filled_icon_tint = 0x7F060207;
    public static final int mtrl_filled_stroke_color = 0x7F060208;
    public static final int mtrl_indicator_text_color = 0x7F060209;
    public static final int mtrl_navigation_item_background_color = 0x7F06020A;
    public static final int mtrl_navigation_item_icon_tint = 0x7F06020B;
    public static final int mtrl_navigation_item_text_color = 0x7F06020C;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 0x7F06020D;
    public static final int mtrl_on_surface_ripple_color = 0x7F06020E;
    public static final int mtrl_outlined_icon_tint = 0x7F06020F;
    public static final int mtrl_outlined_stroke_color = 0x7F060210;
    public static final int mtrl_popupmenu_overlay_color = 0x7F060211;
    public static final int mtrl_scrim_color = 0x7F060212;
    public static final int mtrl_tabs_colored_ripple_color = 0x7F060213;
    public static final int mtrl_tabs_icon_color_selector = 0x7F060214;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7F060215;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7F060216;
    public static final int mtrl_tabs_ripple_color = 0x7F060217;
    public static final int mtrl_text_btn_text_color_selector = 0x7F060218;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7F060219;
    public static final int mtrl_textinput_disabled_color = 0x7F06021A;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7F06021B;
    public static final int mtrl_textinput_focused_box_stroke_color = 0x7F06021C;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7F06021D;
    public static final int musicTintColor = 0x7F06021E;
    public static final int notice_back = 0x7F06021F;
    public static final int notification_action_color_filter = 0x7F060220;
    public static final int notification_icon_bg_color = 0x7F060221;
    public static final int notification_material_background_media_default_color = 0x7F060222;
    public static final int oragin = 0x7F060223;
    public static final int orange_text_selected = 0x7F060224;
    public static final int pick_add_select_color = 0x7F060225;
    public static final int pick_line_color = 0x7F060226;
    public static final int pickerview_bgColor_default = 0x7F060227;
    public static final int pickerview_bgColor_overlay = 0x7F060228;
    public static final int pickerview_bg_topbar = 0x7F060229;
    public static final int pickerview_timebtn_nor = 0x7F06022A;
    public static final int pickerview_timebtn_pre = 0x7F06022B;
    public static final int pickerview_topbar_title = 0x7F06022C;
    public static final int pickerview_wheelview_textcolor_center = 0x7F06022D;
    public static final int pickerview_wheelview_textcolor_divider = 0x7F06022E;
    public static final int pickerview_wheelview_textcolor_out = 0x7F06022F;
    public static final int picture_color_20 = 0x7F060230;
    public static final int picture_color_20c064 = 0x7F060231;
    public static final int picture_color_394a3e = 0x7F060232;
    public static final int picture_color_4d = 0x7F060233;
    public static final int picture_color_4e4d4e = 0x7F060234;
    public static final int picture_color_529BeA = 0x7F060235;
    public static final int picture_color_53575e = 0x7F060236;
    public static final int picture_color_66 = 0x7F060237;
    public static final int picture_color_70 = 0x7F060238;
    public static final int picture_color_80 = 0x7F060239;
    public static final int picture_color_9b = 0x7F06023A;
    public static final int picture_color_a83 = 0x7F06023B;
    public static final int picture_color_aab2bd = 0x7F06023C;
    public static final int picture_color_ba3 = 0x7F06023D;
    public static final int picture_color_bfe85d = 0x7F06023E;
    public static final int picture_color_black = 0x7F06023F;
    public static final int picture_color_blue = 0x7F060240;
    public static final int picture_color_e = 0x7F060241;
    public static final int picture_color_e0ff6100 = 0x7F060242;
    public static final int picture_color_eb = 0x7F060243;
    public static final int picture_color_ec = 0x7F060244;
    public static final int picture_color_f0 = 0x7F060245;
    public static final int picture_color_f2 = 0x7F060246;
    public static final int picture_color_fa = 0x7F060247;
    public static final int picture_color_fa632d = 0x7F060248;
    public static final int picture_color_ff572e = 0x7F060249;
    public static final int picture_color_ffd042 = 0x7F06024A;
    public static final int picture_color_ffe85d = 0x7F06024B;
    public static final int picture_color_grey = 0x7F06024C;
    public static final int picture_color_grey_3e = 0x7F06024D;
    public static final int picture_color_half_grey = 0x7F06024E;
    public static final int picture_color_half_white = 0x7F06024F;
    public static final int picture_color_light_grey = 0x7F060250;
    public static final int picture_color_transparent = 0x7F060251;
    public static final int picture_color_transparent_e0db = 0x7F060252;
    public static final int picture_color_transparent_white = 0x7F060253;
    public static final int picture_color_white = 0x7F060254;
    public static final int picture_list_text_color = 0x7F060255;
    public static final int picture_preview_text_color = 0x7F060256;
    public static final int pns_action_bar_background = 0x7F060257;
    public static final int possible_result_points = 0x7F060258;
    public static final int pressed_while = 0x7F060259;
    public static final int primary = 0x7F06025A;
    public static final int primary02 = 0x7F06025B;
    public static final int primaryColor = 0x7F06025C;
    public static final int primaryColor_B2 = 0x7F06025D;
    public static final int primary_dark = 0x7F06025E;
    public static final int primary_dark_material_dark = 0x7F06025F;
    public static final int primary_dark_material_light = 0x7F060260;
    public static final int primary_light = 0x7F060261;
    public static final int primary_material_dark = 0x7F060262;
    public static final int primary_material_light = 0x7F060263;
    public static final int primary_text = 0x7F060264;
    public static final int primary_text_default_material_dark = 0x7F060265;
    public static final int primary_text_default_material_light = 0x7F060266;
    public static final int primary_text_disabled_material_dark = 0x7F060267;
    public static final int primary_text_disabled_material_light = 0x7F060268;
    public static final int progress_bg = 0x7F060269;
    public static final int province_line_border = 0x7F06026A;
    public static final int pure_black = 0x7F06026B;
    public static final int purple_200 = 0x7F06026C;
    public static final int purple_500 = 0x7F06026D;
    public static final int purple_700 = 0x7F06026E;
    public static final int radiobutton_textcolor = 0x7F06026F;
    public static final int radiobutton_themeable_attribute_color = 0x7F060270;
    public static final int red_btn_bg_color = 0x7F060271;
    public static final int red_btn_bg_pressed_color = 0x7F060272;
    public static final int result_image_border = 0x7F060273;
    public static final int result_minor_text = 0x7F060274;
    public static final int result_points = 0x7F060275;
    public static final int result_text = 0x7F060276;
    public static final int result_view = 0x7F060277;
    public static final int ripple_material_dark = 0x7F060278;
    public static final int ripple_material_light = 0x7F060279;
    public static final int royal_blue = 0x7F06027A;
    public static final int royal_blue_press = 0x7F06027B;
    public static final int secondary_text = 0x7F06027C;
    public static final int secondary_text_default_material_dark = 0x7F06027D;
    public static final int secondary_text_default_material_light = 0x7F06027E;
    public static final int secondary_text_disabled_material_dark = 0x7F06027F;
    public static final int secondary_text_disabled_material_light = 0x7F060280;
    public static final int seekbar_bg_color = 0x7F060281;
    public static final int seekbar_value_yellow = 0x7F060282;
    public static final int sign_black = 0x7F060283;
    public static final int sign_blue = 0x7F060284;
    public static final int sign_button_disable = 0x7F060285;
    public static final int sign_button_normal = 0x7F060286;
    public static final int sign_button_pressed = 0x7F060287;
    public static final int sign_button_text = 0x7F060288;
    public static final int sign_line = 0x7F060289;
    public static final int sign_yellow = 0x7F06028A;
    public static final int speedBarTextColor = 0x7F06028B;
    public static final int status_bar = 0x7F06028C;
    public static final int stroke_first = 0x7F06028D;
    public static final int stroke_second = 0x7F06028E;
    public static final int stroke_third = 0x7F06028F;
    public static final int success_stroke_color = 0x7F060290;
    public static final int sweet_dialog_bg_color = 0x7F060291;
    public static final int switch_thumb_disabled_material_dark = 0x7F060292;
    public static final int switch_thumb_disabled_material_light = 0x7F060293;
    public static final int switch_thumb_material_dark = 0x7F060294;
    public static final int switch_thumb_material_light = 0x7F060295;
    public static final int switch_thumb_normal_material_dark = 0x7F060296;
    public static final int switch_thumb_normal_material_light = 0x7F060297;
    public static final int tab_unselect = 0x7F060298;
    public static final int teal_200 = 0x7F060299;
    public static final int teal_700 = 0x7F06029A;
    public static final int test_mtrl_calendar_day = 0x7F06029B;
    public static final int test_mtrl_calendar_day_selected = 0x7F06029C;
    public static final int text_blue = 0x7F06029D;
    public static final int text_color = 0x7F06029E;
    /**
     * text_color_09 (0x29F) sorts before text_color_4a4a4a (0x2A0) because the comparison starts
     * at its leading '0'.
     */
    public static final int text_color_09 = 0x7F06029F;
    public static final int text_color_4a4a4a = 0x7F0602A0;
    public static final int text_color_666666 = 0x7F0602A1;
    public static final int text_color_6e6e6e = 0x7F0602A2;
    public static final int text_color_blue = 0x7F0602A3;
    public static final int text_color_has = 0x7F0602A4;
    public static final int text_color_main = 0x7F0602A5;
    public static final int text_color_null = 0x7F0602A6;
    public static final int text_color_white_99 = 0x7F0602A7;
    public static final int text_dark_grey = 0x7F0602A8;
    public static final int text_eq = 0x7F0602A9;
    public static final int text_hint = 0x7F0602AA;
    public static final int text_middle_grey = 0x7F0602AB;
    public static final int text_operation = 0x7F0602AC;
    public static final int text_read = 0x7F0602AD;
    public static final int text_title = 0x7F0602AE;
    public static final int text_un_hint = 0x7F0602AF;
    public static final int theme_body = 0x7F0602B0;
    public static final int title = 0x7F0602B1;
    public static final int title_tv = 0x7F0602B2;
    public static final int tooltip_background_dark = 0x7F0602B3;
    public static final int tooltip_background_light = 0x7F0602B4;
    public static final int track_view_bg = 0x7F0602B5;
    public static final int trans_success_stroke_color = 0x7F0602B6;
    public static final int translucent_black_05 = 0x7F0602B7;
    public static final int translucent_white_05 = 0x7F0602B8;
    public static final int translucent_white_10 = 0x7F0602B9;
    /**
     * translucent_white_100 (0x2BA) falls between _10 (0x2B9) and _14 (0x2BB), following the same
     * prefix-first text order.
     */
    public static final int translucent_white_100 = 0x7F0602BA;
    public static final int translucent_white_14 = 0x7F0602BB;
    public static final int translucent_white_40 = 0x7F0602BC;
    public static final int translucent_white_80 = 0x7F0602BD;
    public static final int transparency = 0x7F0602BE;
    public static final int transparent = 0x7F0602BF;
    public static final int transparentcolor = 0x7F0602C0;
    public static final int tt_appdownloader_notification_material_background_color = 0x7F0602C1;
    public static final int tt_appdownloader_notification_title_color = 0x7F0602C2;
    public static final int tt_appdownloader_s1 = 0x7F0602C3;
    public static final int tt_appdownloader_s13 = 0x7F0602C4;
    public static final int tt_appdownloader_s18 = 0x7F0602C5;
    public static final int tt_appdownloader_s4 = 0x7F0602C6;
    public static final int tt_appdownloader_s8 = 0x7F0602C7;
    public static final int ttdownloader_transparent = 0x7F0602C8;
    public static final int tv_color = 0x7F0602C9;
    public static final int ucrop_color_active_aspect_ratio = 0x7F0602CA;
    public static final int ucrop_color_active_controls_color = 0x7F0602CB;
    public static final int ucrop_color_ba3 = 0x7F0602CC;
    public static final int ucrop_color_black = 0x7F0602CD;
    public static final int ucrop_color_blaze_orange = 0x7F0602CE;
    public static final int ucrop_color_crop_background = 0x7F0602CF;
    public static final int ucrop_color_default_crop_frame = 0x7F0602D0;
    public static final int ucrop_color_default_crop_grid = 0x7F0602D1;
    public static final int ucrop_color_default_dimmed = 0x7F0602D2;
    public static final int ucrop_color_default_logo = 0x7F0602D3;
    public static final int ucrop_color_ebony_clay = 0x7F0602D4;
    public static final int ucrop_color_ec = 0x7F0602D5;
    public static final int ucrop_color_heather = 0x7F0602D6;
    public static final int ucrop_color_inactive_aspect_ratio = 0x7F0602D7;
    public static final int ucrop_color_inactive_controls_color = 0x7F0602D8;
    public static final int ucrop_color_progress_wheel_line = 0x7F0602D9;
    public static final int ucrop_color_statusbar = 0x7F0602DA;
    public static final int ucrop_color_toolbar = 0x7F0602DB;
    public static final int ucrop_color_toolbar_widget = 0x7F0602DC;
    public static final int ucrop_color_white = 0x7F0602DD;
    public static final int ucrop_color_widget = 0x7F0602DE;
    public static final int ucrop_color_widget_active = 0x7F0602DF;
    public static final int ucrop_color_widget_background = 0x7F0602E0;
    public static final int ucrop_color_widget_rotate_angle = 0x7F0602E1;
    public static final int ucrop_color_widget_rotate_mid_line = 0x7F0602E2;
    public static final int ucrop_color_widget_text = 0x7F0602E3;
    public static final int ucrop_scale_text_view_selector = 0x7F0602E4;
    public static final int umeng_blue = 0x7F0602E5;
    public static final int uncheck_tvcolor = 0x7F0602E6;
    public static final int unselect_color = 0x7F0602E7;
    public static final int vehicle_num_bg = 0x7F0602E8;
    public static final int video_clips_color = 0x7F0602E9;
    public static final int video_edit_main_bg_color = 0x7F0602EA;
    public static final int video_edit_photo = 0x7F0602EB;
    public static final int view_bg_color = 0x7F0602EC;
    public static final int viewfinder_frame = 0x7F0602ED;
    public static final int viewfinder_laser = 0x7F0602EE;
    public static final int viewfinder_mask = 0x7F0602EF;
    public static final int vip_tip_bg = 0x7F0602F0;
    public static final int warning_stroke_color = 0x7F0602F1;
    public static final int wave_center_color = 0x7F0602F2;
    public static final int wave_color = 0x7F0602F3;
    public static final int wave_line_color = 0x7F0602F4;
    /**
     * white is 0x7F0602F5, index 757. Only yellow_text_selected follows it.
     */
    public static final int white = 0x7F0602F5;
    /**
     * Last entry, index 0x2F6 = 758. With indexes starting at 0, the class defines 759 color IDs.
     * A new name placed after this one in the order would get 0x7F0602F7.
     */
    public static final int yellow_text_selected = 0x7F0602F6;

    /**
     * The private constructor blocks instantiation. The class carries only static constants and
     * has no instance state.
     */
    private R$color() {}
}

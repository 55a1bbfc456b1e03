/*
 * Maps drawable names to distinct int constants using the same two styles as the dimension table.
 * Initialized fields are compile-time constants copied into callers, and forty-six blank finals
 * receive their numbers in the static block at the end. The abc_ fields between them use every
 * value from 2131165184 through 2131165269 exactly once, in declaration order. The btn_,
 * notification and tooltip groups after them each run in steps of one from their own starting
 * number, and nothing changes after class initialization.
 */
package app.resources;

/**
 * Final and stateless like the dimension table: its fields are read by name, and the class has no
 * behaviour of its own.
 */
public final class DrawableIds {

    /**
     * The lowest number in the class, 2131165184, goes to this blank final through the static
     * block rather than an initializer. It is therefore read at run time and cannot serve as a
     * switch case label.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Initialized fields such as this one are inlined into calling classes when those are
     * compiled, so a caller built against 2131165185 keeps that number until it is recompiled.
     */
    public static final int abc_action_bar_item_background_material = 2131165185;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    /**
     * The check and radio entries alternate styles. The base entries and their _anim variants are
     * blank finals (2131165187, 2131165188, 2131165193, 2131165194), while the entries ending in
     * _000 and _015 after each pair are initialized directly.
     */
    public static final int abc_btn_check_material_anim;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165189;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165190;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165197;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165198;
    /**
     * Three blank finals in a row take 2131165199 to 2131165201, between the switch entry at
     * 2131165198 and abc_control_background_material at 2131165202.
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131165202;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165206;
    public static final int abc_ic_clear_material = 2131165207;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131165209;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131165212;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131165216;
    public static final int abc_ic_star_black_16dp = 2131165217;
    public static final int abc_ic_star_black_36dp = 2131165218;
    public static final int abc_ic_star_black_48dp = 2131165219;
    public static final int abc_ic_star_half_black_16dp = 2131165220;
    public static final int abc_ic_star_half_black_36dp = 2131165221;
    public static final int abc_ic_star_half_black_48dp = 2131165222;
    public static final int abc_ic_voice_search_api_material = 2131165223;
    public static final int abc_item_background_holo_dark = 2131165224;
    public static final int abc_item_background_holo_light = 2131165225;
    public static final int abc_list_divider_material = 2131165226;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131165228;
    public static final int abc_list_longpressed_holo = 2131165229;
    public static final int abc_list_pressed_holo_dark = 2131165230;
    public static final int abc_list_pressed_holo_light = 2131165231;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165232;
    public static final int abc_list_selector_background_transition_holo_light = 2131165233;
    public static final int abc_list_selector_disabled_holo_dark = 2131165234;
    public static final int abc_list_selector_disabled_holo_light = 2131165235;
    public static final int abc_list_selector_holo_dark = 2131165236;
    public static final int abc_list_selector_holo_light = 2131165237;
    /**
     * Five consecutive blank finals start here, set to 2131165238 through 2131165242, just after
     * abc_list_selector_holo_light at 2131165237.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165247;
    /**
     * Eight blank finals run from 2131165248 to 2131165255. They end at
     * abc_tab_indicator_mtrl_alpha, which is initialized to 2131165256 and is the only field in
     * this stretch that callers get inlined.
     */
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165256;
    /**
     * The text cursor, select handle and text field entries form the longest run of blank finals:
     * twelve values from 2131165257 to 2131165268.
     */
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * At 2131165269 this closes the abc_ range, and no abc_ field holds a higher value.
     */
    public static final int abc_vector_test = 2131165269;

    /**
     * The checkbox group starts a fresh sequence at 2131165279 and has four values ending at
     * 2131165282.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165279;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165280;
    public static final int btn_checkbox_unchecked_mtrl = 2131165281;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165282;

    /**
     * The radio group likewise runs from 2131165296 to 2131165299, one apart in declaration order.
     */
    public static final int btn_radio_off_mtrl = 2131165296;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165297;
    public static final int btn_radio_on_mtrl = 2131165298;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165299;

    /**
     * All twelve notification and notify entries are initialized constants from 2131165448 to
     * 2131165459, with no blank finals among them.
     */
    public static final int notification_action_background = 2131165448;
    public static final int notification_bg = 2131165449;
    public static final int notification_bg_low = 2131165450;
    public static final int notification_bg_low_normal = 2131165451;
    public static final int notification_bg_low_pressed = 2131165452;
    public static final int notification_bg_normal = 2131165453;
    public static final int notification_bg_normal_pressed = 2131165454;
    public static final int notification_icon_background = 2131165455;
    public static final int notification_template_icon_bg = 2131165456;
    public static final int notification_template_icon_low_bg = 2131165457;
    public static final int notification_tile_bg = 2131165458;
    public static final int notify_panel_notification_icon_bg = 2131165459;

    /**
     * The two tooltip frames end the class at 2131165513 and 2131165514.
     */
    public static final int tooltip_frame_dark = 2131165513;
    public static final int tooltip_frame_light = 2131165514;

    static {
        // Each blank final above must be assigned exactly once here before the block ends, or the
        // class does not compile. The assignments are independent of one another, so their order
        // only matters for reading, and it follows the declaration order.
        abc_ab_share_pack_mtrl_alpha = 2131165184;
        abc_btn_borderless_material = 2131165186;
        abc_btn_check_material = 2131165187;
        abc_btn_check_material_anim = 2131165188;
        abc_btn_colored_material = 2131165191;
        abc_btn_default_mtrl_shape = 2131165192;
        abc_btn_radio_material = 2131165193;
        abc_btn_radio_material_anim = 2131165194;
        abc_cab_background_internal_bg = 2131165199;
        abc_cab_background_top_material = 2131165200;
        abc_cab_background_top_mtrl_alpha = 2131165201;
        abc_dialog_material_background = 2131165203;
        abc_edit_text_material = 2131165204;
        abc_ic_ab_back_material = 2131165205;
        abc_ic_commit_search_api_mtrl_alpha = 2131165208;
        abc_ic_menu_copy_mtrl_am_alpha = 2131165210;
        abc_ic_menu_cut_mtrl_alpha = 2131165211;
        abc_ic_menu_paste_mtrl_am_alpha = 2131165213;
        abc_ic_menu_selectall_mtrl_alpha = 2131165214;
        abc_ic_menu_share_mtrl_alpha = 2131165215;
        // This gets 2131165227, the single value between abc_list_divider_material at 2131165226
        // and abc_list_focused_holo at 2131165228.
        abc_list_divider_mtrl_alpha = 2131165227;
        abc_menu_hardkey_panel_mtrl_mult = 2131165238;
        abc_popup_background_mtrl_mult = 2131165239;
        abc_ratingbar_indicator_material = 2131165240;
        abc_ratingbar_material = 2131165241;
        abc_ratingbar_small_material = 2131165242;
        // The seekbar assignments start at 2131165248, right after the initialized
        // abc_scrubber_track_mtrl_alpha at 2131165247.
        abc_seekbar_thumb_material = 2131165248;
        abc_seekbar_tick_mark_material = 2131165249;
        abc_seekbar_track_material = 2131165250;
        abc_spinner_mtrl_am_alpha = 2131165251;
        abc_spinner_textfield_background_material = 2131165252;
        abc_switch_thumb_material = 2131165253;
        abc_switch_track_mtrl_alpha = 2131165254;
        abc_tab_indicator_material = 2131165255;
        abc_text_cursor_material = 2131165257;
        abc_text_select_handle_left_mtrl_dark = 2131165258;
        abc_text_select_handle_left_mtrl_light = 2131165259;
        abc_text_select_handle_middle_mtrl_dark = 2131165260;
        abc_text_select_handle_middle_mtrl_light = 2131165261;
        abc_text_select_handle_right_mtrl_dark = 2131165262;
        abc_text_select_handle_right_mtrl_light = 2131165263;
        abc_textfield_activated_mtrl_alpha = 2131165264;
        abc_textfield_default_mtrl_alpha = 2131165265;
        abc_textfield_search_activated_mtrl_alpha = 2131165266;
        abc_textfield_search_default_mtrl_alpha = 2131165267;
        // This last assignment, 2131165268, is the highest value set in the block. Other classes
        // wait for the whole block to finish before any of their reads complete, so a partly
        // filled table is not visible outside the class.
        abc_textfield_search_material = 2131165268;
    }
}

/*
 * Holds named int constants whose values rise strictly in the ASCII order of their names, from
 * accessibility_action_clickable_span at 2131296283 to title at 2131296844. Runs of related names
 * take consecutive values, but other neighbours leave gaps, so no value can be reached by
 * arithmetic outside a run. As static final ints set to literals they are compile-time constants
 * that javac inlines into each reader, so a changed value only reaches classes that are
 * recompiled, and each one can serve as a switch case label.
 */
package app.resources.ids;

public final class ViewIds {
    public static final int accessibility_action_clickable_span = 2131296283;
    /**
     * The 32 numbered names, suffixes 0 to 31, fill 2131296284 to 2131296315 with no gaps, but in
     * string order of the suffix rather than numeric order: 0, 1, 10 to 19, 2, 20 to 29, 3, 30,
     * 31, then 4 to 9.
     */
    public static final int accessibility_custom_action_0 = 2131296284;
    public static final int accessibility_custom_action_1 = 2131296285;
    public static final int accessibility_custom_action_10 = 2131296286;
    public static final int accessibility_custom_action_11 = 2131296287;
    public static final int accessibility_custom_action_12 = 2131296288;
    public static final int accessibility_custom_action_13 = 2131296289;
    public static final int accessibility_custom_action_14 = 2131296290;
    public static final int accessibility_custom_action_15 = 2131296291;
    public static final int accessibility_custom_action_16 = 2131296292;
    public static final int accessibility_custom_action_17 = 2131296293;
    public static final int accessibility_custom_action_18 = 2131296294;
    public static final int accessibility_custom_action_19 = 2131296295;
    /**
     * Adding a suffix to the value of _0 does not give that suffix: 2131296284 + 2 is 2131296286,
     * which is _10, while _2 is 2131296296, right after _19.
     */
    public static final int accessibility_custom_action_2 = 2131296296;
    public static final int accessibility_custom_action_20 = 2131296297;
    public static final int accessibility_custom_action_21 = 2131296298;
    public static final int accessibility_custom_action_22 = 2131296299;
    public static final int accessibility_custom_action_23 = 2131296300;
    public static final int accessibility_custom_action_24 = 2131296301;
    public static final int accessibility_custom_action_25 = 2131296302;
    public static final int accessibility_custom_action_26 = 2131296303;
    public static final int accessibility_custom_action_27 = 2131296304;
    public static final int accessibility_custom_action_28 = 2131296305;
    public static final int accessibility_custom_action_29 = 2131296306;
    public static final int accessibility_custom_action_3 = 2131296307;
    public static final int accessibility_custom_action_30 = 2131296308;
    public static final int accessibility_custom_action_31 = 2131296309;
    public static final int accessibility_custom_action_4 = 2131296310;
    public static final int accessibility_custom_action_5 = 2131296311;
    public static final int accessibility_custom_action_6 = 2131296312;
    public static final int accessibility_custom_action_7 = 2131296313;
    public static final int accessibility_custom_action_8 = 2131296314;
    public static final int accessibility_custom_action_9 = 2131296315;
    /**
     * The numbered run ends at _9 with 2131296315, and the next value jumps to 2131296323, a gap
     * of eight.
     */
    public static final int action_container = 2131296323;
    public static final int action_divider = 2131296325;
    public static final int action_image = 2131296327;
    public static final int action_text = 2131296336;
    /**
     * actions comes after action_text because the underscore (code 95) sorts before s (code 115).
     */
    public static final int actions = 2131296337;
    public static final int async = 2131296363;
    public static final int blocking = 2131296406;
    public static final int chronometer = 2131296430;
    public static final int dialog_button = 2131296478;
    public static final int forever = 2131296541;
    public static final int icon = 2131296559;
    public static final int icon_group = 2131296560;
    public static final int info = 2131296566;
    public static final int italic = 2131296569;
    /**
     * line1 and line3 take the consecutive values 2131296591 and 2131296592; no constant sits
     * between them.
     */
    public static final int line1 = 2131296591;
    public static final int line3 = 2131296592;
    public static final int normal = 2131296662;
    public static final int notification_background = 2131296666;
    public static final int notification_main_column = 2131296667;
    public static final int notification_main_column_container = 2131296668;
    public static final int right_icon = 2131296709;
    public static final int right_side = 2131296710;
    /**
     * The thirteen tag_ names run consecutively from 2131296810 to 2131296822.
     */
    public static final int tag_accessibility_actions = 2131296810;
    public static final int tag_accessibility_clickable_spans = 2131296811;
    public static final int tag_accessibility_heading = 2131296812;
    public static final int tag_accessibility_pane_title = 2131296813;
    public static final int tag_on_apply_window_listener = 2131296814;
    public static final int tag_on_receive_content_listener = 2131296815;
    public static final int tag_on_receive_content_mime_types = 2131296816;
    public static final int tag_screen_reader_focusable = 2131296817;
    public static final int tag_state_description = 2131296818;
    public static final int tag_transition_group = 2131296819;
    public static final int tag_unhandled_key_event_manager = 2131296820;
    public static final int tag_unhandled_key_listeners = 2131296821;
    public static final int tag_window_insets_animation_callback = 2131296822;
    /**
     * text and text2 are consecutive, 2131296828 and 2131296829.
     */
    public static final int text = 2131296828;
    public static final int text2 = 2131296829;
    public static final int time = 2131296837;
    public static final int title = 2131296844;
}

package android.support.transition;

/**
 * Resource identifiers used by the transition library.
 */
public final class R {
    public static final class id {
        public static final int action_container = 2131755717;
        public static final int action_divider = 2131755724;
        public static final int action_image = 2131755718;
        public static final int action_text = 2131755719;
        public static final int actions = 2131755733;
        public static final int async = 2131755113;
        public static final int blocking = 2131755114;
        public static final int chronometer = 2131755729;
        public static final int forever = 2131755115;
        public static final int ghost_view = 2131755014;
        public static final int icon = 2131755180;
        public static final int icon_group = 2131755734;
        public static final int info = 2131755730;
        public static final int italic = 2131755116;
        public static final int line1 = 2131755018;
        public static final int line3 = 2131755019;
        public static final int normal = 2131755071;
        public static final int notification_background = 2131755731;
        public static final int notification_main_column = 2131755726;
        public static final int notification_main_column_container = 2131755725;
        public static final int parent_matrix = 2131755041;
        public static final int right_icon = 2131755732;
        public static final int right_side = 2131755727;
        public static final int save_image_matrix = 2131755044;
        public static final int save_non_transition_alpha = 2131755045;
        public static final int save_scale_type = 2131755046;
        public static final int tag_transition_group = 2131755048;
        public static final int text = 2131755049;
        public static final int text2 = 2131755050;
        public static final int time = 2131755728;
        public static final int title = 2131755053;
        public static final int transition_current_scene = 2131755054;
        public static final int transition_layout_save = 2131755055;
        public static final int transition_position = 2131755056;
        public static final int transition_scene_layoutid_cache = 2131755057;
        public static final int transition_transform = 2131755058;
    }
}

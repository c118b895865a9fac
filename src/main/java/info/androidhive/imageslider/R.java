package info.androidhive.imageslider;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class animator {
        public static final int anim_obj_slide_in_left=0x7f050001;
        public static final int anim_obj_slide_in_right=0x7f050002;
        public static final int anim_obj_slide_out_left=0x7f050004;
        public static final int anim_obj_slide_out_right=0x7f050005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int button_background=0x7f020059;
        public static final int ic_launcher=0x7f020080;
        public static final int man=0x7f02008c;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0196;
        public static final int btnClose=0x7f0b00ac;
        public static final int grid_view=0x7f0b00ad;
        public static final int imgDisplay=0x7f0b0125;
        public static final int pager=0x7f0b00ab;
    }
    public static final class layout {
        public static final int activity_fullscreen_view=0x7f03001f;
        public static final int activity_grid_view=0x7f030020;
        public static final int layout_fullscreen_image=0x7f030035;
    }
    public static final class menu {
        public static final int grid_view=0x7f0f0000;
    }
    public static final class string {
        public static final int action_settings=0x7f080001;
        public static final int app_name=0x7f080000;
        public static final int close=0x7f080005;
        public static final int hello_world=0x7f080002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}

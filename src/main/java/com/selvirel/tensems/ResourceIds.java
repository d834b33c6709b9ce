/*
 * Groups integer constants in a nested Styleable class: two int arrays and named int indices into
 * them. ChartView's array has one entry, and ChartView_show_mode is 0, its only position.
 * CircularSeekBar's array has 25 entries, and its 25 named constants use each position from 0 to
 * 24 exactly once, so every name picks one element; CircularSeekBar_max = 1 selects the second
 * entry.
 */
package com.selvirel.tensems;

public final class ResourceIds {
    public static final class Styleable {
        public static final int[] ChartView = {2130771968};
        /**
         * The order of this array fixes what each index constant below refers to; inserting or
         * reordering an entry shifts the meaning of every name after it.
         */
        public static final int[] CircularSeekBar = {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993};
        /**
         * The constants are listed by name rather than by value, so neighbouring lines hold
         * unrelated positions, such as 23 next to 24 and 13.
         */
        public static final int ChartView_show_mode = 0;
        public static final int CircularSeekBar_background_drawable = 23;
        public static final int CircularSeekBar_background_drawable_disable = 24;
        public static final int CircularSeekBar_circle_color = 13;
        public static final int CircularSeekBar_circle_fill = 21;
        public static final int CircularSeekBar_circle_progress_color = 14;
        public static final int CircularSeekBar_circle_stroke_width = 8;
        public static final int CircularSeekBar_circle_x_radius = 6;
        public static final int CircularSeekBar_circle_y_radius = 7;
        public static final int CircularSeekBar_end_angle = 20;
        public static final int CircularSeekBar_lock_enabled = 5;
        public static final int CircularSeekBar_maintain_equal_circle = 3;
        public static final int CircularSeekBar_max = 1;
        public static final int CircularSeekBar_move_outside_circle = 2;
        public static final int CircularSeekBar_pointer_alpha_ontouch = 18;
        public static final int CircularSeekBar_pointer_color = 15;
        public static final int CircularSeekBar_pointer_drawable = 9;
        public static final int CircularSeekBar_pointer_halo_border_width = 12;
        public static final int CircularSeekBar_pointer_halo_color = 16;
        public static final int CircularSeekBar_pointer_halo_color_ontouch = 17;
        public static final int CircularSeekBar_pointer_halo_width = 11;
        public static final int CircularSeekBar_pointer_radius = 10;
        public static final int CircularSeekBar_progress = 0;
        public static final int CircularSeekBar_start_angle = 19;
        public static final int CircularSeekBar_text_size = 22;
        public static final int CircularSeekBar_use_custom_radii = 4;
    }
}

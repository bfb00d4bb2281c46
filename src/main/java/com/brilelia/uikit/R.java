package com.brilelia.uikit;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom   = 0x7f040006;
        public static final int slide_in_from_top   = 0x7f040007;
        public static final int slide_out_to_bottom   = 0x7f040009;
        public static final int slide_out_to_top   = 0x7f04000a;
        public static final int uik_loading_anim   = 0x7f04000c;
    }

    public static final class attr {
        public static final int SwipeBackLayoutStyle   = 0x7f010000;
        public static final int uik_autoScroll   = 0x7f010016;
        public static final int uik_autoScrollInterval   = 0x7f010015;
        public static final int uik_ratio   = 0x7f01000d;

        public static final int uik_maxRatio   = 0x7f010017;
        public static final int minTextSize   = 0x7f010014;
        public static final int uik_minTextSize   = 0x7f010013;
        public static final int autoScaleTextViewStyle   = 0x7f010001;
        public static final int uik_brickGap   = 0x7f010018;
        public static final int uik_brickMaxLines   = 0x7f010019;
        public static final int centered   = 0x7f010002;
        public static final int circleRadius   = 0x7f01001c;
        public static final int fillColor   = 0x7f01001a;
        public static final int pageColor   = 0x7f01001b;
        public static final int snap   = 0x7f01001d;
        public static final int strokeColor   = 0x7f01001e;
        public static final int strokeWidth   = 0x7f010004;
        public static final int selectedColor   = 0x7f010003;
        public static final int unselectedColor   = 0x7f010012;
        public static final int uik_clickMaskColor   = 0x7f010005;
        public static final int uik_clickMaskEnable   = 0x7f010006;
        public static final int uik_autoScaleFeature   = 0x7f01002e;
        public static final int uik_binaryPageFeature   = 0x7f010027;
        public static final int uik_bounceScrollFeature   = 0x7f01002c;
        public static final int uik_clickDrawableMaskFeature   = 0x7f010022;
        public static final int uik_clickViewMaskFeature   = 0x7f010026;
        public static final int uik_imagesavefeature   = 0x7f010030;
        public static final int uik_parallaxScrollFeature   = 0x7f01002b;
        public static final int uik_pencilShapeFeature   = 0x7f01002d;
        public static final int uik_pinnedHeaderFeature   = 0x7f010028;
        public static final int uik_pullToRefreshFeature   = 0x7f010029;
        public static final int uik_ratioFeature   = 0x7f010023;
        public static final int uik_rotateFeature   = 0x7f01002f;
        public static final int uik_roundFeature   = 0x7f010024;
        public static final int uik_roundRectFeature   = 0x7f010025;
        public static final int uik_stickyScrollFeature   = 0x7f01002a;
        public static final int uik_index   = 0x7f010036;
        public static final int uik_focusColor   = 0x7f010037;
        public static final int uik_unfocusColor   = 0x7f010038;
        public static final int uik_gapMargin   = 0x7f010034;
        public static final int uik_total   = 0x7f010035;
        public static final int uik_indicatorRadius   = 0x7f010033;
        public static final int uik_auto_play   = 0x7f010031;
        public static final int uik_gif_src   = 0x7f010032;
        public static final int lineWidth   = 0x7f010039;
        public static final int gapWidth   = 0x7f01003a;
        public static final int uik_parallaxFactor   = 0x7f010046;
        public static final int uik_innerParallaxFactor   = 0x7f010047;
        public static final int uik_parallaxNum   = 0x7f010048;
        public static final int uik_phase   = 0x7f010049;
        public static final int uik_topRatio   = 0x7f01004a;
        public static final int uik_strokeWidth   = 0x7f010011;
        public static final int uik_strokeColor   = 0x7f010010;
        public static final int ptr_rotate_ani_time   = 0x7f010059;
        public static final int ptr_resistance   = 0x7f01005c;
        public static final int ptr_ratio_of_header_height_to_refresh   = 0x7f01005d;
        public static final int ptr_duration_to_close   = 0x7f01005e;
        public static final int ptr_duration_to_close_header   = 0x7f01005f;
        public static final int ptr_pull_to_fresh   = 0x7f010060;
        public static final int ptr_keep_header_when_refresh   = 0x7f010061;
        public static final int ptr_header   = 0x7f01005a;
        public static final int ptr_content   = 0x7f01005b;

        public static final int uik_orientation   = 0x7f010009;
        public static final int uik_radiusX   = 0x7f01000b;
        public static final int uik_radiusY   = 0x7f01000c;
        public static final int uik_roundX   = 0x7f010075;
        public static final int uik_roundY   = 0x7f010076;
        public static final int uik_frameEnable   = 0x7f010077;
        public static final int uik_frameColor   = 0x7f010078;
        public static final int uik_frameWidth   = 0x7f010079;
        public static final int uik_fastColor   = 0x7f010007;
        public static final int uik_fastEnable   = 0x7f010008;
        public static final int uik_radius   = 0x7f01000a;
        public static final int uik_shadowDrawable   = 0x7f01000e;
        public static final int uik_shadowHeight   = 0x7f01000f;
        public static final int uik_shadowOffset   = 0x7f01007b;
        public static final int uik_strokeEnable   = 0x7f01007c;
        // sliding menu attribute

        public static final int mode   = 0x7f01007d;
        public static final int viewAbove   = 0x7f01007e;
        public static final int viewBehind   = 0x7f01007f;
        public static final int behindOffset   = 0x7f010080;
        public static final int behindWidth   = 0x7f010081;
        public static final int behindScrollScale   = 0x7f010082;
        public static final int touchModeAbove   = 0x7f010083;
        public static final int touchModeBehind   = 0x7f010084;
        public static final int shadowDrawable   = 0x7f010085;
        public static final int shadowWidth   = 0x7f010086;
        public static final int fadeEnabled   = 0x7f010087;
        public static final int fadeDegree   = 0x7f010088;
        public static final int selectorEnabled   = 0x7f010089;
        public static final int selectorDrawable   = 0x7f01008a;
        public static final int uik_column_count   = 0x7f01008b;
        public static final int uik_column_count_portrait   = 0x7f01008c;
        public static final int uik_column_count_landscape   = 0x7f01008d;
        public static final int uik_item_margin   = 0x7f01008e;
        public static final int uik_grid_paddingLeft   = 0x7f01008f;
        public static final int uik_grid_paddingRight   = 0x7f010090;
        public static final int uik_grid_paddingTop   = 0x7f010091;
        public static final int uik_grid_paddingBottom   = 0x7f010092;

        public static final int EdgeSize   = 0x7f010093;
        public static final int EdgeFlag   = 0x7f010094;
        public static final int ShadowLeft   = 0x7f010095;
        public static final int ShadowRight   = 0x7f010096;
        public static final int ShadowBottom   = 0x7f010097;

        public static final int clipPadding   = 0x7f0100a1;
        public static final int footerColor   = 0x7f0100a2;
        public static final int footerLineHeight   = 0x7f0100a3;
        public static final int footerIndicatorStyle   = 0x7f0100a4;
        public static final int footerIndicatorHeight   = 0x7f0100a5;
        public static final int footerIndicatorUnderlinePadding   = 0x7f0100a6;
        public static final int footerPadding   = 0x7f0100a7;
        public static final int linePosition   = 0x7f0100a8;
        public static final int selectedBold   = 0x7f0100a9;
        public static final int titlePadding   = 0x7f0100aa;
        public static final int topPadding   = 0x7f0100ab;
        public static final int fades   = 0x7f0100ac;
        public static final int fadeDelay   = 0x7f0100ad;
        public static final int fadeLength   = 0x7f0100ae;

        public static final int vpiCirclePageIndicatorStyle   = 0x7f0100af;
        public static final int vpiIconPageIndicatorStyle   = 0x7f0100b0;
        public static final int vpiLinePageIndicatorStyle   = 0x7f0100b1;
        public static final int vpiTitlePageIndicatorStyle   = 0x7f0100b2;
        public static final int vpiTabPageIndicatorStyle   = 0x7f0100b3;
        public static final int vpiUnderlinePageIndicatorStyle   = 0x7f0100b4;
        public static final int ptrRefreshableViewBackground   = 0x7f010062;
        public static final int ptrHeaderBackground   = 0x7f010063;
        public static final int ptrHeaderTextColor   = 0x7f010064;
        public static final int ptrHeaderSubTextColor   = 0x7f010065;
        public static final int ptrMode   = 0x7f010066;
        public static final int ptrShowIndicator   = 0x7f010067;
        public static final int ptrDrawable   = 0x7f010068;
        public static final int ptrDrawableStart   = 0x7f010069;
        public static final int ptrDrawableEnd   = 0x7f01006a;
        public static final int ptrOverScroll   = 0x7f01006b;
        public static final int ptrHeaderTextAppearance   = 0x7f01006c;
        public static final int ptrSubHeaderTextAppearance   = 0x7f01006d;
        public static final int ptrAnimationStyle   = 0x7f01006e;
        public static final int ptrScrollingWhileRefreshingEnabled   = 0x7f01006f;
        public static final int ptrListViewExtrasEnabled   = 0x7f010070;
        public static final int ptrRotateDrawableWhilePulling   = 0x7f010071;
        public static final int ptrAdapterViewBackground   = 0x7f010072;
        public static final int ptrDrawableTop   = 0x7f010073;
        public static final int ptrDrawableBottom   = 0x7f010074;
        public static final int uikptrRefreshableViewBackground   = 0x7f0100b5;
        public static final int uikptrHeaderBackground   = 0x7f0100b6;
        public static final int uikptrHeaderTextColor   = 0x7f0100b7;
        public static final int uikptrHeaderSubTextColor   = 0x7f0100b8;
        public static final int uikptrMode   = 0x7f0100b9;
        public static final int uikptrShowIndicator   = 0x7f0100ba;
        public static final int uikptrDrawable   = 0x7f0100bb;
        public static final int uikptrDrawableStart   = 0x7f0100bc;
        public static final int uikptrDrawableEnd   = 0x7f0100bd;
        public static final int uikptrOverScroll   = 0x7f0100be;
        public static final int uikptrHeaderTextAppearance   = 0x7f0100bf;
        public static final int uikptrSubHeaderTextAppearance   = 0x7f0100c0;
        public static final int uikptrAnimationStyle   = 0x7f0100c1;
        public static final int uikptrScrollingWhileRefreshingEnabled   = 0x7f0100c2;
        public static final int uikptrListViewExtrasEnabled   = 0x7f0100c3;
        public static final int uikptrRotateDrawableWhilePulling   = 0x7f0100c4;
        public static final int uikptrAdapterViewBackground   = 0x7f0100c5;
        public static final int uikptrDrawableTop   = 0x7f0100c6;
        public static final int uikptrDrawableBottom   = 0x7f0100c7;
        public static final int pstsIndicatorColor   = 0x7f01003b;
        public static final int pstsUnderlineColor   = 0x7f01003c;
        public static final int pstsDividerColor   = 0x7f01003d;
        public static final int pstsIndicatorHeight   = 0x7f01003e;
        public static final int pstsUnderlineHeight   = 0x7f01003f;
        public static final int pstsDividerPadding   = 0x7f010040;
        public static final int pstsTabPaddingLeftRight   = 0x7f010041;
        public static final int pstsScrollOffset   = 0x7f010042;
        public static final int pstsTabBackground   = 0x7f010043;
        public static final int pstsShouldExpand   = 0x7f010044;
        public static final int pstsTextAllCaps   = 0x7f010045;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered   = 0x7f060001;
        public static final int default_circle_indicator_snap   = 0x7f060002;
        public static final int default_line_indicator_centered   = 0x7f060003;
        public static final int default_title_indicator_selected_bold   = 0x7f060004;
        public static final int default_underline_indicator_fades   = 0x7f060005;

    }

    public static final class color {
        public static final int background_tab_pressed   = 0x7f070000;
        public static final int default_circle_indicator_fill_color   = 0x7f070007;
        public static final int default_circle_indicator_page_color   = 0x7f070008;
        public static final int default_circle_indicator_stroke_color   = 0x7f070009;
        public static final int default_line_indicator_selected_color   = 0x7f070014;
        public static final int default_line_indicator_unselected_color   = 0x7f070015;
        public static final int default_title_indicator_footer_color   = 0x7f070019;
        public static final int default_title_indicator_selected_color   = 0x7f07001a;
        public static final int default_title_indicator_text_color   = 0x7f07001b;
        public static final int default_underline_indicator_selected_color   = 0x7f07001d;

        public static final int vpi__background_holo_dark   = 0x7f070030;
        public static final int vpi__background_holo_light   = 0x7f070031;
        public static final int vpi__bright_foreground_disabled_holo_dark   = 0x7f070032;
        public static final int vpi__bright_foreground_disabled_holo_light   = 0x7f070033;
        public static final int vpi__bright_foreground_holo_dark   = 0x7f070034;
        public static final int vpi__bright_foreground_holo_light   = 0x7f070035;
        public static final int vpi__bright_foreground_inverse_holo_dark   = 0x7f070036;
        public static final int vpi__bright_foreground_inverse_holo_light   = 0x7f070037;

        public static final int vpi__dark_theme   = 0x7f07003d;
        public static final int vpi__light_theme   = 0x7f07003e;

        public static final int uik_A_orange   = 0x7f07002b;
        public static final int uik_choice_divider   = 0x7f07002c;

        public static final int uik_dialog_bg   = 0x7f07002d;
        public static final int uik_text_color   = 0x7f07002e;

    }

    public static final class dimen {
        public static final int default_circle_indicator_radius   = 0x7f080004;
        public static final int default_circle_indicator_stroke_width   = 0x7f080005;
        public static final int default_line_indicator_gap_width   = 0x7f080008;
        public static final int default_line_indicator_line_width   = 0x7f080009;
        public static final int default_line_indicator_stroke_width   = 0x7f08000a;
        public static final int default_title_indicator_clip_padding   = 0x7f08000d;
        public static final int default_title_indicator_footer_indicator_height   = 0x7f08000e;
        public static final int default_title_indicator_footer_indicator_underline_padding   = 0x7f08000f;
        public static final int default_title_indicator_footer_line_height   = 0x7f080010;
        public static final int default_title_indicator_footer_padding   = 0x7f080011;
        public static final int default_title_indicator_text_size   = 0x7f080012;
        public static final int default_title_indicator_title_padding   = 0x7f080013;
        public static final int default_title_indicator_top_padding   = 0x7f080014;
        public static final int header_footer_left_right_padding   = 0x7f080017;
        public static final int header_footer_top_bottom_padding   = 0x7f080018;
        public static final int indicator_corner_radius   = 0x7f080019;
        public static final int indicator_internal_padding   = 0x7f08001a;
        public static final int indicator_right_padding   = 0x7f08001b;

        public static final int uik_choice_height   = 0x7f080022;
        public static final int uik_choice_padding   = 0x7f080023;
        public static final int uik_choice_text_size   = 0x7f080024;
        public static final int uik_choice_width   = 0x7f080025;
        public static final int uik_divider_height   = 0x7f080026;

    }

    public static final class drawable {
        public static final int background_tab   = 0x7f02000c;
        public static final int default_ptr_flip   = 0x7f020033;
        public static final int default_ptr_rotate   = 0x7f020034;
        public static final int indicator_arrow   = 0x7f02005b;
        public static final int indicator_bg_bottom   = 0x7f02005c;
        public static final int indicator_bg_top   = 0x7f02005d;
        public static final int ptr_rotate_arrow   = 0x7f02008a;
        public static final int loading_baby1   = 0x7f020065;
        public static final int loading_baby2   = 0x7f020066;
        public static final int loading_baby3   = 0x7f020067;
        public static final int loading_baby4   = 0x7f020068;
        public static final int shadow_bottom   = 0x7f02009c;
        public static final int shadow_left   = 0x7f02009d;
        public static final int shadow_right   = 0x7f02009e;

        public static final int vpi__tab_indicator   = 0x7f020120;
        public static final int vpi__tab_selected_focused_holo   = 0x7f020121;
        public static final int vpi__tab_selected_holo   = 0x7f020122;
        public static final int vpi__tab_selected_pressed_holo   = 0x7f020123;
        public static final int vpi__tab_unselected_focused_holo   = 0x7f020124;
        public static final int vpi__tab_unselected_holo   = 0x7f020125;
        public static final int vpi__tab_unselected_pressed_holo   = 0x7f020126;

        public static final int shape_full_white_corner_6   = 0x7f0200b2;
        public static final int upload_progress   = 0x7f02011e;
        public static final int upload_progress_img   = 0x7f02011f;

        public static final int confirm_dialog_bg   = 0x7f020022;

        public static final int uik_arrow   = 0x7f02010a;
        public static final int uik_imagesave_btn   = 0x7f02010b;
        public static final int uik_list_logo   = 0x7f02010c;
        public static final int uik_loading_a_dark_1   = 0x7f02010d;
        public static final int uik_loading_a_dark_10   = 0x7f02010e;
        public static final int uik_loading_a_dark_13   = 0x7f02010f;
        public static final int uik_loading_a_dark_16   = 0x7f020110;
        public static final int uik_loading_a_dark_19   = 0x7f020111;
        public static final int uik_loading_a_dark_4   = 0x7f020112;
        public static final int uik_loading_a_dark_7   = 0x7f020113;
        public static final int uik_progress_wave_gray   = 0x7f020114;

    }

    public static final class id {
        public static final int both   = 0x7f090011;
        public static final int disabled   = 0x7f090012;
        public static final int flip   = 0x7f090018;
        public static final int fullscreen   = 0x7f09001c;
        public static final int margin   = 0x7f09001d;

        public static final int manualOnly   = 0x7f090013;
        public static final int pullDownFromTop   = 0x7f090014;
        public static final int pullFromEnd   = 0x7f090015;
        public static final int pullFromStart   = 0x7f090016;
        public static final int pullUpFromBottom   = 0x7f090017;
        public static final int rotate   = 0x7f090019;
        public static final int taskNum   = 0x7f09013c;
        public static final int cancel   = 0x7f090121;
        public static final int ok   = 0x7f090120;
        public static final int msg   = 0x7f09011f;
        public static final int checked   = 0x7f09029d;
        public static final int indicator   = 0x7f09029c;
        public static final int gridview   = 0x7f090006;
        public static final int fl_inner   = 0x7f0902a4;

        public static final int none   = 0x7f09001e;
        public static final int triangle   = 0x7f09001f;
        public static final int underline   = 0x7f090020;
        public static final int left   = 0x7f09001a;
        public static final int right   = 0x7f09001b;
        public static final int horizontal   = 0x7f09000f;
        public static final int vertical   = 0x7f090010;
        public static final int top   = 0x7f090022;
        public static final int bottom   = 0x7f090021;
        public static final int viewpager   = 0x7f09029b;
        public static final int image_choice   = 0x7f09029e;
        public static final int ptr_classic_header_rotate_view_header_text   = 0x7f09029f;
        public static final int ptr_classic_header_rotate_view_header_title   = 0x7f0902a0;
        public static final int ptr_classic_header_rotate_view_header_last_update   = 0x7f0902a1;
        public static final int ptr_classic_header_rotate_view   = 0x7f0902a2;
        public static final int ptr_classic_header_rotate_view_progressbar   = 0x7f0902a3;
        public static final int pull_to_refresh_text   = 0x7f0902a7;
        public static final int pull_to_refresh_image   = 0x7f0902a5;
        public static final int pull_to_refresh_progress   = 0x7f0902a6;
        public static final int pull_to_refresh_sub_text   = 0x7f0902a8;

        public static final int title   = 0x7f090071;
        public static final int scrollview   = 0x7f09000b;
        public static final int webview   = 0x7f09000e;
        public static final int divider   = 0x7f090226;
        public static final int progress   = 0x7f09013b;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation   = 0x7f0a0000;
        public static final int default_title_indicator_footer_indicator_style   = 0x7f0a0001;
        public static final int default_title_indicator_line_position   = 0x7f0a0002;
        public static final int default_underline_indicator_fade_delay   = 0x7f0a0003;
        public static final int default_underline_indicator_fade_length   = 0x7f0a0004;

    }

    public static final class layout {
        public static final int dialog_upload_progress   = 0x7f030042;
        public static final int dialog_confirm   = 0x7f03003c;

        public static final int uik_banner   = 0x7f03008f;
        public static final int uik_choice_divider   = 0x7f030090;
        public static final int uik_edit_multiple_choice   = 0x7f030091;
        public static final int uik_image_save_choice   = 0x7f030092;
        public static final int uik_image_save_dialog   = 0x7f030093;
        public static final int uik_newbie_hint_fragment   = 0x7f030094;
        public static final int uik_ptr_simple_loading   = 0x7f030096;

        public static final int uik_ptr_classic_default_header   = 0x7f030095;
        public static final int uik_second_title   = 0x7f030099;
        public static final int uik_pull_to_refresh_header_horizontal   = 0x7f030097;
        public static final int uik_pull_to_refresh_header_vertical   = 0x7f030098;
    }

    public static final class string {
        public static final int cube_ptr_hours_ago   = 0x7f0b0003;
        public static final int cube_ptr_last_update   = 0x7f0b0004;
        public static final int cube_ptr_minutes_ago   = 0x7f0b0005;
        public static final int cube_ptr_pull_down   = 0x7f0b0006;
        public static final int cube_ptr_pull_down_to_refresh   = 0x7f0b0007;
        public static final int cube_ptr_refresh_complete   = 0x7f0b0008;
        public static final int cube_ptr_refreshing   = 0x7f0b0009;
        public static final int cube_ptr_release_to_refresh   = 0x7f0b000a;
        public static final int cube_ptr_seconds_ago   = 0x7f0b000b;
        public static final int pull_to_refresh_from_bottom_pull_label   = 0x7f0b0040;
        public static final int pull_to_refresh_from_bottom_refreshing_label   = 0x7f0b0042;
        public static final int pull_to_refresh_from_bottom_release_label   = 0x7f0b0043;
        public static final int pull_to_refresh_pull_label   = 0x7f0b0044;
        public static final int pull_to_refresh_refreshing_label   = 0x7f0b0045;
        public static final int pull_to_refresh_release_label   = 0x7f0b0046;

        public static final int uik_save_image   = 0x7f0b0082;
        public static final int uik_save_image_fail_full   = 0x7f0b0083;
        public static final int uik_save_image_fail_get   = 0x7f0b0084;
        public static final int uik_save_image_success   = 0x7f0b0085;

        public static final int uik_see_origin   = 0x7f0b0086;

    }

    public static final class style {
        public static final int TextAppearance_TabPageIndicator   = 0x7f0c0007;
        public static final int Theme_PageIndicatorDefaults   = 0x7f0c0008;
        public static final int Widget   = 0x7f0c0009;
        public static final int Widget_IconPageIndicator   = 0x7f0c000a;
        public static final int Widget_TabPageIndicator   = 0x7f0c000b;

        public static final int DialogConfirm   = 0x7f0c0003;
        public static final int DialogUpLoadProgress   = 0x7f0c0005;

        public static final int uik_imagesavechoice   = 0x7f0c0011;
        public static final int uik_imagesavedialog   = 0x7f0c0012;

    }


    public static final class styleable {
        public static final int AutoScaleTextView_minTextSize   = 0;
        public static final int[] AutoScaleTextView = {
                0x7f010014
        };

        public static final int Banner_uik_ratio   = 0;
        public static final int Banner_uik_autoScrollInterval   = 1;
        public static final int Banner_uik_autoScroll   = 2;
        public static final int[] Banner = {
                0x7f01000d, 0x7f010015, 0x7f010016
        };

        public static final int BounceScrollFeature_uik_maxRatio   = 0;
        public static final int[] BounceScrollFeature = {
                0x7f010017
        };

        public static final int AutoScaleFeature_uik_minTextSize   = 0;
        public static final int[] AutoScaleFeature = {
                0x7f010013
        };

        public static final int BrickLayout_uik_brickGap   = 0;
        public static final int BrickLayout_uik_brickMaxLines   = 1;
        public static final int[] BrickLayout = {
                0x7f010018, 0x7f010019
        };

        public static final int CirclePageIndicator_android_background =    1;
        public static final int CirclePageIndicator_centered =    2;
        public static final int CirclePageIndicator_strokeWidth   = 3;
        public static final int CirclePageIndicator_fillColor   = 4;
        public static final int CirclePageIndicator_pageColor   = 5;
        public static final int CirclePageIndicator_circleRadius   = 6;
        public static final int CirclePageIndicator_snap   = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int[] CirclePageIndicator = {
                android.R.attr.orientation, android.R.attr.background, 0x7f010002,  0x7f010004,  0x7f01001a, 0x7f01001b,
                0x7f01001c, 0x7f01001d, 0x7f01001e
        };

        public static final int ClickViewMaskFeature_uik_clickMaskColor   = 0;
        public static final int ClickViewMaskFeature_uik_clickMaskEnable   = 1;
        public static final int[] ClickViewMaskFeature = {
                0x7f010005, 0x7f010006
        };

        public static final int ClickDrawableMaskFeature_uik_clickMaskColor   = 0;
        public static final int ClickDrawableMaskFeature_uik_clickMaskEnable = 1;
        public static final int[] ClickDrawableMaskFeature = {
                0x7f010005, 0x7f010006
        };

        public static final int FeatureNameSpace_uik_autoScaleFeature   = 12;
        public static final int FeatureNameSpace_uik_binaryPageFeature   = 5;
        public static final int FeatureNameSpace_uik_bounceScrollFeature   = 10;
        public static final int FeatureNameSpace_uik_clickDrawableMaskFeature   = 0;
        public static final int FeatureNameSpace_uik_clickViewMaskFeature   = 4;
        public static final int FeatureNameSpace_uik_imagesavefeature   = 14;
        public static final int FeatureNameSpace_uik_parallaxScrollFeature   = 9;
        public static final int FeatureNameSpace_uik_pencilShapeFeature   = 11;
        public static final int FeatureNameSpace_uik_pinnedHeaderFeature   = 6;
        public static final int FeatureNameSpace_uik_pullToRefreshFeature   = 7;
        public static final int FeatureNameSpace_uik_ratioFeature   = 1;
        public static final int FeatureNameSpace_uik_rotateFeature   = 13;
        public static final int FeatureNameSpace_uik_roundFeature   = 2;
        public static final int FeatureNameSpace_uik_roundRectFeature   = 3;
        public static final int FeatureNameSpace_uik_stickyScrollFeature   = 8;
        public static final int[] FeatureNameSpace = {
                0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030
        };


        public static final int IndicatorView_uik_strokeColor   = 0;
        public static final int IndicatorView_uik_strokeWidth   = 1;
        public static final int IndicatorView_uik_indicatorRadius   = 2;
        public static final int IndicatorView_uik_gapMargin   = 3;
        public static final int IndicatorView_uik_total   = 4;
        public static final int IndicatorView_uik_index   = 5;
        public static final int IndicatorView_uik_focusColor   = 6;
        public static final int IndicatorView_uik_unfocusColor   = 7;
        public static final int[] IndicatorView = {
                 0x7f010010, 0x7f010011, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038
        };

        public static final int GifView_uik_auto_play   = 0;
        public static final int GifView_uik_gif_src   = 1;
        public static final int[] GifView = {
                 0x7f010031, 0x7f010032
        };

        public static final int LinePageIndicator_android_background   = 0;
        public static final int LinePageIndicator_centered   = 1;
        public static final int LinePageIndicator_selectedColor   = 2;
        public static final int LinePageIndicator_strokeWidth   = 3;
        public static final int LinePageIndicator_unselectedColor   = 4;
        public static final int LinePageIndicator_lineWidth   = 5;
        public static final int LinePageIndicator_gapWidth   = 6;
        public static final int[] LinePageIndicator = {
                 android.R.attr.background, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010012,  0x7f010039, 0x7f01003a
        };

        public static final int LoopViewPager_uik_ratio   = 0;
        public static final int[] LoopViewPager = {
                 0x7f01000d
        };

        public static final int PathView_uik_strokeColor   = 0;
        public static final int PathView_uik_strokeWidth   = 1;
        public static final int PathView_uik_phase   = 2;
        public static final int[] PathView = {
                0x7f010010, 0x7f010011,  0x7f010049
        };

        public static final int PencilShapeFeature_uik_radiusX = 0;
        public static final int PencilShapeFeature_uik_radiusY= 1;
        public static final int PencilShapeFeature_uik_topRatio= 2;
        public static final int[] PencilShapeFeature = {
                0x7f01000b, 0x7f01000c,  0x7f01004a
        };

        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor   = 1;
        public static final int PagerSlidingTabStrip_pstsDividerColor   = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight   = 3;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight   = 4;
        public static final int PagerSlidingTabStrip_pstsDividerPadding   = 5;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight   = 6;
        public static final int PagerSlidingTabStrip_pstsScrollOffset   = 7;
        public static final int PagerSlidingTabStrip_pstsTabBackground   = 8;
        public static final int PagerSlidingTabStrip_pstsShouldExpand   = 9;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps   = 10;
        public static final int[] PagerSlidingTabStrip = {
                0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e,
                0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042,
                0x7f010043, 0x7f010044, 0x7f010045

        };

        public static final int ParallaxScrollFeature_uik_parallaxFactor   = 0;
        public static final int ParallaxScrollFeature_uik_innerParallaxFactor   = 1;
        public static final int ParallaxScrollFeature_uik_parallaxNum   = 2;
        public static final int[] ParallaxScrollFeature = {
                0x7f010046, 0x7f010047,  0x7f010048
        };

        public static final int CirclePageIndicator_android_orientation   = 0;
        public static final int TitlePageIndicator_android_textSize   = 0;
        public static final int TitlePageIndicator_android_textColor   = 1;
        public static final int TitlePageIndicator_android_background   = 2;
        public static final int TitlePageIndicator_selectedColor   = 3;
        public static final int TitlePageIndicator_selectedBold   = 12;
        public static final int TitlePageIndicator_clipPadding   = 4;
        public static final int TitlePageIndicator_footerColor   = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight   = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding   = 10;
        public static final int TitlePageIndicator_linePosition   = 11;
        public static final int TitlePageIndicator_topPadding   = 14;
        public static final int TitlePageIndicator_titlePadding   = 13;
        public static final int[] TitlePageIndicator = {
                16842901, 16842904, 16842964, 0x7f010003, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3,
                0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab
        };

        public static final int UnderlinePageIndicator_android_background   = 0;
        public static final int UnderlinePageIndicator_selectedColor   = 1;
        public static final int UnderlinePageIndicator_fades   = 2;
        public static final int UnderlinePageIndicator_fadeDelay   = 3;
        public static final int UnderlinePageIndicator_fadeLength   = 4;
        public static final int[] UnderlinePageIndicator = {
                16842964, 0x7f010003,  0x7f0100ac, 0x7f0100ad,  0x7f0100ae
        };

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle   = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle   = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle   = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle   = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle   = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle   = 5;
        public static final int[] ViewPagerIndicator = {
                0x7f0100af, 0x7f0100b0, 0x7f0100b1,
                 0x7f0100b2, 0x7f0100b3, 0x7f0100b4
        };

        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        public static final int[] PtrClassicHeader = {
                0x7f010059
        };

        public static final int PtrFrameLayout_ptr_header = 0;
        public static final int PtrFrameLayout_ptr_content = 1;
        public static final int PtrFrameLayout_ptr_resistance = 2;
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
        public static final int[] PtrFrameLayout = {
                0x7f01005a, 0x7f01005b,  0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f,
                0x7f010060,0x7f010061
        };

        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int[] PullToRefresh = {
                0x7f010062,
                0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c,
                0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074

        };

        public static final int[] uikPullToRefresh = {
                0x7f0100b5, 0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be,
                0x7f0100bf, 0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3, 0x7f0100c4, 0x7f0100c5, 0x7f0100c6, 0x7f0100c7
        };
        public static final int uikPullToRefresh_uikptrRefreshableViewBackground = 0x0;
        public static final int uikPullToRefresh_uikptrHeaderBackground = 0x1;
        public static final int uikPullToRefresh_uikptrHeaderTextColor = 0x2;
        public static final int uikPullToRefresh_uikptrHeaderSubTextColor = 0x3;
        public static final int uikPullToRefresh_uikptrMode = 0x4;
        public static final int uikPullToRefresh_uikptrShowIndicator = 0x5;
        public static final int uikPullToRefresh_uikptrDrawable = 0x6;
        public static final int uikPullToRefresh_uikptrDrawableStart = 0x7;
        public static final int uikPullToRefresh_uikptrDrawableEnd = 0x8;
        public static final int uikPullToRefresh_uikptrOverScroll = 0x9;
        public static final int uikPullToRefresh_uikptrHeaderTextAppearance = 0xa;
        public static final int uikPullToRefresh_uikptrSubHeaderTextAppearance = 0xb;
        public static final int uikPullToRefresh_uikptrAnimationStyle = 0xc;
        public static final int uikPullToRefresh_uikptrScrollingWhileRefreshingEnabled = 0xd;
        public static final int uikPullToRefresh_uikptrListViewExtrasEnabled = 0xe;
        public static final int uikPullToRefresh_uikptrRotateDrawableWhilePulling = 0xf;
        public static final int uikPullToRefresh_uikptrAdapterViewBackground = 0x10;
        public static final int uikPullToRefresh_uikptrDrawableTop = 0x11;
        public static final int uikPullToRefresh_uikptrDrawableBottom = 0x12;



        public static final int RatioFeature_uik_orientation   = 0;
        public static final int RatioFeature_uik_ratio   = 1;
        public static final int[] RatioFeature = {
                 0x7f010009, 0x7f01000d
        };

        public static final int RotateFeature_uik_frameColor   = 0x3;

        public static final int RotateFeature_uik_roundX = 0x0;
        public static final int RotateFeature_uik_roundY= 0x1;
        public static final int RotateFeature_uik_frameEnable = 0x2;
        public static final int RotateFeature_uik_frameWidth = 0x4;
        public static final int[] RotateFeature = {
                0x7f010075, 0x7f010076,  0x7f010077, 0x7f010078,0x7f010079
        };

        public static final int RoundRectFeature_uik_fastColor=0;
        public static final int RoundRectFeature_uik_fastEnable=1;
        public static final int RoundRectFeature_uik_radiusX=2;
        public static final int RoundRectFeature_uik_radiusY=3;
        public static final int RoundRectFeature_uik_strokeColor=4;
        public static final int RoundRectFeature_uik_strokeEnable=6;
        public static final int RoundRectFeature_uik_strokeWidth=5;
        public static final int[] RoundRectFeature = {
                0x7f010007,0x7f010008, 0x7f01000b, 0x7f01000c,0x7f010010,0x7f010011,0x7f01007c
        };

        public static final int RoundFeature_uik_fastColor=0;
        public static final int RoundFeature_uik_fastEnable=1;
        public static final int RoundFeature_uik_radius=2;
        public static final int RoundFeature_uik_shadowDrawable=3;
        public static final int RoundFeature_uik_shadowOffset=4;
        public static final int[] RoundFeature = {
                0x7f010007,0x7f010008, 0x7f01000a, 0x7f01000e,0x7f01007b
        };

        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int[] SlidingMenu = {
                0x7f01007d,
                0x7f01007e,
                0x7f01007f,
                0x7f010080,
                0x7f010081,
                0x7f010082,
                0x7f010083,
                0x7f010084,
                0x7f010085,
                0x7f010086,
                0x7f010087,
                0x7f010088,
                0x7f010089,
                0x7f01008a
        };

        public static final int StickyScrollFeature_uik_shadowDrawable = 0;
        public static final int StickyScrollFeature_uik_shadowHeight = 1;
        public static final int[] StickyScrollFeature = {
                0x7f01000e, 0x7f01000f
        };

        public static final int[] SwipeBackLayout = {
                R.attr.EdgeSize, R.attr.EdgeFlag, R.attr.ShadowLeft,
                R.attr.ShadowRight, R.attr.ShadowBottom
        };
        public static final int SwipeBackLayout_EdgeSize = 0;
        public static final int SwipeBackLayout_EdgeFlag = 1;
        public static final int SwipeBackLayout_ShadowLeft = 2;
        public static final int SwipeBackLayout_ShadowRight = 3;
        public static final int SwipeBackLayout_ShadowBottom = 4;
        public static final int StaggeredGridView_uik_column_count = 0;
        public static final int StaggeredGridView_uik_column_count_portrait =1;
        public static final int StaggeredGridView_uik_column_count_landscape =2;
        public static final int StaggeredGridView_uik_item_margin=3;
        public static final int StaggeredGridView_uik_grid_paddingLeft = 4;
        public static final int StaggeredGridView_uik_grid_paddingRight = 5;
        public static final int StaggeredGridView_uik_grid_paddingTop = 6;
        public static final int StaggeredGridView_uik_grid_paddingBottom = 7;
        public static final int[] StaggeredGridView = {
                0x7f01008b, 0x7f01008c,0x7f01008d,0x7f01008e,0x7f01008f,0x7f010090,0x7f010091,0x7f010092

        };
    }

}

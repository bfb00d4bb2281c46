package cn.udesk.saas.sdk;

public final class R {

    public static final class drawable {
        public static final int udesk_001 = 2130837723;
        public static final int udesk_002 = 2130837724;
        public static final int udesk_003 = 2130837725;
        public static final int udesk_004 = 2130837726;
        public static final int udesk_005 = 2130837727;
        public static final int udesk_006 = 2130837728;
        public static final int udesk_007 = 2130837729;
        public static final int udesk_008 = 2130837730;
        public static final int udesk_009 = 2130837731;
        public static final int udesk_010 = 2130837732;
        public static final int udesk_011 = 2130837733;
        public static final int udesk_012 = 2130837734;
        public static final int udesk_013 = 2130837735;
        public static final int udesk_014 = 2130837736;
        public static final int udesk_015 = 2130837737;
        public static final int udesk_016 = 2130837738;
        public static final int udesk_017 = 2130837739;
        public static final int udesk_018 = 2130837740;
        public static final int udesk_019 = 2130837741;
        public static final int udesk_020 = 2130837742;
        public static final int udesk_021 = 2130837743;
        public static final int udesk_022 = 2130837744;
        public static final int udesk_023 = 2130837745;
        public static final int udesk_024 = 2130837746;
        public static final int udesk_025 = 2130837747;
        public static final int udesk_026 = 2130837748;
        public static final int udesk_027 = 2130837749;
        public static final int udesk_028 = 2130837750;
        public static final int udesk_anim_progress = 2130837751;
        public static final int udesk_ic_arrow = 2130837752;
        public static final int udesk_ic_option_camera = 2130837753;
        public static final int udesk_ic_option_photo = 2130837754;
        public static final int udesk_ic_search = 2130837755;
        public static final int udesk_im_input_box = 2130837756;
        public static final int udesk_im_input_emoji = 2130837757;
        public static final int udesk_im_input_emoji_press = 2130837758;
        public static final int udesk_im_input_emoji_selector = 2130837759;
        public static final int udesk_im_input_options = 2130837760;
        public static final int udesk_im_input_options_press = 2130837761;
        public static final int udesk_im_input_options_selector = 2130837762;
        public static final int udesk_im_item_bg_green = 2130837763;
        public static final int udesk_im_item_bg_grey = 2130837764;
        public static final int udesk_im_option_selector = 2130837765;
        public static final int udesk_im_send = 2130837766;
        public static final int udesk_im_send_press = 2130837767;
        public static final int udesk_im_send_selector = 2130837768;
        public static final int udesk_progressbar = 2130837769;
    }

    public static final class id {
        public static final int udesk_conversation = 2131296897;
        public static final int udesk_helper_search = 2131296887;
        public static final int udesk_helper_search_button = 2131296888;
        public static final int udesk_helper_search_input = 2131296889;
        public static final int udesk_helper_list = 2131296890;
        public static final int udesk_helper_article = 2131296891;
        public static final int udesk_helper_subject = 2131296892;
        public static final int udesk_helper_content = 2131296893;
        public static final int udesk_helper_loading = 2131296894;
        public static final int udesk_im_loading = 2131296895;
        public static final int udesk_im_content = 2131296896;
        public static final int udesk_bottom = 2131296898;
        public static final int udesk_bottom_show_option = 2131296899;
        public static final int udesk_bottom_show_emoji = 2131296900;
        public static final int udesk_bottom_input = 2131296901;
        public static final int udesk_bottom_send = 2131296902;
        public static final int udesk_bottom_upload = 2131296903;
        public static final int udesk_upload_hint = 2131296904;
        public static final int udesk_bottom_options = 2131296905;
        public static final int udesk_bottom_option_camera = 2131296906;
        public static final int udesk_bottom_option_photo = 2131296907;
        public static final int udesk_bottom_emojis = 2131296908;
        public static final int udesk_bottom_emoji_pannel = 2131296909;
        public static final int udesk_emoji_picture = 2131296910;
        public static final int udesk_get_more_tips = 2131296911;
        public static final int udesk_get_more_progress = 2131296912;
        public static final int udesk_im_item_time = 2131296913;
        public static final int udesk_im_item_my = 2131296914;
        public static final int udesk_im_my_message = 2131296915;
        public static final int udesk_im_my_image = 2131296916;
        public static final int udesk_im_item_cs = 2131296917;
        public static final int udesk_im_cs_message = 2131296918;
        public static final int udesk_im_cs_image = 2131296919;
        public static final int udesk_navi_left = 2131296920;
        public static final int udesk_navi_title = 2131296921;
        public static final int udesk_navi_right = 2131296922;
    }

    public static final class layout {
        public static final int udesk_activity_helper = 2130903176;
        public static final int udesk_activity_im = 2130903177;
        public static final int udesk_layout_emoji_item = 2130903178;
        public static final int udesk_layout_get_more = 2130903179;
        public static final int udesk_layout_helper_item = 2130903180;
        public static final int udesk_layout_im_item = 2130903181;
        public static final int udesk_layout_navigation_bar = 2130903182;
    }

    public static final class string {
        public static final int udesk_domain_is_null = 2131427428;
        public static final int udesk_download_image = 2131427429;
        public static final int udesk_download_image_fail = 2131427430;
        public static final int udesk_get_more_history = 2131427431;
        public static final int udesk_helper_get_article_failed = 2131427432;
        public static final int udesk_helper_get_list_failed = 2131427433;
        public static final int udesk_helper_loadding = 2131427434;
        public static final int udesk_helper_search_empty = 2131427435;
        public static final int udesk_loading_more = 2131427436;
        public static final int udesk_navi_back = 2131427437;
        public static final int udesk_navi_close = 2131427438;
        public static final int udesk_navi_helper_input_hint = 2131427439;
        public static final int udesk_navi_helper_title_content = 2131427440;
        public static final int udesk_navi_helper_title_main = 2131427441;
        public static final int udesk_navi_helper_title_search = 2131427442;
        public static final int udesk_navi_im_title_offline = 2131427443;
        public static final int udesk_navi_im_title_online = 2131427444;
        public static final int udesk_navi_open_im = 2131427445;
        public static final int udesk_no_more_history = 2131427446;
        public static final int udesk_not_find_customer_service = 2131427447;
        public static final int udesk_option_select_picture = 2131427448;
        public static final int udesk_option_take_photo = 2131427449;
        public static final int udesk_release_to_get_more = 2131427450;
        public static final int udesk_send_message = 2131427451;
        public static final int udesk_upload_image = 2131427454;
        public static final int udesk_upload_image_error = 2131427455;
        public static final int udesk_upload_image_forbidden = 2131427456;
        public static final int udesk_upload_image_process = 2131427457;
    }

    public static final class style {
        public static final int udesk_navi_button_text_style = 2131492880;
    }
}

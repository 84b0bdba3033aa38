package com.bridevel.album;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
    }

    public static final class drawable {
        public static final int btn_add_photo = 2130837615;
        public static final int bridevel_addpic_unfocused = 2130837681;
        public static final int bridevel_album_back = 2130837682;
        public static final int bridevel_back = 2130837683;
        public static final int bridevel_bt_queding = 2130837684;
        public static final int bridevel_bt_quxiao = 2130837685;
        public static final int bridevel_bt_shanchu = 2130837686;
        public static final int bridevel_button_blue = 2130837687;
        public static final int bridevel_icon_queding_focused = 2130837688;
        public static final int bridevel_icon_queding_unfocused = 2130837689;
        public static final int bridevel_icon_quxiao_focused = 2130837690;
        public static final int bridevel_icon_quxiao_unfocused = 2130837691;
        public static final int bridevel_icon_shanchu_focused = 2130837692;
        public static final int bridevel_icon_shanchu_unfocused = 2130837693;
        public static final int bridevel_item_press_bg = 2130837694;
        public static final int bridevel_item_select_default = 2130837695;
        public static final int bridevel_item_select_selected = 2130837696;
        public static final int bridevel_select_flag = 2130837697;
    }

    public static final class id {
        public static final int action_settings = 2131297005;
        public static final int bridevel_btn_submit_select = 2131296620;
        public static final int bridevel_grv_content_select = 2131296618;
        public static final int bridevel_img_is_selected_select = 2131296625;
        public static final int bridevel_img_photo_select = 2131296624;
        public static final int bridevel_img_thumbnail_album_item_bridevel = 2131296621;
        public static final int bridevel_lst_content_album = 2131296614;
        public static final int bridevel_lyt_submit_select = 2131296619;
        public static final int bridevel_txt_cancel_select = 2131296617;
        public static final int bridevel_txt_count_album_item_bridevel = 2131296623;
        public static final int bridevel_txt_name_album_item_bridevel = 2131296622;
        public static final int bridevel_txt_title_select_photo = 2131296616;
        public static final int ccwnat_img_back_album = 2131296613;
        public static final int ccwnat_img_back_select_photo = 2131296615;
        public static final int image_loader_url = 2131296256;
        public static final int img = 2131296470;
        public static final int photo_bt_del = 2131296611;
        public static final int photo_bt_enter = 2131296612;
        public static final int photo_bt_exit = 2131296610;
        public static final int photo_count = 2131296608;
        public static final int photo_relativeLayout = 2131296609;
        public static final int viewpager = 2131296433;
    }

    public static final class layout {
        public static final int bridevel_activity_photo = 2130903106;
        public static final int bridevel_activity_select_album = 2130903107;
        public static final int bridevel_activity_select_photo = 2130903108;
        public static final int bridevel_item_publish = 2130903109;
        public static final int bridevel_item_select_album = 2130903110;
        public static final int bridevel_item_select_photo = 2130903111;
    }

    public static final class menu {
        public static final int main = 2131689472;
    }

    public static final class string {
        public static final int action_settings = 2131361794;
        public static final int app_name = 2131361792;
        public static final int hello_world = 2131361793;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}

package com.velvenia.tabletennis;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int appwidget_bg2=0x7f020000;
        public static final int bg_list=0x7f020001;
        public static final int ic_appwidget_music_duration=0x7f020002;
        public static final int ic_appwidget_music_duration_y=0x7f020003;
        public static final int ic_appwidget_music_play=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int ic_launcher_big=0x7f020006;
        public static final int ic_tab_albums_selected=0x7f020007;
        public static final int ic_tab_history_selected2=0x7f020008;
        public static final int ic_tab_playback_selected=0x7f020009;
        public static final int ic_tab_playlists_selected=0x7f02000a;
    }
    public static final class id {
        public static final int background=0x7f070013;
        public static final int bookmark=0x7f070019;
        public static final int bookmarkLayout=0x7f070016;
        public static final int bt_left=0x7f070002;
        public static final int bt_right=0x7f070003;
        public static final int chart_grid=0x7f07000b;
        public static final int chart_list=0x7f07000e;
        public static final int end_ad_layout=0x7f070004;
        public static final int first_thumbnail=0x7f070009;
        public static final int grid=0x7f07000c;
        public static final int linearLayout=0x7f070000;
        public static final int list_title=0x7f07000a;
        public static final int menu_item_share=0x7f07001b;
        public static final int menu_privacy_policy=0x7f07001d;
        public static final int menu_recommend=0x7f07001c;
        public static final int name=0x7f070018;
        public static final int number=0x7f070014;
        public static final int play=0x7f070011;
        public static final int progress=0x7f070005;
        public static final int selectSongListView=0x7f070007;
        public static final int select_all=0x7f070010;
        public static final int song=0x7f070017;
        public static final int songLinearLayout=0x7f070008;
        public static final int songLinearLayout1=0x7f07000d;
        public static final int songLinearLayout2=0x7f070012;
        public static final int songListView=0x7f07000f;
        public static final int thumbnail=0x7f070015;
        public static final int tv_content=0x7f070001;
        public static final int video=0x7f07001a;
        public static final int youtube_view=0x7f070006;
    }
    public static final class layout {
        public static final int end_dialog=0x7f030000;
        public static final int intro=0x7f030001;
        public static final int playerview=0x7f030002;
        public static final int progress=0x7f030003;
        public static final int song_grid_view=0x7f030004;
        public static final int song_grid_view2=0x7f030005;
        public static final int song_list_activity=0x7f030006;
        public static final int song_list_activity2=0x7f030007;
        public static final int song_list_view=0x7f030008;
        public static final int video_grid_view=0x7f030009;
        public static final int video_list=0x7f03000a;
        public static final int video_list_view=0x7f03000b;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
        public static final int main_menu=0x7f060001;
    }
    public static final class string {
        public static final int alert=0x7f040009;
        public static final int alert_network=0x7f04000c;
        public static final int app_end=0x7f040016;
        public static final int app_name=0x7f040000;
        public static final int bookmark=0x7f040005;
        public static final int cancel=0x7f040015;
        public static final int cancel_all=0x7f040007;
        public static final int dialog_end=0x7f040011;
        public static final int dialog_next=0x7f04000f;
        public static final int dialog_star=0x7f040010;
        public static final int done=0x7f04000a;
        public static final int end=0x7f040014;
        public static final int error_player=0x7f04000d;
        public static final int information_text=0x7f040012;
        public static final int information_title=0x7f04000e;
        public static final int list1=0x7f040002;
        public static final int list2=0x7f040003;
        public static final int list3=0x7f040004;
        public static final int menu_settings=0x7f040001;
        public static final int play=0x7f040008;
        public static final int privacy_policy=0x7f040018;
        public static final int recommend=0x7f040017;
        public static final int select_all=0x7f040006;
        public static final int select_song=0x7f04000b;
        public static final int share=0x7f040013;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}

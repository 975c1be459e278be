package com.jj.mobile;

public final class R {
    public static final class anim {
        public static final int loading=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int account_list_sper_line=0x7f060028;
        public static final int addhp_effect=0x7f060010;
        public static final int character_life=0x7f060014;
        public static final int characterinfo_score=0x7f060011;
        public static final int exchange_prize_detail_num_prompt=0x7f060026;
        public static final int exchange_prize_detail_title=0x7f060025;
        public static final int exchange_prize_detail_verify_prompt=0x7f060027;
        public static final int game_info_textcolor=0x7f06000b;
        public static final int game_times_textcolor=0x7f06000a;
        public static final int island_wait_life=0x7f060012;
        public static final int island_wait_prompt=0x7f060013;
        public static final int lobby_bottom_button_textcolor=0x7f060002;
        public static final int lobby_top_btn_textcolor=0x7f06000c;
        public static final int lobby_zone_name_textcolor=0x7f060000;
        public static final int lobby_zone_name_textcolor_selected=0x7f060001;
        public static final int matchdesc_deskmate_order=0x7f06001f;
        public static final int matchdesc_normal_order=0x7f060020;
        public static final int matchdesc_outRound=0x7f060021;
        public static final int matchdesc_plan_color=0x7f06001a;
        public static final int matchdesc_title=0x7f060022;
        public static final int network_poor=0x7f060019;
        public static final int poker_pot_detail=0x7f06001b;
        public static final int poker_pot_detail_num=0x7f06001c;
        public static final int poker_result_pot=0x7f06001d;
        public static final int poker_result_side_pot=0x7f06001e;
        public static final int register_remark=0x7f060018;
        public static final int result_bottom_score=0x7f060017;
        public static final int signup_wait_anim_water=0x7f06000d;
        public static final int signup_wait_time=0x7f06000e;
        public static final int signup_wait_time_title=0x7f06000f;
        public static final int table_select_focus_text=0x7f060024;
        public static final int table_select_unfocus_text=0x7f060023;
        public static final int textcolor_black=0x7f060003;
        public static final int textcolor_blue=0x7f060008;
        public static final int textcolor_brown=0x7f060007;
        public static final int textcolor_green=0x7f060009;
        public static final int textcolor_red=0x7f060005;
        public static final int textcolor_white=0x7f060004;
        public static final int textcolor_yellow=0x7f060006;
        public static final int threepk_name=0x7f060015;
        public static final int threepk_score=0x7f060016;
        public static final int topic_match_countdown_textcolor=0x7f060029;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int all_content_bg=0x7f020000;
        public static final int back_f=0x7f020001;
        public static final int back_n=0x7f020002;
        public static final int bg=0x7f020003;
        public static final int btn_back=0x7f020004;
        public static final int btn_close=0x7f020005;
        public static final int btn_no=0x7f020006;
        public static final int btn_yes=0x7f020007;
        public static final int close_f=0x7f020008;
        public static final int close_n=0x7f020009;
        public static final int common_alert_dialog_bg=0x7f02000a;
        public static final int common_alert_dialog_btn_1_d=0x7f02000b;
        public static final int common_alert_dialog_btn_1_n=0x7f02000c;
        public static final int common_alert_dialog_btn_1_select=0x7f02000d;
        public static final int common_alert_dialog_btn_2_d=0x7f02000e;
        public static final int common_alert_dialog_btn_2_n=0x7f02000f;
        public static final int common_alert_dialog_btn_2_select=0x7f020010;
        public static final int common_dialog_bg_big=0x7f020011;
        public static final int common_progress_dialog_bg=0x7f020012;
        public static final int common_toast_bg=0x7f020013;
        public static final int hall_top=0x7f020014;
        public static final int icon=0x7f020015;
        public static final int loading=0x7f020016;
        public static final int msg_bg=0x7f020017;
        public static final int msg_top=0x7f020018;
        public static final int no_f=0x7f020019;
        public static final int no_n=0x7f02001a;
        public static final int notenmsg_bg_whole=0x7f02001b;
        public static final int yes_f=0x7f02001c;
        public static final int yes_n=0x7f02001d;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0025;
        public static final int app_gprs_text=0x7f0b001c;
        public static final int app_wifi_text=0x7f0b001b;
        public static final int btn_add=0x7f0b0008;
        public static final int btn_back=0x7f0b0011;
        public static final int btn_clear=0x7f0b001d;
        public static final int btn_close=0x7f0b0018;
        public static final int btn_continue=0x7f0b000e;
        public static final int btn_delete=0x7f0b000f;
        public static final int btn_delete_all=0x7f0b0007;
        public static final int btn_pause=0x7f0b000d;
        public static final int btn_pause_all=0x7f0b0006;
        public static final int btn_traffic=0x7f0b0009;
        public static final int btn_update_no=0x7f0b0022;
        public static final int btn_update_yes=0x7f0b0021;
        public static final int common_alert_dialog_btn_1=0x7f0b0000;
        public static final int common_alert_dialog_btn_2=0x7f0b0001;
        public static final int common_alert_dialog_content=0x7f0b0002;
        public static final int common_progress_dialog_content=0x7f0b0004;
        public static final int common_progress_dialog_progress=0x7f0b0003;
        public static final int download_list=0x7f0b0005;
        public static final int help_top=0x7f0b0010;
        public static final int img_loading=0x7f0b0019;
        public static final int msg_kuang=0x7f0b0015;
        public static final int net_text=0x7f0b001a;
        public static final int progress_bar=0x7f0b000b;
        public static final int speed=0x7f0b000c;
        public static final int test_text=0x7f0b001e;
        public static final int title=0x7f0b000a;
        public static final int top_bg=0x7f0b0016;
        public static final int tv_title=0x7f0b0012;
        public static final int update_btn_layout=0x7f0b0020;
        public static final int update_content=0x7f0b0024;
        public static final int update_dialog_content_layout=0x7f0b0023;
        public static final int update_dialog_title=0x7f0b001f;
        public static final int update_progress=0x7f0b0014;
        public static final int view_notice=0x7f0b0017;
        public static final int web_view=0x7f0b0013;
    }
    public static final class layout {
        public static final int activity_download=0x7f030000;
        public static final int common_alert_dialog_layout=0x7f030001;
        public static final int common_progress_dialog_layout=0x7f030002;
        public static final int download_list_activity=0x7f030003;
        public static final int download_list_item=0x7f030004;
        public static final int download_notice=0x7f030005;
        public static final int help=0x7f030006;
        public static final int softupdate_progress=0x7f030007;
        public static final int sysnotice=0x7f030008;
        public static final int traffic_stat_activity=0x7f030009;
        public static final int update_dialog=0x7f03000a;
    }
    public static final class menu {
        public static final int download=0x7f0a0000;
    }
    public static final class raw {
        public static final int opening=0x7f050000;
        public static final int xiao=0x7f050001;
    }
    public static final class string {
        public static final int _continue=0x7f080006;
        public static final int action_settings=0x7f08000b;
        public static final int app_name=0x7f080000;
        public static final int delete=0x7f080005;
        public static final int download_progress=0x7f080007;
        public static final int hello_world=0x7f08000c;
        public static final int new_version_found=0x7f08000d;
        public static final int pause=0x7f080004;
        public static final int soft_update_cancel=0x7f080009;
        public static final int soft_updating=0x7f080008;
        public static final int title_activity_download=0x7f08000a;
        public static final int title_agreement=0x7f080001;
        public static final int title_help=0x7f080002;
        public static final int title_notice=0x7f080003;
    }
    public static final class style {
        public static final int DialogTransparent=0x7f090001;
        public static final int Dialog_Fullscreen=0x7f090004;
        public static final int Dialog_Fullscreen_TRANSPARENT=0x7f090005;
        public static final int HonorDiplomaDialog=0x7f090002;
        public static final int MoreMenuDialog=0x7f090003;
        public static final int NoteAndMsgDialog=0x7f090000;
        public static final int Result_Dialog=0x7f090006;
    }
    public static final class update_id {
        public static final int ivLogo=0x7f0c0000;
        public static final int pbDownload=0x7f0c0001;
        public static final int tvProcess=0x7f0c0002;
    }
}

package com.brisarix.player;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060021;

    public static int purple_200 = 0x7f060085;

    public static int purple_500 = 0x7f060086;

    public static int purple_700 = 0x7f060087;

    public static int teal_200 = 0x7f060094;

    public static int teal_700 = 0x7f060095;

    public static int white = 0x7f06009a;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_logo = 0x7f080050;

    public static int app_logo_withoutbachground = 0x7f080051;

    public static int ic_banner = 0x7f0800fa;

    public static int ic_launcher_background = 0x7f080124;

    public static int ic_launcher_black_background = 0x7f080125;

    public static int ic_launcher_foreground = 0x7f080126;
  }

  public static final class id {
    private id() {}

    public static int player_view = 0x7f0a0123;
  }

  public static final class layout {
    private layout() {}

    public static int layout_player_view = 0x7f0d002f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_background = 0x7f0e0001;

    public static int ic_launcher_foreground = 0x7f0e0002;

    public static int ic_launcher_monochrome = 0x7f0e0003;

    public static int ic_launcher_round = 0x7f0e0004;

    public static int ic_launcher_round_background = 0x7f0e0005;

    public static int ic_launcher_round_foreground = 0x7f0e0006;

    public static int ic_mobile_launcher = 0x7f0e0007;

    public static int ic_mobile_launcher_round = 0x7f0e0008;
  }

  public static final class string {
    private string() {}

    public static int account_info = 0x7f10001b;

    public static int account_label = 0x7f10001c;

    public static int active = 0x7f10001d;

    public static int add_m3u_directly = 0x7f10001e;

    public static int add_playlist_started = 0x7f10001f;

    public static int add_playlist_title = 0x7f100020;

    public static int add_to_favorites = 0x7f100021;

    public static int add_to_list = 0x7f100022;

    public static int all = 0x7f100023;

    public static int all_movies = 0x7f100024;

    public static int all_series = 0x7f100025;

    public static int app_expired_message = 0x7f100027;

    public static int app_expired_tv = 0x7f100028;

    public static int app_information = 0x7f100029;

    public static int app_name = 0x7f10002a;

    public static int app_subscription = 0x7f10002b;

    public static int app_subscription_expired_title = 0x7f10002c;

    public static int app_title_caps = 0x7f10002d;

    public static int app_version = 0x7f10002e;

    public static int arabic = 0x7f10002f;

    public static int audio = 0x7f100030;

    public static int audio_track = 0x7f100031;

    public static int auto_sync_desc = 0x7f100032;

    public static int auto_sync_disabled = 0x7f100033;

    public static int auto_sync_enabled = 0x7f100034;

    public static int auto_sync_title = 0x7f100035;

    public static int back = 0x7f100036;

    public static int background_transparency = 0x7f100037;

    public static int btn_dismiss = 0x7f1001e7;

    public static int btn_sync_background = 0x7f1001e8;

    public static int cancel = 0x7f10003f;

    public static int cast_connection_failed = 0x7f100045;

    public static int cast_failed_local_resume = 0x7f100050;

    public static int cast_label = 0x7f100057;

    public static int catchup_available = 0x7f100070;

    public static int category_my_list = 0x7f1001e9;

    public static int category_with_count = 0x7f100071;

    public static int change_playlist = 0x7f100072;

    public static int channels = 0x7f100073;

    public static int check_for_activation = 0x7f100074;

    public static int choose_section_to_start = 0x7f100075;

    public static int chromecast_cant_switch_tracks = 0x7f100076;

    public static int clear = 0x7f100077;

    public static int clear_content_description = 0x7f100078;

    public static int close = 0x7f100079;

    public static int connect = 0x7f10008e;

    public static int continue_watching = 0x7f10008f;

    public static int copied_to_clipboard = 0x7f100090;

    public static int copy_content_description = 0x7f100091;

    public static int debug_logs = 0x7f100092;

    public static int demo_login = 0x7f100095;

    public static int demo_mode = 0x7f100096;

    public static int device_details = 0x7f100097;

    public static int device_details_label = 0x7f100098;

    public static int device_key_label = 0x7f100099;

    public static int device_pin = 0x7f10009a;

    public static int display = 0x7f10009b;

    public static int display_mode = 0x7f10009c;

    public static int dot_dot_dot = 0x7f10009d;

    public static int enable_background_box = 0x7f10009f;

    public static int english = 0x7f1000a0;

    public static int epg_not_available = 0x7f1000a1;

    public static int episode_label = 0x7f1000a2;

    public static int episodes = 0x7f1000a3;

    public static int error_access_denied = 0x7f1000a4;

    public static int error_cast_fallback_local = 0x7f1001ea;

    public static int error_cast_incompatible_format = 0x7f1001eb;

    public static int error_connection_failed = 0x7f1000a5;

    public static int error_connection_failed_msg = 0x7f1000a6;

    public static int error_connection_failed_title = 0x7f1000a7;

    public static int error_credentials_missing = 0x7f1000a8;

    public static int error_device_banned = 0x7f1000a9;

    public static int error_network = 0x7f1000aa;

    public static int error_no_internet = 0x7f1000ab;

    public static int error_no_playlist = 0x7f1000ac;

    public static int error_not_activated = 0x7f1000ad;

    public static int error_occured = 0x7f1000ae;

    public static int error_provider_connection = 0x7f1000af;

    public static int error_provider_expired = 0x7f1000b0;

    public static int error_provider_generic = 0x7f1000b1;

    public static int error_server_down = 0x7f1000b2;

    public static int error_session_expired_msg = 0x7f1000b3;

    public static int error_session_expired_title = 0x7f1000b4;

    public static int error_subscription_expired = 0x7f1000b5;

    public static int expired_description = 0x7f1000ea;

    public static int expired_on_date = 0x7f1000eb;

    public static int expires = 0x7f1000ec;

    public static int failed_verify_access = 0x7f1000ed;

    public static int favorites = 0x7f1000ee;

    public static int featured_label = 0x7f1000ef;

    public static int fill_screen = 0x7f1000f0;

    public static int finalizing_data = 0x7f1000f1;

    public static int fit_screen = 0x7f1000f2;

    public static int fixed_height = 0x7f1000f3;

    public static int fixed_width = 0x7f1000f4;

    public static int font_size_large = 0x7f1000f5;

    public static int font_size_small = 0x7f1000f6;

    public static int hd_badge = 0x7f1000f7;

    public static int home = 0x7f1000f8;

    public static int invalid_series_episode_link = 0x7f1000fc;

    public static int language = 0x7f1000fd;

    public static int last_active = 0x7f1000fe;

    public static int last_synced_on = 0x7f1000ff;

    public static int live_indicator = 0x7f100100;

    public static int live_tv = 0x7f100101;

    public static int loading = 0x7f100102;

    public static int loading_content = 0x7f100103;

    public static int lock = 0x7f100104;

    public static int mac_address = 0x7f10013d;

    public static int mac_copied = 0x7f10013e;

    public static int mins = 0x7f100140;

    public static int minus_10s = 0x7f100141;

    public static int missing_playlist_config = 0x7f100142;

    public static int movies = 0x7f100143;

    public static int my_list = 0x7f100166;

    public static int next = 0x7f100168;

    public static int next_episode_starts_in = 0x7f100169;

    public static int no_accounts_found = 0x7f10016a;

    public static int no_description = 0x7f10016b;

    public static int no_description_available = 0x7f10016c;

    public static int no_internet = 0x7f10016d;

    public static int no_logs_available = 0x7f10016e;

    public static int no_options_available = 0x7f10016f;

    public static int no_program_info = 0x7f100170;

    public static int no_results_match = 0x7f100171;

    public static int no_title = 0x7f100172;

    public static int now_playing = 0x7f100174;

    public static int pause = 0x7f100177;

    public static int percent_0 = 0x7f100178;

    public static int percent_100 = 0x7f100179;

    public static int play = 0x7f10017a;

    public static int play_now = 0x7f10017b;

    public static int playback_error_msg = 0x7f10017c;

    public static int plus_10s = 0x7f10017d;

    public static int premium_demo = 0x7f10017e;

    public static int premium_experience = 0x7f10017f;

    public static int provider_contact_instruction = 0x7f100180;

    public static int provider_contact_instruction_tv = 0x7f100181;

    public static int provider_subscription = 0x7f100182;

    public static int quality = 0x7f100183;

    public static int ready_to_play = 0x7f100186;

    public static int recently_added_movies = 0x7f100187;

    public static int recently_added_series = 0x7f100188;

    public static int refresh_data = 0x7f100189;

    public static int refresh_data_subtitle = 0x7f10018a;

    public static int refresh_label = 0x7f10018b;

    public static int refresh_status = 0x7f10018c;

    public static int remove_from_favorites = 0x7f10018d;

    public static int renew_app_instruction = 0x7f10018e;

    public static int renew_qr_instruction_tv = 0x7f10018f;

    public static int renew_subscription_label = 0x7f100190;

    public static int resume = 0x7f100191;

    public static int rotate = 0x7f100192;

    public static int screen_is_locked = 0x7f100193;

    public static int search = 0x7f100194;

    public static int search_channels_placeholder = 0x7f100195;

    public static int search_content_description = 0x7f100196;

    public static int search_movies_placeholder = 0x7f100198;

    public static int search_placeholder = 0x7f100199;

    public static int search_results = 0x7f10019a;

    public static int search_results_count = 0x7f10019b;

    public static int search_series_placeholder = 0x7f10019c;

    public static int season_label = 0x7f10019d;

    public static int select_account = 0x7f10019e;

    public static int select_account_to_continue = 0x7f10019f;

    public static int select_active_playlist = 0x7f1001a0;

    public static int select_channel_preview = 0x7f1001a1;

    public static int select_language = 0x7f1001a2;

    public static int select_playlist = 0x7f1001a3;

    public static int selected = 0x7f1001a4;

    public static int series = 0x7f1001a5;

    public static int series_badge = 0x7f1001a6;

    public static int settings = 0x7f1001a7;

    public static int skip_backward_10s = 0x7f1001a8;

    public static int skip_forward_10s = 0x7f1001a9;

    public static int sort_a_z = 0x7f1001aa;

    public static int sort_by_label = 0x7f1001ab;

    public static int sort_rating = 0x7f1001ac;

    public static int sort_year = 0x7f1001ad;

    public static int sort_z_a = 0x7f1001ae;

    public static int status = 0x7f1001af;

    public static int status_protected = 0x7f1001b1;

    public static int stretch_to_fill = 0x7f1001b2;

    public static int style = 0x7f1001b3;

    public static int subs = 0x7f1001b4;

    public static int subscription = 0x7f1001b5;

    public static int subscription_problem = 0x7f1001b6;

    public static int subtitle_appearance = 0x7f1001b7;

    public static int subtitle_preview_text = 0x7f1001b8;

    public static int subtitle_size = 0x7f1001b9;

    public static int subtitles = 0x7f1001ba;

    public static int switch_account = 0x7f1001bb;

    public static int switch_to_this = 0x7f1001bd;

    public static int switching_to = 0x7f1001be;

    public static int sync_error = 0x7f1001bf;

    public static int sync_every_12h = 0x7f1001c0;

    public static int sync_every_24h = 0x7f1001c1;

    public static int sync_every_48h = 0x7f1001c2;

    public static int sync_every_launch = 0x7f1001c3;

    public static int sync_interval_title = 0x7f1001c4;

    public static int sync_now_background = 0x7f1001c5;

    public static int syncing_in_background = 0x7f1001c6;

    public static int syncing_live = 0x7f1001c7;

    public static int syncing_movies = 0x7f1001c8;

    public static int syncing_series = 0x7f1001c9;

    public static int system_maintenance = 0x7f1001ca;

    public static int tap_to_update = 0x7f1001cc;

    public static int text_background = 0x7f1001ce;

    public static int uncategorized = 0x7f1001d1;

    public static int unexpected_error = 0x7f1001d2;

    public static int unknown = 0x7f1001d3;

    public static int unlimited = 0x7f1001d4;

    public static int unlock = 0x7f1001d5;

    public static int unlock_premium = 0x7f1001d6;

    public static int update_required_text = 0x7f1001d7;

    public static int video_player = 0x7f1001d8;

    public static int video_quality = 0x7f1001d9;

    public static int video_title = 0x7f1001da;

    public static int view_playback_errors = 0x7f1001db;

    public static int visit_website = 0x7f1001dc;

    public static int visit_website_instruction = 0x7f1001dd;

    public static int visit_website_securely = 0x7f1001de;

    public static int visit_website_to_activate = 0x7f1001df;

    public static int watch_full_screen = 0x7f1001e0;

    public static int watch_now = 0x7f1001e1;

    public static int watched = 0x7f1001e2;

    public static int website_url = 0x7f1001e3;

    public static int website_url_display = 0x7f1001e4;

    public static int welcome = 0x7f1001e5;

    public static int who_is_watching = 0x7f1001e6;
  }

  public static final class style {
    private style() {}

    public static int Theme_Prineplayerkts = 0x7f110149;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int network_security_config = 0x7f130002;
  }
}

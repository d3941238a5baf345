package ir.calrato.omidiptv.feature.iptv;

public final class R {

  private R() {}

  public static final class color {
    public static int background_gradient_end = 2131099679;
    public static int background_gradient_start = 2131099680;
    public static int default_background = 2131099698;
    public static int fastlane_background = 2131099748;
    public static int search_opaque = 2131100481;
    public static int selected_background = 2131100486;
    public static int settings_background = 2131100487;

    private color() {}
  }

  public static final class drawable {
    public static int ip_tv_channel2 = 2131230884;
    public static int settings = 2131231017;

    private drawable() {}
  }

  public static final class id {
    public static int iptv_browse_fragment = 2131427634;

    private id() {}
  }

  public static final class layout {
    public static int activity_iptv = 2131623964;

    private layout() {}
  }

  public static final class string {
    public static int add = 2131951643;
    public static int apply = 2131951647;
    public static int cancel = 2131951678;
    public static int confirmation = 2131951687;
    public static int dismiss_error = 2131951691;
    public static int edit = 2131951693;
    public static int error = 2131951694;
    public static int error_fragment = 2131951696;
    public static int error_fragment_message = 2131951697;
    public static int information = 2131951720;
    public static int iptv_add_m3u_playlist = 2131951729;
    public static int iptv_add_to_bookmarks = 2131951730;
    public static int iptv_address_or_ip = 2131951731;
    public static int iptv_all_channels = 2131951732;
    public static int iptv_bookmarks = 2131951733;
    public static int iptv_channel_number = 2131951734;
    public static int iptv_channel_title = 2131951735;
    public static int iptv_channel_not_found = 2131951736;
    public static int iptv_channels = 2131951737;
    public static int iptv_choose_type_of_playlist = 2131951738;
    public static int iptv_custom_channel = 2131951739;
    public static int iptv_custom_channel_number_hint = 2131951740;
    public static int iptv_custom_channels = 2131951741;
    public static int iptv_custom_channels_configuration = 2131951742;
    public static int iptv_delete_custom_channel_confirm_message = 2131951743;
    public static int iptv_delete_custom_playlist_confirm_message = 2131951744;
    public static int iptv_m3u_playlists = 2131951745;
    public static int iptv_next_channel = 2131951746;
    public static int iptv_no_custom_channel_yet = 2131951747;
    public static int iptv_no_custom_playlist_yet = 2131951748;
    public static int iptv_previous_channel = 2131951749;
    public static int iptv_remove_from_bookmarks = 2131951750;
    public static int iptv_ungrouped_channels = 2131951751;
    public static int iptv_video_unsupported_or_encrypted = 2131951752;
    public static int iptv_browse_title = 2131951753;
    public static int minutes = 2131951900;
    public static int movie = 2131951901;
    public static int no = 2131951966;
    public static int ok = 2131951969;
    public static int password = 2131951972;
    public static int search = 2131951986;
    public static int series = 2131951992;
    public static int settings = 2131952000;
    public static int title_activity_custom_channels = 2131952026;
    public static int title_activity_iptv = 2131952029;
    public static int title_activity_iptv_player = 2131952030;
    public static int type = 2131952042;
    public static int update = 2131952043;
    public static int username = 2131952066;
    public static int validation_between = 2131952069;
    public static int validation_required = 2131952071;
    public static int validation_unique = 2131952072;
    public static int yes = 2131952093;

    private string() {}
  }
}

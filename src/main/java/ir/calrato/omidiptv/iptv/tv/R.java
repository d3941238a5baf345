package ir.calrato.omidiptv.iptv.tv;

public final class R {
  private R() {}

  public static final class array {
    public static int languages = 2130903040;

    private array() {}
  }

  public static final class color {
    public static int ic_banner_background = 2131099753;
    public static int ic_launcher_background = 2131099754;

    private color() {}
  }

  public static final class drawable {
    public static int home_bg = 2131230859;
    public static int language_icon_24 = 2131230885;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_banner = 2131755008;
    public static int ic_banner_foreground = 2131755009;
    public static int ic_launcher = 2131755010;
    public static int ic_launcher_foreground = 2131755011;
    public static int ic_launcher_round = 2131755012;

    private mipmap() {}
  }

  public static final class string {
    public static int add = 2131951643;
    public static int app_name = 2131951645;
    public static int apply = 2131951647;
    public static int buy_1 = 2131951669;
    public static int buy_2 = 2131951670;
    public static int cancel = 2131951678;
    public static int confirmation = 2131951687;
    public static int edit = 2131951693;
    public static int error = 2131951694;
    public static int grid_view = 2131951705;
    public static int home_nav_about = 2131951707;
    public static int home_nav_invoice = 2131951708;
    public static int home_nav_iptv = 2131951709;
    public static int home_nav_pool = 2131951710;
    public static int home_nav_restaurant = 2131951711;
    public static int home_nav_settings = 2131951712;
    public static int home_nav_sign_out = 2131951714;
    public static int home_nav_vod = 2131951713;
    public static int home_welcome = 2131951715;
    public static int hotel_title = 2131951716;
    public static int information = 2131951720;
    public static int minutes = 2131951900;
    public static int no = 2131951966;
    public static int ok = 2131951969;
    public static int personal_settings = 2131951978;
    public static int related_movies = 2131951982;
    public static int rent_1 = 2131951983;
    public static int rent_2 = 2131951984;
    public static int search = 2131951986;
    public static int settings_account = 2131952001;
    public static int settings_appearance = 2131952002;
    public static int settings_check_for_update = 2131952003;
    public static int settings_language = 2131952004;
    public static int settings_manager_passphrase = 2131952005;
    public static int settings_manager_passphrase_description = 2131952006;
    public static int settings_manager_passphrase_is_incorrect = 2131952007;
    public static int settings_network_interface = 2131952009;
    public static int settings_server = 2131952010;
    public static int settings_server_address = 2131952011;
    public static int settings_settings = 2131952012;
    public static int settings_sign_out = 2131952013;
    public static int settings_system = 2131952014;
    public static int title_activity_home = 2131952028;
    public static int title_activity_iptv_settings = 2131952031;
    public static int update = 2131952043;
    public static int vod_browse_title = 2131952090;
    public static int watch_trailer_1 = 2131952091;
    public static int watch_trailer_2 = 2131952092;
    public static int yes = 2131952093;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2132017163;
    public static int FullscreenTheme = 2132017449;
    public static int Theme_omidiptv = 2132017897;
    public static int Theme_omidiptv_LeanbackPreferences = 2132017898;

    private style() {}
  }

  public static final class xml {
    public static int provider_paths = 2132213760;

    private xml() {}
  }
}

package ir.calrato.omidiptv.feature.vod;

public final class R {
  private R() {}

  public static final class drawable {
    public static int image_placeholder = 2131230880;
    public static int imdb_logo = 2131230881;

    private drawable() {}
  }

  public static final class string {
    public static int minutes = 2131951900;
    public static int movie = 2131951901;
    public static int search = 2131951986;
    public static int series = 2131951992;
    public static int title_activity_artist_productions = 2131952025;
    public static int title_activity_genre_productions = 2131952027;
    public static int title_activity_serial = 2131952034;
    public static int title_activity_video = 2131952036;
    public static int title_activity_video_player = 2131952037;
    public static int title_activity_vod_home = 2131952038;
    public static int vod_Videos = 2131952074;
    public static int vod_about = 2131952075;
    public static int vod_actors_and_crew = 2131952076;
    public static int vod_add_to_bookmarks = 2131952077;
    public static int vod_bookmarks = 2131952078;
    public static int vod_genres = 2131952079;
    public static int vod_more = 2131952080;
    public static int vod_movies = 2131952081;
    public static int vod_productions = 2131952082;
    public static int vod_remove_from_bookmarks = 2131952083;
    public static int vod_search = 2131952084;
    public static int vod_search_not_found = 2131952085;
    public static int vod_serial_page = 2131952086;
    public static int vod_series = 2131952087;
    public static int vod_watch = 2131952088;
    public static int vod_watch_trailer = 2131952089;

    private string() {}
  }
}

// Stand-in for the hotel IPTV server (part of it): the video-on-demand endpoints, served from
// vod-data.json (beside it, copied to the class path root). HotelServer passes every authorised
// /api/v1 call that its own routes don't match to handle. Answers wrap their result in "data";
// a production carries "type" VIDEO or SERIAL. Images and media are served by HotelServer under
// /images/<name>.png and /media/<name>.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VodApi {

    private static final Pattern GENRE_PRODUCTIONS = Pattern.compile("/vod/genres/(\\d+)/productions");
    private static final Pattern ARTIST_PRODUCTIONS = Pattern.compile("/vod/artists/(\\d+)/productions");
    private static final Pattern VIDEO = Pattern.compile("/vod/videos/(\\d+)");
    private static final Pattern SERIAL = Pattern.compile("/vod/serials/(\\d+)");
    private static final Pattern BOOKMARK = Pattern.compile("/vod/bookmarks/(\\d+)");

    private static Map<String, Object> data;
    /** Video ids bookmarked per username, oldest first; kept while the JVM runs. */
    private static final Map<String, Set<Long>> BOOKMARKS = new ConcurrentHashMap<>();

    private VodApi() {
    }

    /** Answers the VOD call at path (after /api/v1) and returns true, or returns false for 404. */
    public static boolean handle(HttpExchange ex, String path, String username) throws IOException {
        String method = ex.getRequestMethod();
        boolean get = method.equals("GET");
        Matcher m;
        if (get && path.equals("/vod/home")) {
            ok(ex, home(ex));
        } else if (get && path.equals("/vod/genres")) {
            List<Object> genres = new ArrayList<>();
            for (Map<String, Object> genre : list("genres")) {
                genres.add(genreJson(ex, genre));
            }
            ok(ex, genres);
        } else if (get && (m = GENRE_PRODUCTIONS.matcher(path)).matches()) {
            ok(ex, productionsOfGenre(ex, Long.parseLong(m.group(1))));
        } else if (get && (m = ARTIST_PRODUCTIONS.matcher(path)).matches()) {
            ok(ex, productionsOfArtist(ex, Long.parseLong(m.group(1))));
        } else if (get && path.equals("/vod/search")) {
            ok(ex, search(ex, HotelServer.query(ex).get("phrase")));
        } else if (get && (m = VIDEO.matcher(path)).matches()) {
            Map<String, Object> video = find("videos", Long.parseLong(m.group(1)));
            if (video == null) {
                return false;
            }
            ok(ex, videoJson(ex, video, true));
        } else if (get && (m = SERIAL.matcher(path)).matches()) {
            Map<String, Object> serial = find("serials", Long.parseLong(m.group(1)));
            if (serial == null) {
                return false;
            }
            ok(ex, serialJson(ex, serial, true));
        } else if (get && path.equals("/vod/bookmarks")) {
            List<Object> videos = new ArrayList<>();
            for (Long id : bookmarks(username)) {
                videos.add(videoJson(ex, find("videos", id), false));
            }
            ok(ex, videos);
        } else if ((m = BOOKMARK.matcher(path)).matches()) {
            long id = Long.parseLong(m.group(1));
            if (find("videos", id) == null) {
                return false;
            }
            Set<Long> bookmarks = bookmarks(username);
            switch (method) {
                case "GET" -> ok(ex, bookmarks.contains(id));
                case "POST" -> {
                    bookmarks.add(id);
                    ok(ex, true);
                }
                case "DELETE" -> {
                    bookmarks.remove(id);
                    ok(ex, true);
                }
                default -> {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private static void ok(HttpExchange ex, Object result) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", result);
        HotelServer.sendJson(ex, 200, answer);
    }

    /**
     * The home rows in the data file's order: a CUSTOM row lists its productions, a GENRE row is
     * named after its genre and holds that genre's productions.
     */
    private static List<Object> home(HttpExchange ex) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> row : list("home")) {
            Map<String, Object> json = new LinkedHashMap<>();
            if (row.get("type").equals("GENRE")) {
                long genreId = (Long) row.get("genre");
                json.put("name", find("genres", genreId).get("name"));
                json.put("type", "GENRE");
                json.put("items", productionsOfGenre(ex, genreId));
            } else {
                List<Object> items = new ArrayList<>();
                for (Object ref : (List<?>) row.get("items")) {
                    Map<?, ?> item = (Map<?, ?>) ref;
                    long id = (Long) item.get("id");
                    items.add(item.get("type").equals("SERIAL")
                            ? serialJson(ex, find("serials", id), false)
                            : videoJson(ex, find("videos", id), false));
                }
                json.put("name", row.get("name"));
                json.put("type", row.get("type"));
                json.put("items", items);
            }
            rows.add(json);
        }
        return rows;
    }

    /** Films, then serials, in the data file's order; episodes are listed under their serial only. */
    private static List<Object> productions(HttpExchange ex, Predicate<Map<String, Object>> which) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> video : list("videos")) {
            if (video.get("serial") == null && which.test(video)) {
                result.add(videoJson(ex, video, false));
            }
        }
        for (Map<String, Object> serial : list("serials")) {
            if (which.test(serial)) {
                result.add(serialJson(ex, serial, false));
            }
        }
        return result;
    }

    private static List<Object> productionsOfGenre(HttpExchange ex, long genreId) {
        return productions(ex, production -> ((List<?>) production.get("genres")).contains(genreId));
    }

    /**
     * Films the artist is credited on, in any role, and serials credited to the artist themselves
     * or through one of their episodes.
     */
    private static List<Object> productionsOfArtist(HttpExchange ex, long artistId) {
        return productions(ex, production -> credited(production, artistId)
                || production.containsKey("seasons") && list("videos").stream().anyMatch(video ->
                        production.get("id").equals(video.get("serial")) && credited(video, artistId)));
    }

    private static boolean credited(Map<String, Object> production, long artistId) {
        Object credits = production.get("artists");
        return credits != null && ((List<?>) credits).stream().anyMatch(credit -> ((Map<?, ?>) credit).get("artist").equals(artistId));
    }

    /** Productions whose translated or original title holds the phrase, ignoring case; none for no phrase. */
    private static List<Object> search(HttpExchange ex, String phrase) {
        if (phrase == null || phrase.isBlank()) {
            return new ArrayList<>();
        }
        String needle = phrase.trim().toLowerCase(Locale.ROOT);
        return productions(ex, production ->
                ((String) production.get("translatedName")).toLowerCase(Locale.ROOT).contains(needle)
                        || ((String) production.get("originalName")).toLowerCase(Locale.ROOT).contains(needle));
    }

    private static Set<Long> bookmarks(String username) {
        return BOOKMARKS.computeIfAbsent(username, name -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    // ---- JSON of the models ----

    private static String image(HttpExchange ex, String name) {
        return HotelServer.baseUrl(ex) + "/images/" + name + ".png";
    }

    private static Map<String, Object> genreJson(HttpExchange ex, Map<String, Object> genre) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", genre.get("id"));
        json.put("name", genre.get("name"));
        json.put("originalName", genre.get("originalName"));
        json.put("imageUrl", image(ex, "genre-" + genre.get("id")));
        return json;
    }

    /** The fields a video and a serial share. */
    private static Map<String, Object> productionJson(HttpExchange ex, Map<String, Object> production, String type) {
        String kind = type.toLowerCase(Locale.ROOT);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", production.get("id"));
        json.put("type", type);
        json.put("translatedName", production.get("translatedName"));
        json.put("originalName", production.get("originalName"));
        json.put("posterUrl", image(ex, "poster-" + kind + "-" + production.get("id")));
        json.put("bannerUrl", image(ex, "banner-" + kind + "-" + production.get("id")));
        List<Object> genres = new ArrayList<>();
        for (Object id : (List<?>) production.get("genres")) {
            genres.add(genreJson(ex, find("genres", (Long) id)));
        }
        json.put("genres", genres);
        json.put("rating", named(production.get("rating")));
        json.put("country", named(production.get("country")));
        json.put("imdbScore", production.get("imdbScore"));
        json.put("description", production.get("description"));
        return json;
    }

    private static Map<String, Object> named(Object name) {
        if (name == null) {
            return null;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("name", name);
        return json;
    }

    /** With detail (the video's own page), its credits and its serial come too. */
    private static Map<String, Object> videoJson(HttpExchange ex, Map<String, Object> video, boolean detail) {
        Map<String, Object> json = productionJson(ex, video, "VIDEO");
        json.put("brief", video.get("brief"));
        json.put("playUrl", HotelServer.baseUrl(ex) + "/media/" + video.get("media"));
        Object trailer = video.get("trailer");
        json.put("trailerPlayUrl", trailer == null ? null : HotelServer.baseUrl(ex) + "/media/" + trailer);
        json.put("productionYear", video.get("productionYear"));
        json.put("length", video.get("length"));
        List<Object> artists = null;
        Map<String, Object> serial = null;
        if (detail) {
            artists = new ArrayList<>();
            for (Object ref : (List<?>) video.get("artists")) {
                Map<?, ?> credit = (Map<?, ?>) ref;
                Map<String, Object> artist = find("artists", (Long) credit.get("artist"));
                Map<String, Object> artistJson = new LinkedHashMap<>();
                artistJson.put("id", artist.get("id"));
                artistJson.put("name", artist.get("name"));
                artistJson.put("imageUrl", image(ex, "artist-" + artist.get("id")));
                Map<String, Object> creditJson = new LinkedHashMap<>();
                creditJson.put("artist", artistJson);
                creditJson.put("role", find("roles", (Long) credit.get("role")));
                artists.add(creditJson);
            }
            if (video.get("serial") != null) {
                serial = serialJson(ex, find("serials", (Long) video.get("serial")), false);
            }
        }
        json.put("artists", artists);
        json.put("serial", serial);
        return json;
    }

    /** With detail (the serial's own page), its seasons and their episodes come too. */
    private static Map<String, Object> serialJson(HttpExchange ex, Map<String, Object> serial, boolean detail) {
        Map<String, Object> json = productionJson(ex, serial, "SERIAL");
        List<Object> seasons = null;
        if (detail) {
            seasons = new ArrayList<>();
            for (Object ref : (List<?>) serial.get("seasons")) {
                Map<?, ?> season = (Map<?, ?>) ref;
                List<Object> episodes = new ArrayList<>();
                for (Object id : (List<?>) season.get("episodes")) {
                    episodes.add(videoJson(ex, find("videos", (Long) id), false));
                }
                Map<String, Object> seasonJson = new LinkedHashMap<>();
                seasonJson.put("number", season.get("number"));
                seasonJson.put("episodes", episodes);
                seasons.add(seasonJson);
            }
        }
        json.put("seasons", seasons);
        return json;
    }

    // ---- the data file ----

    private static synchronized Map<String, Object> data() {
        if (data == null) {
            try {
                data = HotelServer.loadData("vod-data.json");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) data().get(name);
    }

    private static Map<String, Object> find(String listName, long id) {
        for (Map<String, Object> item : list(listName)) {
            if (((Long) item.get("id")) == id) {
                return item;
            }
        }
        return null;
    }
}

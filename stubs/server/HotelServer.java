// Stand-in for the hotel IPTV server that the app is a client of. No such server can be had here,
// so this small JDK HTTP server answers the app's calls from hotel-data.json (beside it, copied to
// the class path root), with kotlinx-serialization-json for JSON. Start: see the README.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves every path from one context: handle wraps route, which dispatches by path and method to
 * the API, generated images, media, playlists and the lemco-device pages. The routes in this class
 * only read data. The token and session stores are the state that requests change, and both are
 * concurrent because the executor runs requests on several threads.
 */
public final class HotelServer {

    /**
     * Group 1 is the image name without .png, e.g. /images/poster-3.png gives poster-3. The
     * character class excludes slashes, and matches() needs the whole path, so a name stays within
     * one segment.
     */
    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9._-]+)\\.png");
    private static final Pattern MEDIA = Pattern.compile("/media/([A-Za-z0-9._-]+)");
    /**
     * m3u8? takes both .m3u and .m3u8. Group 1 is the name looked up in m3u_playlists.
     */
    private static final Pattern PLAYLIST = Pattern.compile("/playlists/([A-Za-z0-9._-]+)\\.m3u8?");
    /**
     * Group 1 picks the kind of query, and groups 2 and 3 are the application and type, one
     * segment each. /client-apps/download has no such segments and is handled before this pattern
     * is tried.
     */
    private static final Pattern CLIENT_APP_QUERY =
            Pattern.compile("/client-apps/(latest-version|latest-newer-version|force-update-required)/([^/]+)/([^/]+)");
    /**
     * The cookie set by lemcoSignIn and looked for by lemcoPlaylist.
     */
    private static final String LEMCO_COOKIE = "PHPSESSID";
    /**
     * Bodies already read, per exchange (the JDK's exchange attributes are shared by its whole
     * context, so they can't hold this).
     */
    private static final Map<HttpExchange, Map<String, String>> FORMS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The parsed data file as plain values, whose top-level keys (users, settings, client_apps and
     * the rest) are read through list and map.
     */
    private final Map<String, Object> data;
    /** Issued access tokens, each mapped to its user's username; they last as long as the server. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Session ids handed out by the lemco-device sign-in. */
    private final Set<String> lemcoSessions = ConcurrentHashMap.newKeySet();
    /**
     * Supplies the 20 random bytes behind each token and session id.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Built only by start, after loadData has read the file.
     */
    private HotelServer(Map<String, Object> data) {
        this.data = data;
    }

    /** Binds 127.0.0.1 on the port (0 = a free one), loads the data, starts and returns the server. */
    public static HttpServer start(int port) throws IOException {
        // A missing data file throws here, before any port is bound.
        HotelServer hotel = new HotelServer(loadData("hotel-data.json"));
        // A backlog of 0 leaves the system default. Port 0 lets the system pick one, which
        // getAddress() then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // With one context for all paths, route does all the dispatching, and every exchange
        // passes through handle.
        server.createContext("/", hotel::handle);
        // Several requests at once (the app pings on its own queue while loading), on daemon threads
        // so a server started inside a test never keeps the JVM alive.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "hotel-server");
            thread.setDaemon(true);
            return thread;
        }));
        // start returns at once, and requests are then served on the pool's threads.
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        // The first argument is the port, otherwise 8081. A non-numeric argument throws before
        // anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = start(port);
        // The port is read back from the server, so it is the real one even when 0 was asked for.
        System.out.println("Hotel IPTV server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // ---- helpers, also used by VodApi ----

    /** The data file at the class path root, read as plain values (see plain). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> loadData(String name) throws IOException {
        // With a leading slash the name resolves from the class path root rather than from this
        // class's package. The stream is null when no such resource exists.
        try (InputStream in = HotelServer.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new IOException(name + " is not on the class path");
            }
            // The file is read whole as UTF-8, and its top level must be a JSON object for the
            // cast to Map to succeed.
            return (Map<String, Object>) plain(Json.Default.parseToJsonElement(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /**
     * The JSON as plain Java values, which the routes work on: objects as LinkedHashMap (key order
     * kept), arrays as ArrayList, strings, Long for integers, Double for other numbers, Boolean, null.
     */
    private static Object plain(JsonElement json) {
        if (json instanceof JsonObject object) {
            Map<String, Object> map = new LinkedHashMap<>();
            object.forEach((key, value) -> map.put(key, plain(value)));
            return map;
        }
        if (json instanceof JsonArray array) {
            List<Object> list = new ArrayList<>();
            array.forEach(item -> list.add(plain(item)));
            return list;
        }
        // JSON null has no content, so it becomes Java null. Quoted strings come back as their
        // text even when that text looks like a number.
        String text = JsonElementKt.getContentOrNull((JsonPrimitive) json);
        if (text == null || ((JsonPrimitive) json).isString()) {
            return text;
        }
        // Unquoted true and false become Boolean. Any other unquoted value left at this point is a
        // number.
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        // A bare integer becomes Long (42 gives 42L, -7 gives -7L), while 1.5 or 1e3 become
        // Double. This is why the routes can cast ids with (Long).
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : Double.valueOf(text);
    }

    /** Plain values (maps, lists, numbers, booleans, strings and null) as JSON. */
    private static JsonElement json(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, JsonElement> object = new LinkedHashMap<>();
            // Keys are cast to String, which holds for maps made by plain or object.
            map.forEach((key, item) -> object.put((String) key, json(item)));
            return new JsonObject(object);
        }
        if (value instanceof List<?> list) {
            return new JsonArray(list.stream().map(HotelServer::json).toList());
        }
        // Long, Double and Integer values all go through the Number overload.
        if (value instanceof Number number) {
            return JsonElementKt.JsonPrimitive(number);
        }
        // Anything else is cast to String. A null reaches the String overload, which gives JSON
        // null.
        return value instanceof Boolean bool ? JsonElementKt.JsonPrimitive(bool) : JsonElementKt.JsonPrimitive((String) value);
    }

    /** Answers with the value written as JSON. */
    public static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        // A JsonElement's toString is compact JSON text.
        byte[] body = json(value).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, status, body);
    }

    /** http://host:port as the client addressed this server, for absolute URLs in answers. */
    public static String baseUrl(HttpExchange ex) {
        // The Host header holds host:port exactly as the client used it, so generated links point
        // back through the same address.
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            InetSocketAddress local = ex.getLocalAddress();
            host = local.getAddress().getHostAddress() + ":" + local.getPort();
        }
        return "http://" + host;
    }

    /** The decoded query parameters (the first of repeated names wins). */
    public static Map<String, String> query(HttpExchange ex) {
        // The raw query keeps its escapes so that decodeForm splits on & and = before decoding.
        // Decoding first would split on an encoded & inside a value.
        return decodeForm(ex.getRequestURI().getRawQuery());
    }

    /**
     * The request body's fields: application/x-www-form-urlencoded, or a JSON object (values as
     * text) should the client send one. Read once and kept for the exchange.
     */
    public static Map<String, String> form(HttpExchange ex) throws IOException {
        // A second call for the same exchange returns the same map. This matters because the
        // request body stream is empty once it has been read.
        Map<String, String> cached = FORMS.get(ex);
        if (cached != null) {
            return cached;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields;
        // Only a body whose first non-blank character is { is parsed as JSON. Anything else,
        // including an empty body, is form-decoded.
        if (body.trim().startsWith("{")) {
            fields = new LinkedHashMap<>();
            ((JsonObject) Json.Default.parseToJsonElement(body)).forEach((key, value) ->
                    fields.put(key, JsonElementKt.getContentOrNull((JsonPrimitive) value)));
        } else {
            fields = decodeForm(body);
        }
        // The weak map lets an entry go once its exchange is no longer referenced, so FORMS does
        // not grow with every request.
        FORMS.put(ex, fields);
        return fields;
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        // A null (no query) or empty input gives an empty map, so callers can use get without a
        // null check.
        if (raw == null || raw.isEmpty()) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            // Skips the empty pieces left by a&&b or a trailing &.
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first = splits the pair, so a=b=c gives a → "b=c". A pair without = gives
            // its name an empty value.
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            // URLDecoder also turns + into a space, as form encoding requires.
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // The first of repeated names wins: a=1&a=2 gives a=1.
            fields.putIfAbsent(name, value);
        }
        return fields;
    }

    private static void sendBytes(HttpExchange ex, int status, byte[] body) throws IOException {
        // Per HttpExchange, a length of -1 means no body and 0 would mean chunked, so an empty
        // body has to be announced as -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            // Closing the body stream completes the response.
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendText(HttpExchange ex, int status, String contentType, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        sendBytes(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> message(String text) {
        return object("message", text);
    }

    /**
     * Arguments come in key, value pairs with String keys; e.g. object("data", true) gives
     * {"data": true}, with the key order kept.
     */
    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A path on this server (starting with /) made absolute; anything else is kept as is. */
    private static Object absolute(HttpExchange ex, Object url) {
        return url instanceof String && ((String) url).startsWith("/") ? baseUrl(ex) + url : url;
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Produces 20 random bytes as 40 lowercase hex digits. Masking with 0xff makes a byte of -1
     * print as ff.
     */
    private String newSecret() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String key) {
        return (Map<String, Object>) data.get(key);
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        // Any exception from a route, such as a failed cast or number parse, is printed. It
        // becomes a 500 only while no headers have gone out, since getResponseCode stays -1 until
        // sendResponseHeaders is called.
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                sendJson(ex, 500, message("Server error: " + e));
            }
        } finally {
            // Closing ends the exchange in every case, including after the 500.
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        // getPath is already decoded. The image, media and playlist patterns must match the whole
        // path.
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        boolean get = method.equals("GET");
        Matcher m;
        // API calls of any method go to api with the prefix cut off, e.g. /api/v1/ping becomes
        // /ping.
        if (path.startsWith("/api/v1/")) {
            api(ex, path.substring("/api/v1".length()), method);
        } else if (get && (m = IMAGE.matcher(path)).matches()) {
            image(ex, m.group(1));
        } else if (get && (m = MEDIA.matcher(path)).matches()) {
            media(ex, m.group(1));
        } else if (get && (m = PLAYLIST.matcher(path)).matches()) {
            playlist(ex, m.group(1));
        } else if (method.equals("POST") && path.equals("/compactline/signin.php")) {
            lemcoSignIn(ex);
        } else if (get && path.equals("/compactline/program_selection_m3u.php")) {
            lemcoPlaylist(ex);
        } else {
            // Unknown paths and wrong methods, e.g. POST /images/x.png, get a plain-text 404.
            sendText(ex, 404, "text/plain; charset=utf-8", "Not found");
        }
    }

    private void api(HttpExchange ex, String path, String method) throws IOException {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        // Ping, the token request and client-app calls are the only routes that need no token.
        if (get && path.equals("/ping")) {
            sendJson(ex, 200, message("pong"));
            return;
        }
        if (post && path.equals("/access-token")) {
            accessToken(ex);
            return;
        }
        // The splash screen asks for a forced update and the updater downloads the APK before any
        // sign-in (the download without an Authorization header), so client-app calls are open.
        if (get && path.startsWith("/client-apps/")) {
            clientApps(ex, path);
            return;
        }

        // Every route from here on needs a Bearer token issued by accessToken.
        String username = authorisedUser(ex);
        if (username == null) {
            // Volley turns 401 into AuthFailureError, on which the app drops its token.
            sendJson(ex, 401, message("Unauthenticated."));
            return;
        }
        if (get && path.equals("/users/me")) {
            currentUser(ex, username);
        } else if (get && path.equals("/app/settings")) {
            appSettings(ex);
        } else if (get && path.equals("/modules/activated-list")) {
            // activated_modules goes out as it stands in the data file, wrapped in data.
            sendJson(ex, 200, object("data", data.get("activated_modules")));
        } else if (get && path.equals("/users/me/iptv-channels")) {
            iptvChannels(ex);
        } else if (post && path.equals("/auth")) {
            adminAuth(ex);
        } else if (!VodApi.handle(ex, path, username)) {
            sendJson(ex, 404, message("Not found."));
        }
    }

    private String authorisedUser(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // Only an Authorization value starting exactly with "Bearer " counts. A missing header, an
        // empty token and an unknown token all give null.
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String token = header.substring("Bearer ".length()).trim();
        return token.isEmpty() ? null : tokens.get(token);
    }

    private Map<String, Object> findUser(String username) {
        for (Map<String, Object> user : list("users")) {
            // Usernames compare exactly, case included, and the first matching user in the file is
            // returned.
            if (user.get("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    /** 422 with {"errors": {field: [messages]}} for each empty field, or null if all are filled. */
    private static Map<String, Object> requiredErrors(Map<String, String> fields, String... names) {
        Map<String, Object> errors = new LinkedHashMap<>();
        for (String name : names) {
            // Missing and whitespace-only fields both count as empty; e.g. sending only a password
            // gives {"username": ["The username field is required."]}.
            if (blank(fields.get(name))) {
                errors.put(name, List.of("The " + name + " field is required."));
            }
        }
        return errors.isEmpty() ? null : errors;
    }

    // ---- /api/v1 ----

    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex);
        Map<String, Object> errors = requiredErrors(fields, "username", "password");
        if (errors != null) {
            sendJson(ex, 422, object("errors", errors));
            return;
        }
        Map<String, Object> user = findUser(fields.get("username"));
        // An unknown username and a wrong password get the same 422, filed under username.
        if (user == null || !user.get("password").equals(fields.get("password"))) {
            sendJson(ex, 422, object("errors",
                    object("username", List.of("These credentials do not match our records."))));
            return;
        }
        // Each sign-in adds a new token, and tokens issued earlier stay valid.
        String token = newSecret();
        tokens.put(token, (String) user.get("username"));
        sendJson(ex, 200, object("token", token));
    }

    private void currentUser(HttpExchange ex, String username) throws IOException {
        Map<String, Object> user = findUser(username);
        if (user == null) {
            sendJson(ex, 401, message("Unauthenticated."));
            return;
        }
        // Fields at the top level, as the app reads them; never the password.
        Map<String, Object> answer = new LinkedHashMap<>();
        // Keys absent from the user's record are sent as null.
        for (String key : new String[]{"id", "type", "name", "username", "email", "phone"}) {
            answer.put(key, user.get(key));
        }
        sendJson(ex, 200, answer);
    }

    private void appSettings(HttpExchange ex) throws IOException {
        Map<String, Object> settings = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map("settings").entrySet()) {
            settings.put(entry.getKey(), entry.getKey().endsWith("_url") ? absolute(ex, entry.getValue()) : entry.getValue());
        }
        sendJson(ex, 200, object("data", settings));
    }

    private void iptvChannels(HttpExchange ex) throws IOException {
        // Groups are indexed by their Long id, and each channel's group ids, which are also Long
        // from plain, look them up.
        Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> group : list("iptv_channel_groups")) {
            groups.put((Long) group.get("id"), group);
        }
        List<Object> channels = new ArrayList<>();
        for (Map<String, Object> channel : list("iptv_channels")) {
            List<Object> channelGroups = new ArrayList<>();
            for (Object groupId : (List<?>) channel.get("groups")) {
                Map<String, Object> group = groups.get(groupId);
                channelGroups.add(object("id", group.get("id"), "name", group.get("name")));
            }
            // The answer renames the data file's fields for the app: logo becomes logoUrl and
            // groups becomes IptvChannelGroups, each group reduced to its id and name.
            channels.add(object(
                    "id", channel.get("id"),
                    "title", channel.get("title"),
                    "logoUrl", absolute(ex, channel.get("logo")),
                    "url", absolute(ex, channel.get("url")),
                    "number", channel.get("number"),
                    "IptvChannelGroups", channelGroups));
        }
        // perPage=-1 gives the whole list; otherwise one page (page from 1) of perPage channels.
        Map<String, String> q = query(ex);
        // Without perPage, a page holds 15 channels.
        int perPage = q.containsKey("perPage") ? Integer.parseInt(q.get("perPage")) : 15;
        // Any perPage of 0 or less skips paging, not only -1.
        if (perPage > 0) {
            int page = q.containsKey("page") ? Math.max(1, Integer.parseInt(q.get("page"))) : 1;
            // A page below 1 counts as page 1. For 20 channels with perPage 15, page 2 is items
            // 15–19, and page 3 starts at 20 and gives an empty list.
            int from = Math.min(channels.size(), (page - 1) * perPage);
            channels = channels.subList(from, Math.min(channels.size(), from + perPage));
        }
        sendJson(ex, 200, object("data", channels));
    }

    private void adminAuth(HttpExchange ex) throws IOException {
        // The type query parameter must be exactly ADMIN, and it is checked before the body is
        // read.
        if (!"ADMIN".equals(query(ex).get("type"))) {
            sendJson(ex, 422, object("errors", object("type", List.of("The selected type is invalid."))));
            return;
        }
        Map<String, String> fields = form(ex);
        Map<String, Object> errors = requiredErrors(fields, "username", "password");
        if (errors != null) {
            sendJson(ex, 422, object("errors", errors));
            return;
        }
        Map<String, Object> admin = map("admin");
        // The credentials are compared only with the single admin entry. A mismatch still answers
        // 200 with data false, unlike the 422 from accessToken.
        boolean valid = admin.get("username").equals(fields.get("username"))
                && admin.get("password").equals(fields.get("password"));
        sendJson(ex, 200, object("data", valid));
    }

    // ---- client apps ----

    private void clientApps(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(ex);
        // The download path has no segments for CLIENT_APP_QUERY, so it is checked first.
        if (path.equals("/client-apps/download")) {
            download(ex, q.get("application"), q.get("type"), q.get("version"));
            return;
        }
        Matcher m = CLIENT_APP_QUERY.matcher(path);
        if (!m.matches()) {
            sendJson(ex, 404, message("Not found."));
            return;
        }
        List<Map<String, Object>> versions = versionsOf(m.group(2), m.group(3));
        if (versions.isEmpty()) {
            sendJson(ex, 404, message("No version of " + m.group(2) + "/" + m.group(3) + " is published."));
            return;
        }
        // A missing currentVersion is the empty string, which compares as 0, so every version
        // above 0 counts as newer.
        String current = q.getOrDefault("currentVersion", "");
        switch (m.group(1)) {
            case "latest-version":
                // latest with null ignores currentVersion and gives the highest published version.
                sendJson(ex, 200, object("data", versionAnswer(latest(versions, null))));
                break;
            case "latest-newer-version": {
                Map<String, Object> newer = latest(versions, current);
                if (newer == null) {
                    sendJson(ex, 404, message("No version newer than " + current + "."));
                } else {
                    sendJson(ex, 200, object("data", versionAnswer(newer)));
                }
                break;
            }
            default: {
                // Required when any version newer than the current one is marked as forced.
                boolean required = false;
                // e.g. with current 1.2, versions 1.3 (not forced) and 1.4 (forced) give true,
                // while current 1.4 gives false.
                for (Map<String, Object> version : versions) {
                    if (compareVersions((String) version.get("version"), current) > 0
                            && Boolean.TRUE.equals(version.get("force_update"))) {
                        required = true;
                    }
                }
                sendJson(ex, 200, object("data", required));
            }
        }
    }

    private List<Map<String, Object>> versionsOf(String application, String type) {
        List<Map<String, Object>> versions = new ArrayList<>();
        for (Map<String, Object> version : list("client_apps")) {
            // Both fields must match exactly, case included, and the versions keep the file's
            // order.
            if (version.get("application").equals(application) && version.get("type").equals(type)) {
                versions.add(version);
            }
        }
        return versions;
    }

    /** The highest version, or with newerThan the highest one above it (null if none). */
    private static Map<String, Object> latest(List<Map<String, Object>> versions, String newerThan) {
        Map<String, Object> best = null;
        for (Map<String, Object> version : versions) {
            String v = (String) version.get("version");
            // Versions equal to or below newerThan are skipped.
            if (newerThan != null && compareVersions(v, newerThan) <= 0) {
                continue;
            }
            // Only a strictly higher version replaces best, so among equal versions the first in
            // the file wins.
            if (best == null || compareVersions(v, (String) best.get("version")) > 0) {
                best = version;
            }
        }
        return best;
    }

    private static Map<String, Object> versionAnswer(Map<String, Object> version) {
        return object(
                "application", version.get("application"),
                "type", version.get("type"),
                "version", version.get("version"),
                "force_update", version.get("force_update"),
                "size", version.get("size"));
    }

    /** Dotted versions compared part by part as numbers (1.10.0 > 1.9.2); missing parts count 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // e.g. 1.10.0 against 1.9.2: 1 equals 1, then 10 > 9 gives a positive result. 1.2 and
        // 1.2.0 compare equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? versionPart(pa[i]) : 0;
            long y = i < pb.length ? versionPart(pb[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // Only the leading digits are kept: 3-beta gives 3, and rc1 gives 0 because it has no
        // leading digit.
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private void download(HttpExchange ex, String application, String type, String version) throws IOException {
        Map<String, Object> found = null;
        // Without application or type no lookup is made, and the answer is 404.
        if (application != null && type != null) {
            for (Map<String, Object> v : versionsOf(application, type)) {
                // The version text must match exactly, so 1.2 does not find 1.2.0. When the same
                // version appears twice, the last one in the file wins.
                if (v.get("version").equals(version)) {
                    found = v;
                }
            }
        }
        if (found == null) {
            sendJson(ex, 404, message("No such version."));
            return;
        }
        // The file is generated from the version's data: a text line naming it, then bytes of a
        // fixed pattern up to its size; Content-Length lets the app report its progress.
        int size = ((Number) found.get("size")).intValue();
        byte[] body = new byte[size];
        byte[] head = ("Stand-in APK of " + application + " " + type + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
        // Seeding from application, type and version makes each download of the same version give
        // the same bytes.
        long seed = (application + "/" + type + "/" + version).hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // Each step's top 8 bits become one byte. The leading bytes are overwritten by the
            // header line, or by as much of it as fits when size is shorter.
            body[i] = i < head.length ? head[i] : (byte) (seed >>> 56);
        }
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", "application/vnd.android.package-archive");
        // The file is named after the version, e.g. omidiptv_1.2.apk.
        headers.set("Content-Disposition", "attachment; filename=\"omidiptv_" + version + ".apk\"");
        sendBytes(ex, 200, body);
    }

    // ---- images, media, playlists ----

    /**
     * Shaped as the app shows each kind, named by the name's first word: banners (stretched to the
     * screen's width) and the home background 16:9 like the screen, posters and genre images as
     * their cards' 124x165 and 190x107 dp slots; artists (round) and logos square.
     */
    private void image(HttpExchange ex, String name) throws IOException {
        // The kind is the text before the first dash, e.g. poster-3 gives poster and 124x165. A
        // name without a dash is its own kind. Unknown kinds, logos and artists among them, get
        // 64x64.
        int[] size = switch (name.replaceAll("-.*", "")) {
            // 192x108 is 16:9.
            case "banner", "home" -> new int[]{192, 108};
            case "poster" -> new int[]{124, 165};
            case "genre" -> new int[]{190, 107};
            default -> new int[]{64, 64};
        };
        ex.getResponseHeaders().set("Content-Type", "image/png");
        sendBytes(ex, 200, png(name, size[0], size[1]));
    }

    /** A solid rectangle whose hue comes from the name, so every image differs but is stable. */
    private static byte[] png(String name, int width, int height) throws IOException {
        // Mixed so that names differing in one letter (lemco-1, lemco-2) still get distinct hues.
        float hue = ((name.hashCode() * 0x9E3779B9) >>> 16) / 65536f;
        // Saturation and brightness are fixed, so only the hue varies between names.
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The JDK's ImageIO PNG writer encodes the image in memory.
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void media(HttpExchange ex, String name) throws IOException {
        // Channels' streams: a few empty MPEG-TS packets (sync byte 0x47, stuffing after it).
        byte[] body = new byte[188 * 32];
        for (int i = 0; i < body.length; i++) {
            // Each 188-byte packet starts with 0x47, and 32 packets make 6016 bytes.
            body[i] = i % 188 == 0 ? (byte) 0x47 : (byte) 0xff;
        }
        // The name only decides the content type: names ending in .mp3 are sent as audio/mpeg,
        // with the same packet bytes.
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "video/mp2t");
        sendBytes(ex, 200, body);
    }

    private void playlist(HttpExchange ex, String name) throws IOException {
        // The first playlist with a matching name is sent.
        for (Map<String, Object> playlist : list("m3u_playlists")) {
            if (playlist.get("name").equals(name)) {
                sendM3u(ex, playlist.get("entries"), false);
                return;
            }
        }
        sendText(ex, 404, "text/plain; charset=utf-8", "No playlist " + name);
    }

    private void lemcoSignIn(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex);
        Map<String, Object> device = map("lemco_device");
        // A missing field fails the equals check and gets the 403 page.
        if (!device.get("username").equals(fields.get("username")) || !device.get("password").equals(fields.get("password"))) {
            sendText(ex, 403, "text/html; charset=utf-8", "<html><body>Invalid username or password</body></html>");
            return;
        }
        String session = newSecret();
        lemcoSessions.add(session);
        // Path=/ makes the client send the cookie to the playlist path as well.
        ex.getResponseHeaders().add("Set-Cookie", LEMCO_COOKIE + "=" + session + "; Path=/");
        sendText(ex, 200, "text/html; charset=utf-8", "<html><body>Signed in</body></html>");
    }

    private void lemcoPlaylist(HttpExchange ex) throws IOException {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        boolean signedIn = false;
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    // Every Cookie header is split on ;, e.g. "a=1; PHPSESSID=abc" finds abc. The
                    // split limit of 2 keeps any = inside the value.
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(LEMCO_COOKIE) && lemcoSessions.contains(pair[1])) {
                        signedIn = true;
                    }
                }
            }
        }
        if (!signedIn) {
            sendText(ex, 403, "text/html; charset=utf-8", "<html><body>Please sign in</body></html>");
            return;
        }
        // The device playlist is the one sent with inline base64 logos.
        sendM3u(ex, map("lemco_device").get("entries"), true);
    }

    /**
     * #EXTM3U with one #EXTINF line and URL per entry. The device sends its logos inline as base64
     * PNG (the app keeps tvg-logo as logoBase64); plain playlists give logo URLs on this server.
     */
    @SuppressWarnings("unchecked")
    private void sendM3u(HttpExchange ex, Object entries, boolean base64Logos) throws IOException {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (Map<String, Object> entry : (List<Map<String, Object>>) entries) {
            // A duration of -1 is the M3U mark for a stream without a fixed length.
            sb.append("#EXTINF:-1");
            if (entry.get("tvg_id") != null) {
                sb.append(" tvg-id=\"").append(entry.get("tvg_id")).append('"');
            }
            Object logo = entry.get("logo");
            if (logo != null) {
                // A logo given as /images/<name>.png is redrawn as a 16x16 PNG from the same name,
                // so it has the same hue as the full-size image. Any other logo text is used as
                // the name directly.
                Matcher m = IMAGE.matcher((String) logo);
                String value = base64Logos
                        ? Base64.getEncoder().encodeToString(png(m.matches() ? m.group(1) : (String) logo, 16, 16))
                        : (String) absolute(ex, logo);
                sb.append(" tvg-logo=\"").append(value).append('"');
            }
            if (entry.get("group") != null) {
                sb.append(" group-title=\"").append(entry.get("group")).append('"');
            }
            // The title follows the comma, and the entry's URL goes on the next line, made
            // absolute when it starts with /.
            sb.append(',').append(entry.get("title")).append('\n');
            sb.append(absolute(ex, entry.get("url"))).append('\n');
        }
        sendText(ex, 200, "audio/x-mpegurl; charset=utf-8", sb.toString());
    }
}

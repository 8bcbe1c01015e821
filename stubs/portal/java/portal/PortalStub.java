/*
 * PortalStub: a small stand-in for the IPTV portal that the app talks to, for running and testing the
 * app here. It is not the real portal software. It was written from the app's callers and from
 * the project's notes on the portal API alone, and it answers only the calls listed there: the login
 * (/stalker_portal/auth/token), the /stalker_portal/api/v2/ calls and the logo and cover images.
 *
 * Each start loads fresh data from the class-path resource /portal/portal.json (stubs/portal/data).
 * In that file "{base}" stands for this stand-in's own http://127.0.0.1:port, and the EPG gives its
 * programmes as minutes from the moment the stand-in starts. Tokens and favourites live in memory
 * while it runs. It listens on 127.0.0.1 only.
 */
package portal;

import com.dalmevex.stplayer.Utility.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each request on a four-thread pool: handle merges the query string and the form body into
 * one parameter map (a body value wins over a query value with the same key) and runs route under
 * the object's lock, so requests never change the token and favourite maps at the same time. route
 * answers /images/ and the token call without a token, while every /stalker_portal/api/v2/ call
 * needs an unexpired bearer token issued by token(); a users/ path that names another user gets
 * 403 before any call is matched. Calls are matched as "METHOD path" strings against the regexes
 * in order, the first match wins, and an unmatched call gets 404. Replies are JSON with status OK
 * and results, or status ERROR: fail keeps HTTP 200, error carries its own HTTP code, and any
 * exception becomes a 500.
 */
public final class PortalStub {

    static final String API = "/stalker_portal/api/v2/";
    static final long TOKEN_SECONDS = 86400;

    private record Reply(int code, String type, byte[] body) {}
    private record Token(String uid, long expires) {}

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final long startSec = System.currentTimeMillis() / 1000;
    private final SecureRandom random = new SecureRandom();

    // Data, by id, in the order of the data file.
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> channels = new LinkedHashMap<>();
    private final Map<String, JSONObject> epg = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final JSONArray genres, videoCategories;

    // State while running.
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Set<String>> tvFavorites = new HashMap<>();
    private final Map<String, Set<String>> videoFavorites = new HashMap<>();

    private PortalStub(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text;
        try (InputStream in = PortalStub.class.getResourceAsStream("/portal/portal.json")) {
            if (in == null) throw new IOException("class-path resource /portal/portal.json not found");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
        }
        JSONObject data = new JSONObject(text);
        genres = data.getJSONArray("genres");
        videoCategories = data.getJSONArray("video_categories");
        index(data.getJSONArray("users"), users);
        index(data.getJSONArray("channels"), channels);
        index(data.getJSONArray("epg"), epg);
        index(data.getJSONArray("videos"), videos);
        for (JSONObject u : users.values()) {
            tvFavorites.put(u.getString("id"), strings(u.optJSONArray("tv_favorites")));
            videoFavorites.put(u.getString("id"), strings(u.optJSONArray("video_favorites")));
        }
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in with fresh data on 127.0.0.1:port. */
    public static PortalStub start(int port) {
        try {
            PortalStub stub = new PortalStub(port);
            stub.server.start();
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("portal stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() { return base; }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("portal.port", new java.net.URL(Constant.BASE_URL).getPort());
        PortalStub stub = start(port);
        System.out.println("Portal stand-in listening on " + stub.baseUrl() + " (stop with Ctrl-C)");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                r = route(method, path, params, auth);
            }
        } catch (Exception e) {
            r = new Reply(500, "application/json; charset=UTF-8", ("{\"status\":\"ERROR\",\"error\":"
                    + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        ex.getResponseBody().write(r.body());
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> p, String auth) throws Exception {
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            InputStream in = name.matches("[\\w-]+\\.png") ? PortalStub.class.getResourceAsStream("/portal/images/" + name) : null;
            if (in == null || !method.equals("GET")) return error(404, "not found");
            try (in) { return new Reply(200, "image/png", in.readAllBytes()); }
        }
        if (path.equals("/stalker_portal/auth/token")) {
            return method.equals("POST") ? token(p) : error(405, "method not allowed");
        }
        if (!path.startsWith(API)) return error(404, "not found");

        String uid = userOf(auth);
        if (uid == null) return error(401, "unauthorized");
        String call = method + " " + path.substring(API.length());
        if (call.matches("\\w+ users/[^/]*(/.*)?") && !call.matches("\\w+ users/" + Pattern.quote(uid) + "(/.*)?")) {
            return error(403, "not your user");
        }
        String u = "users/" + Pattern.quote(uid);
        String[] a;

        if ((a = match(call, "GET tv-genres")) != null) return ok(genres);
        if ((a = match(call, "GET tv-channels")) != null) return ok(channelList(uid));
        if ((a = match(call, "GET tv-channels/([^/]+)/epg")) != null) return epgList(a[0], p);
        if ((a = match(call, "GET video-categories")) != null) return ok(videoCategories);
        if ((a = match(call, "GET video")) != null) return videoList(uid, null, p);
        if ((a = match(call, "GET video-categories/([^/]+)/video")) != null) return videoList(uid, a[0], p);
        if ((a = match(call, "GET video/([^/]+)/link")) != null) return videoLink(a[0]);
        if ((a = match(call, "GET video/([^/]+)/episodes/([^/]+)/link")) != null) return episodeLink(a[0], a[1]);
        if ((a = match(call, "GET " + u)) != null) return ok(userDetails(uid));
        if ((a = match(call, "GET " + u + "/message")) != null) return message(uid);
        if ((a = match(call, "GET " + u + "/tv-channels/([^/]+)/link")) != null) return channelLink(a[0]);
        if ((a = match(call, "GET " + u + "/epg/([^/]+)/link")) != null) return archiveLink(a[0]);
        if ((a = match(call, "(GET|POST|PUT) " + u + "/tvfavorites")) != null) return tvFavoritesCall(uid, a[0], p);
        if ((a = match(call, "(GET|POST) " + u + "/video-favorites")) != null) return videoFavoritesCall(uid, a[0], p.get("video_id"));
        if ((a = match(call, "DELETE " + u + "/video-favorites/([^/]+)")) != null) return videoFavoritesCall(uid, "DELETE", a[0]);
        return error(404, "no such call: " + call);
    }

    // ---------------------------------------------------------------- calls

    /** POST /stalker_portal/auth/token: username, password, grant_type=password, mac. */
    private Reply token(Map<String, String> p) throws Exception {
        if (!"password".equals(p.get("grant_type"))) {
            return json(200, grantError("unsupported_grant_type", "Only the password grant type is supported"));
        }
        String login = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        for (JSONObject user : users.values()) {
            if (user.getString("login").equals(login) && user.getString("password").equals(password)) {
                String uid = user.getString("id"), access = randomToken();
                tokens.put(access, new Token(uid, System.currentTimeMillis() / 1000 + TOKEN_SECONDS));
                return json(200, new JSONObject().put("token_type", "bearer").put("access_token", access)
                        .put("refresh_token", randomToken()).put("user_id", uid).put("expires_in", TOKEN_SECONDS));
            }
        }
        return json(200, grantError("invalid_grant", "Username or password is incorrect"));
    }

    private JSONArray channelList(String uid) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject ch : channels.values()) {
            out.put(copy(ch, "id", "name", "number", "genre_id", "archive", "archive_range", "url", "logo")
                    .put("favorite", tvFavorites.get(uid).contains(ch.getString("id")) ? 1 : 0));
        }
        return out;
    }

    /** The programmes of a channel by start time; with from/to (unix seconds) only those overlapping that span. */
    private Reply epgList(String ch, Map<String, String> p) throws Exception {
        if (!channels.containsKey(ch)) return fail("no such channel: " + ch);
        long from = number(p.get("from"), Long.MIN_VALUE), to = number(p.get("to"), Long.MAX_VALUE);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : epg.values()) {
            if (e.getString("ch_id").equals(ch) && end(e) > from && start(e) < to) list.add(e);
        }
        list.sort((x, y) -> Long.compare(start(x), start(y)));
        JSONArray out = new JSONArray();
        for (JSONObject e : list) {
            out.put(new JSONObject().put("id", e.getString("id")).put("ch_id", ch).put("name", e.getString("name"))
                    .put("start", start(e)).put("end", end(e)).put("in_archive", inArchive(e) ? 1 : 0));
        }
        return ok(out);
    }

    private Reply channelLink(String ch) throws Exception {
        JSONObject c = channels.get(ch);
        return c == null ? fail("no such channel: " + ch) : ok(c.getString("url"));
    }

    /** The archive URL of a programme that is in its channel's archive; an error reply for any other. */
    private Reply archiveLink(String id) throws Exception {
        JSONObject e = epg.get(id);
        if (e == null) return fail("no such programme: " + id);
        if (!inArchive(e)) return fail("programme " + id + " is not in the archive");
        return ok(base + "/archive/" + e.getString("ch_id") + "/" + start(e) + "/" + (end(e) - start(e)) + "/index.m3u8");
    }

    private Reply tvFavoritesCall(String uid, String method, Map<String, String> p) throws Exception {
        Set<String> set = tvFavorites.get(uid);
        if (method.equals("GET")) return ok(new JSONArray(set));
        String ids = p.get("ch_id");
        if (ids == null) return fail("ch_id is required");
        Set<String> given = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            if (id.isBlank()) continue;
            if (!channels.containsKey(id.trim())) return fail("no such channel: " + id);
            given.add(id.trim());
        }
        if (method.equals("POST")) {
            if (given.size() != 1) return fail("POST takes one ch_id");
            set.addAll(given);
        } else {
            set.clear();
            set.addAll(given);
        }
        return ok();
    }

    private Reply videoList(String uid, String category, Map<String, String> p) throws Exception {
        if (category != null && !hasId(videoCategories, category)) return fail("no such category: " + category);
        long limit = number(p.get("limit"), Long.MAX_VALUE);
        if (limit < 0) return fail("bad limit");
        JSONArray out = new JSONArray();
        for (JSONObject v : videos.values()) {
            if (out.length() >= limit) break;
            if (category != null && !v.getString("category_id").equals(category)) continue;
            out.put(copy(v, "id", "original_name", "description", "director", "actors", "year", "genres",
                    "rating_imdb", "rating_kinopoisk", "url", "cover", "series")
                    .put("favorite", videoFavorites.get(uid).contains(v.getString("id")) ? 1 : 0));
        }
        return ok(out);
    }

    private Reply videoLink(String id) throws Exception {
        JSONObject v = videos.get(id);
        return v == null ? fail("no such video: " + id) : ok(v.getString("url"));
    }

    /** A series' episode URL: its url (ending in the first episode, "01.mp4") with that end replaced. */
    private Reply episodeLink(String id, String ep) throws Exception {
        JSONObject v = videos.get(id);
        if (v == null) return fail("no such video: " + id);
        JSONArray series = v.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            if (String.valueOf(series.getInt(i)).equals(ep.replaceFirst("^0+(?=.)", ""))) {
                String url = v.getString("url");
                return ok(url.substring(0, url.length() - 6) + String.format("%02d.mp4", series.getInt(i)));
            }
        }
        return fail("no such episode: " + ep);
    }

    private Reply videoFavoritesCall(String uid, String method, String id) throws Exception {
        Set<String> set = videoFavorites.get(uid);
        if (method.equals("GET")) return ok(new JSONArray(set));
        if (id == null || !videos.containsKey(id)) return fail("no such video: " + id);
        if (method.equals("POST")) set.add(id); else set.remove(id);
        return ok();
    }

    private JSONObject userDetails(String uid) throws Exception {
        return copy(users.get(uid), "id", "login", "name", "end_date");
    }

    /** OK with results.msg for a user with a message, OK without results for the others. */
    private Reply message(String uid) throws Exception {
        String msg = users.get(uid).optString("message", "");
        JSONObject reply = new JSONObject().put("status", "OK");
        if (!msg.isEmpty()) reply.put("results", new JSONObject().put("msg", msg));
        return json(200, reply);
    }

    // ---------------------------------------------------------------- helpers

    private String userOf(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Token t = tokens.get(auth.substring(7).trim());
        if (t == null || t.expires() < System.currentTimeMillis() / 1000) return null;
        return t.uid();
    }

    private long start(JSONObject e) { return startSec + e.optLong("start") * 60; }

    private long end(JSONObject e) { return start(e) + e.optLong("minutes") * 60; }

    /** Ended, and within the archive range (hours) of a channel that has an archive. */
    private boolean inArchive(JSONObject e) throws Exception {
        JSONObject ch = channels.get(e.getString("ch_id"));
        long now = System.currentTimeMillis() / 1000, end = end(e);
        return ch.getInt("archive") == 1 && end <= now && end >= now - ch.getLong("archive_range") * 3600;
    }

    private String[] match(String call, String regex) {
        Matcher m = Pattern.compile(regex).matcher(call);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static long number(String s, long dflt) {
        if (s == null || s.isEmpty()) return dflt;
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static void index(JSONArray array, Map<String, JSONObject> into) throws Exception {
        for (int i = 0; i < array.length(); i++) into.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
    }

    private static Set<String> strings(JSONArray array) throws Exception {
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) set.add(array.getString(i));
        return set;
    }

    private static boolean hasId(JSONArray array, String id) throws Exception {
        for (int i = 0; i < array.length(); i++) if (array.getJSONObject(i).getString("id").equals(id)) return true;
        return false;
    }

    private static JSONObject copy(JSONObject from, String... names) throws Exception {
        JSONObject to = new JSONObject();
        for (String n : names) to.put(n, from.get(n));
        return to;
    }

    private String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static JSONObject grantError(String error, String description) throws Exception {
        return new JSONObject().put("error", error).put("error_description", description);
    }

    private static Reply ok(Object results) throws Exception {
        return json(200, new JSONObject().put("status", "OK").put("results", results));
    }

    private static Reply ok() throws Exception {
        return json(200, new JSONObject().put("status", "OK"));
    }

    /** An error the app reads as a reply (HTTP 200, status ERROR), e.g. an unknown id. */
    private static Reply fail(String message) throws Exception {
        return json(200, new JSONObject().put("status", "ERROR").put("error", message));
    }

    private static Reply error(int code, String message) throws Exception {
        return json(code, new JSONObject().put("status", "ERROR").put("error", message));
    }

    private static Reply json(int code, JSONObject body) {
        return new Reply(code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the app's servers: content API, user API, playback token, push, media feed/SMIL/HLS, images, web pages and the TV-provider identity service.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One HTTP server on localhost, on the port of the app's server_url setting (identity_url points here too).
 * The catalog comes from catalog.json on the class path; accounts, profiles, favourites, continue
 * watching, view counts, devices, tokens and identity sessions live in memory for one start.
 */
public class ReplacementServer {

    public static final int PORT = java.net.URI.create(
            org.robolectric.RuntimeEnvironment.getApplication().getString(nat.geo.svod.R.string.server_url)).getPort();
    private static final String SALT = "YOUR_REQUEST_TOKEN_SALT";
    private static final int MAX_PROFILES = 5;
    private static final String STOP_KEY = "server.ReplacementServer.stop";

    private static ReplacementServer instance;
    private static volatile boolean subscriber;
    private static volatile String location;
    private static volatile String providersAnswer;
    private static volatile boolean waitingVideo;
    private static volatile String failing;

    private final HttpServer httpServer;
    private final JSONObject catalog;
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Integer> accountKeys = new HashMap<>();
    private final Map<Integer, Profile> profiles = new HashMap<>();
    private final Map<String, Integer> viewCounts = new HashMap<>();
    private final Map<Integer, JSONObject> devices = new HashMap<>();
    private final Map<String, Integer> notificationsOpened = new HashMap<>();
    private final Set<String> videoTokens = new LinkedHashSet<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<String> sentMails = new ArrayList<>();
    private int nextId = 1;

    private static class Account {
        int id;
        String type;
        String territory;
        List<Integer> profileIds = new ArrayList<>();
        List<String> receipts = new ArrayList<>();
    }

    private static class Profile {
        int id;
        int accountId;
        JSONObject json;
        byte[] avatar;
        int avatarVersion;
        Set<String> favourites = new LinkedHashSet<>();
        LinkedHashMap<Integer, Integer> continueWatching = new LinkedHashMap<>();
    }

    private static class Session {
        String aisuid;
        String queryToken;
        String platformId;
        JSONObject provider;
    }

    /** An answer other than success, with its HTTP status. */
    private static class Fault extends Exception {
        final int status;

        Fault(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Reply {
        int status;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static class Request {
        String path;
        String base;
        Map<String, String> query;
        TreeMap<String, String> form;
        String cookie;
    }

    private ReplacementServer() throws Exception {
        InputStream in = ReplacementServer.class.getResourceAsStream("/catalog.json");
        catalog = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        httpServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        httpServer.createContext("/", this::handle);
    }

    /**
     * Starts the server once; later calls do nothing while it runs. A copy of this class loaded by
     * another class loader of the same JVM (a test class initialised outside Robolectric's sandbox
     * and again inside it) hands the port over: the one started last serves.
     */
    public static synchronized void start() {
        if (instance != null) {
            return;
        }
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            instance = new ReplacementServer();
            instance.httpServer.start();
            System.getProperties().put(STOP_KEY, (Runnable) ReplacementServer::stop);
        } catch (Exception e) {
            instance = null;
            throw new IllegalStateException("Replacement server could not start on port " + PORT, e);
        }
    }

    /** Stops the server and drops its state. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.httpServer.stop(0);
            instance = null;
            System.getProperties().remove(STOP_KEY);
        }
    }

    /** Test code only: whether the TV-provider identity confirms a paid subscription (default false). */
    public static void setSubscriber(boolean isSubscriber) {
        subscriber = isSubscriber;
    }

    /** The region code the geolocation answers; null gives the catalog's location. Outside every region, videos are blocked. */
    public static void setLocation(String regionCode) {
        location = regionCode;
    }

    /** Test code only: the body the providers list answers instead of the catalog's (null: the catalog's). */
    public static void setProvidersAnswer(String json) {
        providersAnswer = json;
    }

    /** Whether the country names a waiting video for phones, shown while the app signs in (default false); the server does not serve it. */
    public static void setWaitingVideo(boolean named) {
        waitingVideo = named;
    }

    /** Test code only: requests whose path ends so (e.g. "/episodes/free") get a server error; null for none. */
    public static void setFailing(String pathEnd) {
        failing = pathEnd;
    }

    /** Mails the server has sent (PIN reminders, email verifications), as "to: subject". */
    public static synchronized List<String> sentMails() {
        if (instance == null) {
            return new ArrayList<>();
        }
        synchronized (instance) {
            return new ArrayList<>(instance.sentMails);
        }
    }

    /** Push registration keys of the devices the server knows. */
    public static synchronized List<String> pushKeys() {
        List<String> keys = new ArrayList<>();
        if (instance != null) {
            synchronized (instance) {
                for (JSONObject device : instance.devices.values()) {
                    keys.add(device.optString("key"));
                }
            }
        }
        return keys;
    }

    /** How often the notification was reported opened. */
    public static synchronized int timesOpened(String notificationId) {
        if (instance == null) {
            return 0;
        }
        synchronized (instance) {
            Integer times = instance.notificationsOpened.get(notificationId);
            return times == null ? 0 : times;
        }
    }

    // ----------------------------------------------------------------------------------------
    // HTTP

    private synchronized void handle(HttpExchange exchange) {
        Reply reply;
        try {
            reply = route(read(exchange));
        } catch (Fault fault) {
            reply = error(fault.status, fault.getMessage());
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.path = exchange.getRequestURI().getRawPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.base = "http://" + (host != null ? host : "localhost:" + PORT);
        request.query = decodeForm(exchange.getRequestURI().getRawQuery());
        request.form = decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split("[;,]")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("aissession")) {
                    request.cookie = pair[1].replace("\"", "");
                }
            }
        }
        return request;
    }

    private static TreeMap<String, String> decodeForm(String text) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String[] match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        if (!matcher.matches()) {
            return null;
        }
        String[] groups = new String[matcher.groupCount() + 1];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = matcher.group(i);
        }
        return groups;
    }

    private Reply route(Request request) throws Exception {
        String path = request.path;
        String h = request.base;
        String[] m;
        if (failing != null && path.endsWith(failing)) {
            throw new Fault(503, "Unavailable: " + path);
        }
        if (path.startsWith("/user/") || path.startsWith("/push/") || path.startsWith("/token/")) {
            checkToken(request);
            return json(signed(request, path, h));
        }
        if ((m = match("/img/(.+?)(\\.\\d*x\\d*)?\\.[A-Za-z0-9]+", path)) != null) {
            return image(m[1]);
        }
        if ((m = match("/identity/(?:.*/)?([^/]+)/(init|identity/resourceAccess/([^/]+))", path)) != null) {
            return identity(request, m[1], m[3], h);
        }
        if (path.startsWith("/identity/")) {
            throw new Fault(404, "Not found: " + path);
        }
        if (path.startsWith("/web/")) {
            return html(web(request, path, h));
        }
        if ((m = match("/(media|smil|hls|subs|analytics)/(.+)", path)) != null) {
            return media(request, m[1], m[2], h);
        }
        if (path.equals("/geo")) {
            JSONArray entries = new JSONArray();
            for (JSONObject region : list("regions")) {
                entries.put(new JSONObject().put("name", region.getString("name")).put("urlCode", region.getString("urlCode")));
            }
            return json(new JSONObject().put("location", location != null ? location : catalog.getString("location")).put("entries", entries));
        }
        if ((m = match("/([^/]+)/(.+)", path)) != null) {
            return json(content(request, m[1], m[2], h));
        }
        throw new Fault(404, "Not found: " + path);
    }

    private static Reply json(JSONObject body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        try {
            return new Reply(status, "application/json; charset=utf-8",
                    new JSONObject().put("result", "error").put("message", message).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The envelope the content loaders read: a 2xx with result "error". */
    private static JSONObject contentError(String message) throws Exception {
        return new JSONObject().put("result", "error").put("message", message);
    }

    // ----------------------------------------------------------------------------------------
    // Catalog

    private List<JSONObject> list(String key) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = catalog.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String key, String id) throws Exception {
        for (JSONObject item : list(key)) {
            if (item.has("id") && item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject region(String code) throws Exception {
        for (JSONObject region : list("regions")) {
            if (region.getString("urlCode").equalsIgnoreCase(code)) {
                return region;
            }
        }
        return null;
    }

    private static String today(JSONObject region) throws Exception {
        return LocalDate.now(ZoneId.of(region.getString("timezone"))).toString();
    }

    private static boolean isOpen(JSONObject episode, String today) {
        return episode.optString("available", "2015-01-01").compareTo(today) <= 0 && episode.optString("expires", "2099-12-31").compareTo(today) >= 0;
    }

    private static boolean isFreeNow(JSONObject episode, String today) {
        return episode.optBoolean("isFree") && episode.optString("freeAvailable", "2015-01-01").compareTo(today) <= 0
                && episode.optString("freeExpires", "2099-12-31").compareTo(today) >= 0;
    }

    private static JSONObject image(String h, String name, int width, int height) throws Exception {
        return new JSONObject().put("url", h + "/img/" + name + ".jpg").put("width", width).put("height", height);
    }

    private static JSONObject copy(JSONObject item, String... drop) throws Exception {
        JSONObject copy = new JSONObject(item.toString());
        for (String key : drop) {
            copy.remove(key);
        }
        return copy;
    }

    private int views(String itemType, Object itemId) {
        Integer count = viewCounts.get(itemType + ":" + itemId);
        return count == null ? 0 : count;
    }

    private List<JSONObject> episodesOf(int showId) throws Exception {
        List<JSONObject> episodes = new ArrayList<>();
        for (JSONObject episode : list("episodes")) {
            if (episode.getInt("show") == showId) {
                episodes.add(episode);
            }
        }
        return episodes;
    }

    private int showViews(JSONObject show) throws Exception {
        int views = views("show", show.getInt("id"));
        for (JSONObject episode : episodesOf(show.getInt("id"))) {
            views += views("show-episode", episode.getInt("id"));
        }
        return views;
    }

    private JSONObject show(String h, JSONObject show, String today, boolean details) throws Exception {
        int id = show.getInt("id");
        JSONObject out = copy(show, "categories", "genres");
        TreeSet<Integer> seasons = new TreeSet<>();
        int available = 0;
        int expiring = 0;
        String nextWeek = LocalDate.parse(today).plusDays(7).toString();
        for (JSONObject episode : episodesOf(id)) {
            if (isOpen(episode, today)) {
                available++;
                seasons.add(Integer.parseInt(episode.getString("season")));
                if (episode.optString("expires", "2099-12-31").compareTo(nextWeek) <= 0) {
                    expiring++;
                }
            }
        }
        JSONArray genres = new JSONArray();
        JSONArray genreIds = show.getJSONArray("genres");
        for (int i = 0; i < genreIds.length(); i++) {
            genres.put(find("genres", genreIds.getString(i)));
        }
        out.put("genres", genres);
        out.put("thumbnail", image(h, "show" + id, 640, 360));
        out.put("images", new JSONObject().put("poster_app", image(h, "show" + id + "-poster", 300, 450))
                .put("promo_app", image(h, "show" + id + "-promo", 1280, 720)).put("slider_app", image(h, "show" + id + "-slider", 1280, 540)));
        out.put("available_episodes", available).put("expiring_episodes", expiring);
        out.put("available_seasons", new JSONArray(seasons)).put("number_of_seasons_available", seasons.size());
        out.put("views", showViews(show)).put("url", h + "/web/shows/" + id);
        if (details) {
            JSONArray seasonsAvailable = new JSONArray();
            for (Integer season : seasons) {
                JSONArray episodes = new JSONArray();
                for (JSONObject episode : episodesOf(id)) {
                    if (isOpen(episode, today) && episode.getString("season").equals("" + season)) {
                        episodes.put(episode(h, episode));
                    }
                }
                seasonsAvailable.put(new JSONObject().put("season_number", "" + season)
                        .put("season_poster", image(h, "show" + id + "-season" + season, 300, 450)).put("episodes", episodes));
            }
            out.put("seasons_available", seasonsAvailable);
            JSONArray related = new JSONArray();
            for (JSONObject other : list("shows")) {
                if (other.getInt("id") != id && sharesCategory(show, other)) {
                    related.put(show(h, other, today, false));
                }
            }
            out.put("related", related);
        }
        return out;
    }

    private static boolean sharesCategory(JSONObject show, JSONObject other) throws Exception {
        JSONArray categories = show.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (contains(other.getJSONArray("categories"), categories.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the array holds the value, compared as text ("10" finds 10). */
    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject episode(String h, JSONObject episode) throws Exception {
        int id = episode.getInt("id");
        JSONObject out = copy(episode);
        out.put("show_title", find("shows", episode.getString("show")).getString("title"));
        out.put("video_url", "ep" + id).put("video_guid", "guid-ep" + id);
        out.put("thumbnail", image(h, "episode" + id, 640, 360)).put("url", h + "/web/shows/" + episode.getInt("show"));
        out.put("available", episode.optString("available", "2015-01-01")).put("expires", episode.optString("expires", "2099-12-31"));
        out.put("isFree", episode.optBoolean("isFree"));
        if (episode.optBoolean("isFree")) {
            out.put("freeAvailable", episode.optString("freeAvailable", "2015-01-01")).put("freeExpires", episode.optString("freeExpires", "2099-12-31"));
        }
        return out;
    }

    private JSONObject clip(String h, JSONObject clip) throws Exception {
        String id = clip.getString("id");
        JSONObject out = copy(clip);
        out.put("show_title", find("shows", clip.getString("show")).getString("title"));
        out.put("video_url", "clip-" + id).put("video_guid", "guid-clip-" + id).put("thumbnail", image(h, "clip-" + id, 640, 360));
        return out;
    }

    private JSONObject promo(String h, JSONObject promo) throws Exception {
        String name = "promo" + promo.getInt("promo");
        JSONObject out = copy(promo);
        out.put("thumbnail", image(h, name, 640, 360));
        out.put("images", new JSONObject().put("promo_app", image(h, name, 1280, 720)).put("slider_app", image(h, name + "-slider", 1280, 540)));
        if (promo.has("id")) {
            JSONObject show = find("shows", promo.getString("id"));
            out.put("pgrarting", show.getInt("pgrating")).put("views", showViews(show));
        }
        return out;
    }

    // ----------------------------------------------------------------------------------------
    // Content API (region-scoped GETs)

    private JSONObject content(Request request, String regionCode, String rest, String h) throws Exception {
        JSONObject region = region(regionCode);
        if (region == null) {
            return contentError("Unknown region " + regionCode);
        }
        String today = today(region);
        String[] m;
        JSONArray entries = new JSONArray();
        switch (rest) {
            case "launch":
                return launch(region, h);
            case "providers":
                if (providersAnswer != null) {
                    return new JSONObject(providersAnswer);
                }
                for (JSONObject provider : list("providers")) {
                    if (contains(provider.getJSONArray("regions"), region.getString("urlCode"))) {
                        entries.put(copy(provider, "regions"));
                    }
                }
                return new JSONObject().put("entries", entries);
            case "home":
                return home(h, today);
            case "episodes/free":
                for (JSONObject episode : list("episodes")) {
                    if (isOpen(episode, today) && isFreeNow(episode, today)) {
                        entries.put(episode(h, episode));
                    }
                }
                return new JSONObject().put("entries", entries);
            case "shows":
                String categoryId = request.query.get("categoryId");
                String genreId = request.query.get("genreId");
                if ((categoryId != null && find("categories", categoryId) == null) || (genreId != null && find("genres", genreId) == null)) {
                    return contentError("Unknown category or genre");
                }
                for (JSONObject show : list("shows")) {
                    if ((categoryId == null || contains(show.getJSONArray("categories"), categoryId))
                            && (genreId == null || contains(show.getJSONArray("genres"), genreId))) {
                        entries.put(show(h, show, today, false));
                    }
                }
                return new JSONObject().put("entries", entries);
            case "clips":
                for (JSONObject clip : list("clips")) {
                    entries.put(clip(h, clip));
                }
                return new JSONObject().put("entries", entries);
            case "search":
                String keyword = request.query.containsKey("q") ? request.query.get("q").trim().toLowerCase() : "";
                JSONArray shows = new JSONArray();
                for (JSONObject show : list("shows")) {
                    if (!keyword.isEmpty() && show.getString("title").toLowerCase().contains(keyword)) {
                        shows.put(show(h, show, today, false));
                    }
                }
                for (JSONObject clip : list("clips")) {
                    if (!keyword.isEmpty() && clip.getString("title").toLowerCase().contains(keyword)) {
                        entries.put(clip(h, clip));
                    }
                }
                return new JSONObject().put("series", new JSONObject().put("items", shows)).put("clips", new JSONObject().put("items", entries));
        }
        if ((m = match("(shows|episodes|clips)/([^/]+)", rest)) != null) {
            JSONObject item = find(m[1], m[2]);
            if (item == null || (m[1].equals("episodes") && !isOpen(item, today))) {
                return contentError("Not found");
            }
            return m[1].equals("shows") ? show(h, item, today, true) : m[1].equals("episodes") ? episode(h, item) : clip(h, item);
        }
        return contentError("Not found");
    }

    private JSONObject launch(JSONObject region, String h) throws Exception {
        String code = region.getString("urlCode");
        JSONObject settings = copy(region.getJSONObject("settings"));
        settings.put("videoPlatformUrl", h + "/media/").put("clipPlatformUrl", h + "/media/").put("tokenDomain", h + "/token/")
                .put("akaPluginConfUrl", h + "/analytics/config.xml");
        JSONObject webviews = new JSONObject().put("privacyPolicy_Url", h + "/web/privacy.html").put("termsAndConditions_Url", h + "/web/terms.html")
                .put("AndroidOperatorList_Url", h + "/web/operators.html").put("faq_Url", h + "/web/faq.html").put("support_Url", h + "/web/support.html");
        JSONObject country = copy(region, "settings", "urlCode").put("code", code)
                .put("images", new JSONObject().put("retina", h + "/img/country-" + code + ".png"));
        if (waitingVideo) {
            country.put("waitingVideoPhone", h + "/media/waiting.mp4");
        }
        JSONArray menu = new JSONArray();
        menu.put(new JSONObject().put("Id", 1).put("Title", "Home").put("ContentType", 1));
        for (JSONObject category : list("categories")) {
            menu.put(new JSONObject().put("Id", category.getInt("id")).put("Title", category.getString("name")).put("ContentType", 4)
                    .put("FilterParam", category.getString("id")));
        }
        menu.put(new JSONObject().put("Id", 2).put("Title", "Clips").put("ContentType", 5));
        return new JSONObject().put("sections", catalog.getJSONObject("sections"))
                .put("classifications", new JSONObject().put("entries", catalog.getJSONArray("classifications")))
                .put("webviews", webviews).put("settings", settings).put("share", catalog.getJSONObject("share"))
                .put("profile", new JSONObject().put("genderList", new JSONObject().put("entries", catalog.getJSONArray("genders"))))
                .put("country", country).put("menu", new JSONObject().put("entries", menu));
    }

    private JSONObject home(String h, String today) throws Exception {
        JSONArray promos = new JSONArray();
        for (JSONObject promo : list("promos")) {
            promos.put(promo(h, promo));
        }
        JSONArray categories = new JSONArray();
        for (JSONObject category : list("categories")) {
            JSONArray shows = new JSONArray();
            for (JSONObject show : list("shows")) {
                if (contains(show.getJSONArray("categories"), category.getString("id"))) {
                    shows.put(show(h, show, today, false));
                }
            }
            categories.put(copy(category).put("shows", shows));
        }
        JSONArray clips = new JSONArray();
        for (JSONObject clip : list("clips")) {
            clips.put(clip(h, clip));
        }
        JSONArray rows = new JSONArray().put(new JSONObject().put("type", "promos").put("tiles", promos))
                .put(new JSONObject().put("type", "categories").put("tiles", categories))
                .put(new JSONObject().put("type", "clips").put("tiles", clips));
        return new JSONObject().put("index", catalog.getJSONObject("index")).put("rows", rows);
    }

    // ----------------------------------------------------------------------------------------
    // Signed requests: user API, playback token, push

    /** The app's FICRequestUtils token: SHA-1 over the sorted, Uri-encoded params plus the salt. */
    static String requestToken(TreeMap<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(uriEncode(entry.getKey())).append('=').append(uriEncode(entry.getValue()));
        }
        return sha1(text.toString().replace("!", "%21").replace("(", "%28").replace(")", "%29") + SALT);
    }

    private static String uriEncode(String value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "_-!.~'()*".indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void checkToken(Request request) throws Exception {
        if (!requestToken(request.form).equals(request.query.get("token"))) {
            throw new Fault(403, "Invalid request token");
        }
    }

    private static String need(Request request, String name) throws Fault {
        String value = request.form.get(name);
        if (value == null) {
            throw new Fault(400, "Missing parameter " + name);
        }
        return value;
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("result", "success");
    }

    private Account account(String user) throws Exception {
        Integer id = user.matches("\\d+") ? Integer.valueOf(user) : accountKeys.get(user);
        Account account = id == null ? null : accounts.get(id);
        if (account == null) {
            throw new Fault(404, "User not found");
        }
        return account;
    }

    private Profile profile(String profileId, String user) throws Exception {
        Profile profile = profileId.matches("\\d+") ? profiles.get(Integer.valueOf(profileId)) : null;
        if (profile == null || (user != null && !user.equals("" + profile.accountId))) {
            throw new Fault(404, "Profile not found");
        }
        return profile;
    }

    private JSONObject profileJson(String h, Profile profile) throws Exception {
        return copy(profile.json).put("avatar", new JSONObject().put("url", h + "/img/avatars/" + profile.id + ".jpg?v=" + profile.avatarVersion)
                .put("width", 600).put("height", 600));
    }

    private JSONObject item(String itemType, String itemId) throws Exception {
        JSONObject item = itemType.equals("show") ? find("shows", itemId) : itemType.equals("show-episode") ? find("episodes", itemId) : null;
        if (item == null) {
            throw new Fault(404, "Unknown item " + itemType + " " + itemId);
        }
        return item;
    }

    private static boolean isRating(JSONArray classifications, String id) throws Exception {
        for (int i = 0; i < classifications.length(); i++) {
            if (classifications.getJSONObject(i).getString("Id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void setProfileFields(Request request, Profile profile) throws Exception {
        for (String field : new String[]{"name", "gender", "birthdate", "email"}) {
            profile.json.put(field, need(request, field));
        }
        profile.json.put("isKid", "1".equals(request.form.get("isKid")) ? 1 : 0).put("notifications", "1".equals(request.form.get("notifications")) ? 1 : 0);
    }

    private void mail(Profile profile, String subject) throws Exception {
        String email = profile.json.optString("email");
        if (!email.contains("@")) {
            throw new Fault(400, "The profile has no email address");
        }
        sentMails.add(email + ": " + subject);
    }

    private JSONObject signed(Request request, String path, String h) throws Exception {
        String[] m;
        Profile profile;
        switch (path) {
            case "/user/account/create": {
                String identifier = need(request, "identifier");
                String key = identifier;
                if (need(request, "type").equals("akamai")) {
                    Session session = sessionOf(decodeLogin(identifier));
                    if (session == null) {
                        throw new Fault(403, "TV provider sign-in not recognised");
                    }
                    key = session.aisuid;
                }
                Integer id = accountKeys.get(key);
                if (id == null) {
                    Account account = new Account();
                    account.id = id = nextId++;
                    account.type = request.form.get("type");
                    account.territory = need(request, "territory");
                    accounts.put(id, account);
                    accountKeys.put(key, id);
                }
                return new JSONObject().put("userId", id);
            }
            case "/user/account/load": {
                Account account = account(need(request, "user"));
                JSONArray list = new JSONArray();
                for (Integer id : account.profileIds) {
                    list.put(profileJson(h, profiles.get(id)));
                }
                return new JSONObject().put("id", account.id).put("profiles", list);
            }
            case "/user/account/purchase":
                account(need(request, "userId")).receipts.add(need(request, "receipt"));
                return success();
            case "/user/viewcount": {
                item(need(request, "itemType"), need(request, "itemId"));
                String key = request.form.get("itemType") + ":" + request.form.get("itemId");
                viewCounts.put(key, views(request.form.get("itemType"), request.form.get("itemId")) + 1);
                return success();
            }
            case "/user/pin/create":
                profile = profile(need(request, "profileId"), null);
                if (!need(request, "pin").matches("\\d{4}")) {
                    return contentError("The PIN must have 4 digits");
                }
                profile.json.put("pin_protection", request.form.get("pin")).put("pin_protection_enabled", 1);
                return success();
            case "/user/pin/edit": {
                profile = profile(need(request, "profileId"), null);
                if (!need(request, "pin").equals(profile.json.getString("pin_protection"))) {
                    return contentError("Wrong PIN");
                }
                String newPin = request.form.get("new-pin");
                String rating = request.form.get("serie-classification");
                if ((newPin != null && !newPin.matches("\\d{4}")) || (rating != null && !isRating(catalog.getJSONArray("classifications"), rating))) {
                    return contentError("Invalid PIN or classification");
                }
                profile.json.put("pin_protection_enabled", "1".equals(need(request, "enabled")) ? 1 : 0);
                if (newPin != null) {
                    profile.json.put("pin_protection", newPin);
                }
                if (rating != null) {
                    profile.json.put("pg_rating_id", Integer.parseInt(rating));
                }
                return success();
            }
            case "/user/pin/reset":
                mail(profile(need(request, "profileId"), null), "Your PIN");
                return success();
            case "/user/profile/email-verify":
                mail(profile(need(request, "profileId"), null), "Verify your email address");
                return success();
            case "/user/profile/verify":
                profile = profile(need(request, "profileId"), null);
                return new JSONObject().put("result", profile.json.optString("email").contains("@") ? "yes" : "no");
            case "/user/profile/avatar":
                profile = profile(need(request, "profileId"), null);
                profile.avatar = Base64.getMimeDecoder().decode(need(request, "avatar"));
                profile.avatarVersion++;
                return new JSONObject().put("avatar", profileJson(h, profile).getJSONObject("avatar"));
            case "/user/profile/delete":
                profile = profile(need(request, "profileId"), null);
                if (profile.json.getInt("is_main_profile") == 1) {
                    throw new Fault(400, "The main profile cannot be deleted");
                }
                profiles.remove(profile.id);
                accounts.get(profile.accountId).profileIds.remove((Integer) profile.id);
                return success();
            case "/user/profile/edit": {
                profile = profile(need(request, "profileId"), null);
                setProfileFields(request, profile);
                String rating = request.form.get("serie-classification");
                if (rating != null && isRating(catalog.getJSONArray("classifications"), rating)) {
                    profile.json.put("pg_rating_id", Integer.parseInt(rating));
                }
                return success();
            }
            case "/user/profile/create": {
                Account account = account(need(request, "userId"));
                if (account.profileIds.size() >= MAX_PROFILES) {
                    throw new Fault(400, "No more profiles can be added");
                }
                String rating = request.form.get("serie-classification");
                JSONArray classifications = catalog.getJSONArray("classifications");
                profile = new Profile();
                profile.id = nextId++;
                profile.accountId = account.id;
                profile.json = new JSONObject().put("id", profile.id).put("is_main_profile", account.profileIds.isEmpty() ? 1 : 0)
                        .put("pg_rating_id", rating != null && isRating(classifications, rating) ? Integer.parseInt(rating) : classifications.getJSONObject(0).getInt("Id"))
                        .put("pin_protection", "").put("pin_protection_enabled", 0);
                setProfileFields(request, profile);
                profiles.put(profile.id, profile);
                account.profileIds.add(profile.id);
                return new JSONObject().put("profileId", profile.id);
            }
            case "/user/favourite/add":
            case "/user/favourite/remove": {
                profile = profile(need(request, "profileId"), null);
                item(need(request, "itemType"), need(request, "itemId"));
                String key = request.form.get("itemType") + ":" + request.form.get("itemId");
                if (path.endsWith("add")) {
                    profile.favourites.add(key);
                } else if (!profile.favourites.remove(key)) {
                    return contentError("Not a favourite");
                }
                return success();
            }
            case "/user/cw/add":
            case "/user/cw/remove": {
                profile = profile(need(request, "profileId"), need(request, "userId"));
                Integer episodeId = item(need(request, "itemType"), need(request, "itemId")).getInt("id");
                if (path.endsWith("remove")) {
                    return profile.continueWatching.remove(episodeId) == null ? contentError("Not in continue watching") : success();
                }
                String progress = need(request, "progress");
                if (!progress.matches("\\d+") || Integer.parseInt(progress) > 100) {
                    return contentError("Invalid progress");
                }
                profile.continueWatching.remove(episodeId);
                profile.continueWatching.put(episodeId, Integer.parseInt(progress));
                return success();
            }
            case "/user/profile/activity":
                return activity(h, profile(need(request, "profile"), need(request, "user")));
            case "/push/register": {
                need(request, "key");
                for (Map.Entry<Integer, JSONObject> device : devices.entrySet()) {
                    if (device.getValue().getString("key").equals(request.form.get("key"))) {
                        devices.put(device.getKey(), new JSONObject(request.form));
                        return new JSONObject().put("id", device.getKey());
                    }
                }
                devices.put(nextId, new JSONObject(request.form));
                return new JSONObject().put("id", nextId++);
            }
        }
        if ((m = match("/push/device/(\\d+)", path)) != null && devices.containsKey(Integer.valueOf(m[1]))) {
            need(request, "key");
            devices.put(Integer.valueOf(m[1]), new JSONObject(request.form));
            return new JSONObject().put("id", Integer.valueOf(m[1]));
        }
        if ((m = match("/push/notification/([^/]+)/open", path)) != null) {
            notificationsOpened.put(m[1], notificationsOpened.containsKey(m[1]) ? notificationsOpened.get(m[1]) + 1 : 1);
            return success();
        }
        if (match("/token/[^/]+/[^/]+/akamai-token", path) != null) {
            if (!need(request, "timestamp").matches("\\d+")) {
                throw new Fault(400, "Invalid timestamp");
            }
            String token = "exp=" + (Long.parseLong(request.form.get("timestamp")) + 3600) + "~hmac=" + sha1(UUID.randomUUID().toString());
            videoTokens.add(token);
            return new JSONObject().put("token", token);
        }
        throw new Fault(404, "Not found: " + path);
    }

    private JSONObject activity(String h, Profile profile) throws Exception {
        JSONObject region = region(accounts.get(profile.accountId).territory);
        String today = today(region != null ? region : list("regions").get(0));
        JSONArray favourites = new JSONArray();
        for (String key : profile.favourites) {
            if (key.startsWith("show:")) {
                favourites.put(show(h, find("shows", key.substring(5)), today, false));
            }
        }
        JSONArray continueWatching = new JSONArray();
        List<Integer> watched = new ArrayList<>(profile.continueWatching.keySet());
        Collections.reverse(watched);
        for (Integer episodeId : watched) {
            continueWatching.put(episode(h, find("episodes", "" + episodeId)).put("percentage_watched", profile.continueWatching.get(episodeId)));
        }
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject show : list("shows")) {
            if (!profile.favourites.contains("show:" + show.getInt("id"))) {
                others.add(show);
            }
        }
        final Map<JSONObject, Integer> views = new HashMap<>();
        for (JSONObject show : others) {
            views.put(show, showViews(show));
        }
        others.sort((a, b) -> views.get(b) - views.get(a));
        JSONArray recommendations = new JSONArray();
        for (JSONObject show : others) {
            recommendations.put(show(h, show, today, false));
        }
        return new JSONObject().put("favorites", favourites).put("recommendations", recommendations).put("continue_watching", continueWatching);
    }

    // ----------------------------------------------------------------------------------------
    // TV-provider identity: operator list, provider login page, callback, init, resource access

    private Session sessionOf(JSONObject login) {
        for (Session session : sessions) {
            if (login != null && session.aisuid.equals(login.optString("aisuid")) && session.queryToken.equals(login.optString("querytoken"))) {
                return session;
            }
        }
        return null;
    }

    private static JSONObject loginPayload(String h, Session session) throws Exception {
        if (session == null || !subscriber) {
            return new JSONObject().put("_type", "authz_query").put("authorization", false).put("message", "No subscription");
        }
        String code = session.provider.getString("provider_code");
        return new JSONObject().put("_type", "init").put("aisuid", session.aisuid).put("querytoken", session.queryToken)
                .put("platform_id", session.platformId).put("idps", new JSONObject().put(code, new JSONObject().put("name", code)
                        .put("logos", new JSONObject().put("full", h + "/img/provider-" + code + ".png"))));
    }

    /** The login response as the app reads it: URL-encoded Base64 of raw DEFLATE of the JSON. */
    private static String encodeLogin(JSONObject login) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bytes, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
        deflater.write(login.toString().getBytes(StandardCharsets.UTF_8));
        deflater.close();
        return URLEncoder.encode(Base64.getEncoder().encodeToString(bytes.toByteArray()), "UTF-8");
    }

    private static JSONObject decodeLogin(String encoded) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(URLDecoder.decode(encoded, "UTF-8"));
            InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true));
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private Reply identity(Request request, String platformId, String packageCode, String h) throws Exception {
        Session session = null;
        for (Session candidate : sessions) {
            if (request.cookie != null ? candidate.queryToken.equals(request.cookie) : candidate.platformId.equals(platformId)) {
                session = candidate;
            }
        }
        if (packageCode == null) {
            return json(loginPayload(h, session));
        }
        JSONObject access = new JSONObject().put("resource", packageCode);
        if (session == null || !subscriber || !session.provider.getString("package_codes").equals(packageCode)) {
            Reply reply = json(access.put("authorization", false).put("message", "No subscription"));
            reply.status = 403;
            return reply;
        }
        String token = "st=" + (System.currentTimeMillis() / 1000) + "~hmac=" + sha1(session.queryToken + UUID.randomUUID());
        videoTokens.add(token);
        return json(access.put("security_token", token).put("expires", System.currentTimeMillis() / 1000 + 3600).put("authorization", true));
    }

    private String web(Request request, String path, String h) throws Exception {
        String[] m;
        if ((m = match("/web/(terms|privacy|faq|support)\\.html", path)) != null) {
            return page(m[1], catalog.getJSONObject("pages").getString(m[1]));
        }
        if (path.equals("/web/operators.html")) {
            StringBuilder links = new StringBuilder("Choose your TV provider:");
            for (JSONObject provider : list("providers")) {
                links.append("<p><a href=\"").append(h).append("/web/login/").append(provider.getString("provider_code")).append("\">")
                        .append(provider.getString("provider_name")).append("</a></p>");
            }
            return page("TV providers", links.toString());
        }
        if ((m = match("/web/login/([^/]+)", path)) != null) {
            for (JSONObject provider : list("providers")) {
                if (provider.getString("provider_code").equals(m[1])) {
                    Session session = null;
                    if (subscriber) {
                        session = new Session();
                        session.aisuid = "u" + nextId;
                        session.platformId = "p" + nextId++;
                        session.queryToken = sha1(UUID.randomUUID().toString());
                        session.provider = provider;
                        sessions.add(session);
                    }
                    return page(provider.getString("provider_name"), "<a href=\"" + h + "/web/callback?aisresponse="
                            + encodeLogin(loginPayload(h, session)) + "\">Sign in</a>");
                }
            }
        }
        if (path.equals("/web/callback")) {
            JSONObject login = decodeLogin(request.query.containsKey("aisresponse") ? URLEncoder.encode(request.query.get("aisresponse"), "UTF-8") : "");
            return page("TV provider", login != null && "init".equals(login.optString("_type")) ? "Signed in." : "Sign-in failed.");
        }
        if ((m = match("/web/shows/(\\d+)", path)) != null && find("shows", m[1]) != null) {
            JSONObject show = find("shows", m[1]);
            return page(show.getString("title"), show.getString("description"));
        }
        throw new Fault(404, "Not found: " + path);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    // ----------------------------------------------------------------------------------------
    // Media: feed, SMIL, HLS playlist and segments, subtitles, analytics config, images

    private JSONObject media(String videoId) throws Exception {
        String[] m = match("(ep|clip-)(.+)", videoId);
        return m == null ? null : find(m[1].equals("ep") ? "episodes" : "clips", m[2]);
    }

    private Reply media(Request request, String kind, String rest, String h) throws Exception {
        if (kind.equals("analytics")) {
            return new Reply(200, "text/xml; charset=utf-8", ("<config><beacon>" + h + "/analytics/beacon</beacon></config>").getBytes(StandardCharsets.UTF_8));
        }
        String suffix = kind.equals("smil") ? "\\.smil" : kind.equals("subs") ? "\\.srt" : kind.equals("hls") ? "/(?:index\\.m3u8|seg(\\d+)\\.ts)" : "";
        String[] m = match("([^/.]+)" + suffix, rest);
        JSONObject item = m == null ? null : media(m[1]);
        String today = LocalDate.now().toString();
        if (item == null) {
            if (kind.equals("media")) {
                return json(contentError("Unknown media " + rest));
            }
            throw new Fault(404, "Unknown media " + rest);
        }
        boolean isEpisode = m[1].startsWith("ep");
        switch (kind) {
            case "media":
                // An item whose files are not published yet ("hasFiles": false) lists no media content.
                JSONArray content = new JSONArray();
                if (item.optBoolean("hasFiles", true)) {
                    content.put(new JSONObject().put("plfile$url", h + "/smil/" + m[1] + ".smil"));
                }
                return json(new JSONObject().put("media$content", content));
            case "smil":
                // Blocked where the device is outside every region served (geolocation), or once the episode has gone.
                String blocked = region(location != null ? location : catalog.getString("location")) == null ? "This video is not available in your country"
                        : isEpisode && !isOpen(item, today) ? "This video is no longer available" : null;
                String smil = blocked == null
                        ? "<video src=\"" + h + "/hls/" + m[1] + "/index.m3u8?v=1\"/>" + (isEpisode ? "<textstream src=\"" + h + "/subs/" + m[1] + ".srt\"/>" : "")
                        : "<ref src=\"" + h + "/web/shows/" + item.getInt("show") + "\" abstract=\"" + blocked + "\">"
                        + "<param name=\"isException\" value=\"true\"/></ref>";
                return new Reply(200, "application/smil+xml; charset=utf-8", ("<smil><body><seq>" + smil + "</seq></body></smil>").getBytes(StandardCharsets.UTF_8));
            case "subs":
                String srt = "1\n00:00:01,000 --> 00:00:05,000\n" + item.getString("title") + "\n\n2\n00:00:06,000 --> 00:00:10,000\n"
                        + item.getString("description") + "\n";
                return new Reply(200, "application/x-subrip; charset=utf-8", srt.getBytes(StandardCharsets.UTF_8));
        }
        if (m.length > 2 && m[2] != null) {
            // Every segment number in the path gets the same ten packets, even one past the last
            // segment the playlist lists, so the player finds no picture or sound in any of them.
            return new Reply(200, "video/mp2t", transportStream());
        }
        if (isEpisode && !isFreeNow(item, today) && !videoTokens.contains(request.query.get("hdnea"))) {
            throw new Fault(403, "A playback token is needed");
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int second = 0, segment = 0; second < item.getInt("duration"); second += 10, segment++) {
            playlist.append("#EXTINF:").append(Math.min(10, item.getInt("duration") - second)).append(".0,\nseg").append(segment).append(".ts\n");
        }
        return new Reply(200, "application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Ten MPEG-TS null packets: a segment of the right container with nothing to show. */
    private static byte[] transportStream() {
        byte[] packets = new byte[188 * 10];
        java.util.Arrays.fill(packets, (byte) 0xff);
        for (int i = 0; i < packets.length; i += 188) {
            packets[i] = 0x47;
            packets[i + 1] = 0x1f;
            packets[i + 2] = (byte) 0xff;
            packets[i + 3] = 0x10;
        }
        return packets;
    }

    /** An uploaded avatar as stored, else a small solid PNG whose colour follows the name. */
    private Reply image(String name) throws Exception {
        String[] m = match("avatars/(\\d+)", name);
        Profile profile = m == null ? null : profiles.get(Integer.valueOf(m[1]));
        if (profile != null && profile.avatar != null) {
            return new Reply(200, "image/jpeg", profile.avatar);
        }
        // The reply is always a 48 by 48 PNG under an image/png type, even where the URL ends in
        // .jpg or the JSON gives the picture as 640 by 360 or 1280 by 720. An uploaded avatar is
        // sent back exactly as decoded and labelled image/jpeg, whatever its bytes are.
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.6f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}

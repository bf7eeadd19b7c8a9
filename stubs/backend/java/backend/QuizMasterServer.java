// Stand-in for the app's PHP backend (QuizMaster.php and the files under api/), for tests and local
// runs: a small HTTP server that answers the app's JSON actions from its own data and serves the files.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers POST /api/QuizMaster.php ({"action": ..., ...} in, {"result", "data", "message"} out) and
 * GET /api/... for the files under the data dir's files/ folder, plus uploaded pictures under
 * profile/. Users, points, scores, views and pictures live in memory, one state per instance.
 */
public class QuizMasterServer {
    static final String NOT_FOUND = "Data Not Found";
    static final String BAD_LOGIN = "Username/Email/Phone and Password is not correct";
    static final String EXISTS = "email or phone already exists";
    static final String[] PROFILE_KEYS = {"id", "first_name", "last_name", "username", "email", "phone",
            "gender", "picture", "date_of_birth", "address", "language", "last_synch_date", "isSynced",
            "FCMToken", "UniqueToken", "Device-Id", "Device-Type", "points"};

    private final Path dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final List<Map<String, String>> users = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();      // UniqueToken -> password
    private final Map<String, Integer> points = new HashMap<>();        // UniqueToken -> points
    private final Map<String, LocalDate> rewarded = new HashMap<>();    // UniqueToken -> last reward day
    private final Map<String, Score> scores = new LinkedHashMap<>();    // token|tbl|language|level -> best
    private final Map<String, Integer> views = new HashMap<>();         // table|id -> mostViews
    private final Map<String, byte[]> pictures = new HashMap<>();       // file name -> bytes
    private long sequence;
    private HttpServer server;
    private ExecutorService executor;
    private String host;

    private static final class Score {
        final String token;
        final int score;
        final long seq;

        Score(String token, int score, long seq) {
            this.token = token;
            this.score = score;
            this.seq = seq;
        }
    }

    public QuizMasterServer(Path dataDir) {
        this.dataDir = dataDir;
        try (Reader r = Files.newBufferedReader(dataDir.resolve("quizmaster.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + dataDir.resolve("quizmaster.json"), e);
        }
        for (String table : new String[]{"question_papers", "knowledge_books"}) {
            for (JsonElement e : arr(table)) {
                JsonObject o = e.getAsJsonObject();
                views.put(table + "|" + str(o, "id"), toInt(str(o, "mostViews"), 0));
            }
        }
    }

    /** Binds host:port (port 0 picks a free one) and returns the bound port. */
    public synchronized int start(String host, int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 0);
        s.createContext("/api/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "quizmaster-backend");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        this.server = s;
        this.host = host;
        return s.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** http://HOST:PORT/api/ */
    public synchronized String baseUrl() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://" + host + ":" + server.getAddress().getPort() + "/api/";
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("backend.port", "8080"));
        Path dir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        QuizMasterServer backend = new QuizMasterServer(dir);
        backend.start("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String method = ex.getRequestMethod();
            if (path.equals("QuizMaster.php")) {
                JsonObject reply;
                if (method.equals("POST")) {
                    byte[] body;
                    try (InputStream in = ex.getRequestBody()) {
                        body = in.readAllBytes();
                    }
                    reply = dispatch(parseBody(new String(body, StandardCharsets.UTF_8)));
                } else {
                    reply = fail("Invalid request method");
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                serveFile(ex, path);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** JSON body as the app sends it; a form-encoded body is accepted too, for curl. */
    private static JsonObject parseBody(String body) {
        String t = body.trim();
        if (t.startsWith("{")) {
            try {
                return JsonParser.parseString(t).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
        JsonObject o = new JsonObject();
        for (String pair : t.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) o.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("profile/")) {
            synchronized (this) {
                bytes = pictures.get(path.substring("profile/".length()));
            }
        }
        if (bytes == null) {
            Path root = dataDir.resolve("files").toAbsolutePath().normalize();
            Path file = root.resolve(path).normalize();
            if (file.startsWith(root) && !file.equals(root) && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(path, bytes), bytes);
    }

    private static String contentType(String path, byte[] b) {
        String p = path.toLowerCase();
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        return b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- actions

    synchronized JsonObject dispatch(JsonObject q) {
        String action = str(q, "action");
        switch (action) {
            case "getUserLanguage": return ok(arr("languages"), "Found Data");
            case "getQuizCategory": return quizCategory();
            case "getUserSignUp": return signUp(q);
            case "getUserLogin": return login(q);
            case "getUserForgetPassword": return forgetPassword(q);
            case "getUserRefresh": return refresh(q);
            case "getUserDeviceInstallation": return deviceInstallation(q);
            case "getUserPoints": return dailyPoints(q);
            case "updateUserLanguage": return updateLanguage(q);
            case "updateUserData": return updateUserData(q);
            case "getLeaderLevel": return leaderLevel(q);
            case "getQuizlist": return quizList(q);
            case "updateScoreData": return updateScore(q);
            case "getScoreLevel": return scoreLevel(q);
            case "getUserScoreData": return userScoreData(q);
            case "updateMostView": return updateMostView(q);
            case "payDownloadCharge": return payDownloadCharge(q);
            default: return fail(action.isEmpty() ? "Action is missing" : "Invalid action: " + action);
        }
    }

    private JsonObject quizCategory() {
        JsonArray categories = new JsonArray();
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("levels");
            categories.add(c);
        }
        JsonObject r = ok(categories, "Found Data");
        for (String table : new String[]{"knowledge_books", "question_papers"}) {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(table)) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("mostViews", String.valueOf(views.getOrDefault(table + "|" + str(o, "id"), 0)));
                list.add(o);
            }
            r.add(table, list);
        }
        return r;
    }

    private JsonObject signUp(JsonObject q) {
        String first = str(q, "first_name").trim(), last = str(q, "last_name").trim();
        String username = str(q, "username").trim(), email = str(q, "email").trim();
        String phone = str(q, "phone").trim(), password = str(q, "password");
        if (first.isEmpty()) return fail("Invalid First Name");
        if (last.isEmpty()) return fail("Invalid Last Name");
        if (username.isEmpty()) return fail("Invalid User Name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid Email");
        if (!phone.matches("\\+?[0-9 ().\\-]{3,30}") || digits(phone).length() < 3) return fail("Invalid Phone");
        if (password.length() < 4) return fail("Password should be at least 4 character long");
        for (Map<String, String> u : users) {
            if (u.get("email").equalsIgnoreCase(email) || digits(u.get("phone")).equals(digits(phone))) return fail(EXISTS);
        }
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : PROFILE_KEYS) u.put(k, "");
        String token = UUID.randomUUID().toString().replace("-", "");
        u.put("id", String.valueOf(users.size() + 1));
        u.put("first_name", first);
        u.put("last_name", last);
        u.put("username", username);
        u.put("email", email);
        u.put("phone", phone);
        u.put("language", languageName(str(q, "language")));
        u.put("FCMToken", str(q, "FCMToken"));
        u.put("UniqueToken", token);
        u.put("isSynced", "1");
        users.add(u);
        passwords.put(token, password);
        points.put(token, data.has("startPoints") ? data.get("startPoints").getAsInt() : 0);
        return ok(new JsonArray(), "Insert Successfully");
    }

    private JsonObject login(JsonObject q) {
        String login = str(q, "email").trim(), password = str(q, "password");
        for (Map<String, String> u : users) {
            boolean who = u.get("email").equalsIgnoreCase(login) || u.get("username").equals(login)
                    || (login.matches("\\+?[0-9 ().\\-]{3,30}") && digits(u.get("phone")).equals(digits(login)));
            if (who && passwords.get(u.get("UniqueToken")).equals(password)) {
                String language = languageName(str(q, "language"));
                if (isLanguage(language)) u.put("language", language);
                return ok(profiles(u), "Found Data");
            }
        }
        return fail(BAD_LOGIN);
    }

    private JsonObject forgetPassword(JsonObject q) {
        String email = str(q, "email").trim();
        for (Map<String, String> u : users) {
            if (!email.isEmpty() && u.get("email").equalsIgnoreCase(email)) {
                // The password goes by mail to the account's own address, never in the reply;
                // this stand-in sends no mail.
                JsonObject o = new JsonObject();
                o.addProperty("email", u.get("email"));
                JsonArray a = new JsonArray();
                a.add(o);
                return ok(a, "Found Data");
            }
        }
        return fail(NOT_FOUND);
    }

    private JsonObject refresh(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        JsonObject r = ok(profiles(u), "Found Data");
        r.addProperty("versionName", data.has("versionName") ? data.get("versionName").getAsString() : "2.0");
        JsonElement force = data.get("forceUpdate");   // the app runs Integer.parseInt on it: send 0 or 1
        boolean forced = force != null && (force.getAsJsonPrimitive().isBoolean() ? force.getAsBoolean() : toInt(force.getAsString(), 0) == 1);
        r.addProperty("forceUpdate", forced ? 1 : 0);
        return r;
    }

    private JsonObject deviceInstallation(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        if (q.has("FCMToken") && !q.get("FCMToken").isJsonNull()) u.put("FCMToken", str(q, "FCMToken"));
        if (q.has("DeviceId")) u.put("Device-Id", str(q, "DeviceId"));
        if (q.has("DeviceType")) u.put("Device-Type", str(q, "DeviceType"));
        return ok(new JsonArray(), "Update Successfully");
    }

    /** The daily reward: granted on the first call of a day (with "reward"), later calls carry none. */
    private JsonObject dailyPoints(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        String token = u.get("UniqueToken");
        LocalDate today = LocalDate.now();
        if (today.equals(rewarded.get(token))) {
            return ok(new JsonArray(), "Reward already collected today");
        }
        int reward = data.has("dailyReward") ? data.get("dailyReward").getAsInt() : 10;
        rewarded.put(token, today);
        points.merge(token, reward, Integer::sum);
        u.put("last_synch_date", today.toString());
        JsonObject r = ok(new JsonArray(), "Update Successfully");
        r.addProperty("reward", reward);
        return r;
    }

    private JsonObject updateLanguage(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        String language = languageName(str(q, "language"));
        if (!isLanguage(language)) return fail(NOT_FOUND);
        u.put("language", language);
        return ok(new JsonArray(), "Update Successfully");
    }

    private JsonObject updateUserData(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        String picture = str(q, "picture").trim();
        if (!picture.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(picture.replaceFirst("^data:[^,]*,", ""));
            } catch (IllegalArgumentException e) {
                return fail("Invalid picture");
            }
            if (bytes.length == 0) return fail("Invalid picture");
            boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
            String name = "user" + u.get("id") + "_" + (++sequence) + (png ? ".png" : ".jpg");
            String old = u.get("picture");
            if (!old.isEmpty()) pictures.remove(old);
            pictures.put(name, bytes);
            u.put("picture", name);
        }
        for (String k : new String[]{"gender", "date_of_birth", "address"}) {
            if (q.has(k) && !q.get(k).isJsonNull()) u.put(k, str(q, k).trim());
        }
        String language = languageName(str(q, "language"));
        if (isLanguage(language)) u.put("language", language);
        return ok(new JsonArray(), "User Update Successfully");
    }

    private JsonObject leaderLevel(JsonObject q) {
        JsonObject c = category(str(q, "tblName"));
        if (c == null) return fail(NOT_FOUND);
        JsonArray a = new JsonArray();
        for (String level : levels(c)) {
            JsonObject o = new JsonObject();
            o.addProperty("category", level);
            a.add(o);
        }
        return ok(a, "Found Data");
    }

    private JsonObject quizList(JsonObject q) {
        JsonArray pool = questions(str(q, "tblName"), languageName(str(q, "language")), str(q, "category"));
        if (pool.size() == 0) return fail(NOT_FOUND);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < pool.size(); i++) order.add(i);
        Collections.shuffle(order);
        int limit = Math.min(pool.size(), toInt(str(q, "customRecord"), pool.size()));
        JsonArray a = new JsonArray();
        for (int i = 0; i < limit; i++) {
            JsonArray row = pool.get(order.get(i)).getAsJsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(order.get(i) + 1));
            String[] keys = {"question", "answer", "optA", "optB", "optC", "optD"};
            for (int k = 0; k < keys.length; k++) o.addProperty(keys[k], k < row.size() ? row.get(k).getAsString() : "");
            a.add(o);
        }
        return ok(a, "Found Data");
    }

    /** Keeps each user's best score per table, language and level (a later, lower score is ignored). */
    private JsonObject updateScore(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        String tbl = str(q, "tblName"), language = languageName(str(q, "language")), level = str(q, "category");
        int score = toInt(str(q, "score"), -1);
        if (category(tbl) == null || level.isEmpty() || score < 0) return fail(NOT_FOUND);
        String token = u.get("UniqueToken");
        String key = token + "|" + tbl + "|" + language + "|" + level;
        Score old = scores.get(key);
        if (old == null || score > old.score) scores.put(key, new Score(token, score, ++sequence));
        return ok(new JsonArray(), old == null ? "Insert Successfully" : "Update Successfully");
    }

    private JsonObject scoreLevel(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        String tbl = str(q, "tblName"), language = languageName(str(q, "language"));
        JsonObject c = category(tbl);
        if (c == null) return fail(NOT_FOUND);
        JsonObject o = new JsonObject();
        for (String level : levels(c)) {
            Score s = scores.get(u.get("UniqueToken") + "|" + tbl + "|" + language + "|" + level);
            o.addProperty(level, String.valueOf(s == null ? 0 : s.score));
        }
        JsonArray a = new JsonArray();
        a.add(o);
        return ok(a, "Found Data");
    }

    /** Everyone's best score for one table, level and language: highest first, earlier first on ties. */
    private JsonObject userScoreData(JsonObject q) {
        String suffix = "|" + str(q, "tblName") + "|" + languageName(str(q, "language")) + "|" + str(q, "category");
        List<Score> list = new ArrayList<>();
        for (Map.Entry<String, Score> e : scores.entrySet()) if (e.getKey().endsWith(suffix)) list.add(e.getValue());
        if (list.isEmpty()) return fail(NOT_FOUND);
        list.sort(Comparator.comparingInt((Score s) -> -s.score).thenComparingLong(s -> s.seq));
        JsonArray a = new JsonArray();
        for (Score s : list) {
            Map<String, String> u = userByToken(s.token);
            if (u == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("score", String.valueOf(s.score));
            o.addProperty("username", u.get("username"));
            o.addProperty("UniqueToken", s.token);
            a.add(o);
        }
        return ok(a, "Found Data");
    }

    private JsonObject updateMostView(JsonObject q) {
        String tbl = str(q, "tblName").replaceFirst("_master$", ""), id = str(q, "id");
        if (!tbl.equals("question_papers") && !tbl.equals("knowledge_books")) return fail(NOT_FOUND);
        if (!views.containsKey(tbl + "|" + id)) return fail(NOT_FOUND);
        views.merge(tbl + "|" + id, 1, Integer::sum);
        return ok(new JsonArray(), "Update Successfully");
    }

    private JsonObject payDownloadCharge(JsonObject q) {
        Map<String, String> u = user(q);
        if (u == null) return fail(NOT_FOUND);
        int cost = toInt(str(q, "points"), -1);
        if (cost < 0) return fail("Invalid points");
        String token = u.get("UniqueToken");
        int have = points.getOrDefault(token, 0);
        if (have < cost) return fail("Not enough points: " + cost + " needed, " + have + " available");
        points.put(token, have - cost);
        return ok(new JsonArray(), "Update Successfully");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(JsonElement data, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        r.add("data", data);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", false);
        r.add("data", new JsonArray());
        r.addProperty("message", message);
        return r;
    }

    /** The profile as ResponseHandler.setProfile reads it, all values as strings. */
    private JsonArray profiles(Map<String, String> u) {
        JsonObject o = new JsonObject();
        for (String k : PROFILE_KEYS) o.addProperty(k, u.get(k));
        o.addProperty("points", String.valueOf(points.getOrDefault(u.get("UniqueToken"), 0)));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private Map<String, String> user(JsonObject q) {
        return userByToken(str(q, "UniqueToken"));
    }

    private Map<String, String> userByToken(String token) {
        if (token.isEmpty()) return null;
        for (Map<String, String> u : users) if (u.get("UniqueToken").equals(token)) return u;
        return null;
    }

    private JsonArray arr(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject category(String tbl) {
        for (JsonElement e : arr("categories")) {
            if (str(e.getAsJsonObject(), "tblName").equals(tbl) && !tbl.isEmpty()) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<String> levels(JsonObject category) {
        List<String> list = new ArrayList<>();
        if (category.has("levels")) for (JsonElement e : category.getAsJsonArray("levels")) list.add(e.getAsString());
        return list;
    }

    private JsonArray questions(String tbl, String language, String level) {
        JsonElement e = data.get("questions");
        for (String k : new String[]{tbl, language, level}) {
            if (e == null || !e.isJsonObject() || k.isEmpty()) return new JsonArray();
            e = e.getAsJsonObject().get(k);
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The app sends languages by name; an id ("1") is turned into its name too. */
    private String languageName(String value) {
        for (JsonElement e : arr("languages")) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "id").equals(value) || str(l, "name").equalsIgnoreCase(value)) return str(l, "name");
        }
        return value.trim();
    }

    private boolean isLanguage(String name) {
        for (JsonElement e : arr("languages")) if (str(e.getAsJsonObject(), "name").equals(name)) return true;
        return false;
    }

    /** A key's value as text: "" when absent or null, numbers and booleans in their text form. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int toInt(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }
}

/*
 * Stand-in for the app's REST backend (the real server cannot be had). A small working server on the
 * JDK's com.sun.net.httpserver and Gson that answers the /api/v4 operations the app calls through
 * com.valrilia.www.api.ApiClient, with the {status_code, message, data} envelope. It starts from a seed
 * file (stubs/backend/seed.json) and keeps its state in memory; uploaded files go to a temporary folder
 * and are served back under /files/. The mails the real backend sends (activation, password reset) are
 * written to the log and to a folder (system property backend.mail.dir, default a temporary folder),
 * each with a link that this server serves under /account/.
 * Run on its own: java -cp <classes>:<gson.jar> backend.BackendServer stubs/backend/seed.json 8089
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long MINUTE = 60000L, DAY = 86400000L;
    private static final String[] FLAGS = {"has_wifi", "has_card_payment", "has_ac", "has_reservation", "has_smoking_zone", "has_booking"};
    private static final String[] PERIODS = {"ifter", "seheri", "dinner"};

    private final HttpServer server;
    private final String root;
    private final File mailDir, uploadDir;
    private final boolean ownMailDir;
    private final ZoneId zone;
    private final String site;
    private final int pageSize, cooldownMinutes, leaderboardSize;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> users, outlets, tags, locations, entities, companies, collections, posts;

    private final Map<String, Integer> tokens = new HashMap<>(), facebookTokens = new HashMap<>();
    private final Map<String, Integer> verifyTokens = new HashMap<>(), resetTokens = new HashMap<>();
    private final Set<String> follows = new LinkedHashSet<>(), outletLikes = new HashSet<>();
    private final Map<String, int[]> ratings = new HashMap<>();
    private final List<JsonObject> reviews = new ArrayList<>(), activities = new ArrayList<>(), notifications = new ArrayList<>(),
            checkins = new ArrayList<>(), dealLogs = new ArrayList<>(), gifts = new ArrayList<>(), bookings = new ArrayList<>(),
            suggestions = new ArrayList<>(), redemptions = new ArrayList<>(), devices = new ArrayList<>(), pointEvents = new ArrayList<>();
    private int nextId = 1000, mailCount;

    private BackendServer(String seedFile, int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        zone = ZoneId.systemDefault(); // the app reads the dates it is sent in the device's zone
        site = config.has("public_base_url") ? string(config, "public_base_url") : "https://valrilia.example";
        pageSize = config.has("page_size") ? integer(config, "page_size") : 10;
        cooldownMinutes = config.has("deal_cooldown_minutes") ? integer(config, "deal_cooldown_minutes") : 60;
        leaderboardSize = config.has("leaderboard_size") ? integer(config, "leaderboard_size") : 50;
        users = index("users");
        outlets = index("outlets");
        tags = index("tags");
        locations = index("locations");
        entities = index("entities");
        companies = index("companies");
        collections = index("collections");
        posts = index("posts");
        for (JsonObject u : users.values()) {
            for (JsonElement e : array(u, "facebook_tokens")) facebookTokens.put(e.getAsString(), id(u));
            for (JsonElement e : array(u, "api_tokens")) tokens.put(e.getAsString(), id(u));
        }
        loadInitial(seed.has("initial") ? seed.getAsJsonObject("initial") : new JsonObject());

        String dir = System.getProperty("backend.mail.dir");
        ownMailDir = dir == null;
        mailDir = dir != null ? new File(dir) : Files.createTempDirectory("backend-mail").toFile();
        mailDir.mkdirs();
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        // Bound to the loopback address with the given port (0 picks a free one, which root then
        // reads back), so, unlike a backend on the network, it answers only clients on this
        // machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        root = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[backend] listening on " + baseUrl() + ", mails go to " + mailDir);
    }

    public static BackendServer start(String seedFile, int port) {
        try {
            return new BackendServer(seedFile, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return root + "/api/v4";
    }

    public File mailDir() {
        return mailDir;
    }

    /** Stops the server and deletes the temporary folders it made (uploads, and mails unless a folder was named). */
    public void stop() {
        server.stop(0);
        for (File folder : ownMailDir ? new File[]{uploadDir, mailDir} : new File[]{uploadDir}) {
            File[] files = folder.listFiles();
            for (File f : files == null ? new File[0] : files) f.delete();
            folder.delete();
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? args[0] : "stubs/backend/seed.json", args.length > 1 ? Integer.parseInt(args[1]) : 8089);
    }

    // ---------------------------------------------------------------- transport

    private static class Upload {
        final String field, name;
        final byte[] data;

        Upload(String field, String name, byte[] data) {
            this.field = field;
            this.name = name;
            this.data = data;
        }
    }

    private static class Req {
        String method, token;
        String[] seg;
        List<String> ids = new ArrayList<>();
        Map<String, List<String>> params = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        List<Upload> files = new ArrayList<>();
        int uid;

        /** A parameter from the query, the form fields or the JSON body, in that order. */
        String param(String key) {
            List<String> v = params.get(key);
            if (v != null) return v.get(0);
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String id(int n) {
            return ids.get(n);
        }

        void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static class Fail extends RuntimeException {
        final int code;
        final JsonElement data;

        Fail(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            String endpoint = path.startsWith("/api/v4/") ? path.substring(7) : path;
            Req r = parse(ex, endpoint);
            synchronized (this) {
                if (path.startsWith("/account/")) {
                    account(ex, r);
                    return;
                }
                if (!path.startsWith("/api/v4")) throw fail(404, "Not found.");
                answer = route(r);
            }
        } catch (Fail f) {
            code = f.code;
            answer = envelope(f.code, f.getMessage(), f.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = envelope(500, "Server error: " + e, null);
        }
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Req parse(HttpExchange ex, String endpoint) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.seg = endpoint.split("/", -1);
        for (int k = 0; k < r.seg.length; k++) r.seg[k] = decode(r.seg[k].replace("+", "%2B"));
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (body.length > 0) {
            String text = text(body);
            if (text.trim().startsWith("{")) {
                try {
                    r.body = JsonParser.parseString(text).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) {
                    throw fail(400, "The request body is not valid JSON.");
                }
            } else {
                form(text, r);
            }
        }
        r.token = r.param("api_token");
        return r;
    }

    /** Parses the body as UTF-8, or as ISO-8859-1 when it is not valid UTF-8. */
    private static String text(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private static void form(String text, Req r) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            r.add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Percent-decoding that leaves a malformed text as it is. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (name != null && filename == null) r.add(name, new String(data, StandardCharsets.UTF_8));
            else if (name != null && data.length > 0) r.files.add(new Upload(name, filename, data));
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int k = Math.max(from, 0); k <= data.length - part.length; k++) {
            for (int n = 0; n < part.length; n++) if (data[k + n] != part[n]) continue outer;
            return k;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Uploaded files, or a plain placeholder picture for a seeded image name. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        name = decode(name);
        File f = new File(uploadDir, name);
        boolean image = name.matches("[\\w.-]+\\.(png|jpe?g|gif|webp)");
        if (name.contains("/") || name.startsWith(".") || (!f.isFile() && !image)) {
            send(ex, 404, "application/json; charset=utf-8", GSON.toJson(envelope(404, "File not found.", null)).getBytes(StandardCharsets.UTF_8));
        } else if (f.isFile()) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
        } else {
            // Where a real server would send the stored picture, this one paints a solid 160x120
            // PNG whose hue comes from the name's hash, so the same name always gets the same
            // colour.
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        }
    }

    private String store(Upload upload) {
        String ext = upload.name.replaceAll("^.*\\.", "").toLowerCase();
        String name = "upload-" + (nextId++) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
        try {
            Files.write(new File(uploadDir, name).toPath(), upload.data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return name;
    }

    private static boolean is(Req r, String methods, String pattern) {
        if (!Arrays.asList(methods.split("\\|")).contains(r.method)) return false;
        String[] p = pattern.split("/", -1);
        if (p.length != r.seg.length) return false;
        List<String> ids = new ArrayList<>();
        for (int k = 0; k < p.length; k++) {
            if (p[k].equals("*")) ids.add(r.seg[k]);
            else if (!p[k].equals(r.seg[k])) return false;
        }
        r.ids = ids;
        return true;
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        return envelope(200, message, data);
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, message, null);
    }

    /** A validation refusal: 422 with data {field: [message]} and the messages joined as message. */
    private static void check(Map<String, String> errors) {
        if (errors.isEmpty()) return;
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : errors.entrySet()) {
            JsonArray a = new JsonArray();
            a.add(e.getValue());
            data.add(e.getKey(), a);
        }
        throw new Fail(422, String.join("\n", errors.values()), data);
    }

    private static Fail invalid(String field, String message) {
        JsonObject data = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        data.add(field, a);
        return new Fail(422, message, data);
    }

    // ---------------------------------------------------------------- routes

    private JsonObject route(Req r) {
        // accounts (public)
        if (is(r, "POST", "/user/login")) {
            JsonObject u = userByEmail(r.param("email"));
            String password = r.param("password");
            if (u == null || password == null || !password.equals(string(u, "password"))) {
                throw fail(401, "The email address or password you entered is not valid.");
            }
            if (!bool(u, "verified")) throw fail(403, "Account is not verified.");
            return ok("Successfully logged in!", session(u));
        }
        if (is(r, "POST", "/user/auth/facebook")) {
            String key = r.param("access_token");
            if (empty(key)) throw invalid("access_token", "The access token field is required.");
            JsonObject u = facebookTokens.containsKey(key) ? users.get(facebookTokens.get(key)) : null;
            if (u == null) {
                int n = nextId;
                u = newUser("Facebook User " + n, "fake" + n + "@facebook.example", "fbuser" + n, null, true);
                facebookTokens.put(key, id(u));
            }
            return ok("Successfully logged in!", session(u));
        }
        if (is(r, "POST", "/user")) {
            Map<String, String> errors = new LinkedHashMap<>();
            String name = trim(r.param("name")), email = trim(r.param("email")), password = r.param("password");
            String username = trim(r.param("username")), birth = trim(r.param("date_of_birth"));
            if (name.isEmpty()) errors.put("name", "The name field is required.");
            checkEmail(errors, email, null);
            if (password == null || password.length() < 6) errors.put("password", "The password must be at least 6 characters.");
            checkUsername(errors, username, null);
            if (!birth.isEmpty() && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) errors.put("date_of_birth", "The date of birth must be a date (yyyy-mm-dd).");
            check(errors);
            JsonObject u = newUser(name, email, username, password, false);
            if (!birth.isEmpty()) u.addProperty("date_of_birth", birth);
            sendActivation(u, "activation");
            JsonObject d = new JsonObject();
            d.addProperty("id", id(u));
            return ok("Registration successful! Please click the link in the e-mail we sent you to verify your account.", d);
        }
        if (is(r, "POST", "/user/password/reset")) {
            JsonObject u = userByEmail(r.param("email"));
            if (u == null) throw fail(404, "We can't find a user with that e-mail address.");
            String token = UUID.randomUUID().toString().replace("-", "");
            resetTokens.put(token, id(u));
            mail(u, "password-reset", "Reset your password",
                    "Someone asked to reset the password of your account. Open this link to choose a new one:",
                    root + "/account/reset?token=" + token);
            return ok("We have e-mailed your password reset link!", null);
        }
        if (is(r, "POST", "/user/resend/activation")) {
            JsonObject u = userByEmail(r.param("email"));
            if (u == null) throw fail(404, "We can't find a user with that e-mail address.");
            if (bool(u, "verified")) throw fail(422, "Account is already verified.");
            sendActivation(u, "resend-activation");
            return ok("Verification mail sent!", null);
        }

        Integer uid = r.token == null ? null : tokens.get(r.token);
        if (uid == null) throw fail(401, "Unauthenticated.");
        r.uid = uid;

        // accounts (signed in)
        if (is(r, "POST", "/user/*/logout")) {
            self(r, r.id(0));
            tokens.remove(r.token);
            String push = r.param("push_id");
            for (JsonObject d : devices) {
                if (integer(d, "user") == uid && push != null && push.equals(string(d, "push_id"))) d.add("push_id", JsonNull.INSTANCE);
            }
            return ok("Successfully logged out!", null);
        }
        if (is(r, "PUT", "/user/*/password/change")) {
            JsonObject u = self(r, r.id(0));
            if (string(u, "password") == null) throw fail(422, "Accounts that sign in with Facebook have no password to change.");
            Map<String, String> errors = new LinkedHashMap<>();
            String fresh = r.param("new_password");
            if (!string(u, "password").equals(r.param("current_password"))) errors.put("current_password", "The current password is incorrect.");
            if (fresh == null || fresh.length() < 6) errors.put("new_password", "The new password must be at least 6 characters.");
            else if (!fresh.equals(r.param("retype_new_password"))) errors.put("retype_new_password", "The new passwords do not match.");
            check(errors);
            u.addProperty("password", fresh);
            tokens.remove(r.token);
            JsonObject d = new JsonObject();
            d.addProperty("api_token", newToken(u));
            return ok("Password changed successfully!", d);
        }
        if (is(r, "GET", "/user/*/detail")) return ok("Profile", detail(self(r, r.id(0))));
        if (is(r, "PUT", "/user/*")) return ok("Profile updated successfully!", updateProfile(r, self(r, r.id(0))));
        if (is(r, "POST", "/user/*")) {
            JsonObject u = self(r, r.id(0));
            Upload picture = r.files.stream().filter(f -> f.field.equals("profile_picture")).findFirst().orElse(null);
            if (picture == null) throw invalid("profile_picture", "The profile picture field is required.");
            u.addProperty("profile_picture", store(picture));
            JsonObject d = new JsonObject();
            d.add("profile_picture", picture(u));
            return ok("Successfully updated!", d);
        }
        if (is(r, "GET", "/user/*/stat")) {
            JsonObject u = user(r.id(0));
            JsonObject d = mini(u), total = new JsonObject();
            d.addProperty("username", string(u, "username"));
            total.addProperty("follower", followers(id(u)).size());
            total.addProperty("following", followings(id(u)).size());
            total.addProperty("review", reviews.stream().filter(v -> integer(v, "user") == id(u)).count());
            d.add("total", total);
            d.addProperty("is_following", follows.contains(uid + ">" + id(u)));
            d.addProperty("point", integer(u, "point"));
            d.addProperty("level", level(u));
            return ok("User", d);
        }
        if (is(r, "POST", "/instance")) {
            String previous = r.param("previous_instance_id");
            JsonObject device = devices.stream().filter(d -> String.valueOf(integer(d, "instance_id")).equals(previous)).findFirst().orElse(null);
            if (device == null) {
                device = new JsonObject();
                device.addProperty("instance_id", nextId++);
                devices.add(device);
            }
            device.addProperty("user", uid);
            for (String k : new String[]{"device_type", "app_version", "push_id"}) device.addProperty(k, r.param(k));
            JsonObject d = new JsonObject();
            d.addProperty("instance_id", integer(device, "instance_id"));
            return ok("Device registered.", d);
        }

        // social graph
        if (is(r, "POST", "/user/*/follow") || is(r, "POST", "/user/*/unfollow")) {
            JsonObject u = user(r.id(0));
            if (r.seg[3].equals("unfollow")) {
                follows.remove(uid + ">" + id(u));
                return ok("Successfully unfollowed!", null);
            }
            if (id(u) == uid) throw fail(422, "You can't follow yourself.");
            follow(uid, id(u), now());
            return ok("Successfully followed!", null);
        }
        if (is(r, "GET", "/user/*/followings/lazy") || is(r, "GET", "/user/*/followers/lazy")) {
            int id = id(user(r.id(0)));
            List<JsonObject> people = r.seg[3].equals("followings") ? followings(id) : followers(id);
            return ok("People", page(r, people, u -> {
                JsonObject j = mini(u);
                j.addProperty("is_current_user_following_this_user", follows.contains(uid + ">" + id(u)));
                j.addProperty("is_this_user_following_current_user", follows.contains(id(u) + ">" + uid));
                return j;
            }));
        }
        if (is(r, "GET", "/search/user")) {
            String q = orEmpty(r.param("q")).trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : users.values()) {
                if (!q.isEmpty() && (orEmpty(string(u, "name")) + " " + orEmpty(string(u, "username"))).toLowerCase().contains(q)) found.add(u);
            }
            return ok("Users", page(r, found, this::mini));
        }

        // feed and posts
        if (is(r, "GET", "/feed")) {
            return ok("Feed", page(r, newest(activities, a -> integer(a, "user") == uid || follows.contains(uid + ">" + integer(a, "user"))), a -> activity(a, uid)));
        }
        if (is(r, "GET", "/user/*/feed/personal")) {
            int id = id(user(r.id(0)));
            return ok("Feed", page(r, newest(activities, a -> integer(a, "user") == id), a -> activity(a, uid)));
        }
        if (is(r, "GET", "/post/sponsored")) {
            JsonArray a = new JsonArray();
            for (JsonObject p : newest(posts.values(), p -> bool(p, "sponsored"))) a.add(post(p));
            return ok("Sponsored posts", a);
        }
        if (is(r, "GET", "/post")) {
            String location = r.param("l"), type = r.param("type");
            List<JsonObject> match = newest(posts.values(), p -> (empty(type) || type.equalsIgnoreCase(string(p, "type")))
                    && inLocation(integer(p, "location_id"), location));
            JsonObject d = pageOrEmpty(r, newest(match, p -> !bool(p, "sponsored")), this::post);
            JsonArray sponsored = new JsonArray();
            if (pageNo(r) == 1) {
                for (JsonObject p : match) if (bool(p, "sponsored")) sponsored.add(post(p));
                d.add("sponsored", sponsored);
            }
            if (d.getAsJsonArray("items").size() + sponsored.size() == 0) throw fail(404, "Not found!");
            return ok("Posts", d);
        }
        if (is(r, "GET", "/post/*")) {
            JsonObject p = find(posts, r.id(0), "Post not found.");
            JsonObject j = post(p);
            if (outlets.containsKey(integer(p, "outlet_id"))) {
                JsonObject o = outlets.get(integer(p, "outlet_id")), outletJson = new JsonObject();
                outletJson.addProperty("id", id(o));
                outletJson.addProperty("name", string(o, "name"));
                outletJson.addProperty("phone", string(o, "phone"));
                if (array(o, "additional_contacts").size() > 0) outletJson.add("additional_contacts", o.get("additional_contacts"));
                j.add("outlet", outletJson);
            }
            return ok("Post", j);
        }

        // outlets and search
        if (is(r, "GET", "/outlet/nearby")) return ok("Restaurants", outletPage(r, outlets.values(), o -> true));
        if (is(r, "GET", "/location/*/outlets")) {
            int id = id(find(locations, r.id(0), "Location not found."));
            return ok("Restaurants", outletPage(r, outlets.values(), o -> integer(o, "location_id") == id));
        }
        if (is(r, "GET", "/tag/*/outlets")) {
            String id = String.valueOf(id(find(tags, r.id(0), "Tag not found.")));
            return ok("Restaurants", outletPage(r, outlets.values(), o -> hasTag(o, id)));
        }
        if (is(r, "GET", "/entity/*/outlets")) {
            int id = id(find(entities, r.id(0), "Brand not found."));
            return ok("Restaurants", outletPage(r, outlets.values(), o -> integer(o, "entity_id") == id));
        }
        if (is(r, "GET", "/collection/*/outlets")) {
            JsonObject c = find(collections, r.id(0), "Collection not found.");
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement e : array(c, "outlet_ids")) if (outlets.containsKey(e.getAsInt())) members.add(outlets.get(e.getAsInt()));
            // A collection keeps its own order; the app sorts it by distance itself.
            JsonObject d = outletPage(r, members, o -> true, false);
            d.add("collection", collection(c));
            return ok("Restaurants", d);
        }
        if (is(r, "GET", "/find")) {
            String q = orEmpty(r.param("q")).trim().toLowerCase(), location = r.param("l");
            List<JsonObject> found = new ArrayList<>();
            if (!q.isEmpty()) {
                for (JsonObject o : outlets.values()) {
                    if (string(o, "name").toLowerCase().contains(q) && inLocation(integer(o, "location_id"), location)) {
                        found.add(suggestion(o, "outlet", string(o, "name"), string(o, "location") + ", " + string(o, "address")));
                    }
                }
                for (JsonObject t : tags.values()) {
                    if (string(t, "name").toLowerCase().contains(q)) found.add(suggestion(t, "tag", string(t, "name"), string(t, "group")));
                }
                for (JsonObject e : entities.values()) {
                    long n = outlets.values().stream().filter(o -> integer(o, "entity_id") == id(e)).count();
                    if (string(e, "name").toLowerCase().contains(q)) found.add(suggestion(e, "entity", string(e, "name"), String.valueOf(n)));
                }
                for (JsonObject c : collections.values()) {
                    if (string(c, "title").toLowerCase().contains(q)) found.add(suggestion(c, "collection", string(c, "title"), "collection"));
                }
            }
            JsonArray a = new JsonArray();
            for (int k = (pageNo(r) - 1) * pageSize; k < Math.min(found.size(), pageNo(r) * pageSize); k++) a.add(found.get(k));
            if (a.size() == 0) throw fail(404, "Not found!");
            return ok("Suggestions", a);
        }
        if (is(r, "GET", "/find/outlets")) {
            String[] words = orEmpty(r.param("q")).trim().toLowerCase().split("\\s+");
            boolean all = outlets.values().stream().anyMatch(o -> Arrays.stream(words).allMatch(searchText(o)::contains));
            return ok("Restaurants", outletPage(r, outlets.values(), o -> all ? Arrays.stream(words).allMatch(searchText(o)::contains)
                    : Arrays.stream(words).anyMatch(searchText(o)::contains)));
        }
        if (is(r, "GET", "/outlet/*")) return ok("Restaurant", outletDetail(outlet(r.id(0)), uid));
        if (is(r, "GET", "/outlet/*/posts")) {
            int id = id(outlet(r.id(0)));
            JsonArray a = new JsonArray();
            for (JsonObject p : newest(posts.values(), p -> integer(p, "outlet_id") == id)) {
                JsonObject j = post(p);
                j.add("image_url", j.remove("image"));
                a.add(j);
            }
            return ok("Posts", a);
        }
        if (is(r, "GET", "/outlet/*/menus")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : array(outlet(r.id(0)), "menus")) {
                JsonObject m = e.getAsJsonObject(), j = new JsonObject();
                j.addProperty("id", integer(m, "id"));
                j.add("image", image(string(m, "image")));
                a.add(j);
            }
            if (a.size() == 0) throw fail(404, "Not found!");
            return ok("Menus", a);
        }
        if (is(r, "POST", "/outlet/*/like")) {
            likeOutlet(uid, id(outlet(r.id(0))), now());
            return ok("Successfully liked!", null);
        }
        if (is(r, "DELETE", "/outlet/*/like")) {
            int id = id(outlet(r.id(0)));
            outletLikes.remove(uid + ">" + id);
            activities.removeIf(a -> integer(a, "user") == uid && integer(a, "outlet") == id && "userLikedOutlet".equals(string(a, "type")));
            return ok("Successfully unliked!", null);
        }
        if (is(r, "POST", "/outlet/*/rate")) {
            int id = id(outlet(r.id(0)));
            JsonElement data = r.body.get("data");
            int[] parts = new int[4];
            for (int k = 0; k < 4; k++) {
                JsonElement v = data != null && data.isJsonObject() ? data.getAsJsonObject().get(String.valueOf(k + 1)) : null;
                parts[k] = v == null || v.isJsonNull() ? 0 : number(v.getAsString(), 0);
                if (parts[k] < 1 || parts[k] > 5) throw invalid("data", "Each of the four ratings must be between 1 and 5.");
            }
            rate(uid, id, parts, now());
            return ok("Successfully rated!", null);
        }

        // reviews
        if (is(r, "GET", "/outlet/*/reviews")) {
            int id = id(outlet(r.id(0)));
            return ok("Reviews", page(r, newest(reviews, v -> integer(v, "outlet") == id), v -> review(v, uid)));
        }
        if (is(r, "POST", "/outlet/*/review")) {
            int id = id(outlet(r.id(0)));
            String comment = checkComment(r.param("comment"));
            int[] parts = new int[4];
            for (int k = 0; k < 4; k++) {
                parts[k] = number(r.param("rating[" + (k + 1) + "]"), 0);
                if (parts[k] < 0 || parts[k] > 5) throw invalid("rating", "Each rating must be between 1 and 5 (0 when not rated).");
            }
            List<Upload> images = images(r, 0);
            List<String> names = new ArrayList<>();
            for (Upload f : images) names.add(store(f));
            return ok("Successfully reviewed!", review(addReview(uid, id, comment, parts, names, now()), uid));
        }
        if (is(r, "GET|POST", "/review/*")) {
            JsonObject review = find(reviews, r.id(0), "Review not found.");
            if (r.method.equals("GET")) return ok("Review", review(review, uid));
            if (integer(review, "user") != uid) throw fail(403, "You can only edit your own review.");
            String comment = checkComment(r.param("comment"));
            List<Upload> images = images(r, array(review, "images").size());
            review.addProperty("comment", comment);
            for (Upload f : images) review.getAsJsonArray("images").add(imageRecord(store(f)));
            return ok("Successfully updated!", review(review, uid));
        }
        if (is(r, "GET", "/review/*/image/*")) {
            JsonObject review = find(reviews, r.id(0), "Review not found.");
            if (integer(review, "user") != uid) throw fail(403, "You can only edit your own review.");
            for (Iterator<JsonElement> it = review.getAsJsonArray("images").iterator(); it.hasNext(); ) {
                if (String.valueOf(integer(it.next().getAsJsonObject(), "id")).equals(r.id(1))) {
                    it.remove();
                    return ok("Image deleted successfully!", null);
                }
            }
            throw fail(404, "Image not found.");
        }
        if (is(r, "POST", "/review/*/like")) {
            JsonObject review = find(reviews, r.id(0), "Review not found.");
            if (integer(review, "user") == uid) throw fail(422, "You can't like your own review.");
            likeReview(uid, review, now());
            return ok("Successfully liked!", null);
        }
        if (is(r, "DELETE", "/review/*/like")) {
            JsonObject review = find(reviews, r.id(0), "Review not found.");
            review.getAsJsonArray("likes").remove(new JsonPrimitive(uid));
            return ok("Successfully unliked!", null);
        }
        if (is(r, "GET", "/user/*/reviews")) {
            int id = id(user(r.id(0)));
            return ok("Reviews", page(r, newest(reviews, v -> integer(v, "user") == id), v -> review(v, uid)));
        }

        // check-ins
        if (is(r, "POST", "/outlet/*/checkin")) {
            int id = id(outlet(r.id(0)));
            List<Integer> with = new ArrayList<>();
            JsonElement w = r.body.get("with_user_id");
            if (w != null && w.isJsonArray()) {
                for (JsonElement e : w.getAsJsonArray()) {
                    int friend = number(e.getAsString(), -1);
                    if (!users.containsKey(friend) || friend == uid) throw invalid("with_user_id", "The selected friend is invalid.");
                    if (!with.contains(friend)) with.add(friend);
                }
            }
            String status = r.param("status");
            checkin(uid, id, with, empty(status) ? null : status, now());
            return ok("Successfully checked in!", null);
        }
        if (is(r, "POST", "/promooutletuserlog")) {
            String secret = trim(r.param("secret_value")), phone = trim(r.param("phone_number"));
            JsonObject deal = null;
            for (JsonElement e : array(seed, "deal_qr_codes")) if (secret.equals(string(e.getAsJsonObject(), "secret_value"))) deal = e.getAsJsonObject();
            if (deal == null || !outlets.containsKey(integer(deal, "outlet_id"))) throw fail(404, "This QR code is not valid.");
            if (!phone.matches("01\\d{9}")) throw invalid("phone_number", "The phone number must be 11 digits starting with 01.");
            List<JsonObject> mine = newest(dealLogs, l -> integer(l, "user") == uid);
            long wait = mine.isEmpty() ? 0 : time(mine.get(0)) + cooldownMinutes * MINUTE - now();
            if (wait > 0) throw fail(429, "You can check in again in " + ((wait + MINUTE - 1) / MINUTE) + " minutes.");
            long count = dealLogs.stream().filter(l -> secret.equals(string(l, "secret_value"))).count() + 1;
            int every = integer(deal, "jackpot_every");
            JsonObject log = record(uid, now());
            log.addProperty("outlet", integer(deal, "outlet_id"));
            log.addProperty("secret_value", secret);
            log.addProperty("phone_number", phone);
            log.addProperty("comments", string(deal, "comments"));
            log.addProperty("promo", string(deal, "promo"));
            log.addProperty("jackpot_state", every > 0 && count % every == 0 ? 1 : 0);
            dealLogs.add(log);
            addPoints(uid, 5, now());
            JsonObject d = new JsonObject();
            d.addProperty("promo", string(log, "promo"));
            d.addProperty("jackpot_state", integer(log, "jackpot_state"));
            d.add("outlet", ref(outlets.get(integer(deal, "outlet_id"))));
            return ok("Successfully checked in!", d);
        }
        if (is(r, "GET", "/promooutletuserlog/user")) {
            JsonArray a = new JsonArray();
            for (JsonObject l : newest(dealLogs, l -> integer(l, "user") == uid)) {
                JsonObject j = new JsonObject();
                j.addProperty("id", id(l));
                j.add("outlet", ref(outlets.get(integer(l, "outlet"))));
                j.addProperty("created", diff(time(l)));
                for (String k : new String[]{"comments", "promo", "phone_number"}) j.addProperty(k, string(l, k));
                j.addProperty("jackpot_state", integer(l, "jackpot_state"));
                j.add("created_at", createdAt(time(l)));
                a.add(j);
            }
            return ok("History", a);
        }

        // notifications
        if (is(r, "GET", "/notifications")) {
            JsonObject d = page(r, newest(notifications, n -> integer(n, "to") == uid), n -> {
                JsonObject j = new JsonObject();
                j.addProperty("id", id(n));
                for (String k : new String[]{"type", "text", "source_id"}) j.addProperty(k, string(n, k));
                j.add("user", mini(users.get(integer(n, "from"))));
                j.add("created_at", createdAt(time(n)));
                j.addProperty("diff_for_humans", diff(time(n)));
                j.addProperty("seen", bool(n, "seen"));
                return j;
            });
            if (pageNo(r) == 1) {
                JsonArray global = new JsonArray();
                for (JsonElement e : array(seed, "global_notifications")) {
                    JsonObject g = e.getAsJsonObject(), j = new JsonObject();
                    long t = ago(g);
                    j.addProperty("id", id(g));
                    j.addProperty("text", string(g, "text"));
                    j.addProperty("image_url", g.has("image") ? url(string(g, "image")) : "");
                    j.addProperty("source_id", orEmpty(string(g, "source_id")));
                    j.add("created_at", createdAt(t));
                    j.addProperty("diff_for_humans", diff(t));
                    global.add(j);
                }
                d.add("global", global);
            }
            return ok("Notifications", d);
        }
        if (is(r, "PUT", "/notification/*")) {
            JsonObject n = find(notifications, r.id(0), "Notification not found.");
            if (integer(n, "to") != uid) throw fail(404, "Notification not found.");
            n.addProperty("seen", true);
            return ok("Notification marked as read.", null);
        }

        // promos
        if (is(r, "POST", "/promo/*")) return ok(redeem(uid, r.id(0).trim()), null);
        if (is(r, "GET", "/user/*/promos")) {
            self(r, r.id(0));
            JsonArray a = new JsonArray();
            for (JsonObject p : newest(redemptions, p -> integer(p, "user") == uid)) {
                JsonObject j = new JsonObject();
                boolean referral = "referral".equals(string(p, "title"));
                long until = referral ? time(p) : p.get("expires").getAsLong();
                j.addProperty("code", string(p, "code"));
                j.addProperty("title", string(p, "title"));
                j.addProperty("description", string(p, "description"));
                j.addProperty("diff_for_humans", diff(until));
                j.addProperty("expired", !referral && until < now());
                a.add(j);
            }
            return ok("Promos", a);
        }

        // gifts
        if (is(r, "GET", "/gift/slab/active/all")) {
            JsonArray slabs = new JsonArray();
            for (JsonElement e : array(seed, "gift_slabs")) {
                if (bool(e.getAsJsonObject(), "active")) {
                    JsonObject j = new JsonObject();
                    j.addProperty("value", string(e.getAsJsonObject(), "value"));
                    slabs.add(j);
                }
            }
            JsonObject d = new JsonObject();
            d.add("slabs", slabs);
            return ok("Gift amounts", d);
        }
        if (is(r, "POST", "/gift")) {
            JsonObject order = giftOrder(r, record(uid, now()));
            order.addProperty("status", "pending");
            gifts.add(order);
            JsonObject d = new JsonObject();
            d.addProperty("id", id(order));
            return ok("Gift order created. Please complete the payment.", d);
        }
        if (is(r, "POST", "/gift/*")) {
            JsonObject order = find(gifts, r.id(0), "Gift order not found.");
            if (integer(order, "user") != uid) throw fail(403, "This gift order belongs to another user.");
            if (!"pending".equals(string(order, "status"))) throw fail(422, "This gift order is already confirmed.");
            Map<String, String> errors = new LinkedHashMap<>();
            String method = orEmpty(r.param("payment_method")), total = r.param("total_amount");
            if (!method.equals("bkash") && !method.equals("cod")) errors.put("payment_method", "The payment method must be bkash or cod.");
            if (method.equals("bkash") && empty(r.param("payment_additional"))) errors.put("payment_additional", "The bKash transaction id is required.");
            if (total == null || number(total, -1) != number(string(order, "slab_amount"), -2)) errors.put("total_amount", "The total amount does not match the gift amount.");
            check(errors);
            giftOrder(r, order);
            order.addProperty("payment_method", method);
            order.addProperty("total_amount", total);
            order.addProperty("payment_additional", r.param("payment_additional"));
            order.addProperty("status", method.equals("bkash") ? "paid" : "confirmed");
            return ok(method.equals("bkash") ? "Thank you! Your payment was received and your gift order is confirmed."
                    : "Thank you! Your gift order is confirmed; you pay on delivery.", null);
        }

        // bookings
        if (is(r, "GET", "/booking/schedule/outlet/*")) {
            JsonObject o = outlet(r.id(0)), schedule = schedule(o);
            JsonObject d = new JsonObject(), seats = new JsonObject();
            d.addProperty("id", schedule.has("id") ? integer(schedule, "id") : id(o));
            d.addProperty("max_booking_allowed", integer(schedule, "max_booking_allowed"));
            d.addProperty("is_available_for_ifter", integer(schedule, "is_available_for_ifter"));
            d.addProperty("is_available_for_seheri", integer(schedule, "is_available_for_seheri"));
            String today = LocalDate.now(zone).toString();
            for (String period : PERIODS) seats.addProperty(period, seatsLeft(o, today, period));
            d.add("seat_available", seats);
            return ok("Booking schedule", d);
        }
        if (is(r, "POST", "/booking")) return ok(book(r, uid), null);

        // tags, collections, locations, featured, cache
        if (is(r, "GET", "/cache")) {
            JsonObject d = new JsonObject();
            JsonArray locs = new JsonArray(), tagList = new JsonArray();
            for (JsonObject l : locations.values()) locs.add(ref(l));
            for (JsonObject t : tags.values()) tagList.add(t);
            d.add("locations", locs);
            d.add("tags", tagList);
            return ok("Cache", d);
        }
        if (is(r, "GET", "/featured")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : array(seed, "featured")) {
                JsonObject o = outlets.get(e.getAsInt()), j = new JsonObject(), outletJson = ref(o);
                outletJson.addProperty("location", string(o, "location"));
                outletJson.add("cover", image(string(o, "cover")));
                outletJson.add("rating", rating(id(o)));
                outletJson.add("price_range", o.get("price_range"));
                j.add("outlet", outletJson);
                a.add(j);
            }
            return ok("Featured", a);
        }
        if (is(r, "GET", "/collection")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : collections.values()) a.add(collection(c));
            return ok("Collections", a);
        }
        if (is(r, "GET", "/tag")) {
            JsonArray a = new JsonArray();
            for (JsonObject t : tags.values()) a.add(t);
            return ok("Tags", a);
        }

        // leaderboards
        if (is(r, "GET", "/leaderboard") || is(r, "GET", "/monthleaderboard")) {
            boolean month = r.seg[1].equals("monthleaderboard");
            List<JsonObject> ranked = new ArrayList<>(users.values());
            ranked.sort(Comparator.comparingInt((JsonObject u) -> -(month ? monthlyPoints(id(u)) : integer(u, "point"))).thenComparingInt(BackendServer::id));
            JsonArray a = new JsonArray();
            for (JsonObject u : ranked.subList(0, Math.min(ranked.size(), leaderboardSize))) {
                JsonObject j = mini(u);
                j.addProperty("level", level(u));
                j.addProperty("point", integer(u, "point"));
                j.addProperty("monthly_points", monthlyPoints(id(u)));
                a.add(j);
            }
            return ok("Leaderboard", a);
        }

        // suggest an edit
        if (is(r, "POST", "/suggestion")) {
            if (!"1".equals(r.param("type"))) throw invalid("type", "The selected type is invalid.");
            JsonObject o = outlet(orEmpty(r.param("related_id")));
            JsonElement data = r.body.get("data");
            boolean marked = data != null && data.isJsonObject() && data.getAsJsonObject().size() > 0;
            if (empty(r.param("comments")) && !marked) throw invalid("comments", "Please tell us what needs to change.");
            JsonObject suggestion = record(uid, now());
            suggestion.addProperty("type", "1");
            suggestion.addProperty("related_id", id(o));
            suggestion.addProperty("comments", r.param("comments"));
            suggestion.add("data", marked ? data : null);
            suggestions.add(suggestion);
            return ok("Thanks! Your request has been submitted!", null);
        }
        throw fail(404, "Not found.");
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject newUser(String name, String email, String username, String password, boolean verified) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("username", username);
        u.addProperty("password", password);
        u.addProperty("verified", verified);
        u.addProperty("point", 0);
        users.put(id(u), u);
        return u;
    }

    private JsonObject session(JsonObject u) {
        JsonObject d = new JsonObject(), j = mini(u);
        d.addProperty("api_token", newToken(u));
        d.addProperty("id", id(u));
        j.addProperty("email", string(u, "email"));
        j.addProperty("username", string(u, "username"));
        j.addProperty("point", integer(u, "point"));
        j.addProperty("level", level(u));
        d.add("user", j);
        return d;
    }

    private String newToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(u));
        return token;
    }

    private JsonObject userByEmail(String email) {
        String e = trim(email);
        return users.values().stream().filter(u -> e.equalsIgnoreCase(string(u, "email"))).findFirst().orElse(null);
    }

    private JsonObject user(String id) {
        return find(users, id, "User not found.");
    }

    /** The user {id} of the path, who must be the signed-in user. */
    private JsonObject self(Req r, String id) {
        JsonObject u = user(id);
        if (id(u) != r.uid) throw fail(403, "You can only act on your own account.");
        return u;
    }

    private void checkEmail(Map<String, String> errors, String email, JsonObject self) {
        JsonObject other = userByEmail(email);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", "The email must be a valid email address.");
        else if (other != null && other != self) errors.put("email", "The email has already been taken.");
    }

    private void checkUsername(Map<String, String> errors, String username, JsonObject self) {
        boolean taken = users.values().stream().anyMatch(u -> u != self && username.equalsIgnoreCase(string(u, "username")));
        if (username.length() < 4 || !username.matches("[A-Za-z0-9._-]+")) {
            errors.put("username", "The username must be at least 4 letters, digits, dots, dashes or underscores.");
        } else if (taken) {
            errors.put("username", "The username has already been taken.");
        }
    }

    private JsonObject detail(JsonObject u) {
        JsonObject d = mini(u);
        d.addProperty("email", string(u, "email"));
        d.addProperty("username", string(u, "username"));
        for (String k : new String[]{"gender", "mobile_number", "date_of_birth", "profession"}) d.addProperty(k, string(u, k));
        d.addProperty("point", integer(u, "point"));
        d.addProperty("level", level(u));
        return d;
    }

    private JsonObject updateProfile(Req r, JsonObject u) {
        Map<String, String> errors = new LinkedHashMap<>();
        String[] genders = {"Male", "Female", "Undefined"};
        String gender = r.param("gender");
        if (gender != null && number(gender, 0) >= 1 && number(gender, 0) <= 3) gender = genders[number(gender, 0) - 1];
        if (r.param("name") != null && trim(r.param("name")).isEmpty()) errors.put("name", "The name field is required.");
        if (r.param("email") != null) checkEmail(errors, trim(r.param("email")), u);
        if (!empty(r.param("date_of_birth")) && !r.param("date_of_birth").matches("\\d{4}-\\d{2}-\\d{2}")) {
            errors.put("date_of_birth", "The date of birth must be a date (yyyy-mm-dd).");
        }
        if (r.param("username") != null) checkUsername(errors, trim(r.param("username")), u);
        if (gender != null && !Arrays.asList(genders).contains(gender)) errors.put("gender", "The selected gender is invalid.");
        if (!empty(r.param("mobile_number")) && !r.param("mobile_number").trim().matches("01\\d{9}")) {
            errors.put("mobile_number", "The mobile number must be 11 digits starting with 01.");
        }
        check(errors);
        for (String k : new String[]{"name", "email", "username", "date_of_birth", "mobile_number", "profession"}) {
            if (r.param(k) != null) u.addProperty(k, empty(r.param(k)) && !k.equals("profession") ? null : r.param(k).trim());
        }
        if (gender != null) u.addProperty("gender", gender);
        return detail(u);
    }

    private void sendActivation(JsonObject u, String kind) {
        String token = verifyTokens.entrySet().stream().filter(e -> e.getValue() == id(u)).map(Map.Entry::getKey).findFirst()
                .orElse(UUID.randomUUID().toString().replace("-", ""));
        verifyTokens.put(token, id(u));
        mail(u, kind, "Verify your account", "Welcome! Please confirm your e-mail address by opening this link:",
                root + "/account/verify?token=" + token);
    }

    private void mail(JsonObject u, String kind, String subject, String text, String link) {
        String message = "To: " + string(u, "email") + "\nSubject: " + subject + "\n\nHello " + string(u, "name") + ",\n\n" + text + "\n" + link + "\n";
        // Rather than delivering the mail, it saves the mail as a file and prints it. The file
        // name starts with the time and a running count, so two mails written in the same
        // millisecond still get different names.
        File f = new File(mailDir, System.currentTimeMillis() + "-" + (++mailCount) + "-" + kind + "-" + string(u, "email") + ".txt");
        try {
            Files.write(f.toPath(), message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("[backend] mail written to " + f + "\n" + message);
    }

    /** The pages the mail links open: /account/verify?token=T and /account/reset?token=T[&password=P]. */
    private void account(HttpExchange ex, Req r) throws IOException {
        String token = orEmpty(r.param("token")), password = r.param("password"), page;
        int code = 200;
        if (r.seg.length == 3 && r.seg[2].equals("verify") && verifyTokens.containsKey(token)) {
            users.get(verifyTokens.remove(token)).addProperty("verified", true);
            page = "Your account is verified. You can log in now.";
        } else if (r.seg.length == 3 && r.seg[2].equals("reset") && resetTokens.containsKey(token)) {
            String form = "<form method=\"post\" action=\"/account/reset?token=" + token + "\">New password: "
                    + "<input type=\"password\" name=\"password\"> <button type=\"submit\">Save</button></form>";
            if (password == null) {
                page = form;
            } else if (password.length() < 6) {
                code = 422;
                page = "The password must be at least 6 characters." + form;
            } else {
                users.get(resetTokens.remove(token)).addProperty("password", password);
                page = "Your password has been reset. You can log in with the new password.";
            }
        } else {
            code = 404;
            page = "This link is not valid, or was already used.";
        }
        send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- actions (also replay the seed's "initial" section)

    private void loadInitial(JsonObject init) {
        for (JsonElement e : array(init, "follows")) {
            follow(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt(), now() - 30 * DAY);
        }
        for (JsonElement e : array(init, "reviews")) {
            JsonObject seeded = e.getAsJsonObject();
            JsonObject review = addReview(integer(seeded, "user"), integer(seeded, "outlet"), string(seeded, "comment"), parts(seeded), new ArrayList<>(), ago(seeded));
            for (JsonElement img : array(seeded, "images")) review.getAsJsonArray("images").add(imageRecord(img.getAsString()));
            for (JsonElement liker : array(seeded, "likes")) likeReview(liker.getAsInt(), review, ago(seeded) + MINUTE);
        }
        for (JsonElement e : array(init, "ratings")) rate(integer(e.getAsJsonObject(), "user"), integer(e.getAsJsonObject(), "outlet"), parts(e.getAsJsonObject()), ago(e.getAsJsonObject()));
        for (JsonElement e : array(init, "outlet_likes")) likeOutlet(integer(e.getAsJsonObject(), "user"), integer(e.getAsJsonObject(), "outlet"), ago(e.getAsJsonObject()));
        for (JsonElement e : array(init, "checkins")) {
            JsonObject c = e.getAsJsonObject();
            List<Integer> with = new ArrayList<>();
            for (JsonElement w : array(c, "with")) with.add(w.getAsInt());
            checkin(integer(c, "user"), integer(c, "outlet"), with, string(c, "status"), ago(c));
        }
    }

    private static int[] parts(JsonObject o) {
        int[] p = new int[4];
        for (int k = 0; k < 4 && k < array(o, "ratings").size(); k++) p[k] = array(o, "ratings").get(k).getAsInt();
        return p;
    }

    private void follow(int follower, int followee, long t) {
        if (follows.add(follower + ">" + followee)) {
            notify(followee, follower, "userGotAFollower", string(users.get(follower), "name") + " started following you.", String.valueOf(follower), t);
        }
    }

    private JsonObject addReview(int uid, int outlet, String comment, int[] parts, List<String> images, long t) {
        JsonObject review = record(uid, t);
        review.addProperty("outlet", outlet);
        review.addProperty("comment", comment);
        review.add("ratings", GSON.toJsonTree(parts));
        review.add("images", new JsonArray());
        for (String name : images) review.getAsJsonArray("images").add(imageRecord(name));
        review.add("likes", new JsonArray());
        reviews.add(review);
        if (Arrays.stream(parts).allMatch(p -> p >= 1 && p <= 5)) ratings.put(uid + ">" + outlet, parts);
        activity(uid, outlet, "userReviewedOutlet", t, 10).addProperty("review", id(review));
        return review;
    }

    private JsonObject imageRecord(String name) {
        JsonObject img = new JsonObject();
        img.addProperty("id", nextId++);
        img.addProperty("file", name);
        return img;
    }

    private void rate(int uid, int outlet, int[] parts, long t) {
        boolean first = ratings.put(uid + ">" + outlet, parts) == null;
        activity(uid, outlet, "userRatedOutlet", t, first ? 2 : 0);
    }

    private void likeOutlet(int uid, int outlet, long t) {
        if (outletLikes.add(uid + ">" + outlet)) activity(uid, outlet, "userLikedOutlet", t, 0);
    }

    private void likeReview(int uid, JsonObject review, long t) {
        JsonArray likes = review.getAsJsonArray("likes");
        if (likes.contains(new JsonPrimitive(uid))) return;
        likes.add(uid);
        notify(integer(review, "user"), uid, "userGotALikeForReview", string(users.get(uid), "name") + " liked your review of "
                + string(outlets.get(integer(review, "outlet")), "name") + ".", String.valueOf(id(review)), t);
    }

    private void checkin(int uid, int outlet, List<Integer> with, String status, long t) {
        JsonObject c = record(uid, t);
        c.addProperty("outlet", outlet);
        c.add("with", GSON.toJsonTree(with));
        c.addProperty("status", status);
        checkins.add(c);
        JsonObject a = activity(uid, outlet, "userCheckedinOutlet", t, 5);
        a.addProperty("status", status);
        a.add("with", GSON.toJsonTree(with));
        for (int friend : with) {
            notify(friend, uid, "userTaggedInCheckin", string(users.get(uid), "name") + " checked in with you at "
                    + string(outlets.get(outlet), "name") + ".", String.valueOf(id(c)), t);
        }
    }

    private JsonObject activity(int uid, int outlet, String type, long t, int points) {
        JsonObject a = record(uid, t);
        a.addProperty("outlet", outlet);
        a.addProperty("type", type);
        a.addProperty("points", points);
        activities.add(a);
        addPoints(uid, points, t);
        return a;
    }

    private void notify(int to, int from, String type, String text, String source, long t) {
        boolean known = notifications.stream().anyMatch(n -> integer(n, "to") == to && integer(n, "from") == from && type.equals(string(n, "type"))
                && source.equals(string(n, "source_id")));
        if (to == from || known) return;
        JsonObject n = record(to, t);
        n.addProperty("to", to);
        n.addProperty("from", from);
        n.addProperty("type", type);
        n.addProperty("text", text);
        n.addProperty("source_id", source);
        n.addProperty("seen", false);
        notifications.add(n);
    }

    private JsonObject record(int uid, long t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("user", uid);
        o.addProperty("t", t);
        return o;
    }

    private void addPoints(int uid, int points, long t) {
        if (points == 0) return;
        JsonObject u = users.get(uid);
        u.addProperty("point", integer(u, "point") + points);
        JsonObject event = record(uid, t);
        event.addProperty("points", points);
        pointEvents.add(event);
    }

    private int monthlyPoints(int uid) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        return pointEvents.stream().filter(event -> integer(event, "user") == uid).filter(event -> {
            ZonedDateTime at = Instant.ofEpochMilli(time(event)).atZone(zone);
            return at.getYear() == now.getYear() && at.getMonth() == now.getMonth();
        }).mapToInt(event -> integer(event, "points")).sum();
    }

    private static String level(JsonObject u) {
        return "Level " + (1 + integer(u, "point") / 100);
    }

    private List<JsonObject> followings(int id) {
        List<JsonObject> list = new ArrayList<>();
        for (String f : follows) if (f.startsWith(id + ">")) list.add(0, users.get(Integer.parseInt(f.substring(f.indexOf('>') + 1))));
        return list;
    }

    private List<JsonObject> followers(int id) {
        List<JsonObject> list = new ArrayList<>();
        for (String f : follows) if (f.endsWith(">" + id)) list.add(0, users.get(Integer.parseInt(f.substring(0, f.indexOf('>')))));
        return list;
    }

    private String checkComment(String comment) {
        String c = orEmpty(comment).trim();
        if (c.length() < 140 || c.length() > 4500) throw invalid("comment", "The review must be between 140 and 4500 characters.");
        return c;
    }

    private static List<Upload> images(Req r, int existing) {
        List<Upload> images = new ArrayList<>();
        for (Upload f : r.files) if (f.field.startsWith("image")) images.add(f);
        if (existing + images.size() > 4) throw invalid("image", "A review can have at most 4 images.");
        return images;
    }

    private String redeem(int uid, String code) {
        JsonObject promo = null;
        for (JsonElement e : array(seed, "promo_codes")) if (code.equalsIgnoreCase(string(e.getAsJsonObject(), "code"))) promo = e.getAsJsonObject();
        boolean used = redemptions.stream().anyMatch(p -> integer(p, "user") == uid && code.equalsIgnoreCase(string(p, "code")));
        JsonObject p = record(uid, now());
        p.addProperty("code", code);
        if (promo != null) {
            if (promo.has("expires") && LocalDate.parse(string(promo, "expires")).isBefore(LocalDate.now(zone))) throw fail(422, "This promo code has expired.");
            if (used) throw fail(422, "You have already used this promo code.");
            p.addProperty("title", string(promo, "title"));
            p.addProperty("description", string(promo, "description"));
            p.addProperty("expires", now() + (promo.has("valid_days") ? integer(promo, "valid_days") : 30) * DAY);
            redemptions.add(p);
            return "Promo code applied: " + string(promo, "title");
        }
        JsonObject referrer = users.values().stream().filter(u -> code.equalsIgnoreCase(string(u, "username"))).findFirst().orElse(null);
        if (referrer == null) throw fail(404, "Invalid promo code.");
        if (id(referrer) == uid) throw fail(422, "You can't use your own referral code.");
        if (redemptions.stream().anyMatch(x -> integer(x, "user") == uid && "referral".equals(string(x, "title")))) {
            throw fail(422, "You have already used a referral code.");
        }
        p.addProperty("title", "referral");
        p.addProperty("description", string(referrer, "name"));
        redemptions.add(p);
        addPoints(id(referrer), 20, now());
        return "Referral code applied: you were referred by " + string(referrer, "name") + ".";
    }

    /** Checks the gift order fields of a new order (POST /gift) and of its payment (POST /gift/{id}, which sends no slab_amount) and copies those given into the order. */
    private JsonObject giftOrder(Req r, JsonObject order) {
        Map<String, String> errors = new LinkedHashMap<>();
        String card = orEmpty(r.param("card_type")), slab = trim(r.param("slab_amount") != null ? r.param("slab_amount") : string(order, "slab_amount"));
        boolean active = false;
        for (JsonElement e : array(seed, "gift_slabs")) {
            active |= bool(e.getAsJsonObject(), "active") && number(slab, -1) == number(string(e.getAsJsonObject(), "value"), -2);
        }
        if (!card.equals("ecard") && !card.equals("paperback")) errors.put("card_type", "The card type must be ecard or paperback.");
        if (!trim(r.param("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", "The email must be a valid email address.");
        if (empty(r.param("phone"))) errors.put("phone", "The phone field is required.");
        if (card.equals("ecard") && empty(r.param("recipient_name"))) errors.put("recipient_name", "The recipient name is required for an e-card.");
        if (card.equals("ecard") && !trim(r.param("recipient_email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("recipient_email", "The recipient email must be a valid email address.");
        }
        if (card.equals("paperback") && empty(r.param("delivery_address"))) errors.put("delivery_address", "The delivery address is required for a paperback card.");
        if (!active) errors.put("slab_amount", "The selected gift amount is not available.");
        check(errors);
        for (String k : new String[]{"email", "phone", "card_type", "delivery_address", "recipient_name", "recipient_email", "slab_amount"}) {
            if (r.param(k) != null) order.addProperty(k, r.param(k));
        }
        return order;
    }

    private JsonObject schedule(JsonObject o) {
        if (!bool(o, "has_booking") || !o.has("booking")) throw fail(404, "Table booking is not available for this restaurant.");
        return o.getAsJsonObject("booking");
    }

    private int seatsLeft(JsonObject o, String date, String period) {
        JsonObject seats = schedule(o).has("seats") ? schedule(o).getAsJsonObject("seats") : new JsonObject();
        int booked = bookings.stream().filter(booking -> integer(booking, "outlet") == id(o) && date.equals(string(booking, "booking_date"))
                && period.equals(string(booking, "booking_period_name"))).mapToInt(booking -> integer(booking, "total_person")).sum();
        return Math.max(0, integer(seats, period) - booked);
    }

    private String book(Req r, int uid) {
        Map<String, String> errors = new LinkedHashMap<>();
        JsonObject o = outlets.values().stream().filter(x -> orEmpty(r.param("outlet_slug")).equalsIgnoreCase(string(x, "slug"))).findFirst().orElse(null);
        String date = orEmpty(r.param("booking_date")), period = orEmpty(r.param("booking_period_name"));
        int persons = number(r.param("total_person"), 0);
        if (o == null || !bool(o, "has_booking") || !o.has("booking")) {
            errors.put("outlet_slug", "Table booking is not available for this restaurant.");
        }
        LocalDate day = null;
        try {
            day = LocalDate.parse(date);
        } catch (RuntimeException e) {
            errors.put("booking_date", "The booking date must be a date (yyyy-mm-dd).");
        }
        if (day != null && day.isBefore(LocalDate.now(zone))) errors.put("booking_date", "The booking date can't be in the past.");
        if (!Arrays.asList(PERIODS).contains(period)) errors.put("booking_period_name", "The meal must be ifter, seheri or dinner.");
        if (!trim(r.param("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", "The email must be a valid email address.");
        if (empty(r.param("user_mobile"))) errors.put("user_mobile", "The mobile number is required.");
        if (errors.isEmpty()) {
            JsonObject schedule = schedule(o);
            boolean open = period.equals("dinner") ? integer(schedule.getAsJsonObject("seats"), "dinner") > 0 : integer(schedule, "is_available_for_" + period) == 1;
            if (!open) errors.put("booking_period_name", "This restaurant takes no bookings for " + period + ".");
            else if (persons < 1 || persons > integer(schedule, "max_booking_allowed")) {
                errors.put("total_person", "The number of persons must be between 1 and " + integer(schedule, "max_booking_allowed") + ".");
            } else if (persons > seatsLeft(o, date, period)) {
                errors.put("total_person", "Only " + seatsLeft(o, date, period) + " seats are left for " + period + " on " + date + ".");
            }
        }
        check(errors);
        JsonObject booking = record(uid, now());
        booking.addProperty("outlet", id(o));
        for (String key : new String[]{"email", "user_mobile", "booking_date", "booking_period_name", "platform"}) booking.addProperty(key, r.param(key));
        booking.addProperty("total_person", persons);
        booking.addProperty("paid_amount", number(r.param("paid_amount"), 0));
        bookings.add(booking);
        return "Your table for " + persons + " at " + string(o, "name") + " on " + date + " (" + period + ") is booked. Booking id: " + id(booking) + ".";
    }

    // ---------------------------------------------------------------- outlets

    private JsonObject outlet(String key) {
        for (JsonObject o : outlets.values()) if (String.valueOf(id(o)).equals(key) || key.equalsIgnoreCase(string(o, "slug"))) return o;
        throw fail(404, "Restaurant not found.");
    }

    /** An outlet list page: the source filtered by keep and the l, p and t parameters, nearest first when lat and lon are given. */
    private JsonObject outletPage(Req r, Collection<JsonObject> source, Predicate<JsonObject> keep) {
        return outletPage(r, source, keep, true);
    }

    private JsonObject outletPage(Req r, Collection<JsonObject> source, Predicate<JsonObject> keep, boolean nearestFirst) {
        String location = r.param("l"), price = r.param("p"), tag = r.param("t");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : source) {
            if (keep.test(o) && inLocation(integer(o, "location_id"), location) && (empty(price) || price.equals(String.valueOf(integer(o, "price_range"))))
                    && (empty(tag) || hasTag(o, tag))) {
                list.add(o);
            }
        }
        double lat = number(r.param("lat")), lon = number(r.param("lon"));
        if (nearestFirst && !Double.isNaN(lat) && !Double.isNaN(lon)) list.sort(Comparator.comparingDouble(o -> distance(o, lat, lon)));
        return page(r, list, this::outletItem);
    }

    private static boolean inLocation(int locationId, String location) {
        return empty(location) || location.trim().equals(String.valueOf(locationId));
    }

    private static boolean hasTag(JsonObject o, String tagId) {
        for (JsonElement e : array(o, "tag_ids")) if (e.getAsString().equals(tagId.trim())) return true;
        return false;
    }

    private String searchText(JsonObject o) {
        StringBuilder text = new StringBuilder(string(o, "name") + " " + string(o, "location") + " " + string(o, "address"));
        for (JsonElement e : array(o, "tag_ids")) if (tags.containsKey(e.getAsInt())) text.append(" ").append(string(tags.get(e.getAsInt()), "name"));
        if (entities.containsKey(integer(o, "entity_id"))) text.append(" ").append(string(entities.get(integer(o, "entity_id")), "name"));
        return text.toString().toLowerCase();
    }

    private static double distance(JsonObject o, double lat, double lon) {
        double dLat = Math.toRadians(o.get("latitude").getAsDouble() - lat), dLon = Math.toRadians(o.get("longitude").getAsDouble() - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(o.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private JsonObject outletItem(JsonObject o) {
        JsonObject j = ref(o);
        j.addProperty("slug", string(o, "slug"));
        j.addProperty("url", site + "/restaurant/" + string(o, "slug"));
        j.addProperty("entity_id", integer(o, "entity_id"));
        j.addProperty("location", string(o, "location"));
        j.addProperty("address", string(o, "address"));
        j.add("cover", image(string(o, "cover")));
        j.add("latitude", o.get("latitude"));
        j.add("longitude", o.get("longitude"));
        j.add("rating", rating(id(o)));
        j.add("price_range", o.has("price_range") ? o.get("price_range") : null);
        j.addProperty("is_open", isOpen(o) ? "open" : "closed");
        JsonObject groups = new JsonObject(), tagJson = new JsonObject();
        groups.add("type", new JsonArray());
        groups.add("primarySpeciality", new JsonArray());
        for (JsonElement e : array(o, "tag_ids")) {
            JsonObject t = tags.get(e.getAsInt());
            if (t == null) continue;
            if (!groups.has(string(t, "group"))) groups.add(string(t, "group"), new JsonArray());
            groups.getAsJsonArray(string(t, "group")).add(string(t, "name"));
        }
        tagJson.add("group", groups);
        j.add("tags", tagJson);
        JsonArray offers = new JsonArray();
        for (JsonElement e : array(o, "offers")) {
            JsonObject offer = e.getAsJsonObject(), offerJson = new JsonObject();
            JsonObject company = companies.getOrDefault(integer(offer, "company_id"), new JsonObject()), companyJson = new JsonObject();
            offerJson.addProperty("title", string(offer, "title"));
            offerJson.addProperty("description", string(offer, "description"));
            offerJson.addProperty("state", !offer.has("state") || bool(offer, "state"));
            companyJson.addProperty("id", integer(offer, "company_id"));
            companyJson.addProperty("name", orEmpty(string(company, "name")));
            companyJson.add("logo", image(company.has("logo") ? string(company, "logo") : "company.png"));
            offerJson.add("company", companyJson);
            offers.add(offerJson);
        }
        j.add("offers", offers);
        return j;
    }

    private JsonObject outletDetail(JsonObject o, int viewer) {
        JsonObject j = outletItem(o);
        j.addProperty("liked", outletLikes.contains(viewer + ">" + id(o)));
        for (String flag : FLAGS) j.addProperty(flag, bool(o, flag));
        j.addProperty("phone", string(o, "phone"));
        if (array(o, "additional_contacts").size() > 0) j.add("additional_contacts", o.get("additional_contacts"));
        j.add("hours", hours(o));
        JsonArray siblings = new JsonArray();
        for (JsonObject x : outlets.values()) {
            if (x != o && integer(x, "entity_id") == integer(o, "entity_id")) {
                JsonObject sibling = new JsonObject();
                sibling.addProperty("id", id(x));
                sibling.addProperty("location", string(x, "location"));
                siblings.add(sibling);
            }
        }
        j.add("siblings", siblings);
        return j;
    }

    private JsonArray hours(JsonObject o) {
        return o.has("hours") ? o.getAsJsonArray("hours") : array(seed, "default_hours");
    }

    /** Open now by the outlet's hours (7 days, Sunday first); a shift without start and end is open all day. */
    private boolean isOpen(JsonObject o) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray hours = hours(o);
        if (hours.size() != 7) return false;
        JsonObject day = hours.get(now.getDayOfWeek().getValue() % 7).getAsJsonObject();
        if (!bool(day, "open")) return false;
        LocalTime t = now.toLocalTime();
        for (JsonElement e : array(day, "shifts")) {
            String start = string(e.getAsJsonObject(), "start"), end = string(e.getAsJsonObject(), "end");
            if (start == null || end == null) return true;
            LocalTime from = LocalTime.parse(start), to = LocalTime.parse(end);
            if (from.isBefore(to) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to)) return true;
        }
        return false;
    }

    /** Average of all users' ratings of the outlet (four parts each), one decimal; null when unrated. */
    private JsonElement rating(int outlet) {
        double sum = 0;
        int n = 0;
        for (Map.Entry<String, int[]> e : ratings.entrySet()) {
            if (e.getKey().endsWith(">" + outlet)) {
                for (int v : e.getValue()) sum += v;
                n += 4;
            }
        }
        return n == 0 ? JsonNull.INSTANCE : new JsonPrimitive(Math.round(sum / n * 10) / 10.0);
    }

    private JsonObject collection(JsonObject c) {
        JsonObject j = new JsonObject();
        j.addProperty("id", id(c));
        j.addProperty("title", string(c, "title"));
        j.addProperty("subtitle", string(c, "subtitle"));
        j.addProperty("type", string(c, "type"));
        j.add("cover", image(string(c, "cover")));
        j.addProperty("url", site + "/collection/" + id(c));
        j.addProperty("total", array(c, "outlet_ids").size());
        return j;
    }

    private static JsonObject suggestion(JsonObject o, String component, String text, String alt) {
        JsonObject j = new JsonObject();
        j.addProperty("id", id(o));
        j.addProperty("component", component);
        j.addProperty("text", text);
        j.addProperty("alt_text", alt);
        return j;
    }

    // ---------------------------------------------------------------- serialisation

    private JsonObject post(JsonObject p) {
        JsonObject j = new JsonObject();
        long t = ago(p);
        j.addProperty("id", id(p));
        for (String k : new String[]{"title", "sub_title", "description", "type"}) j.addProperty(k, orEmpty(string(p, k)));
        j.add("image", image(string(p, "image")));
        j.addProperty("slug_url", site + "/news/" + id(p));
        j.add("price", p.has("price") ? p.get("price") : null);
        j.addProperty("sponsored", bool(p, "sponsored"));
        if (locations.containsKey(integer(p, "location_id"))) j.add("location", ref(locations.get(integer(p, "location_id"))));
        j.add("created_at", createdAt(t));
        j.addProperty("diff_for_humans", diff(t));
        return j;
    }

    private JsonObject review(JsonObject review, int viewer) {
        JsonObject j = new JsonObject();
        JsonArray likes = review.getAsJsonArray("likes"), images = new JsonArray();
        int[] parts = GSON.fromJson(review.get("ratings"), int[].class);
        int sum = Arrays.stream(parts).sum(), n = (int) Arrays.stream(parts).filter(p -> p > 0).count();
        JsonObject outlet = outlets.get(integer(review, "outlet")), outletJson = ref(outlet);
        j.addProperty("id", id(review));
        j.addProperty("comment", string(review, "comment"));
        j.addProperty("slug", site + "/review/" + id(review));
        j.addProperty("rating_avg", n == 0 ? 0 : Math.round(sum * 10.0 / n) / 10.0);
        j.addProperty("total_like", likes.size());
        j.addProperty("liked", likes.contains(new JsonPrimitive(viewer)));
        j.addProperty("edit_mode", integer(review, "user") == viewer);
        j.add("created_at", createdAt(time(review)));
        j.addProperty("diff_for_humans", diff(time(review)));
        j.add("user", mini(users.get(integer(review, "user"))));
        outletJson.addProperty("location", string(outlet, "location"));
        outletJson.add("cover", image(string(outlet, "cover")));
        j.add("outlet", outletJson);
        for (JsonElement e : review.getAsJsonArray("images")) {
            JsonObject img = new JsonObject();
            img.addProperty("id", integer(e.getAsJsonObject(), "id"));
            img.add("image", image(string(e.getAsJsonObject(), "file")));
            images.add(img);
        }
        j.add("images", images);
        return j;
    }

    private JsonObject activity(JsonObject a, int viewer) {
        JsonObject j = new JsonObject();
        j.addProperty("id", id(a));
        j.addProperty("type", string(a, "type"));
        j.add("author", mini(users.get(integer(a, "user"))));
        j.add("outlet", ref(outlets.get(integer(a, "outlet"))));
        j.add("created_at", createdAt(time(a)));
        j.addProperty("diff_for_humans", diff(time(a)));
        j.addProperty("status", string(a, "status"));
        JsonObject review = a.has("review") ? reviews.stream().filter(v -> id(v) == integer(a, "review")).findFirst().orElse(null) : null;
        j.add("additional", review == null ? null : review(review, viewer));
        if (a.has("with")) {
            JsonArray with = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("with")) with.add(mini(users.get(e.getAsInt())));
            j.add("with", with);
        } else {
            j.add("with", null);
        }
        j.addProperty("points", integer(a, "points") > 0 ? String.valueOf(integer(a, "points")) : "");
        return j;
    }

    private JsonObject mini(JsonObject u) {
        JsonObject j = ref(u);
        j.add("profile_picture", picture(u));
        return j;
    }

    private JsonObject picture(JsonObject u) {
        return image(u.has("profile_picture") ? string(u, "profile_picture") : "avatar-" + id(u) + ".png");
    }

    private static JsonObject ref(JsonObject o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", id(o));
        j.addProperty("name", string(o, "name"));
        return j;
    }

    /** {url, thumb_url} of an image: absolute addresses stay, other names are files of this server. */
    private JsonObject image(String name) {
        JsonObject j = new JsonObject();
        j.addProperty("url", url(name));
        j.addProperty("thumb_url", url(name));
        return j;
    }

    private String url(String name) {
        if (name == null) name = "placeholder.png";
        return name.startsWith("http://") || name.startsWith("https://") ? name : root + "/files/" + name;
    }

    private JsonObject createdAt(long t) {
        JsonObject j = new JsonObject();
        j.addProperty("date", Instant.ofEpochMilli(t).atZone(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.000000")));
        return j;
    }

    private static String diff(long t) {
        long seconds = Math.abs(t - System.currentTimeMillis()) / 1000;
        String[] units = {"second", "minute", "hour", "day", "week", "month", "year"};
        long[] sizes = {1, 60, 3600, 86400, 604800, 2592000, 31536000};
        int u = sizes.length - 1;
        while (u > 0 && seconds < sizes[u]) u--;
        long n = Math.max(1, seconds / sizes[u]);
        String text = n + " " + units[u] + (n == 1 ? "" : "s");
        return t > System.currentTimeMillis() ? "in " + text : text + " ago";
    }

    /** A page of a list; an empty one is refused, since the screens show their empty state on a refusal. */
    private <T> JsonObject page(Req r, List<T> all, Function<T, JsonElement> item) {
        JsonObject d = pageOrEmpty(r, all, item);
        if (d.getAsJsonArray("items").size() == 0) throw fail(404, "Not found!");
        return d;
    }

    private <T> JsonObject pageOrEmpty(Req r, List<T> all, Function<T, JsonElement> item) {
        int p = pageNo(r);
        JsonArray items = new JsonArray();
        for (int k = (p - 1) * pageSize; k < Math.min(all.size(), p * pageSize); k++) items.add(item.apply(all.get(k)));
        JsonObject d = new JsonObject();
        d.addProperty("total", all.size());
        d.addProperty("current_page", p);
        d.addProperty("has_more_pages", p * pageSize < all.size());
        d.add("items", items);
        return d;
    }

    private static int pageNo(Req r) {
        return Math.max(1, number(r.param("page"), 1));
    }

    private static List<JsonObject> newest(Collection<JsonObject> list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (keep.test(o)) out.add(0, o);
        out.sort(Comparator.comparingLong(o -> -(o.has("t") ? time(o) : ago(o))));
        return out;
    }

    // ---------------------------------------------------------------- small helpers

    private Map<Integer, JsonObject> index(String key) {
        Map<Integer, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : array(seed, key)) m.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        return m;
    }

    private static JsonObject find(Map<Integer, JsonObject> map, String id, String message) {
        JsonObject o = map.get(number(id, -1));
        if (o == null) throw fail(404, message);
        return o;
    }

    private static JsonObject find(List<JsonObject> list, String id, String message) {
        for (JsonObject o : list) if (String.valueOf(id(o)).equals(id)) return o;
        throw fail(404, message);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static int id(JsonObject o) {
        return integer(o, "id");
    }

    private static long time(JsonObject o) {
        return o.get("t").getAsLong();
    }

    /** The time of a seeded item: now less its "days_ago". */
    private static long ago(JsonObject o) {
        return System.currentTimeMillis() - (long) ((o.has("days_ago") ? o.get("days_ago").getAsDouble() : 0) * DAY);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private static String trim(String text) {
        return orEmpty(text).trim();
    }
}

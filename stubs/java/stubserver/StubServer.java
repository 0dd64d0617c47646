// Stand-in for the app's HTTP server, which can't be had here: a small working replacement that keeps
// its state in memory (seeded from stubs/seed.json, changed by the calls) and answers the app's JSON API
// under /api/, plus the placeholder images under /images/ and uploaded images under /images/uploads/.
// A JDK HttpServer does the HTTP work, behind a Relay that lets raw (unencoded) query text through.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final File seedFile;
    private final File imagesDir;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private Relay relay;
    private ExecutorService executor;
    private ExecutorService relayThreads;
    private String root; // "http://127.0.0.1:<port>/"

    // in-memory state: the parsed seed, changed by the calls (guarded by "this")
    private JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int uploadCounter;

    private StubServer(File seedFile) {
        this.seedFile = seedFile;
        this.imagesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "images");
    }

    // ---------------------------------------------------------------- public API

    public static StubServer start(int port) throws IOException {
        final StubServer s = new StubServer(new File(System.getProperty("m7trf.seed", "stubs/seed.json")));
        s.reset();
        ThreadFactory daemons = new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        };
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.executor = Executors.newFixedThreadPool(4, daemons);
        s.relayThreads = Executors.newCachedThreadPool(daemons);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.relay = new Relay(port, s.server.getAddress().getPort(), s.relayThreads);
        s.root = "http://127.0.0.1:" + s.relay.port() + "/";
        // the dispatcher thread inherits the daemon flag of the thread that starts the server
        Thread starter = new Thread(new Runnable() {
            public void run() {
                s.server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public String baseUrl() {
        return root + "api/";
    }

    public synchronized void reset() {
        try {
            db = new JsonParser().parse(new String(Files.readAllBytes(seedFile.toPath()), UTF8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedFile.getAbsolutePath(), e);
        }
        for (String list : new String[]{"users", "workers", "services", "serviceTypes", "slider", "cities", "areas",
                "orders", "ratings", "offers", "notifications", "messages", "contacts"}) {
            if (!db.has(list)) db.add(list, new JsonArray());
        }
        uploads.clear();
        uploadCounter = 0;
    }

    public void stop() {
        relay.stop();
        server.stop(0);
        executor.shutdownNow();
        relayThreads.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One parsed request: all parameters (query, form, JSON body, multipart text parts) and uploaded files. */
    static class Req {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name) {
            return toInt(p(name));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "{\"status\":false,\"msg\":\"not found\"}".getBytes(UTF8), "application/json; charset=utf-8");
                return;
            }
            String endpoint = path.substring(5);
            while (endpoint.endsWith("/")) endpoint = endpoint.substring(0, endpoint.length() - 1);
            Req req = parse(ex);
            JsonObject answer;
            synchronized (this) {
                answer = route(endpoint, req);
            }
            if (answer == null) {
                send(ex, 404, "{\"status\":false,\"msg\":\"not found\"}".getBytes(UTF8), "application/json; charset=utf-8");
                return;
            }
            String json = GSON.toJson(answer).replace("{base}", root);
            send(ex, 200, json.getBytes(UTF8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, ("{\"status\":false,\"msg\":\"" + e + "\"}").getBytes(UTF8), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // the Relay passes on one request per connection
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        if (name.startsWith("uploads/")) {
            synchronized (this) {
                bytes = uploads.get(name.substring("uploads/".length()));
            }
        } else if (!name.contains("/") && !name.contains("..")) {
            File f = new File(imagesDir, name);
            if (f.isFile()) bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            send(ex, 404, new byte[0], "text/plain");
        } else {
            send(ex, 200, bytes, name.endsWith(".png") ? "image/png" : "application/octet-stream");
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (body.length == 0) return req;
        if (lower.startsWith("multipart/form-data")) {
            String boundary = headerAttr(type, "boundary");
            if (boundary != null) parseMultipart(body, boundary, req);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, Charset.forName("ISO-8859-1")), req.params);
        } else {
            String text = new String(body, UTF8).trim();
            if (text.startsWith("{")) {
                JsonObject o = new JsonParser().parse(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    if (req.params.containsKey(e.getKey()) || e.getValue().isJsonNull()) continue;
                    JsonElement v = e.getValue();
                    req.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** key=value&... pairs; values are percent-decoded as UTF-8 ("+" = space), earlier keys win. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!into.containsKey(key)) into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Like URLDecoder.decode(s, "UTF-8"), but also keeps raw (unencoded) characters and stray '%' signs. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                out.write(c); // the request line is read as ISO-8859-1, so raw UTF-8 bytes arrive as chars < 0x100
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(UTF8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** attr="value" or attr=value inside a header such as Content-Type or Content-Disposition. */
    private static String headerAttr(String header, String attr) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase().startsWith(attr + "=")) {
                String v = t.substring(attr.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        byte[] headerEnd = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int hdrEnd = indexOf(body, headerEnd, start);
            if (hdrEnd < 0) break;
            int next = indexOf(body, delim, hdrEnd + 4);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= hdrEnd + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            String headers = new String(body, start, hdrEnd - start, UTF8);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = headerAttr(line.substring(line.indexOf(':') + 1), "name");
                    fileName = headerAttr(line.substring(line.indexOf(':') + 1), "filename");
                }
            }
            byte[] content = new byte[end - (hdrEnd + 4)];
            System.arraycopy(body, hdrEnd + 4, content, 0, content.length);
            if (name != null) {
                if (fileName != null || name.equals("image") || name.equals("voice")) {
                    if (content.length > 0) {
                        req.files.put(name, content);
                        req.fileNames.put(name, fileName == null ? "" : fileName);
                    }
                } else if (!req.params.containsKey(name)) {
                    req.params.put(name, new String(content, UTF8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routing

    private JsonObject route(String endpoint, Req r) {
        if (endpoint.equals("login")) return login(r);
        if (endpoint.equals("signup")) return signup(r);
        if (endpoint.equals("activation")) return activation(r);
        if (endpoint.equals("forgot_password")) return forgotPassword(r);
        if (endpoint.equals("reset_password")) return resetPassword(r);
        if (endpoint.equals("social_login")) return socialLogin(r);
        if (endpoint.equals("check_token")) return checkToken(r);
        if (endpoint.equals("update_profile")) return updateProfile(r);
        if (endpoint.equals("services")) return services();
        if (endpoint.equals("slider")) return slider();
        if (endpoint.equals("service_types")) return serviceTypes(r);
        if (endpoint.equals("cities")) return cities();
        if (endpoint.equals("areas")) return areas(r);
        if (endpoint.equals("workers")) return workers(r);
        if (endpoint.equals("make_order")) return makeOrder(r, false);
        if (endpoint.equals("make_order_all")) return makeOrder(r, true);
        if (endpoint.equals("orders")) return orders(r);
        if (endpoint.equals("delete_order")) return deleteOrder(r);
        if (endpoint.equals("rate")) return rate(r);
        if (endpoint.equals("bills")) return bills(r);
        if (endpoint.equals("offers")) return offers(r);
        if (endpoint.equals("notifications")) return notifications(r);
        if (endpoint.equals("notification_seen")) return notificationSeen(r);
        if (endpoint.equals("notifications_count")) return notificationsCount(r);
        if (endpoint.equals("conversations")) return conversations(r);
        if (endpoint.equals("messages")) return messages(r);
        if (endpoint.equals("send_message")) return sendMessage(r);
        if (endpoint.equals("terms")) return terms();
        if (endpoint.equals("about")) return about();
        if (endpoint.equals("contact_us")) return contactUs(r);
        return null;
    }

    // ---------------------------------------------------------------- authentication

    private JsonObject login(Req r) {
        JsonObject u = find("users", "email", r.p("email"));
        if (u == null || !str(u, "password").equals(r.p("password")) || r.p("password").isEmpty()) {
            return fail("status", "wrongLogin");
        }
        if (!bool(u, "activated")) return fail("status", "notActivated");
        if (!r.p("device_token").isEmpty()) u.addProperty("device_token", r.p("device_token"));
        return userAnswer(u);
    }

    private JsonObject signup(Req r) {
        if (r.p("email").isEmpty() || find("users", "email", r.p("email")) != null) return fail("status", "emailUsed");
        JsonObject u = newUser(r, false);
        u.addProperty("phoneNumber", r.p("phoneNumber"));
        u.addProperty("password", r.p("password"));
        u.addProperty("city", r.p("city"));
        return userAnswer(u);
    }

    private JsonObject activation(Req r) {
        JsonObject u = userByToken(r.p("token"));
        if (u == null) return fail("status", "badToken");
        u.addProperty("activated", true);
        return userAnswer(u);
    }

    private JsonObject forgotPassword(Req r) {
        String email = r.p("Email").isEmpty() ? r.p("email") : r.p("Email");
        JsonObject u = find("users", "email", email);
        if (u == null) return fail("status", "unknownEmail");
        String code = newCode();
        u.addProperty("code", code);
        return obj("status", true, "msg", text("codeSent"), "code", code);
    }

    private JsonObject resetPassword(Req r) {
        JsonObject u = find("users", "email", r.p("email"));
        if (u == null) return fail("status", "unknownEmail");
        if (r.p("password").isEmpty()) return fail("status", "missingData");
        u.addProperty("password", r.p("password"));
        u.addProperty("activated", true);
        return userAnswer(u);
    }

    private JsonObject socialLogin(Req r) {
        String socialId = r.p("social_id");
        if (socialId.isEmpty()) return fail("status", "missingData");
        JsonObject u = find("users", "social_id", socialId);
        if (u == null && !r.p("email").isEmpty()) {
            u = find("users", "email", r.p("email"));
            if (u != null) u.addProperty("social_id", socialId);
        }
        if (u == null) {
            u = newUser(r, true);
            u.addProperty("social_id", socialId);
        } else if (!r.p("device_token").isEmpty()) {
            u.addProperty("device_token", r.p("device_token"));
        }
        return userAnswer(u);
    }

    /** A new customer with a fresh token and activation code (name, email and device token from the request). */
    private JsonObject newUser(Req r, boolean activated) {
        JsonObject u = obj("id", nextPersonId(), "token", UUID.randomUUID().toString().replace("-", ""),
                "name", r.p("name"), "email", r.p("email"), "phoneNumber", "", "city", "", "profileImage", "",
                "activated", activated, "suspended", false, "code", newCode(), "device_token", r.p("device_token"));
        list("users").add(u);
        return u;
    }

    private JsonObject checkToken(Req r) {
        return userByToken(r.p("token")) == null ? fail("status", "badToken") : obj("status", true);
    }

    private JsonObject updateProfile(Req r) {
        JsonObject u = userByToken(r.p("token"));
        if (u == null) return fail("status", "badToken");
        JsonObject other = find("users", "email", r.p("email"));
        if (!r.p("email").isEmpty() && other != null && num(other, "id") != num(u, "id")) {
            return fail("status", "emailUsed");
        }
        for (String field : new String[]{"name", "email", "phoneNumber", "city"}) {
            if (!r.p(field).isEmpty()) u.addProperty(field, r.p(field));
        }
        if (r.files.containsKey("image")) {
            u.addProperty("profileImage", upload("avatar_" + num(u, "id") + "_", ".png", r.files.get("image")));
        }
        return userAnswer(u);
    }

    // ---------------------------------------------------------------- services and places

    private JsonObject services() {
        JsonArray data = new JsonArray();
        for (JsonObject s : objects("services")) {
            data.add(obj("id", num(s, "id"), "name", str(s, "name"), "image", abs(str(s, "image"))));
        }
        return obj("value", true, "services", data);
    }

    private JsonObject slider() {
        JsonArray data = new JsonArray();
        for (JsonObject s : objects("slider")) data.add(obj("id", num(s, "id"), "image", abs(str(s, "image"))));
        return obj("status", true, "data", data);
    }

    private JsonObject serviceTypes(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject t : objects("serviceTypes")) {
            if (num(t, "serviceId") != r.i("service_id")) continue;
            data.add(obj("id", num(t, "id"), "name", str(t, "name") + " - " + str(t, "price") + " " + text("currency")));
        }
        return obj("value", true, "serviceType", data);
    }

    private JsonObject cities() {
        JsonArray data = new JsonArray();
        for (JsonObject c : objects("cities")) data.add(idName(c));
        return obj("status", true, "places", data);
    }

    private JsonObject areas(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject a : objects("areas")) {
            if (num(a, "cityId") == r.i("city_id")) data.add(idName(a));
        }
        return obj("status", true, "districts", data);
    }

    private JsonObject workers(Req r) {
        double minRate = toDouble(r.p("rate"));
        int serviceId = r.i("service_id");
        JsonArray data = new JsonArray();
        for (JsonObject w : objects("workers")) {
            boolean offers = serviceId == 0;
            for (JsonElement s : w.getAsJsonArray("services")) offers |= s.getAsInt() == serviceId;
            if (!offers || num(w, "rate") < minRate) continue;
            data.add(obj("id", num(w, "id"), "name", str(w, "name"), "photo", abs(str(w, "photo")), "rate", num(w, "rate")));
        }
        return obj("key", true, "data", data);
    }

    // ---------------------------------------------------------------- orders

    private JsonObject makeOrder(Req r, boolean toAll) {
        JsonObject client = find("users", "id", r.p("client_id"));
        JsonObject worker = toAll ? null : find("workers", "id", r.p("worker_id"));
        if (client == null || (!toAll && worker == null)) return cantOrder("cantOrder");
        String date = padded(r.p("date"), "-"), time = padded(r.p("time"), ":");
        if (!toAll) {
            for (JsonObject o : objects("orders")) {
                if (num(o, "workerId") == num(worker, "id") && !str(o, "status").equals("completed")
                        && str(o, "date").equals(date) && str(o, "time").equals(time)) {
                    return cantOrder("workerBusy");
                }
            }
        }
        String city = r.p("city");
        if (toAll) {
            JsonObject c = find("cities", "id", city);
            if (c != null) city = str(c, "name");
        }
        int id = nextId("orders");
        String image = r.files.containsKey("image") ? upload("order_" + id + "_", ".png", r.files.get("image")) : "";
        String voice = r.files.containsKey("voice")
                ? upload("voice_" + id + "_", extension(r.fileNames.get("voice")), r.files.get("voice")) : "";
        list("orders").add(obj("id", id, "clientId", num(client, "id"), "workerId", toAll ? 0 : num(worker, "id"),
                "mainServiceId", r.i("mainService_id"), "serviceTypeId", r.i("serviceType_id"),
                "date", date, "time", time, "city", city, "area", r.p("rigion"),
                "longitude", r.p("longitude"), "latitude", r.p("latitude"), "quality", r.p("quality"),
                "description", r.p("description"), "deviceToken", r.p("deviceToken"), "image", image, "voice", voice,
                "status", "pending", "createdAt", now()));
        return obj("value", true);
    }

    /** As the server's date and time columns keep them: "2024-6-1" is 2024-06-01, "9:5" is 09:05. */
    private static String padded(String value, String separator) {
        String[] parts = value.split(separator, -1);
        for (int i = 0; i < parts.length; i++) if (parts[i].length() == 1) parts[i] = "0" + parts[i];
        return String.join(separator, parts);
    }

    private JsonObject cantOrder(String msgKey) {
        return obj("value", false, "cantorder", text(msgKey));
    }

    private JsonArray ordersOf(int clientId) {
        JsonArray data = new JsonArray();
        for (JsonObject o : objects("orders")) {
            if (num(o, "clientId") != clientId) continue;
            JsonObject w = find("workers", "id", str(o, "workerId"));
            data.add(obj("id", num(o, "id"), "type", orderTypeName(o),
                    "workerName", w == null ? text("notAssigned") : str(w, "name"), "description", str(o, "description"),
                    "date", str(o, "date"), "time", str(o, "time"), "city", str(o, "city"), "area", str(o, "area"),
                    "status", str(o, "status")));
        }
        return data; // orders are stored in creation order, i.e. oldest first
    }

    private String orderTypeName(JsonObject order) {
        JsonObject t = find("serviceTypes", "id", str(order, "serviceTypeId"));
        if (t != null) return str(t, "name");
        JsonObject s = find("services", "id", str(order, "mainServiceId"));
        return s == null ? "" : str(s, "name");
    }

    private JsonObject orders(Req r) {
        JsonArray data = ordersOf(r.i("client_id"));
        return obj("key", data.size() > 0, "data", data);
    }

    private JsonObject deleteOrder(Req r) {
        JsonObject o = find("orders", "id", r.p("request_id"));
        if (o == null) return obj("key", false);
        list("orders").remove(o);
        return obj("key", true, "data", ordersOf(num(o, "clientId")));
    }

    private JsonObject rate(Req r) {
        JsonObject o = find("orders", "id", r.p("request_id"));
        if (o == null || num(o, "clientId") != r.i("client_id")) return obj("key", false);
        JsonObject rating = find("ratings", "requestId", str(o, "id"));
        if (rating == null) {
            rating = obj("id", nextId("ratings"), "requestId", num(o, "id"));
            list("ratings").add(rating);
        }
        rating.addProperty("clientId", num(o, "clientId"));
        rating.addProperty("service", orderTypeName(o));
        rating.addProperty("price", r.p("price"));
        rating.addProperty("rate", r.p("rate"));
        rating.addProperty("description", r.p("description"));
        rating.addProperty("createdAt", now());
        o.addProperty("status", "completed");
        return obj("key", true);
    }

    private JsonObject bills(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject rating : objects("ratings")) {
            if (num(rating, "clientId") != r.i("client_id")) continue;
            data.add(obj("id", num(rating, "id"), "requestId", num(rating, "requestId"), "service", str(rating, "service"),
                    "price", str(rating, "price"), "date", str(rating, "createdAt")));
        }
        return obj("status", true, "data", data);
    }

    // ---------------------------------------------------------------- offers, notifications, chat

    private JsonObject offers(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject o : objects("offers")) {
            if (str(o, "type").equals(r.p("type"))) data.add(obj("id", num(o, "id"), "photo", abs(str(o, "photo"))));
        }
        return obj("status", true, "data", data);
    }

    private JsonObject notifications(Req r) {
        JsonObject u = userByToken(r.p("api_token"));
        if (u == null) return obj("status", false, "data", new JsonArray());
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject n : objects("notifications")) {
            if (num(n, "userId") == num(u, "id")) mine.add(n);
        }
        Collections.sort(mine, Collections.reverseOrder(BY_TIME));
        JsonArray data = new JsonArray();
        for (JsonObject n : mine) {
            JsonObject w = find("workers", "id", str(n, "workerId"));
            JsonObject o = find("orders", "id", str(n, "requestId"));
            data.add(obj("id", num(n, "id"), "type", str(n, "type"), "message", str(n, "message"),
                    "created_at", str(n, "createdAt"), "is_seen", bool(n, "isSeen") ? 1 : 0,
                    "notifierData", w == null ? obj("id", 0, "name", "", "photo", "")
                            : obj("id", num(w, "id"), "name", str(w, "name"), "photo", abs(str(w, "photo"))),
                    "request", o == null ? obj("id", 0, "status", "") : obj("id", num(o, "id"), "status", str(o, "status"))));
        }
        return obj("status", true, "data", data);
    }

    private JsonObject notificationSeen(Req r) {
        JsonObject n = find("notifications", "id", r.p("notification_id"));
        if (n == null) return obj("status", false);
        n.addProperty("isSeen", true);
        return obj("status", true);
    }

    private JsonObject notificationsCount(Req r) {
        JsonObject u = userByToken(r.p("api_token"));
        int notes = 0;
        int msgs = 0;
        if (u != null) {
            for (JsonObject n : objects("notifications")) {
                if (num(n, "userId") == num(u, "id") && !bool(n, "isSeen")) notes++;
            }
            for (JsonObject m : objects("messages")) {
                if (num(m, "receiverId") == num(u, "id") && !bool(m, "read")) msgs++;
            }
        }
        return obj("status", u != null, "notificationsCount", notes, "messagesCount", msgs);
    }

    private JsonObject conversations(Req r) {
        JsonObject u = userByToken(r.p("api_token"));
        if (u == null) return obj("status", false, "data", new JsonArray());
        int me = num(u, "id");
        Map<Integer, JsonObject> last = new LinkedHashMap<Integer, JsonObject>();
        for (JsonObject m : objects("messages")) {
            int other = num(m, "senderId") == me ? num(m, "receiverId") : num(m, "receiverId") == me ? num(m, "senderId") : -1;
            if (other < 0) continue;
            JsonObject prev = last.get(other);
            if (prev == null || BY_TIME.compare(m, prev) > 0) last.put(other, m);
        }
        List<Map.Entry<Integer, JsonObject>> entries = new ArrayList<Map.Entry<Integer, JsonObject>>(last.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Integer, JsonObject>>() {
            public int compare(Map.Entry<Integer, JsonObject> a, Map.Entry<Integer, JsonObject> b) {
                return BY_TIME.compare(b.getValue(), a.getValue());
            }
        });
        JsonArray data = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : entries) {
            JsonObject p = person(e.getKey());
            data.add(obj("userId", e.getKey(), "name", p == null ? "" : str(p, "name"),
                    "photo", p == null ? "" : abs(p.has("photo") ? str(p, "photo") : str(p, "profileImage")),
                    "lastMessage", str(e.getValue(), "message"), "createdAt", str(e.getValue(), "createdAt")));
        }
        return obj("status", true, "data", data);
    }

    private JsonObject messages(Req r) {
        JsonObject u = userByToken(r.p("token"));
        int me = r.i("sender_id");
        int other = r.i("receiver_id");
        if (u == null || num(u, "id") != me) return obj("status", false, "data", new JsonArray());
        List<JsonObject> between = new ArrayList<JsonObject>();
        for (JsonObject m : objects("messages")) {
            int s = num(m, "senderId");
            int t = num(m, "receiverId");
            if ((s == me && t == other) || (s == other && t == me)) between.add(m);
        }
        Collections.sort(between, BY_TIME);
        JsonArray data = new JsonArray();
        for (JsonObject m : between) {
            data.add(obj("senderId", num(m, "senderId"), "message", str(m, "message"),
                    "isImage", str(m, "type").equals("image"), "createdAt", str(m, "createdAt")));
            if (num(m, "receiverId") == me) m.addProperty("read", true);
        }
        return obj("status", true, "data", data);
    }

    private JsonObject sendMessage(Req r) {
        if (person(r.i("sender_id")) == null || person(r.i("receiver_id")) == null || r.p("message").isEmpty()) {
            return obj("status", false);
        }
        list("messages").add(obj("id", nextId("messages"), "senderId", r.i("sender_id"), "receiverId", r.i("receiver_id"),
                "type", r.p("type").equals("image") ? "image" : "text", "message", r.p("message"), "read", false,
                "createdAt", now()));
        return obj("status", true);
    }

    // ---------------------------------------------------------------- settings

    private JsonObject terms() {
        return obj("status", true, "termes", obj("termes", str(db, "terms")));
    }

    private JsonObject about() {
        return obj("status", true, "about", db.getAsJsonObject("about").deepCopy());
    }

    private JsonObject contactUs(Req r) {
        if (r.p("msg").isEmpty()) return fail("status", "emptyMessage");
        list("contacts").add(obj("id", nextId("contacts"), "senderId", r.i("sender_id"), "msg", r.p("msg"),
                "createdAt", now()));
        return obj("status", true, "msg", text("messageReceived"));
    }

    // ---------------------------------------------------------------- state helpers

    private static final Comparator<JsonObject> BY_TIME = new Comparator<JsonObject>() {
        public int compare(JsonObject a, JsonObject b) {
            int c = str(a, "createdAt").compareTo(str(b, "createdAt"));
            return c != 0 ? c : Integer.compare(num(a, "id"), num(b, "id"));
        }
    };

    private JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> objects(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** First object of the list whose field equals value (ids compared as numbers, emails ignoring case). */
    private JsonObject find(String name, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : objects(name)) {
            if (!o.has(field) || o.get(field).isJsonNull()) continue;
            String v = o.get(field).getAsString();
            boolean numeric = field.equals("id") || field.endsWith("Id");
            if (field.equals("email") ? v.equalsIgnoreCase(value.trim()) : numeric ? sameNumber(v, value) : v.equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean sameNumber(String a, String b) {
        int x = toInt(a);
        return x != 0 && x == toInt(b);
    }

    private JsonObject userByToken(String token) {
        return find("users", "token", token);
    }

    /** A customer or a worker (they share one id space). */
    private JsonObject person(int id) {
        if (id <= 0) return null;
        JsonObject p = find("users", "id", String.valueOf(id));
        return p != null ? p : find("workers", "id", String.valueOf(id));
    }

    private int nextId(String name) {
        int max = 0;
        for (JsonObject o : objects(name)) max = Math.max(max, num(o, "id"));
        return max + 1;
    }

    private int nextPersonId() {
        return Math.max(nextId("users"), nextId("workers"));
    }

    private String upload(String prefix, String ext, byte[] bytes) {
        String name = prefix + (++uploadCounter) + ext;
        uploads.put(name, bytes);
        return "images/uploads/" + name;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? ".bin" : fileName.substring(dot);
    }

    private String abs(String relative) {
        if (relative == null || relative.isEmpty() || relative.startsWith("http")) return relative == null ? "" : relative;
        return root + relative;
    }

    private String text(String key) {
        JsonObject texts = db.getAsJsonObject("texts");
        return texts != null && texts.has(key) ? texts.get(key).getAsString() : key;
    }

    private String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String field) {
        return toInt(str(o, field));
    }

    private static boolean bool(JsonObject o, String field) {
        String v = str(o, field);
        return v.equals("true") || v.equals("1");
    }

    private static int toInt(String s) {
        return (int) toDouble(s);
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- answer builders

    private JsonObject userAnswer(JsonObject u) {
        return obj("status", true, "user", obj("id", num(u, "id"), "token", str(u, "token"), "name", str(u, "name"),
                "email", str(u, "email"), "phoneNumber", str(u, "phoneNumber"), "city", str(u, "city"),
                "profileImage", abs(str(u, "profileImage")), "isSuspended", bool(u, "suspended") ? "true" : "false",
                "code", str(u, "code")));
    }

    /** obj("id", 1, "name", "x", "data", someArray) builds {"id":1,"name":"x","data":[...]}. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String k = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject idName(JsonObject src) {
        return obj("id", num(src, "id"), "name", str(src, "name"));
    }

    private JsonObject fail(String flag, String msgKey) {
        return obj(flag, false, "msg", text(msgKey));
    }
}

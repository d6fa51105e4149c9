// Stand-in for the servers the app talks to and that can't be had here: the company's device
// server (checkDevice.php), the tracking platform (ajax.html, avl_evts) and its sign-in page. One
// small HTTP server on 127.0.0.1 doing the real work in memory: it registers device ids, issues
// sign-in tokens, opens sessions, stores zones and their images, and prints a line for each.
// start() points the app's settings (the wenktag.* system properties) at it.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

    /** A zone the platform stored, with the image sent for it. */
    public static class Zone {
        public long id, resource;
        public String name, description;
        public double x, y;
        public byte[] image;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1);
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private final Map<String, Long> userResources = new ConcurrentHashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    public final Map<Long, Zone> zones = new ConcurrentHashMap<>();
    /** Set by a test: a request whose URL contains it is not served and gets HTTP 500 (a failing server). */
    public volatile String failing;
    private HttpServer server;
    private int port;

    /** Starts on a free port with these device ids registered and points the app at it. */
    public static StubServer start(String... deviceIds) throws IOException {
        StubServer stub = new StubServer();
        for (String id : deviceIds) {
            stub.devices.add(id);
            System.out.println("[stub] device registered: " + id);
        }
        stub.setRunning(true);
        String root = "http://127.0.0.1:" + stub.port + "/";
        System.setProperty("wenktag.platform", root);
        System.setProperty("wenktag.server", root + "device/");
        System.setProperty("wenktag.signin", root + "signin/");
        System.out.println("[stub] listening on " + root);
        return stub;
    }

    /** Stops answering (the servers are unreachable) or answers again on the same port. */
    public void setRunning(boolean running) throws IOException {
        if (!running) {
            server.stop(0);
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/device/checkDevice.php", serve(ex -> reply(ex, checkDevice(form(ex)))));
        server.createContext("/wialon/ajax.html", serve(ex -> reply(ex, ajax(ex))));
        server.createContext("/avl_evts", serve(ex -> {
            Long resource = sessions.get(String.valueOf(query(ex).get("sid")));
            reply(ex, resource == null ? error(1, null) : "{\"tm\":" + System.currentTimeMillis() / 1000 + ",\"events\":[]}");
        }));
        server.createContext("/signin/", this::signIn);
        server.start();
    }

    private HttpHandler serve(HttpHandler handler) {
        return ex -> {
            String fail = failing;
            if (fail == null || !ex.getRequestURI().toString().contains(fail)) {
                handler.handle(ex);
                return;
            }
            body(ex);
            ex.sendResponseHeaders(500, -1);
            ex.close();
        };
    }

    /** The sign-in service's work: a new 72-character token for this user name. */
    public String issueToken(String user) {
        byte[] bytes = new byte[36];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokenUsers.put(token.toString(), user);
        userResources.computeIfAbsent(user, u -> ids.getAndIncrement());
        System.out.println("[stub] token issued for " + user);
        return token.toString();
    }

    private String checkDevice(Map<String, String> form) {
        String device = form.get("dev_id");
        if (device == null || !devices.contains(device)) return "[{\"error\":1}]";
        return "[{\"error\":-1,\"data\":{\"account_id\":\"" + Math.abs(device.hashCode()) + "\"}}]";
    }

    private String ajax(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> fields = new HashMap<>(query);
        if (type != null && type.startsWith("multipart/form-data")) {
            fields.putAll(multipart(body(ex), type.substring(type.indexOf("boundary=") + 9)));
        } else {
            fields.putAll(form(ex));
        }
        String svc = (String) fields.get("svc");
        JsonObject params = gson.fromJson(String.valueOf(fields.get("params")), JsonObject.class);
        if ("token/login".equals(svc)) {
            String user = params == null || !params.has("token") ? null : tokenUsers.get(params.get("token").getAsString());
            if (user == null) return error(1, "INVALID_AUTH_TOKEN");
            String sid = issueSid();
            sessions.put(sid, userResources.get(user));
            System.out.println("[stub] session opened for " + user);
            return "{\"eid\":\"" + sid + "\",\"user\":{\"nm\":\"" + user + "\",\"bact\":" + userResources.get(user) + "}}";
        }
        Long resource = sessions.get(String.valueOf(fields.get("sid")));
        if (resource == null) return error(1, null);
        if (params == null || !params.has("itemId") || params.get("itemId").getAsLong() != resource) return error(7, null);
        if ("resource/update_zone".equals(svc)) {
            JsonObject point = params.getAsJsonArray("p").get(0).getAsJsonObject();
            Zone zone = new Zone();
            zone.id = ids.getAndIncrement();
            zone.resource = resource;
            zone.name = params.get("n").getAsString();
            if (zone.name.trim().isEmpty()) return error(4, null);
            zone.description = params.get("d").getAsString();
            zone.x = point.get("x").getAsDouble();
            zone.y = point.get("y").getAsDouble();
            zones.put(zone.id, zone);
            System.out.println("[stub] zone " + zone.id + " stored: " + zone.name + " at " + zone.x + ", " + zone.y);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", zone.id);
            answer.put("n", zone.name);
            answer.put("d", zone.description);
            return gson.toJson(answer);
        }
        if ("resource/upload_zone_image".equals(svc)) {
            Zone zone = params.has("id") ? zones.get(params.get("id").getAsLong()) : null;
            Object image = fields.get("zone_create_upload_image");
            if (zone == null || zone.resource != resource || !(image instanceof byte[])) return error(7, null);
            zone.image = (byte[]) image;
            System.out.println("[stub] image stored for zone " + zone.id + ": " + zone.image.length + " bytes");
            return "{}";
        }
        return error(1, null);
    }

    /** login.html: a form asking a user name; given one, it redirects to redirect_uri with a token. */
    private void signIn(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        String user = query.get("user");
        if (user == null || user.isEmpty()) {
            StringBuilder page = new StringBuilder("<html><body><form method='get' action='login.html'>");
            for (Map.Entry<String, String> e : query.entrySet()) {
                page.append("<input type='hidden' name='").append(e.getKey()).append("' value='").append(e.getValue()).append("'>");
            }
            reply(ex, page.append("<input name='user'><input type='submit'></form></body></html>").toString());
            return;
        }
        String target = query.get("redirect_uri") + "?access_token=" + issueToken(user)
                + "&user_name=" + URLEncoder.encode(user, "UTF-8");
        ex.getResponseHeaders().set("Location", target);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private String issueSid() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String error(int code, String reason) {
        return "{\"error\":" + code + (reason == null ? "" : ",\"reason\":\"" + reason + "\"") + "}";
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        return decode(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(body(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String encoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Text fields as Strings, file parts as their bytes. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            boolean file = part.substring(0, headerEnd).contains("filename=");
            parts.put(name, file ? content.getBytes(StandardCharsets.ISO_8859_1)
                    : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the app's data server (the Retrofit services in com.dalvonix.commandlink.net): a small
 * HTTP server that keeps users, organisations, files and the rest in memory, seeded from seed.json
 * beside it, and answers each endpoint from the request and what it holds. Endpoints of a module are
 * registered with on(path, handler); uploaded files are kept and served back under files/.
 */
package stubs.dataserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataServer {

    /** A request as the handlers see it: query and form fields, and multipart parts. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String name) {
            return params.get(name);
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public final Gson gson = new Gson();
    public final JsonArray users;
    public final JsonArray orgs;
    public final JsonObject upgrade;
    public final Map<String, byte[]> stored = new HashMap<>();
    /** The IM stand-in's conversations, when both run in one JVM (see ImLink); else null. */
    public ImLink im;
    /** The users requests named as the one acting (username, operuserid, ownerid, uuid…), latest first. */
    public final LinkedList<String> actors = new LinkedList<>();

    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;

    public DataServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = DataServer.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        users = seed.getAsJsonArray("users");
        orgs = seed.getAsJsonArray("orgs");
        upgrade = seed.getAsJsonObject("upgrade");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        LoginEndpoints.register(this);
        PlaEventEndpoints.register(this);
        MailEndpoints.register(this);
        NoticeEndpoints.register(this);
        CircleEndpoints.register(this);
        RemindEndpoints.register(this);
        OrgEndpoints.register(this);
        SmsEndpoints.register(this);
        FileEndpoints.register(this);
        VMeetingEndpoints.register(this);
        VmsEndpoints.register(this);
    }

    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static Object result(String code, Object message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message instanceof String ? (String) message : new Gson().toJson(message));
        return o;
    }

    /** The user whose field has the value, or null. */
    public JsonObject user(String field, String value) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (value != null && u.has(field) && value.equals(u.get(field).getAsString())) return u;
        }
        return null;
    }

    /** Keeps an uploaded file and returns the URL it is served back under. */
    public String store(String name, byte[] data) {
        String id = UUID.randomUUID().toString().replace("-", "") + "_";
        stored.put(id + name, data);
        try {
            return baseUrl() + "files/" + id + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        try {
            if (path.startsWith("files/")) {
                byte[] data = stored.get(path.substring(6));
                reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                reply(ex, 404, "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r);
            }
            noteActor(r);
            Object out = h.handle(r);
            reply(ex, 200, (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void noteActor(Req r) {
        JsonObject u = user("username", r.get("username"));
        for (String k : new String[] {"operuserid", "createuserid", "ownerid", "uuid", "userid"}) {
            if (u == null) u = user("uuid", r.get(k));
        }
        if (u == null) return;
        actors.remove(u.get("uuid").getAsString());
        actors.addFirst(u.get("uuid").getAsString());
        if (actors.size() > 8) actors.removeLast();
    }

    private static void parseForm(String s, Req r) throws IOException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            r.params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            if (name == null) continue;
            if (file != null) {
                r.files.put(name + "#" + r.files.size(), content.getBytes(StandardCharsets.ISO_8859_1));
                r.fileNames.put(name + "#" + (r.files.size() - 1),
                        new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        return i < 0 ? null : headers.substring(i + key.length() + 2, headers.indexOf('"', i + key.length() + 2));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        DataServer s = new DataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("data server stand-in at " + s.baseUrl());
    }
}

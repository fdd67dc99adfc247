/*
 * Stand-in for the log server that com.alromex.upload.HttpUpload talks to: registers devices
 * (POST of the device XML, answered with a new session) and records the log batches posted under a
 * known session. Its port comes from the same config.properties the client reads.
 */
package stubs.logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogServer {

    /** The devices registered, by session: the decoded fields of their registration. */
    public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new HashMap<>());
    /** The log texts received, in order, each as "session|seq|tag|text". */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public LogServer(Properties config) throws IOException {
        URI regist = URI.create(config.getProperty("registServer"));
        URI upload = URI.create(config.getProperty("upLoadlogServer"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", regist.getPort()), 0);
        server.createContext(regist.getPath(), this::regist);
        server.createContext(upload.getPath(), this::upload);
    }

    public static Properties clientConfig() throws IOException {
        Properties p = new Properties();
        try (InputStream in = LogServer.class.getResourceAsStream("/com/alromex/util/config.properties")) {
            p.load(in);
        }
        return p;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void regist(HttpExchange ex) throws IOException {
        String xml = body(ex);
        Map<String, String> device = new HashMap<>();
        for (String tag : new String[] {"build", "displayName", "version", "model", "name", "os_version"}) {
            device.put(tag, decode(field(xml, tag)));
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        devices.put(session, device);
        reply(ex, 200, session + " registered");
    }

    private void upload(HttpExchange ex) throws IOException {
        String xml = body(ex);
        String session = field(xml, "session");
        if (session == null || !devices.containsKey(session)) {
            reply(ex, 403, "unknown session");
            return;
        }
        Matcher m = Pattern.compile("<log>(.*?)</log>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String log = m.group(1);
            logs.add(session + "|" + decode(field(log, "seq")) + "|" + decode(field(log, "tag")) + "|"
                    + decode(field(log, "text")));
        }
        reply(ex, 200, "ok");
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String base64) {
        return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.ISO_8859_1);
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        LogServer s = new LogServer(clientConfig());
        s.start();
        System.out.println("log server stand-in on " + clientConfig().getProperty("registServer"));
    }
}

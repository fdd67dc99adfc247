/*
 * Data-server stand-in: notice board endpoints (NoticeService, v1/notice/*), seeded from
 * seed-notice.json. Each notice keeps its receivers' read flags (0 unread, 1 read, 2 confirmed),
 * who deleted it from their inbox, its comments and its attachments. Also holds the small helpers
 * the circle and remind endpoints share (times, id lists, paging, seeds, uploaded files).
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class NoticeEndpoints {

    /** Rows per page for the paged lists (start = page index, as RemindListActivity counts). */
    static final int PAGE_SIZE = 10;

    private NoticeEndpoints() {
    }

    static void register(DataServer s) throws IOException {
        JsonArray notices = seed(s, "seed-notice.json").getAsJsonArray("notices");
        AtomicInteger lastId = idCounter(notices);

        s.on("v1/notice/getallnotice", r -> received(s, notices, r.get("receiverid"), null));
        s.on("v1/notice/searchnotice", r -> received(s, notices, r.get("receiverid"),
                r.get("query") == null ? "" : r.get("query")));
        s.on("v1/notice/getselfnotice", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : newestFirst(notices)) {
                if (n.get("senderID").getAsString().equals(r.get("senderid"))) out.add(view(s, n, r.get("senderid")));
            }
            return out;
        });
        s.on("v1/notice/getnoticedetail", r -> {
            JsonArray out = new JsonArray();
            JsonObject n = byId(notices, r.get("noticeid"));
            if (n != null) out.add(view(s, n, r.get("uuid")));
            return out;
        });
        s.on("v1/notice/getlastnotice", r -> {
            // the message list shows ifget as the row's new-message count: the unread ones
            return lastWithUnread(received(s, notices, r.get("receiverid"), null));
        });
        s.on("v1/notice/setnoticestatus", r -> {
            JsonObject n = byId(notices, r.get("noticeid"));
            String recv = r.get("recvid");
            if (n == null || recv == null || !n.getAsJsonObject("recvers").has(recv)) {
                return DataServer.result("1", "无此公告");
            }
            int status = toInt(r.get("status"), 1);
            if (status == -1) {
                addOnce(n.getAsJsonArray("deleted"), recv);
            } else {
                // a confirmed notice stays confirmed when it is opened again
                int now = n.getAsJsonObject("recvers").get(recv).getAsInt();
                n.getAsJsonObject("recvers").addProperty(recv, Math.max(now, status));
            }
            return DataServer.result("0", "设置成功");
        });
        s.on("v1/notice/deletenotice", r -> {
            JsonObject n = byId(notices, r.get("noticeid"));
            if (n == null || !n.get("senderID").getAsString().equals(r.get("uuid"))) {
                return DataServer.result("1", "删除公告失败");
            }
            notices.remove(n);
            return DataServer.result("0", "删除公告成功");
        });
        s.on("v1/notice/deleteAllReceiveNotice", r -> {
            String uuid = r.get("uuid");
            if (s.user("uuid", uuid) == null) return DataServer.result("1", "无此用户");
            for (JsonElement e : notices) {
                JsonObject n = e.getAsJsonObject();
                if (n.getAsJsonObject("recvers").has(uuid)) addOnce(n.getAsJsonArray("deleted"), uuid);
            }
            return DataServer.result("0", "删除成功");
        });
        s.on("v1/notice/commentnotice", r -> {
            JsonObject n = byId(notices, r.get("noticeid"));
            JsonObject u = s.user("uuid", r.get("recvid"));
            String text = r.get("comment");
            if (n == null || u == null || text == null || text.trim().isEmpty()) {
                return DataServer.result("1", "评论失败");
            }
            JsonObject c = new JsonObject();
            c.addProperty("uuid", u.get("uuid").getAsString());
            c.addProperty("comment", text);
            c.addProperty("time", now());
            n.getAsJsonArray("comments").add(c);
            return DataServer.result("0", "评论成功");
        });
        s.on("v1/notice/getnoticecomment", r -> {
            JsonArray out = new JsonArray();
            JsonObject n = byId(notices, r.get("noticeid"));
            if (n == null) return out;
            JsonArray comments = n.getAsJsonArray("comments");
            // newest first, as the screen puts a new comment on top
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject c = comments.get(i).getAsJsonObject(), o = new JsonObject();
                JsonObject u = s.user("uuid", c.get("uuid").getAsString());
                o.add("comment", c.get("comment"));
                o.addProperty("name", u == null ? "" : u.get("name").getAsString());
                o.add("time", c.get("time"));
                o.addProperty("avatarurl", u == null ? "" : u.get("avatarurl").getAsString());
                out.add(o);
            }
            return out;
        });
        s.on("v1/notice/getnoticefile", r -> {
            JsonObject n = byId(notices, r.get("noticeid"));
            return n == null ? new JsonArray() : n.getAsJsonArray("files");
        });
        s.on("v1/notice/getreadstatus", r -> {
            JsonArray out = new JsonArray();
            JsonObject n = byId(notices, r.get("noticeid"));
            if (n == null) return out;
            for (Map.Entry<String, JsonElement> e : n.getAsJsonObject("recvers").entrySet()) {
                JsonObject u = s.user("uuid", e.getKey()), o = new JsonObject();
                if (u == null) continue;
                o.add("headship", u.get("headship"));
                o.addProperty("ifget", e.getValue().getAsInt());
                o.add("name", u.get("name"));
                o.add("avatarurl", u.get("avatarurl"));
                out.add(o);
            }
            return out;
        });
        s.on("v1/notice/newnotice", r -> {
            String title = r.get("title");
            List<String> recvers = ids(r.get("recvers"));
            if (title == null || title.trim().isEmpty() || s.user("uuid", r.get("senderid")) == null || recvers.isEmpty()) {
                return DataServer.result("1", "发布失败");
            }
            JsonObject n = new JsonObject();
            n.addProperty("id", lastId.incrementAndGet());
            n.addProperty("title", title);
            n.addProperty("content", r.get("content") == null ? "" : r.get("content"));
            n.addProperty("mktime", now());
            n.addProperty("senderID", r.get("senderid"));
            JsonObject flags = new JsonObject();
            for (String id : recvers) flags.addProperty(id, 0);
            n.add("recvers", flags);
            n.add("deleted", new JsonArray());
            n.add("comments", new JsonArray());
            n.add("files", storeFiles(s, r));
            notices.add(n);
            return DataServer.result("0", n.get("id").getAsString());
        });
    }

    /** The notices uuid received and has not deleted, newest first, optionally matching query. */
    private static JsonArray received(DataServer s, JsonArray notices, String uuid, String query) {
        JsonArray out = new JsonArray();
        for (JsonObject n : newestFirst(notices)) {
            if (uuid == null || !n.getAsJsonObject("recvers").has(uuid) || contains(n.getAsJsonArray("deleted"), uuid)) continue;
            if (query != null && !n.get("title").getAsString().contains(query) && !n.get("content").getAsString().contains(query)) continue;
            out.add(view(s, n, uuid));
        }
        return out;
    }

    /** A notice as the app's Notice reads it; ifget is the viewer's flag (1 for a non-receiver). */
    private static JsonObject view(DataServer s, JsonObject n, String viewer) {
        JsonObject o = new JsonObject(), sender = s.user("uuid", n.get("senderID").getAsString());
        JsonObject flags = n.getAsJsonObject("recvers");
        o.add("id", n.get("id"));
        o.add("title", n.get("title"));
        o.addProperty("name", sender == null ? "" : sender.get("name").getAsString());
        o.add("content", n.get("content"));
        o.add("mktime", n.get("mktime"));
        o.add("senderID", n.get("senderID"));
        o.addProperty("ifget", viewer != null && flags.has(viewer) ? flags.get(viewer).getAsInt() : 1);
        o.addProperty("deptname", sender == null ? "" : sender.get("orgname").getAsString());
        return o;
    }

    // ---- helpers shared with CircleEndpoints and RemindEndpoints ----

    /** The newest of a user's received rows with ifget set to how many are unread; id -1 when none. */
    static JsonObject lastWithUnread(JsonArray list) {
        if (list.size() == 0) {
            JsonObject none = new JsonObject();
            none.addProperty("id", -1);
            return none;
        }
        int unread = 0;
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("ifget").getAsInt() == 0) unread++;
        }
        JsonObject last = list.get(0).getAsJsonObject();
        last.addProperty("ifget", unread);
        return last;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * A seed file beside DataServer. Any object in it with a "file" key names a picture shipped
     * beside the server: it is stored like an upload and the key becomes "path" (its URL).
     */
    static JsonObject seed(DataServer s, String name) throws IOException {
        try (InputStream in = DataServer.class.getResourceAsStream(name)) {
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            storeSeedFiles(s, seed);
            return seed;
        }
    }

    private static void storeSeedFiles(DataServer s, JsonElement e) throws IOException {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) storeSeedFiles(s, c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("file")) {
                try (InputStream in = DataServer.class.getResourceAsStream(o.remove("file").getAsString())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    o.addProperty("path", s.store(o.get("name").getAsString(), out.toByteArray()));
                }
            }
            for (Map.Entry<String, JsonElement> c : o.entrySet()) storeSeedFiles(s, c.getValue());
        }
    }

    /** Stores every uploaded file of the request; returns [{name, path}]. */
    static JsonArray storeFiles(DataServer s, DataServer.Req r) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            JsonObject o = new JsonObject();
            String name = r.fileNames.get(f.getKey());
            o.addProperty("name", name);
            o.addProperty("path", s.store(name, f.getValue()));
            out.add(o);
        }
        return out;
    }

    /** "a;b;" as the client joins uuids, without empties and repeats. */
    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        if (joined == null) return out;
        for (String id : joined.split("[;,]")) {
            if (!id.trim().isEmpty() && !out.contains(id.trim())) out.add(id.trim());
        }
        return out;
    }

    /** The page'th run of PAGE_SIZE rows (start is a page index; unreadable = 0). */
    static JsonArray page(JsonArray rows, String start) {
        int from = Math.max(0, toInt(start, 0)) * PAGE_SIZE;
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) out.add(rows.get(i));
        return out;
    }

    /** Rows by descending id (ids grow with time). */
    static List<JsonObject> newestFirst(JsonArray rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) out.add(e.getAsJsonObject());
        out.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        return out;
    }

    static JsonObject byId(JsonArray rows, String id) {
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A counter of ids that starts after the seeded ones, so a deleted id is never given again. */
    static AtomicInteger idCounter(JsonArray rows) {
        int max = 0;
        for (JsonElement e : rows) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return new AtomicInteger(max);
    }

    static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static boolean contains(JsonArray values, String value) {
        for (JsonElement e : values) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    static void addOnce(JsonArray values, String value) {
        if (!contains(values, value)) values.add(value);
    }
}

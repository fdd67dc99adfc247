/*
 * Data-server stand-in: reminder endpoints (RemindService, v1/remind/*), seeded from
 * seed-remind.json. A reminder keeps its receivers' read flags (0 unread, 1 read), who deleted it
 * from their list and its pictures; a reminder sent to nobody is the sender's own. Lists are
 * paged (start = page index) newest first.
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class RemindEndpoints {

    /** What the fields of a new reminder are called in the request and in a reply. */
    private static final String[] FIELDS = {"title", "content", "remindfromtype", "remindfrequency",
            "remindfromid", "reminddate", "remindtime", "remindtype"};

    private RemindEndpoints() {
    }

    static void register(DataServer s) throws IOException {
        JsonArray reminds = NoticeEndpoints.seed(s, "seed-remind.json").getAsJsonArray("reminds");
        AtomicInteger lastId = NoticeEndpoints.idCounter(reminds);

        s.on("v1/remind/getallremind", r -> NoticeEndpoints.page(received(s, reminds, r.get("receiverid"), null), r.get("start")));
        s.on("v1/remind/searchremind", r -> received(s, reminds, r.get("receiverid"),
                r.get("query") == null ? "" : r.get("query")));
        s.on("v1/remind/getselfremind", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject m : NoticeEndpoints.newestFirst(reminds)) {
                if (m.get("senderID").getAsString().equals(r.get("senderid"))) rows.add(view(s, m, r.get("senderid")));
            }
            return NoticeEndpoints.page(rows, r.get("start"));
        });
        s.on("v1/remind/getoneremind", r -> {
            JsonObject m = NoticeEndpoints.byId(reminds, r.get("remindid"));
            return m == null ? "null" : view(s, m, r.get("receiverid"));
        });
        s.on("v1/remind/getlastremind", r -> {
            // the message list shows ifget as the row's new-message count: the unread ones
            return NoticeEndpoints.lastWithUnread(received(s, reminds, r.get("receiverid"), null));
        });
        s.on("v1/remind/getremindreadcount", r -> {
            JsonObject m = NoticeEndpoints.byId(reminds, r.get("remindid")), o = new JsonObject();
            int read = 0, all = 0;
            if (m != null) {
                for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("recvers").entrySet()) {
                    all++;
                    if (e.getValue().getAsInt() != 0) read++;
                }
            }
            o.addProperty("readcount", read);
            o.addProperty("allcount", all);
            return o;
        });
        s.on("v1/remind/getremindreadinfo", r -> {
            JsonArray out = new JsonArray();
            JsonObject m = NoticeEndpoints.byId(reminds, r.get("remindid"));
            if (m == null) return out;
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("recvers").entrySet()) {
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
        s.on("v1/remind/getremindfile", r -> {
            JsonArray out = new JsonArray();
            JsonObject m = NoticeEndpoints.byId(reminds, r.get("remindid"));
            if (m == null) return out;
            for (JsonElement e : m.getAsJsonArray("files")) {
                JsonObject o = new JsonObject();
                o.add("path", e.getAsJsonObject().get("path"));
                out.add(o);
            }
            return out;
        });
        s.on("v1/remind/setremindstatus", r -> {
            JsonObject m = NoticeEndpoints.byId(reminds, r.get("remindid"));
            String recv = r.get("receiverid");
            if (m == null || recv == null || !m.getAsJsonObject("recvers").has(recv)) {
                return DataServer.result("1", "无此提醒");
            }
            int status = NoticeEndpoints.toInt(r.get("status"), 1);
            if (status == -1) {
                NoticeEndpoints.addOnce(m.getAsJsonArray("deleted"), recv);
            } else {
                m.getAsJsonObject("recvers").addProperty(recv, status);
            }
            return DataServer.result("0", "设置成功");
        });
        s.on("v1/remind/setremindallunread", r -> {
            JsonObject m = NoticeEndpoints.byId(reminds, r.get("remindid"));
            if (m == null) return DataServer.result("1", "无此提醒");
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("recvers").entrySet()) {
                e.setValue(new JsonPrimitive(0));
            }
            tellIm(s, m);
            return DataServer.result("0", "设置成功");
        });
        s.on("v1/remind/deleteremind", r -> {
            JsonObject m = NoticeEndpoints.byId(reminds, r.get("remindid"));
            if (m == null || !m.get("senderID").getAsString().equals(r.get("uuid"))) {
                return DataServer.result("1", "删除提醒失败");
            }
            reminds.remove(m);
            return DataServer.result("0", "删除提醒成功");
        });
        s.on("v1/remind/deleteAllReceiveRemind", r -> {
            String uuid = r.get("uuid");
            if (s.user("uuid", uuid) == null) return DataServer.result("1", "无此用户");
            for (JsonElement e : reminds) {
                JsonObject m = e.getAsJsonObject();
                if (m.getAsJsonObject("recvers").has(uuid)) NoticeEndpoints.addOnce(m.getAsJsonArray("deleted"), uuid);
            }
            return DataServer.result("0", "删除成功");
        });
        s.on("v1/remind/newremind", r -> {
            String sender = r.get("senderid");
            if (r.get("title") == null || r.get("title").trim().isEmpty() || s.user("uuid", sender) == null
                    || r.get("remindtime") == null || r.get("remindtime").isEmpty()) {
                return DataServer.result("1", "增加提醒失败");
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", lastId.incrementAndGet());
            for (String k : FIELDS) m.addProperty(k, r.get(k) == null ? "" : r.get(k));
            m.addProperty("mktime", NoticeEndpoints.now());
            m.addProperty("senderID", sender);
            List<String> recvers = NoticeEndpoints.ids(r.get("recvusers"));
            if (recvers.isEmpty()) recvers.add(sender);
            JsonObject flags = new JsonObject();
            for (String id : recvers) flags.addProperty(id, 0);
            m.add("recvers", flags);
            m.add("deleted", new JsonArray());
            m.add("files", NoticeEndpoints.storeFiles(s, r));
            reminds.add(m);
            tellIm(s, m);
            return DataServer.result("0", m.get("id").getAsString());
        });
    }

    /** Hands the reminder to the IM stand-in (when linked), whose IM 89 then alerts its receivers. */
    private static void tellIm(DataServer s, JsonObject m) {
        if (s.im == null) return;
        String date = m.get("reminddate").getAsString(), time = m.get("remindtime").getAsString();
        s.im.putRemind(m.get("id").getAsInt(), m.get("title").getAsString(),
                "0".equals(m.get("remindfrequency").getAsString()) && !date.isEmpty() ? date + " " + time : time,
                m.getAsJsonObject("recvers").keySet());
    }

    /** The reminders uuid received and has not deleted, newest first, optionally matching query. */
    private static JsonArray received(DataServer s, JsonArray reminds, String uuid, String query) {
        JsonArray out = new JsonArray();
        for (JsonObject m : NoticeEndpoints.newestFirst(reminds)) {
            if (uuid == null || !m.getAsJsonObject("recvers").has(uuid) || NoticeEndpoints.contains(m.getAsJsonArray("deleted"), uuid)) continue;
            if (query != null && !m.get("title").getAsString().contains(query) && !m.get("content").getAsString().contains(query)) continue;
            out.add(view(s, m, uuid));
        }
        return out;
    }

    /** A reminder as the app's Remind reads it; ifget is the viewer's flag (1 for a non-receiver). */
    private static JsonObject view(DataServer s, JsonObject m, String viewer) {
        JsonObject o = new JsonObject(), sender = s.user("uuid", m.get("senderID").getAsString());
        JsonObject flags = m.getAsJsonObject("recvers");
        o.add("id", m.get("id"));
        for (String k : FIELDS) o.add(k, m.get(k));
        o.add("mktime", m.get("mktime"));
        o.add("senderID", m.get("senderID"));
        o.addProperty("sendername", sender == null ? "" : sender.get("name").getAsString());
        o.addProperty("ifget", viewer != null && flags.has(viewer) ? flags.get(viewer).getAsInt() : 1);
        return o;
    }
}

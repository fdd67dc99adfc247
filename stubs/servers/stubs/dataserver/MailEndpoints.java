/*
 * Data-server stand-in: mail endpoints (MailService, v1/mail/*), seeded from seed-mail.json.
 * It keeps each user's mail accounts and two boxes of mail (inbox "in", sent box "out"). Sending
 * puts one copy in the sender's sent box and one in the inbox of each recipient who is a user here
 * (named by name, login, uuid or address); an address that is no user's goes out over SMTP through
 * the sending account's server. Checking an account logs in to the POP3 server (and the SMTP
 * server) that the account names. Attachments are kept with store() and served back by URL.
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

final class MailEndpoints {

    /** Mails per page of getAllInMail/getAllOutMail; start is the number of mails to skip. */
    static final int PAGE_SIZE = 20;

    /** The keys of MailInfo (the attachments are added by getOneMail/getOneOutMail only). */
    private static final String[] MAIL_KEYS = {"id", "mailid", "subject", "content", "fromname", "fromuuid",
            "fromaddress", "touuid", "sendTime", "flag", "attachflag", "mailconfid"};
    /** The keys of MailConf. */
    private static final String[] CONF_KEYS = {"id", "mail_address", "server", "port", "smtpserver", "smtpport",
            "username", "password", "usessl", "mailtype"};

    private MailEndpoints() {
    }

    static void register(DataServer s) throws IOException {
        JsonObject seed;
        try (InputStream in = DataServer.class.getResourceAsStream("seed-mail.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray confs = seed.getAsJsonArray("confs");
        JsonArray mails = seed.getAsJsonArray("mails");
        // a seeded attachment carries its text; it is stored and served back by URL like a sent one
        for (JsonElement m : mails) {
            for (JsonElement a : m.getAsJsonObject().getAsJsonArray("attachments")) {
                JsonObject o = a.getAsJsonObject();
                if (!o.has("text")) continue;
                o.addProperty("url", s.store(o.get("filename").getAsString(),
                        o.remove("text").getAsString().getBytes(StandardCharsets.UTF_8)));
            }
        }
        AtomicInteger lastConf = new AtomicInteger(maxId(confs));
        AtomicInteger lastMail = new AtomicInteger(maxId(mails));

        // accounts
        s.on("v1/mail/getMailConfg", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : owned(confs, r.get("uuid"))) out.add(pick(c, CONF_KEYS));
            return out;
        });
        s.on("v1/mail/saveMailConf", r -> {
            String uuid = r.get("uuid"), address = r.get("mailaddress");
            if (s.user("uuid", uuid) == null || address == null || !address.contains("@")) {
                return DataServer.result("1", "保存失败：邮箱地址不正确");
            }
            // no id is sent: an account of the user with the same address is updated in place
            JsonObject c = null;
            for (JsonObject o : owned(confs, uuid)) {
                if (address.equalsIgnoreCase(o.get("mail_address").getAsString())) c = o;
            }
            if (c == null) {
                c = new JsonObject();
                c.addProperty("id", lastConf.incrementAndGet());
                c.addProperty("uuid", uuid);
                confs.add(c);
            }
            c.addProperty("mail_address", address);
            for (String k : new String[] {"server", "port", "smtpserver", "smtpport", "username", "password",
                    "usessl", "mailtype"}) {
                c.addProperty(k, r.get(k) == null ? "" : r.get(k));
            }
            return DataServer.result("0", "保存成功");
        });
        s.on("v1/mail/deleteMailConf", r -> {
            JsonObject c = byId(owned(confs, r.get("uuid")), r.get("mailconfid"));
            if (c == null) return DataServer.result("1", "删除失败：无此邮箱");
            confs.remove(c);
            return DataServer.result("0", "删除成功");
        });
        s.on("v1/mail/checkMailConf", r -> {
            try {
                return MailProtocols.check(r.params);
            } catch (LinkageError e) {
                return DataServer.result("1", "邮箱验证失败：" + e);
            }
        });

        // boxes
        s.on("v1/mail/getAllInMail", r -> page(box(mails, "in", r.get("uuid"), r.get("mailconfid")), r.get("start")));
        s.on("v1/mail/getAllOutMail", r -> page(box(mails, "out", r.get("uuid"), r.get("mailconfid")), r.get("start")));
        s.on("v1/mail/getAllInMailCount", r ->
                DataServer.result("0", String.valueOf(box(mails, "in", r.get("uuid"), null).size())));
        s.on("v1/mail/getAllOutMailCount", r ->
                DataServer.result("0", String.valueOf(box(mails, "out", r.get("uuid"), null).size())));
        s.on("v1/mail/getAllInMailUnReadCount", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : box(mails, "in", r.get("uuid"), r.get("mailconfid"))) {
                if (m.get("flag").getAsInt() == 0) out.add(pick(m, MAIL_KEYS));
            }
            return out;
        });
        s.on("v1/mail/getLastEmail", r -> {
            List<JsonObject> in = box(mails, "in", r.get("uuid"), null);
            if (!in.isEmpty()) return pick(in.get(0), MAIL_KEYS);
            JsonObject none = new JsonObject();
            none.addProperty("mailid", "");
            return none;
        });
        s.on("v1/mail/getOneMail", r -> one(mails, "in", r.get("uuid"), r.get("mailid")));
        s.on("v1/mail/getOneOutMail", r -> one(mails, "out", r.get("uuid"), r.get("mailid")));
        s.on("v1/mail/setInMailStatus", r -> {
            JsonObject m = byId(box(mails, "in", r.get("uuid"), null), r.get("mailid"));
            if (m == null) return DataServer.result("1", "无此邮件");
            m.addProperty("flag", 1);
            return DataServer.result("0", "设置成功");
        });
        s.on("v1/mail/setMultiMailStatus", r -> {
            List<JsonObject> in = box(mails, "in", r.get("uuid"), null);
            int n = 0;
            for (String id : ids(r.get("mailids"))) {
                JsonObject m = byId(in, id);
                if (m != null) {
                    m.addProperty("flag", 1);
                    n++;
                }
            }
            return n == 0 ? DataServer.result("1", "设置失败") : DataServer.result("0", "已将" + n + "封邮件设为已读");
        });
        s.on("v1/mail/deleteMultiMail", r -> {
            String which = "0".equals(r.get("isinmail")) ? "out" : "in";
            int n = 0;
            for (String id : ids(r.get("mailids"))) {
                for (int i = mails.size() - 1; i >= 0; i--) {
                    JsonObject m = mails.get(i).getAsJsonObject();
                    if (m.get("box").getAsString().equals(which) && m.get("id").getAsString().equals(id)) {
                        mails.remove(i);
                        n++;
                    }
                }
            }
            return n == 0 ? DataServer.result("1", "删除失败") : DataServer.result("0", "已删除" + n + "封邮件");
        });
        s.on("v1/mail/getAllFile", r -> {
            JsonArray out = new JsonArray();
            String mailid = r.get("mailid") == null ? "" : r.get("mailid");
            List<String> seen = new ArrayList<>();
            for (JsonObject m : box(mails, null, r.get("uuid"), null)) {
                if (!mailid.isEmpty() && !m.get("id").getAsString().equals(mailid)) continue;
                for (JsonElement a : m.getAsJsonArray("attachments")) {
                    String url = a.getAsJsonObject().get("url").getAsString();
                    if (!seen.contains(url)) {
                        seen.add(url);
                        out.add(a);
                    }
                }
            }
            return out;
        });
        s.on("v1/mail/searchmail", r -> {
            JsonArray out = new JsonArray();
            String q = r.get("query") == null ? "" : r.get("query").trim();
            if (q.isEmpty()) return out;
            for (JsonObject m : box(mails, null, r.get("uuid"), null)) {
                boolean hit = false;
                for (String k : new String[] {"subject", "content", "fromname", "fromaddress"}) {
                    hit |= m.has(k) && !m.get(k).isJsonNull() && m.get(k).getAsString().contains(q);
                }
                if (!hit) continue;
                JsonObject o = pick(m, MAIL_KEYS);
                o.addProperty("mailtype", m.get("box").getAsString().equals("out") ? 1 : 0);
                out.add(o);
            }
            return out;
        });

        // sending
        s.on("v1/mail/writeMail", r -> {
            JsonObject from = s.user("uuid", r.get("uuid"));
            JsonObject conf = from == null ? null : byId(owned(confs, r.get("uuid")), r.get("mailconfid"));
            if (conf == null) return DataServer.result("1", "发送失败：无此发件邮箱");
            String subject = r.get("subject") == null ? "" : r.get("subject");
            String content = r.get("content") == null ? "" : r.get("content");
            List<JsonObject> toUsers = new ArrayList<>();
            List<JsonObject> toConfs = new ArrayList<>();
            List<String> external = new ArrayList<>();
            for (String name : (r.get("recvers") == null ? "" : r.get("recvers")).split("[；;，,]+")) {
                name = name.trim();
                if (name.isEmpty()) continue;
                JsonObject[] to = recipient(s, confs, name);
                if (to != null && toUsers.contains(to[0])) continue;
                if (to != null) {
                    toUsers.add(to[0]);
                    toConfs.add(to[1]);
                } else if (name.matches("[^@\\s]+@[^@\\s]+")) {
                    external.add(name);
                } else {
                    return DataServer.result("1", "发送失败：收件人" + name + "不存在");
                }
            }
            if (toUsers.isEmpty() && external.isEmpty()) return DataServer.result("1", "发送失败：没有收件人");

            JsonArray attachments = new JsonArray();
            List<byte[]> data = new ArrayList<>();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                String fname = r.fileNames.get(f.getKey());
                JsonObject a = new JsonObject();
                a.addProperty("filename", fname);
                a.addProperty("url", s.store(fname, f.getValue()));
                attachments.add(a);
                data.add(f.getValue());
            }
            if (!external.isEmpty()) {
                try {
                    MailProtocols.send(conf, external, subject, content, attachments, data);
                } catch (Exception | LinkageError e) {
                    return DataServer.result("1", "发送失败：" + e.getMessage());
                }
            }

            String mailid = "m" + System.currentTimeMillis() + "-" + (lastMail.get() + 1);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JsonObject sent = mail(lastMail.incrementAndGet(), mailid, "out", from, conf, subject, content, time,
                    attachments);
            sent.addProperty("owner", from.get("uuid").getAsString());
            sent.addProperty("touuid", toUsers.isEmpty() ? "" : toUsers.get(0).get("uuid").getAsString());
            sent.addProperty("flag", 1);
            mails.add(sent);
            for (int i = 0; i < toUsers.size(); i++) {
                JsonObject in = mail(lastMail.incrementAndGet(), mailid, "in", from, conf, subject, content, time,
                        attachments);
                in.addProperty("owner", toUsers.get(i).get("uuid").getAsString());
                in.addProperty("touuid", toUsers.get(i).get("uuid").getAsString());
                // a reply from this mail goes out through the recipient's own account
                if (toConfs.get(i) != null) in.add("mailconfid", toConfs.get(i).get("id"));
                else in.remove("mailconfid");
                mails.add(in);
            }
            return DataServer.result("0", "发送成功");
        });
    }

    /** A new mail record from the sender and the account it is sent with. */
    private static JsonObject mail(int id, String mailid, String box, JsonObject from, JsonObject conf,
                                   String subject, String content, String time, JsonArray attachments) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("mailid", mailid);
        m.addProperty("box", box);
        m.addProperty("subject", subject);
        m.addProperty("content", content);
        m.add("fromname", from.get("name"));
        m.add("fromuuid", from.get("uuid"));
        m.add("fromaddress", conf.get("mail_address"));
        m.addProperty("sendTime", time);
        m.addProperty("flag", 0);
        m.addProperty("attachflag", attachments.size() > 0 ? 1 : 0);
        m.add("mailconfid", conf.get("id"));
        m.add("attachments", attachments);
        return m;
    }

    /**
     * The user a recipient names (by address of one of their accounts, their mail, uuid, login or
     * name) and the account of theirs the mail arrives in (the addressed one, else their first);
     * null when nobody here has that name.
     */
    private static JsonObject[] recipient(DataServer s, JsonArray confs, String name) {
        for (JsonElement e : confs) {
            JsonObject c = e.getAsJsonObject();
            if (name.equalsIgnoreCase(c.get("mail_address").getAsString())) {
                return new JsonObject[] {s.user("uuid", c.get("uuid").getAsString()), c};
            }
        }
        JsonObject u = null;
        for (String k : new String[] {"mail", "uuid", "username"}) {
            if (u == null) u = s.user(k, name);
        }
        if (u == null) return null;
        List<JsonObject> own = owned(confs, u.get("uuid").getAsString());
        return new JsonObject[] {u, own.isEmpty() ? null : own.get(0)};
    }

    /** The user's mails of one box (both boxes when box is null), of one account if named, newest first. */
    private static List<JsonObject> box(JsonArray mails, String box, String uuid, String mailconfid) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = mails.size() - 1; i >= 0; i--) {
            JsonObject m = mails.get(i).getAsJsonObject();
            if (!m.get("owner").getAsString().equals(uuid)) continue;
            if (box != null && !m.get("box").getAsString().equals(box)) continue;
            if (mailconfid != null && !mailconfid.isEmpty()
                    && !(m.has("mailconfid") && m.get("mailconfid").getAsString().equals(mailconfid))) continue;
            out.add(m);
        }
        out.sort((a, b) -> b.get("sendTime").getAsString().compareTo(a.get("sendTime").getAsString()));
        return out;
    }

    private static JsonArray page(List<JsonObject> list, String start) {
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(start));
        } catch (Exception e) {
            // no start: the first page
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < from + PAGE_SIZE; i++) out.add(pick(list.get(i), MAIL_KEYS));
        return out;
    }

    /** One mail with its attachments, or a null body when the user has no such mail. */
    private static Object one(JsonArray mails, String box, String uuid, String id) {
        JsonObject m = byId(box(mails, box, uuid, null), id);
        if (m == null) return "null";
        JsonObject o = pick(m, MAIL_KEYS);
        o.add("attachments", m.get("attachments"));
        return o;
    }

    private static List<JsonObject> owned(JsonArray list, String uuid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    private static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        for (String id : (s == null ? "" : s).split(";")) {
            if (!id.trim().isEmpty()) out.add(id.trim());
        }
        return out;
    }

    private static JsonObject pick(JsonObject from, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) o.add(k, from.get(k));
        }
        return o;
    }

    private static int maxId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max;
    }
}

/*
 * Data-server stand-in: SmsService (v1/sms/*). Phone SMS records (sendSMS, receiveSMS, getSMS,
 * getSMSContent); the settings and members of conversations, which the IM stand-in holds
 * (DataServer.im): pin, on desktop, mute, clear, rename, add and remove members, exit; and the
 * push-to-talk groups, kept here and handed to the IM stand-in: create, add and remove users,
 * rename, delete, list. A member's degree in a talk group is the data_order the client sends (or
 * the user's own). Calls that name only a session act for the member among the users who acted
 * last on this server (DataServer.actors); add and delete of talk-group users answer "1" on success.
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SmsEndpoints {

    private SmsEndpoints() {
    }

    /** A push-to-talk group: id, name, creator, and its members with their degree. */
    private static final class TalkGroup {
        String id, name, creator;
        final Map<String, String> degrees = new LinkedHashMap<>();
        boolean handedOn;
    }

    static void register(DataServer s) {
        List<JsonObject> sms = new ArrayList<>();
        Map<String, TalkGroup> groups = new LinkedHashMap<>();
        int[] nextGroup = {1};

        // ---- phone SMS ----
        s.on("v1/sms/sendSMS", r -> {
            List<String[]> to = new ArrayList<>();
            for (String p : (r.get("recvs") == null ? "" : r.get("recvs")).split(";")) {
                String[] nm = p.split(":", 2);
                if (nm.length == 2 && !nm[1].trim().isEmpty()) to.add(new String[] {nm[0], nm[1].trim()});
            }
            if (to.isEmpty() || r.get("content") == null) return DataServer.result("1", "没有接收人");
            for (String[] t : to) sms.add(smsRow(sms, r.get("sender"), r.get("sendertel"), t[0], t[1], r.get("content")));
            return DataServer.result("0", "发送短信成功");
        });
        s.on("v1/sms/receiveSMS", r -> {
            if (r.get("sendertel") == null || r.get("content") == null) return DataServer.result("1", "短信不完整");
            JsonObject from = s.user("mobile", r.get("sendertel"));
            sms.add(smsRow(sms, from == null ? r.get("sendertel") : from.get("name").getAsString(), r.get("sendertel"),
                    r.get("username"), r.get("usertel"), r.get("content")));
            return DataServer.result("0", "接收短信成功");
        });
        s.on("v1/sms/getSMS", r -> {
            // one row per conversation the named user sent or received in: its last message
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : sms) {
                if (m.get("send_name").getAsString().equals(r.get("sender")) || m.get("receive_name").getAsString().equals(r.get("sender"))) {
                    last.remove(m.get("sms_session_id").getAsInt());
                    last.put(m.get("sms_session_id").getAsInt(), m);
                }
            }
            JsonArray out = new JsonArray();
            List<JsonObject> rows = new ArrayList<>(last.values());
            Collections.reverse(rows);
            for (JsonObject m : rows) out.add(m);
            return out;
        });
        s.on("v1/sms/getSMSContent", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : sms) if (m.get("sms_session_id").getAsString().equals(r.get("sessionid"))) out.add(m);
            return out;
        });

        // ---- conversation settings and members ----
        s.on("v1/sms/updateGroupOnTop", r -> setFlag(s, r.get("sessionid"), "ontop", r.get("ontop")));
        s.on("v1/sms/updateGroupOnDesktop", r -> setFlag(s, r.get("sessionid"), "ondesktop", r.get("ondesktop")));
        s.on("v1/sms/updateMuteNotify", r -> setFlag(s, r.get("sessionid"), "mutenotify", r.get("ismutenotify")));
        s.on("v1/sms/clearImMsgs", r -> {
            String who = actor(s, members(s, r.get("sessionid")));
            if (who == null) return DataServer.result("1", "会话不存在");
            s.im.clearHistory(Integer.parseInt(r.get("sessionid").trim()), who);
            return DataServer.result("0", "已清空聊天记录");
        });
        s.on("v1/sms/saveGroupName", r -> {
            String name = r.get("groupname") == null ? "" : r.get("groupname").trim();
            if (!isGroup(s, r.get("sessionid")) || name.isEmpty()) return DataServer.result("1", "修改群聊名称失败");
            s.im.rename(Integer.parseInt(r.get("sessionid").trim()), name);
            return DataServer.result("0", name);
        });
        s.on("v1/sms/addGroupMember", r -> {
            List<String> add = knownUsers(s, r.get("userids"));
            if (!isGroup(s, r.get("sessionid")) || add.isEmpty()) return DataServer.result("1", "添加群成员失败");
            for (String u : add) s.im.setUserName(u, s.user("uuid", u).get("name").getAsString());
            s.im.changeMembers(Integer.parseInt(r.get("sessionid").trim()), add, Collections.emptyList());
            return DataServer.result("0", "添加群成员成功");
        });
        s.on("v1/sms/delGroupMembers", r -> {
            List<String> gone = OrgEndpoints.ids(r.get("userids"));
            if (!isGroup(s, r.get("sessionid")) || gone.isEmpty()) return DataServer.result("1", "删除群成员失败");
            s.im.changeMembers(Integer.parseInt(r.get("sessionid").trim()), Collections.emptyList(), gone);
            return DataServer.result("0", "删除群成员成功");
        });
        s.on("v1/sms/exitChatGroup", r -> {
            String who = actor(s, members(s, r.get("sessionid")));
            if (who == null || !isGroup(s, r.get("sessionid"))) return DataServer.result("1", "退出群聊失败");
            s.im.changeMembers(Integer.parseInt(r.get("sessionid").trim()), Collections.emptyList(), Collections.singletonList(who));
            return DataServer.result("0", "已退出群聊");
        });
        s.on("v1/sms/createChat", r -> {
            // the IM stand-in makes a conversation with its first message; here: the one these users share
            List<String> want = knownUsers(s, r.get("userid") + ";" + r.get("otheruserids"));
            String type = r.get("othertype") == null ? "0" : r.get("othertype").trim();
            int kind = type.equals("0") ? 0 : type.equals("1") ? 1 : 2;
            if (s.im != null && want.size() > 1) {
                for (int id : s.im.sessions()) {
                    List<String> m = s.im.members(id);
                    if (s.im.kind(id) == kind && !s.im.secret(id) && m != null && m.size() == want.size() && m.containsAll(want)) {
                        return DataServer.result("0", String.valueOf(id));
                    }
                }
            }
            return DataServer.result("1", "会话不存在，发送第一条消息时创建");
        });
        s.on("v1/sms/getGroupUserBySessionId", r -> {
            JsonArray out = new JsonArray();
            List<String> members = members(s, r.get("sessionid"));
            if (members == null) return out;
            for (String id : members) {
                JsonObject u = s.user("uuid", id);
                if (u != null) out.add(OrgEndpoints.manager(s, u, actor(s, members)));
            }
            return out;
        });
        s.on("v1/sms/getOtherUserIDBySessionId", r -> {
            JsonArray out = new JsonArray();
            List<String> members = members(s, r.get("sessionid"));
            String who = actor(s, members);
            if (members == null) return out;
            for (String id : members) {
                if (id.equals(who)) continue;
                JsonObject o = new JsonObject(), u = s.user("uuid", id);
                o.addProperty("id", Integer.parseInt(r.get("sessionid").trim()));
                o.addProperty("userid", who);
                o.addProperty("other_userid", id);
                o.addProperty("other_username", u == null ? id : u.get("name").getAsString());
                out.add(o);
            }
            return out;
        });
        s.on("v1/sms/getGroupMembers", r -> groupUsers(s, r.get("sessionid"), members(s, r.get("sessionid")), null));
        s.on("v1/sms/getGroupMembersByGroupId", r -> {
            TalkGroup g = groups.get(r.get("groupid"));
            return g != null ? groupUsers(s, g.id, new ArrayList<>(g.degrees.keySet()), g)
                    : groupUsers(s, r.get("groupid"), members(s, r.get("groupid")), null);
        });

        // ---- push-to-talk groups ----
        s.on("v1/sms/createTalkGroup", r -> {
            String creator = r.get("createuserid"), name = r.get("groupname") == null ? "" : r.get("groupname").trim();
            if (s.user("uuid", creator) == null || name.isEmpty()) return DataServer.result("1", "创建集群呼叫失败");
            TalkGroup g = new TalkGroup();
            g.id = "g" + nextGroup[0]++;
            g.name = name;
            g.creator = creator;
            g.degrees.put(creator, degree(s, creator));
            for (String p : (r.get("userids") == null ? "" : r.get("userids")).split(";")) {
                String[] ud = p.split(":", 2);
                if (s.user("uuid", ud[0].trim()) != null) {
                    g.degrees.put(ud[0].trim(), ud.length > 1 && ud[1].trim().matches("-?\\d+") ? ud[1].trim() : degree(s, ud[0].trim()));
                }
            }
            groups.put(g.id, g);
            handOn(s, g);
            return DataServer.result("0", g.id);
        });
        s.on("v1/sms/addTalkGroupUser", r -> {
            TalkGroup g = live(s, groups, r.get("groupid"));
            List<String> add = knownUsers(s, r.get("userids"));
            if (g == null || add.isEmpty()) return DataServer.result("-1", g == null ? "集群呼叫组不存在" : "没有可增加的人员");
            for (String u : add) g.degrees.putIfAbsent(u, degree(s, u));
            handOn(s, g);
            return DataServer.result("1", "增加成功");
        });
        s.on("v1/sms/deleteTalkGroupUser", r -> {
            TalkGroup g = live(s, groups, r.get("groupid"));
            String who = r.get("userid"), oper = r.get("operuserid");
            if (g == null || !g.degrees.containsKey(who)) return DataServer.result("-1", "该人员不在组内");
            if (!g.creator.equals(oper) && !who.equals(oper)) return DataServer.result("-1", "只有创建人可以删除组员");
            if (who.equals(g.creator)) return DataServer.result("-1", "不能删除创建人");
            g.degrees.remove(who);
            return DataServer.result("1", "删除成功");
        });
        s.on("v1/sms/saveGroupTalkName", r -> {
            TalkGroup g = live(s, groups, r.get("groupid"));
            String name = r.get("groupname") == null ? "" : r.get("groupname").trim();
            if (g == null || !g.degrees.containsKey(r.get("uuid")) || name.isEmpty()) return DataServer.result("1", "更新群组失败");
            g.name = name;
            handOn(s, g);
            return DataServer.result("0", name);
        });
        s.on("v1/sms/deleteTalkGroup", r -> {
            TalkGroup g = live(s, groups, r.get("groupid"));
            if (g == null || !g.creator.equals(r.get("userid"))) return DataServer.result("1", "只有创建人可以删除该组");
            groups.remove(g.id);
            return DataServer.result("0", "删除成功");
        });
        s.on("v1/sms/getTalkGroupUsers", r -> {
            TalkGroup g = live(s, groups, r.get("groupid"));
            return g == null ? new JsonArray() : groupUsers(s, g.id, new ArrayList<>(g.degrees.keySet()), g);
        });
        s.on("v1/sms/getTalkGroupUserInfo", r -> {
            TalkGroup g = live(s, groups, r.get("groupid"));
            boolean in = g != null && g.degrees.containsKey(r.get("userid"));
            return in ? groupUsers(s, g.id, Collections.singletonList(r.get("userid")), g) : new JsonArray();
        });
        s.on("v1/sms/getTalkGroup", r -> {
            JsonArray out = new JsonArray();
            for (TalkGroup g : new ArrayList<>(groups.values())) {
                if (live(s, groups, g.id) == null || !g.degrees.containsKey(r.get("userid"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("groupid", g.id);
                o.addProperty("groupname", g.name);
                o.addProperty("createrid", g.creator);
                o.addProperty("degree", g.degrees.get(r.get("userid")));
                out.add(o);
            }
            return out;
        });
    }

    /** The conversation's members, or null when there is no such conversation (or no IM stand-in). */
    static List<String> members(DataServer s, String sessionid) {
        if (s.im == null || sessionid == null || !sessionid.trim().matches("-?\\d+")) return null;
        return s.im.members(Integer.parseInt(sessionid.trim()));
    }

    /** Of the members, the one who acted on this server last; null if none did. */
    static String actor(DataServer s, List<String> members) {
        if (members == null) return null;
        for (String u : s.actors) if (members.contains(u)) return u;
        return null;
    }

    /** A conversation as IM 14 lists it for the user (IMSession; sessionId for OrgSession). */
    static JsonObject sessionRow(DataServer s, int id, String user) {
        int kind = s.im.kind(id);
        String other = String.valueOf(id), otherName = s.im.name(id);
        if (kind == 0) {
            for (String u : s.im.members(id)) if (!u.equals(user)) other = u;
            JsonObject o = s.user("uuid", other);
            otherName = o == null ? other : o.get("name").getAsString();
        }
        String[] last = s.im.last(id, user);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("sessionId", String.valueOf(id));
        o.addProperty("userid", user);
        o.addProperty("other_userid", other);
        o.addProperty("other_username", otherName);
        o.addProperty("other_type", s.im.secret(id) ? 6 : kind == 2 ? 5 : kind);
        o.addProperty("lastmsg", last[0]);
        o.addProperty("lastdate", last[1]);
        o.addProperty("newmsgcount", s.im.unread(id, user));
        o.addProperty("isontop", s.im.flag(id, user, "ontop", -1));
        o.addProperty("isondesktop", s.im.flag(id, user, "ondesktop", -1));
        o.addProperty("ismutenotify", s.im.flag(id, user, "mutenotify", -1));
        return o;
    }

    private static Object setFlag(DataServer s, String sessionid, String flag, String value) {
        String who = actor(s, members(s, sessionid));
        if (who == null || value == null || !value.trim().matches("\\d+")) return DataServer.result("1", "会话不存在");
        s.im.flag(Integer.parseInt(sessionid.trim()), who, flag, Integer.parseInt(value.trim()));
        return DataServer.result("0", "设置成功");
    }

    private static boolean isGroup(DataServer s, String sessionid) {
        return members(s, sessionid) != null && s.im.kind(Integer.parseInt(sessionid.trim())) != 0;
    }

    private static List<String> knownUsers(DataServer s, String ids) {
        List<String> out = new ArrayList<>();
        for (String id : OrgEndpoints.ids(ids)) if (s.user("uuid", id) != null) out.add(id);
        return out;
    }

    /** GroupUsers rows; degree from the talk group, else the user's data_order; online: in the group's voice or push-to-talk call. */
    private static JsonArray groupUsers(DataServer s, String groupid, List<String> members, TalkGroup g) {
        JsonArray out = new JsonArray();
        if (members == null) return out;
        for (String id : members) {
            JsonObject u = s.user("uuid", id), o = new JsonObject();
            o.addProperty("userid", id);
            o.addProperty("username", u == null ? id : u.get("name").getAsString());
            o.addProperty("userdegree", g != null ? g.degrees.get(id) : degree(s, id));
            o.addProperty("groupid", groupid);
            o.addProperty("online", s.im != null && s.im.inCall(groupid, id));
            out.add(o);
        }
        return out;
    }

    private static String degree(DataServer s, String uuid) {
        JsonObject u = s.user("uuid", uuid);
        return u != null && u.has("data_order") ? u.get("data_order").getAsString() : "0";
    }

    /** The group, unless it is unknown or the IM stand-in has deleted it since (IM 39). */
    private static TalkGroup live(DataServer s, Map<String, TalkGroup> groups, String id) {
        TalkGroup g = id == null ? null : groups.get(id);
        if (g != null && g.handedOn && s.im != null && !s.im.hasTalkGroup(id)) {
            groups.remove(id);
            return null;
        }
        return g;
    }

    private static void handOn(DataServer s, TalkGroup g) {
        if (s.im == null) return;
        for (String u : g.degrees.keySet()) s.im.setUserName(u, s.user("uuid", u).get("name").getAsString());
        s.im.putTalkGroup(g.id, g.name, g.creator, g.degrees.keySet());
        g.handedOn = true;
    }

    /** An SMS record as SmsContent reads it; a conversation is one pair of numbers. */
    private static JsonObject smsRow(List<JsonObject> sms, String sender, String sendTel, String recvName, String recvTel, String content) {
        int session = 0, max = 0;
        for (JsonObject m : sms) {
            String a = m.get("send_tel").getAsString(), b = m.get("receive_tel").getAsString();
            if ((a.equals(sendTel) && b.equals(recvTel)) || (a.equals(recvTel) && b.equals(sendTel))) {
                session = m.get("sms_session_id").getAsInt();
            }
            max = Math.max(max, m.get("sms_session_id").getAsInt());
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", sms.size() + 1);
        o.addProperty("sms_session_id", session == 0 ? max + 1 : session);
        o.addProperty("send_name", sender == null ? "" : sender);
        o.addProperty("send_tel", sendTel == null ? "" : sendTel);
        o.addProperty("receive_name", recvName == null ? "" : recvName);
        o.addProperty("receive_tel", recvTel == null ? "" : recvTel);
        o.addProperty("send_content", content);
        o.addProperty("send_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return o;
    }
}

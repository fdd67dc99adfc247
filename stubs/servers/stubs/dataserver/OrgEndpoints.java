/*
 * Data-server stand-in: organisation and contact endpoints (OrgService, v1/orgs/*; getAvatar and
 * saveAvatar are in LoginEndpoints): the organisation tree, users by organisation, page, ids and
 * search, each user's favourite users and favourite group chats, and the work groups (conversations
 * of the IM stand-in, through DataServer.im). User lists carry the keys of OrgManager, with favour
 * 1 when the asking user has the user among their favourites.
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class OrgEndpoints {

    /** Users per page of getOrgManagersByPage and getOrgManagersWhere (start is an offset). */
    static final int PAGE = 20;

    private static final String[] TEXT_KEYS = {"uuid", "name", "mobile", "headship", "orgname", "avatarurl",
            "mail", "phone1", "phone2", "phone800", "phone_night", "res_org_id"};
    private static final String[] OTHER_KEYS = {"create_date", "create_uid", "del_flg", "emer_manager_flg", "fax",
            "flag", "main_manager_flg", "notes", "org_code", "remark", "res_address_id", "res_org_member_id",
            "update_date", "update_uid"};

    /** Per server: owner uuid → favourite user uuids, and owner uuid → favourite group chat ids. */
    private static final Map<DataServer, Map<String, Set<String>>> FAVOUR_USERS = new WeakHashMap<>();
    private static final Map<DataServer, Map<String, Set<String>>> FAVOUR_GROUPS = new WeakHashMap<>();

    private OrgEndpoints() {
    }

    static void register(DataServer s) {
        Map<String, Set<String>> favourUsers = new HashMap<>(), favourGroups = new HashMap<>();
        FAVOUR_USERS.put(s, favourUsers);
        FAVOUR_GROUPS.put(s, favourGroups);

        s.on("v1/orgs/getOrgs", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.orgs) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("sup_res_org_id").getAsString().equals(r.get("orgid"))) rows.add(o);
            }
            rows.sort(Comparator.comparingInt(o -> o.get("order_no").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject o : rows) {
                JsonObject c = o.deepCopy();
                // "0": has sub-organisations to open; "1": opens its user list
                c.addProperty("attri6", hasChildren(s, o.get("id").getAsString()) ? "0" : "1");
                out.add(c);
            }
            return out;
        });
        s.on("v1/orgs/getOrgManagerByOrg", r -> usersWhere(s, r.get("ownerid"), u -> field(u, "res_org_id").equals(r.get("orgid"))));
        s.on("v1/orgs/getOrgManagers", r -> usersWhere(s, null, u -> field(u, "res_org_id").equals(r.get("orgid"))));
        s.on("v1/orgs/getOrgManagersByPage", r -> page(usersWhere(s, null, u -> true), r.get("start")));
        s.on("v1/orgs/getOrgManagersWhere", r -> {
            String q = r.get("where") == null ? "" : r.get("where").trim().toLowerCase();
            return page(usersWhere(s, r.get("uuid"), u -> {
                for (String k : new String[] {"name", "username", "mobile", "headship", "orgname"}) {
                    if (field(u, k).toLowerCase().contains(q)) return true;
                }
                return false;
            }), r.get("start"));
        });
        s.on("v1/orgs/getUserListByIds", r -> {
            JsonArray out = new JsonArray();
            for (String id : ids(r.get("uuids"))) {
                JsonObject u = s.user("uuid", id);
                if (u != null) out.add(manager(s, u, s.actors.peekFirst()));
            }
            return out;
        });
        s.on("v1/orgs/saveFavourUser", r -> {
            String owner = r.get("ownerid"), id = r.get("favourid");
            if (s.user("uuid", owner) == null || s.user("uuid", id) == null) return DataServer.result("1", "收藏失败");
            Set<String> set = favourUsers.computeIfAbsent(owner, k -> new LinkedHashSet<>());
            if (set.remove(id)) return DataServer.result("0", "已取消收藏");
            set.add(id);
            return DataServer.result("0", "收藏成功");
        });
        s.on("v1/orgs/getFavourUser", r -> {
            JsonArray out = new JsonArray();
            for (String id : favourUsers.getOrDefault(r.get("ownerid"), new LinkedHashSet<>())) {
                JsonObject u = s.user("uuid", id);
                if (u != null) out.add(manager(s, u, r.get("ownerid")));
            }
            return out;
        });
        s.on("v1/orgs/getWorkGroup", r -> {
            JsonArray out = new JsonArray();
            String owner = r.get("ownerid");
            if (s.im == null) return out;
            for (int id : s.im.sessions()) {
                List<String> members = s.im.members(id);
                if (s.im.kind(id) == 2 && members != null && members.contains(owner)) out.add(SmsEndpoints.sessionRow(s, id, owner));
            }
            return out;
        });
        s.on("v1/orgs/getWorkGroupUsers", r -> {
            List<String> members = SmsEndpoints.members(s, r.get("sessionid"));
            JsonArray out = new JsonArray();
            if (members == null || !members.contains(r.get("ownerid"))) return out;
            for (String id : members) {
                JsonObject u = s.user("uuid", id);
                if (u != null) out.add(manager(s, u, r.get("ownerid")));
            }
            return out;
        });
        s.on("v1/orgs/getUserFavoriteGroupChat", r -> {
            JsonArray out = new JsonArray();
            for (String g : favourGroups.getOrDefault(r.get("uuid"), new LinkedHashSet<>())) {
                List<String> members = SmsEndpoints.members(s, g);
                if (members != null && members.contains(r.get("uuid"))) out.add(SmsEndpoints.sessionRow(s, Integer.parseInt(g), r.get("uuid")));
            }
            return out;
        });
        s.on("v1/orgs/setUserFavoriteGroupChat", r -> {
            List<String> members = SmsEndpoints.members(s, r.get("groupid"));
            if (members == null || !members.contains(r.get("uuid"))) return DataServer.result("1", "收藏群聊失败");
            favourGroups.computeIfAbsent(r.get("uuid"), k -> new LinkedHashSet<>()).add(r.get("groupid"));
            return DataServer.result("0", "收藏群聊成功");
        });
        s.on("v1/orgs/deleteUserFavoriteGroupChat", r -> {
            Set<String> set = favourGroups.get(r.get("uuid"));
            return set != null && set.remove(r.get("groupid")) ? DataServer.result("0", "已删除收藏的群聊")
                    : DataServer.result("1", "没有收藏该群聊");
        });
        s.on("v1/orgs/getIsFavoriteGroupChat", r -> {
            Set<String> set = favourGroups.get(r.get("uuid"));
            if (set == null || !set.contains(r.get("groupid"))) return "null";
            JsonObject o = new JsonObject();
            o.addProperty("uuid", r.get("uuid"));
            o.addProperty("groupid", r.get("groupid"));
            return o;
        });
    }

    interface UserFilter {
        boolean test(JsonObject user);
    }

    /** The users that pass, in data_order, as OrgManager rows for the owner. */
    static JsonArray usersWhere(DataServer s, String owner, UserFilter f) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.users) {
            if (f.test(e.getAsJsonObject())) rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparingInt(u -> u.has("data_order") ? u.get("data_order").getAsInt() : Integer.MAX_VALUE));
        JsonArray out = new JsonArray();
        for (JsonObject u : rows) out.add(manager(s, u, owner));
        return out;
    }

    /** A user as OrgManager reads it: no password; texts never null; favour for the owner. */
    static JsonObject manager(DataServer s, JsonObject u, String owner) {
        JsonObject m = new JsonObject();
        for (String k : TEXT_KEYS) m.addProperty(k, field(u, k));
        for (String k : OTHER_KEYS) if (u.has(k)) m.add(k, u.get(k));
        m.addProperty("data_order", u.has("data_order") ? u.get("data_order").getAsInt() : 0);
        Map<String, Set<String>> fav = FAVOUR_USERS.get(s);
        boolean favour = owner != null && fav != null && fav.getOrDefault(owner, new LinkedHashSet<>()).contains(field(u, "uuid"));
        m.addProperty("favour", favour ? 1 : 0);
        return m;
    }

    static String field(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Ids as the client joins them: "a;b;", "a,b" or "a:name;b:name;". */
    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (String p : list.split("[;,]")) {
            String id = p.contains(":") ? p.substring(0, p.indexOf(':')).trim() : p.trim();
            if (!id.isEmpty() && !out.contains(id)) out.add(id);
        }
        return out;
    }

    /** PAGE rows from the offset start (all when start is absent). */
    static JsonArray page(JsonArray rows, String start) {
        if (start == null || start.isEmpty()) return rows;
        int from = Math.max(0, Integer.parseInt(start.trim()));
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) out.add(rows.get(i));
        return out;
    }

    private static boolean hasChildren(DataServer s, String id) {
        for (JsonElement e : s.orgs) {
            if (e.getAsJsonObject().get("sup_res_org_id").getAsString().equals(id)) return true;
        }
        return false;
    }
}

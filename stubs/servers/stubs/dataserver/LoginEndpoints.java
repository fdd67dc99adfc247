/*
 * Data-server stand-in: sign-in, registration, password, upgrade and avatar endpoints (LoginService,
 * RemoteResService, OrgService's avatar calls).
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

final class LoginEndpoints {

    private LoginEndpoints() {
    }

    static void register(DataServer s) {
        s.on("v1/login/dologin2", r -> {
            JsonObject u = s.user("username", r.get("username"));
            // the client URL-encodes the password itself before the form encoding
            String passwd = r.get("passwd") == null ? null : URLDecoder.decode(r.get("passwd"), "UTF-8");
            if (u == null || !u.get("passwd").getAsString().equals(passwd)) {
                return DataServer.result("1", "用户名或密码错误");
            }
            JsonObject info = new JsonObject();
            for (String k : new String[] {"name", "username", "mobile", "uuid", "headship", "avatarurl"}) {
                info.add(k, u.get(k));
            }
            return DataServer.result("0", info);
        });
        s.on("v1/login/reguser2", r -> {
            String name = r.get("username");
            if (name == null || name.isEmpty() || s.user("username", name) != null) {
                return DataServer.result("1", "用户名已存在");
            }
            JsonObject u = new JsonObject();
            u.addProperty("uuid", UUID.randomUUID().toString());
            u.addProperty("username", name);
            u.addProperty("passwd", r.get("passwd"));
            u.addProperty("name", name);
            u.addProperty("mobile", r.get("mobile"));
            u.addProperty("headship", "");
            u.addProperty("avatarurl", "");
            s.users.add(u);
            return DataServer.result("0", "注册成功，请登录");
        });
        s.on("v1/login/getInfo", r -> {
            JsonObject u = s.user("mobile", r.get("mobile"));
            if (u == null) return DataServer.result("1", "无此用户");
            JsonObject info = new JsonObject();
            info.add("name", u.get("name"));
            info.add("depart", u.get("orgname"));
            info.add("position", u.get("headship"));
            return DataServer.result("0", info);
        });
        s.on("v1/login/changePwd", r -> {
            JsonObject u = s.user("username", r.get("username"));
            if (u == null || !u.get("passwd").getAsString().equals(r.get("passwd"))
                    || r.get("newpasswd") == null || r.get("newpasswd").isEmpty()) {
                return DataServer.result("1", "修改密码失败");
            }
            u.addProperty("passwd", r.get("newpasswd"));
            return DataServer.result("0", "修改密码成功");
        });
        s.on("v1/upgrade/getFileVersion", r -> s.upgrade);
        s.on("v1/orgs/getAvatar", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.users) {
                JsonObject u = e.getAsJsonObject(), a = new JsonObject();
                a.add("uuid", u.get("uuid"));
                a.add("avatarurl", u.get("avatarurl"));
                out.add(a);
            }
            return out;
        });
        s.on("v1/orgs/saveAvatar", r -> {
            JsonObject u = s.user("uuid", r.get("uuid"));
            if (u == null || r.files.isEmpty()) return DataServer.result("1", "上传头像失败");
            Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
            u.addProperty("avatarurl", s.store(r.fileNames.get(f.getKey()), f.getValue()));
            return DataServer.result("0", u.get("avatarurl").getAsString());
        });
    }
}

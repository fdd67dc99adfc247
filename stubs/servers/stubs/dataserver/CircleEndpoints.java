/*
 * Data-server stand-in: work-circle endpoints (CircleService, v1/circle/*), seeded from
 * seed-circle.json. A post keeps who may see it (recvusers; none = everybody), its pictures,
 * comments and likes; names and avatars are read from the users when a post is listed.
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

final class CircleEndpoints {

    private CircleEndpoints() {
    }

    static void register(DataServer s) throws IOException {
        JsonArray circles = NoticeEndpoints.seed(s, "seed-circle.json").getAsJsonArray("circles");
        AtomicInteger lastId = NoticeEndpoints.idCounter(circles);

        s.on("v1/circle/getallcircle", r -> {
            String uuid = r.get("uuid");
            JsonArray rows = new JsonArray();
            for (JsonObject c : NoticeEndpoints.newestFirst(circles)) {
                JsonArray who = c.getAsJsonArray("recvusers");
                if (who.size() == 0 || c.get("sendID").getAsString().equals(uuid) || NoticeEndpoints.contains(who, uuid)) {
                    rows.add(view(s, c));
                }
            }
            return NoticeEndpoints.page(rows, r.get("start"));
        });
        s.on("v1/circle/getselfcircle", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject c : NoticeEndpoints.newestFirst(circles)) {
                if (c.get("sendID").getAsString().equals(r.get("senderid"))) rows.add(view(s, c));
            }
            return NoticeEndpoints.page(rows, r.get("start"));
        });
        s.on("v1/circle/likecircle", r -> {
            JsonObject c = NoticeEndpoints.byId(circles, r.get("circleid"));
            JsonObject u = s.user("uuid", r.get("uuid"));
            if (c == null || u == null) return DataServer.result("1", "点赞失败");
            for (JsonElement e : c.getAsJsonArray("likes")) {
                if (e.getAsJsonObject().get("userID").getAsString().equals(r.get("uuid"))) {
                    return DataServer.result("1", "已经赞过");
                }
            }
            JsonObject like = new JsonObject();
            like.add("userID", u.get("uuid"));
            c.getAsJsonArray("likes").add(like);
            return DataServer.result("0", "点赞成功");
        });
        s.on("v1/circle/commentcircle", r -> {
            JsonObject c = NoticeEndpoints.byId(circles, r.get("circleid"));
            JsonObject u = s.user("uuid", r.get("uuid"));
            String text = r.get("comment");
            if (c == null || u == null || text == null || text.trim().isEmpty()) {
                return DataServer.result("1", "评论失败");
            }
            JsonObject comment = new JsonObject();
            comment.add("userID", u.get("uuid"));
            comment.addProperty("comment", text);
            c.getAsJsonArray("comments").add(comment);
            return DataServer.result("0", "评论成功");
        });
        s.on("v1/circle/newcircle", r -> {
            String content = r.get("content") == null ? "" : r.get("content");
            if (s.user("uuid", r.get("uuid")) == null || (content.trim().isEmpty() && r.files.isEmpty())) {
                return DataServer.result("1", "发布失败");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", lastId.incrementAndGet());
            c.addProperty("sendID", r.get("uuid"));
            c.addProperty("content", content);
            c.addProperty("updatetime", NoticeEndpoints.now());
            JsonArray who = new JsonArray();
            for (String id : NoticeEndpoints.ids(r.get("recvusers"))) who.add(id);
            c.add("recvusers", who);
            c.add("images", NoticeEndpoints.storeFiles(s, r));
            c.add("comments", new JsonArray());
            c.add("likes", new JsonArray());
            circles.add(c);
            return DataServer.result("0", c.get("id").getAsString());
        });
    }

    /** A post as the app's Circle reads it. */
    private static JsonObject view(DataServer s, JsonObject c) throws IOException {
        JsonObject o = new JsonObject(), sender = s.user("uuid", c.get("sendID").getAsString());
        o.add("id", c.get("id"));
        o.add("sendID", c.get("sendID"));
        o.addProperty("username", sender == null ? "" : sender.get("name").getAsString());
        o.addProperty("avatarurl", sender == null ? "" : sender.get("avatarurl").getAsString());
        o.add("content", c.get("content"));
        o.add("updatetime", c.get("updatetime"));
        JsonArray images = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("images")) {
            String url = e.getAsJsonObject().get("path").getAsString();
            byte[] data = s.stored.get(url.substring(url.lastIndexOf("files/") + 6));
            BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
            JsonObject i = new JsonObject();
            i.addProperty("url", url);
            i.addProperty("width", img == null ? 0 : img.getWidth());
            i.addProperty("height", img == null ? 0 : img.getHeight());
            images.add(i);
        }
        o.add("images", images);
        JsonArray comments = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("comments")) {
            JsonObject u = s.user("uuid", e.getAsJsonObject().get("userID").getAsString()), i = new JsonObject();
            i.add("userID", e.getAsJsonObject().get("userID"));
            i.addProperty("username", u == null ? "" : u.get("name").getAsString());
            i.add("comment", e.getAsJsonObject().get("comment"));
            i.addProperty("avatarurl", u == null ? "" : u.get("avatarurl").getAsString());
            comments.add(i);
        }
        o.add("comments", comments);
        JsonArray likes = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("likes")) {
            JsonObject u = s.user("uuid", e.getAsJsonObject().get("userID").getAsString()), i = new JsonObject();
            i.add("userID", e.getAsJsonObject().get("userID"));
            i.addProperty("username", u == null ? "" : u.get("name").getAsString());
            likes.add(i);
        }
        o.add("likes", likes);
        return o;
    }
}

/*
 * Data-server stand-in: camera resources (VmsSerivce): v1/vms/getVmsVideos (username, deviceid) lists
 * the video platform's cameras, v1/rtsp/getAllVideoUrl (uuid) the RTSP cameras, both seeded from
 * seed-vms.json as {name, url}; a camera with a user list is shown only to those login names.
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

final class VmsEndpoints {

    private VmsEndpoints() {
    }

    static void register(DataServer s) throws IOException {
        JsonObject seed;
        try (InputStream in = DataServer.class.getResourceAsStream("seed-vms.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        s.on("v1/vms/getVmsVideos", r -> cameras(seed.getAsJsonArray("vms"), r.get("username")));
        s.on("v1/rtsp/getAllVideoUrl", r -> {
            JsonObject u = s.user("uuid", r.get("uuid"));
            return cameras(seed.getAsJsonArray("rtsp"), u == null ? null : u.get("username").getAsString());
        });
    }

    private static JsonArray cameras(JsonArray all, String username) {
        JsonArray out = new JsonArray();
        if (username == null) return out;
        for (JsonElement e : all) {
            JsonObject cam = e.getAsJsonObject();
            JsonArray users = cam.getAsJsonArray("users");
            if (users != null && !users.contains(new JsonPrimitive(username))) continue;
            JsonObject o = new JsonObject();
            o.add("name", cam.get("name"));
            o.add("url", cam.get("url"));
            out.add(o);
        }
        return out;
    }
}

/*
 * Data-server stand-in: video-meeting rooms (VMeetingService, v1/vmeeting/getRooms), seeded from
 * seed-vmeeting.json: the rooms whose users include the login name (a room without a user list is
 * open to everyone), each with its chat: the IM stand-in's conversation of the room (sessionid)
 * and its members (users, "uuid:name;" each).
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
import java.util.ArrayList;
import java.util.List;

final class VMeetingEndpoints {

    private VMeetingEndpoints() {
    }

    static void register(DataServer s) throws IOException {
        JsonArray rooms;
        try (InputStream in = DataServer.class.getResourceAsStream("seed-vmeeting.json")) {
            rooms = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("rooms");
        }
        s.on("v1/vmeeting/getRooms", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : rooms) {
                JsonObject room = e.getAsJsonObject();
                JsonArray users = room.getAsJsonArray("users");
                if (users != null && !users.contains(new JsonPrimitive(String.valueOf(r.get("username"))))) continue;
                JsonObject o = new JsonObject();
                o.add("id", room.get("id"));
                o.add("name", room.get("name"));
                List<String> members = new ArrayList<>();
                StringBuilder names = new StringBuilder();
                for (JsonElement u : s.users) {
                    JsonObject user = u.getAsJsonObject();
                    if (users != null && !users.contains(user.get("username"))) continue;
                    members.add(user.get("uuid").getAsString());
                    names.append(user.get("uuid").getAsString()).append(':').append(user.get("name").getAsString()).append(';');
                }
                if (s.im != null) o.addProperty("sessionid", s.im.room(room.get("id").getAsString(), members));
                o.addProperty("users", names.toString());
                out.add(o);
            }
            return out;
        });
    }
}

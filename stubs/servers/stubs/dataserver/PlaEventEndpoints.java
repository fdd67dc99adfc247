/*
 * Data-server stand-in: emergency document endpoints (PlaEventService: v1/empdoc, v1/empoper,
 * v1/plaevent, v1/flowdoc), seeded from seed-plaevent.json: the event type tree, plan documents
 * with their sections, operation manuals and flow documents with their stages. A plan's sections
 * go out as Base64 of their JSON list when the whole tree is asked for (level "0"), as the screens
 * read it; a section's sub-sections go out as a plain list. Plan documents whose level1 is
 * "999999" (classification standards) are listed with the flow documents too.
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
import java.util.Base64;

final class PlaEventEndpoints {

    /** The keys of EmpDocument. */
    private static final String[] DOC_KEYS = {"id", "title", "level1", "makedate"};
    /** The level1 of a classification standard. */
    private static final String STANDARD = "999999";

    private PlaEventEndpoints() {
    }

    static void register(DataServer s) throws IOException {
        JsonObject seed;
        try (InputStream in = DataServer.class.getResourceAsStream("seed-plaevent.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray types = seed.getAsJsonArray("eventtypes");
        JsonArray plans = seed.getAsJsonArray("plans");
        JsonArray manuals = seed.getAsJsonArray("manuals");
        JsonArray flows = seed.getAsJsonArray("flows");

        // event types: the children of a code; a top-level code's list starts with its "全部" row,
        // which the screens take as "all of this class"
        s.on("v1/plaevent/getPlaEvent", r -> {
            String code = r.get("code") == null ? "" : r.get("code");
            JsonArray out = new JsonArray();
            JsonObject self = find(types, "code", code);
            if (self != null && self.get("parent").getAsString().isEmpty()) {
                JsonObject all = new JsonObject();
                all.addProperty("code", code);
                all.addProperty("name", "全部");
                out.add(all);
            }
            for (JsonElement e : types) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("parent").getAsString().equals(code)) out.add(pick(t, "code", "name"));
            }
            return out;
        });
        s.on("v1/plaevent/getPlaEventDocs", r -> byLevels(plans, r));
        s.on("v1/empoper/getPlaEventDocs", r -> byLevels(manuals, r));

        // plan documents
        s.on("v1/empdoc/getEmpDocument", r -> {
            JsonObject d = find(plans, "id", r.get("docid"));
            return d == null ? "null" : pick(d, DOC_KEYS);
        });
        s.on("v1/empdoc/getEmpDocumentByName", r -> {
            JsonObject d = find(plans, "title", r.get("docname"));
            return d == null ? "null" : pick(d, DOC_KEYS);
        });
        s.on("v1/empdoc/searchEmpDocumentByName", r -> {
            JsonArray out = new JsonArray();
            String q = r.get("query") == null ? "" : r.get("query").trim();
            for (JsonElement e : plans) {
                JsonObject d = e.getAsJsonObject();
                if (!q.isEmpty() && d.get("title").getAsString().contains(q)) out.add(pick(d, DOC_KEYS));
            }
            return out;
        });
        s.on("v1/empdoc/getEmpDocumentDetails", r -> {
            JsonObject d = find(plans, "id", r.get("docid"));
            JsonArray sections = d == null ? new JsonArray() : d.getAsJsonArray("sections");
            if ("0".equals(r.get("level"))) {
                JsonObject w = new JsonObject();
                w.addProperty("content", Base64.getEncoder().encodeToString(
                        sections.toString().getBytes(StandardCharsets.UTF_8)));
                return w;
            }
            JsonObject parent = section(sections, r.get("parent"));
            return parent == null ? new JsonArray() : parent.getAsJsonArray("subitems");
        });
        s.on("v1/empdoc/searchEmpDocument", r -> {
            JsonArray out = new JsonArray();
            String q = r.get("query") == null ? "" : r.get("query").trim();
            if (q.isEmpty()) return out;
            for (JsonElement e : plans) search(e.getAsJsonObject().getAsJsonArray("sections"), q, out);
            return out;
        });

        // operation manuals
        s.on("v1/empoper/getEmpOperDocument", r -> {
            JsonObject d = find(manuals, "id", r.get("docid"));
            if (d == null) return "null";
            JsonObject o = d.getAsJsonObject("content").deepCopy();
            o.add("title", d.get("title"));
            return o;
        });

        // flow documents
        s.on("v1/flowdoc/getEmpFlowDocument", r -> {
            String level = r.get("level") == null ? "" : r.get("level");
            JsonArray out = new JsonArray();
            for (JsonElement e : plans) {
                JsonObject d = e.getAsJsonObject();
                if (STANDARD.equals(d.get("level1").getAsString())) out.add(pick(d, DOC_KEYS));
            }
            for (JsonElement e : flows) {
                JsonObject d = e.getAsJsonObject();
                if (level.isEmpty() || level.equals(d.get("level").getAsString())) out.add(pick(d, DOC_KEYS));
            }
            return out;
        });
        s.on("v1/flowdoc/getEmpFlowDocumentDetail", r -> {
            JsonObject d = find(flows, "id", r.get("docid"));
            String stage = r.get("levelcode") == null ? "" : r.get("levelcode");
            if (d == null || !d.getAsJsonObject("stages").has(stage)) return new JsonArray();
            return d.getAsJsonObject("stages").get(stage);
        });
    }

    /** The documents of the level filters; "all" or nothing matches any value. */
    private static JsonArray byLevels(JsonArray docs, DataServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : docs) {
            JsonObject d = e.getAsJsonObject();
            boolean hit = true;
            for (String k : new String[] {"level1", "level2", "level3"}) {
                String want = r.get(k);
                hit &= want == null || want.isEmpty() || "all".equalsIgnoreCase(want)
                        || want.equals(d.get(k).getAsString());
            }
            if (hit) out.add(pick(d, DOC_KEYS));
        }
        return out;
    }

    /** The section with the id at any depth, or null. */
    private static JsonObject section(JsonArray sections, String id) {
        for (JsonElement e : sections) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) return o;
            JsonObject sub = section(o.getAsJsonArray("subitems"), id);
            if (sub != null) return sub;
        }
        return null;
    }

    private static void search(JsonArray sections, String q, JsonArray out) {
        for (JsonElement e : sections) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("levelName").getAsString().contains(q) || o.get("content").getAsString().contains(q)) out.add(o);
            search(o.getAsJsonArray("subitems"), q, out);
        }
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }
}

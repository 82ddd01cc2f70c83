/*
 * Part of the server stand-in (see StubServer): its data, in memory, which the tests may read while
 * the server writes it. Each table is a list of JSON
 * objects with an "id", seeded from the JSON files beside this class; uploaded files are kept by
 * their path.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class Store {
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int fileCount;

    /** Adds the tables of a seed file beside this class to the data. */
    public void seed(String resource) {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    table(table.getKey()).add(row.getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** Adds a row under the next free id of its table, and answers it. */
    public JsonObject insert(String name, JsonObject row) {
        int id = 0;
        for (JsonObject existing : table(name)) {
            id = Math.max(id, existing.get("id").getAsInt());
        }
        row.addProperty("id", id + 1);
        table(name).add(row);
        return row;
    }

    public JsonObject find(String name, int id) {
        return first(name, row -> row.get("id").getAsInt() == id);
    }

    public JsonObject first(String name, Predicate<JsonObject> test) {
        for (JsonObject row : table(name)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(name)) {
            if (test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** One page of rows, in the paging shape the app reads: current_page, last_page, data. */
    public static JsonObject page(List<JsonObject> rows, int page, int size) {
        int current = Math.max(page, 1);
        JsonArray data = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) {
            data.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", rows.size());
        answer.addProperty("per_page", size);
        answer.addProperty("current_page", current);
        answer.addProperty("last_page", Math.max(1, (rows.size() + size - 1) / size));
        answer.add("data", data);
        return answer;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** Keeps an uploaded file and answers the path it is served under. */
    public String saveFile(String fileName, byte[] bytes) {
        int dot = fileName.lastIndexOf('.');
        String path = "/uploads/" + (++fileCount) + (dot < 0 ? "" : fileName.substring(dot));
        files.put(path, bytes);
        return path;
    }

    byte[] file(String path) {
        return files.get(path);
    }
}

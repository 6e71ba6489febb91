// Stands in for the app's backend: its in-memory data, seeded from stubs/server/seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * All state of the stand-in. The seed file is one JSON object: "settings" (an object) and tables
 * (arrays of row objects, e.g. "users", "provinces", "districts", "services", "banners"); tables
 * that the seed lacks start empty. "images" rows ({path, color, width, height}) are drawn as plain
 * PNGs and served like uploads. Nothing is written back to disk.
 */
public final class Store {
    private final JSONObject data;
    private final Map<String, Req.Upload> files = new HashMap<>();

    Store(File seed) throws IOException {
        data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        for (JSONObject img : rows("images")) {
            BufferedImage bi = new BufferedImage(img.optInt("width", 320), img.optInt("height", 200), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = bi.createGraphics();
            g.setColor(Color.decode(img.optString("color", "#607d8b")));
            g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", out);
            putFile(img.getString("path"), img.getString("path").substring(img.getString("path").lastIndexOf('/') + 1), "image/png", out.toByteArray());
        }
    }

    public JSONObject settings() {
        if (!data.has("settings")) data.put("settings", new JSONObject());
        return data.getJSONObject("settings");
    }

    public JSONArray table(String name) {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    public List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray arr = table(table);
        for (int i = 0; i < arr.length(); i++) list.add(arr.getJSONObject(i));
        return list;
    }

    /** Rows whose key has this value (compared as text, so 5 matches "5"). */
    public List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(table)) if (row.has(key) && String.valueOf(row.get(key)).equals(value)) list.add(row);
        return list;
    }

    public JSONObject first(String table, String key, String value) {
        List<JSONObject> list = where(table, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Next free integer id of the table's idKey. */
    public int nextId(String table, String idKey) {
        int max = 0;
        for (JSONObject row : rows(table)) max = Math.max(max, row.optInt(idKey, 0));
        return max + 1;
    }

    /** Appends the row; gives it the next integer idKey when it has none. */
    public JSONObject insert(String table, String idKey, JSONObject row) {
        if (!row.has(idKey)) row.put(idKey, nextId(table, idKey));
        table(table).put(row);
        return row;
    }

    public boolean remove(String table, JSONObject row) {
        JSONArray arr = table(table);
        for (int i = 0; i < arr.length(); i++) {
            if (arr.get(i) == row) {
                arr.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Keeps a file under its normalised path, e.g. "storage/documents/12.jpg". */
    public void putFile(String path, String fileName, String type, byte[] bytes) {
        files.put(String.join("/", Router.normalise(path)), new Req.Upload(fileName, type, bytes));
    }

    public Req.Upload file(String path) {
        return files.get(String.join("/", Router.normalise(path)));
    }

    public void removeFile(String path) {
        files.remove(String.join("/", Router.normalise(path)));
    }
}

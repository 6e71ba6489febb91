// Stands in for the app's backend: serves the stored images (uploads and seeded pictures).
package stubserver;

import org.json.JSONObject;

/** GET storage/<folder>/<name> -> the file kept under that path, 404 when there is none. */
final class StorageRoutes {

    static void register(Router r) {
        final Store s = r.store();
        r.on("storage", req -> {
            Req.Upload f = s.file("storage/" + String.join("/", req.params));
            if (f == null) return Reply.status(404, new JSONObject().put("error", true).put("message", "file not found"));
            return Reply.bytes(f.type, f.data);
        });
    }

    /** Keeps an upload under storage/<folder>/<name> and returns its URL on the host the app used. */
    static String keep(Store s, Req req, String folder, String name, Req.Upload file) {
        String path = "storage/" + folder + "/" + name;
        s.putFile(path, name, file.type.startsWith("image/") ? file.type : "image/jpeg", file.data);
        return req.baseUrl() + "/" + path;
    }
}

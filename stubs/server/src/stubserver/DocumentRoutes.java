// Stands in for the app's backend: the user's documents (MyDoc, AddMyDoc).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/**
 * Table "documents": {id_dokumen, id_user, label, nama_dokumen, url, status ("1" expires, "2"
 * lifetime), expired_date, validasi}. The picture is kept under storage/dokumen/.
 */
final class DocumentRoutes {

    static void register(Router r) {
        final Store s = r.store();

        // POST Add_My_Document, multipart: picture + {id_user, label, status, expired}.
        r.on("Add_My_Document", req -> {
            Req.Upload file = req.file();
            if (file == null || LoginRoutes.user(s, req.str("id_user")) == null || req.str("label").isEmpty())
                return Reply.json(new JSONObject().put("success", false)
                        .put("message", "Data tidak lengkap").put("messageEng", "Incomplete data"));
            int id = s.nextId("documents", "id_dokumen");
            String name = "doc_" + id + "_" + System.currentTimeMillis() + ".jpg";
            s.insert("documents", "id_dokumen", new JSONObject().put("id_dokumen", id).put("id_user", req.str("id_user"))
                    .put("label", req.str("label")).put("nama_dokumen", name)
                    .put("url", StorageRoutes.keep(s, req, "dokumen", name, file))
                    .put("status", req.str("status")).put("expired_date", req.str("status").equals("1") ? req.str("expired") : "")
                    .put("validasi", 0));
            return Reply.json(new JSONObject().put("success", true).put("message", "Dokumen tersimpan").put("messageEng", "Document saved"));
        });

        // GET Get_My_Document/<userId>
        r.on("Get_My_Document", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject d : s.where("documents", "id_user", req.param(0))) {
                JSONObject out = new JSONObject(d.toString());
                out.remove("status");
                out.put("status_expired", expiry(d));
                data.put(out);
            }
            return Reply.json(new JSONObject().put("success", true).put("message", "Success").put("messageEng", "Success").put("data", data));
        });

        // POST Delete_My_Document {id_dokumen, nama_dokumen}
        r.on("Delete_My_Document", req -> {
            JSONObject d = s.first("documents", "id_dokumen", req.str("id_dokumen"));
            if (d == null || !d.optString("nama_dokumen").equals(req.str("nama_dokumen")))
                return Reply.json(new JSONObject().put("success", false)
                        .put("message", "Dokumen tidak ditemukan").put("messageEng", "Document not found"));
            s.remove("documents", d);
            s.removeFile("storage/dokumen/" + d.getString("nama_dokumen"));
            return Reply.json(new JSONObject().put("success", true).put("message", "Dokumen dihapus").put("messageEng", "Document deleted"));
        });
    }

    /** "lifetime" without expiry, "red" when expired, else "green". */
    private static String expiry(JSONObject d) {
        if (!d.optString("status").equals("1")) return "lifetime";
        try {
            return LocalDate.parse(d.optString("expired_date")).isBefore(LocalDate.now()) ? "red" : "green";
        } catch (RuntimeException e) {
            return "green";
        }
    }
}

// Stands in for the app's backend: MyID's codes and the user's properties (MyID, MylD, ShowBarcodeFull, Property, AddProperty).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;

/**
 * Table "uniq_codes": {id_user, code} — the codes genuniq issued and deluniq has not yet taken back.
 * Table "properties": {id_property, id_user, kode_property, nama_property, tipe, tipe_text, alamat,
 * latitude, longitude, no_pbb, no_pdam, no_pln, no_sampah, keterangan, expired_date, img, url,
 * created_date, validasi}; expired_date is kept as the edit screen shows it (dd-MM-yyyy); the picture is kept
 * under storage/property/. Type names: seed key "property_types" (index = tipe - 1).
 */
final class MyIdRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Router r) {
        final Store s = r.store();

        // GET genuniq/<userId> -> a new unique code, plus what MyID shows: phone, country and statuses.
        r.on("genuniq", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(new JSONObject().put("error", true).put("message", "User not found"));
            String code;
            do {
                code = String.format("%010d", RANDOM.nextInt(Integer.MAX_VALUE));
            } while (s.first("uniq_codes", "code", code) != null);
            s.insert("uniq_codes", "id_code", new JSONObject().put("id_user", u.getString("_userID")).put("code", code));
            JSONObject negara = s.first("countries", "id_negara", u.optString("id_negara"));
            int validDocs = 0;
            for (JSONObject d : s.where("documents", "id_user", u.getString("_userID"))) if (d.optInt("validasi") == 1) validDocs++;
            return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("uniqCode", code)
                    .put("telp", u.optString("_telepon")).put("negara", negara == null ? "" : negara.optString("negara"))
                    .put("face_status", u.optString("cek_face_recognition").equals("-1") ? 1 : 0)
                    .put("jumlah_file", s.where("documents", "id_user", u.getString("_userID")).size())
                    .put("status_file", validDocs)
                    .put("status_property", s.where("properties", "id_user", u.getString("_userID")).size()));
        });

        // GET deluniq/<userId>/<code> -> the code no longer stands for the user.
        r.on("deluniq", req -> {
            for (JSONObject c : s.where("uniq_codes", "code", req.param(1))) {
                if (c.optString("id_user").equals(req.param(0))) {
                    s.remove("uniq_codes", c);
                    return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
                }
            }
            return Reply.json(new JSONObject().put("error", true).put("message", "Code not found"));
        });

        // GET Get_My_Property/<userId>
        r.on("Get_My_Property", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject p : s.where("properties", "id_user", req.param(0))) data.put(p);
            return Reply.json(new JSONObject().put("success", true).put("message", "Success").put("messageEng", "Success").put("data", data));
        });

        // POST Add_My_Property, multipart: picture + {id_user, nama, tipe, latitude, longitude, alamat, no_pbb, ...}
        r.on("Add_My_Property", req -> {
            Req.Upload file = req.file();
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            if (file == null || u == null || req.str("nama").isEmpty() || typeName(s, req.num("tipe")) == null)
                return failed("Data tidak lengkap", "Incomplete data");
            int id = s.nextId("properties", "id_property");
            String code = "PR" + u.getString("_userID") + String.format("%06d", id);
            JSONObject p = fill(s, new JSONObject().put("id_property", id).put("id_user", u.getString("_userID"))
                    .put("kode_property", code).put("created_date", LocalDate.now().toString()).put("validasi", 0), req);
            String name = "prop_" + id + "_" + System.currentTimeMillis() + ".jpg";
            p.put("img", name).put("url", StorageRoutes.keep(s, req, "property", name, file));
            s.insert("properties", "id_property", p);
            return Reply.json(new JSONObject().put("success", true).put("message", "Properti tersimpan").put("messageEng", "Property saved"));
        });

        // POST Update_My_Property {id_property, kode_property, nama, tipe, ...}
        r.on("Update_My_Property", req -> {
            JSONObject p = property(s, req);
            if (p == null) return failed("Properti tidak ditemukan", "Property not found");
            if (req.str("nama").isEmpty() || typeName(s, req.num("tipe")) == null) return failed("Data tidak lengkap", "Incomplete data");
            fill(s, p, req);
            return Reply.json(new JSONObject().put("success", true).put("message", "Properti diperbarui").put("messageEng", "Property updated"));
        });

        // POST Update_Foto_My_Property, multipart: picture + {id_property, kode_property, img_lama}
        r.on("Update_Foto_My_Property", req -> {
            JSONObject p = property(s, req);
            Req.Upload file = req.file();
            if (p == null || file == null) return failed("Properti tidak ditemukan", "Property not found");
            s.removeFile("storage/property/" + p.optString("img"));
            String name = "prop_" + p.get("id_property") + "_" + System.currentTimeMillis() + ".jpg";
            p.put("img", name).put("url", StorageRoutes.keep(s, req, "property", name, file));
            return Reply.json(new JSONObject().put("success", true).put("message", "Foto diperbarui").put("messageEng", "Photo updated"));
        });

        // POST Delete_My_Property {id_property, kode_property, img}
        r.on("Delete_My_Property", req -> {
            JSONObject p = property(s, req);
            if (p == null) return failed("Properti tidak ditemukan", "Property not found");
            s.remove("properties", p);
            s.removeFile("storage/property/" + p.optString("img"));
            return Reply.json(new JSONObject().put("success", true).put("message", "Properti dihapus").put("messageEng", "Property deleted"));
        });
    }

    /** The property named by id_property and kode_property together, or null. */
    private static JSONObject property(Store s, Req req) {
        JSONObject p = s.first("properties", "id_property", req.str("id_property"));
        return p != null && p.optString("kode_property").equals(req.str("kode_property")) ? p : null;
    }

    private static JSONObject fill(Store s, JSONObject p, Req req) {
        return p.put("nama_property", req.str("nama")).put("tipe", req.num("tipe")).put("tipe_text", typeName(s, req.num("tipe")))
                .put("alamat", req.str("alamat")).put("latitude", req.str("latitude")).put("longitude", req.str("longitude"))
                .put("no_pbb", req.str("no_pbb")).put("no_pdam", req.str("no_pdam")).put("no_pln", req.str("no_pln"))
                .put("no_sampah", req.str("no_sampah")).put("keterangan", req.str("keterangan")).put("expired_date", req.str("expired").isEmpty() ? ""
                        : LocalDate.parse(req.str("expired")).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")));
    }

    /** The name of a 1-based property type, or null when there is none. */
    private static String typeName(Store s, int tipe) {
        JSONArray types = s.table("property_types");
        return tipe >= 1 && tipe <= types.length() ? types.getString(tipe - 1) : null;
    }

    private static Reply failed(String message, String messageEng) {
        return Reply.json(new JSONObject().put("success", false).put("message", message).put("messageEng", messageEng));
    }
}

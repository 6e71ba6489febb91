// Stands in for the app's backend: SpeedSOS (incident photos, SOS reports and their history).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Table "sos_reports" {id, kode, userId, permasalahan, id_masalah, image, keterangan, nama, lat,
 * long, wa, kabId, waktu, status (0 received, 1 handled, 2 done)}, written by the app; photos are
 * kept under storage/sos/. A report of the "other" incident (id_masalah 9) is listed with its text.
 */
final class SosRoutes {

    static final String[] STATUS = {"Diterima", "Ditangani", "Selesai"};

    static void register(Router r) {
        final Store s = r.store();

        // POST add_image_sos, multipart: file "image", field id_user -> the stored file's name.
        r.on("add_image_sos", req -> {
            Req.Upload f = req.file();
            if (f == null || LoginRoutes.user(s, req.str("id_user")) == null)
                return Reply.json(new JSONObject().put("error", true).put("message", "Foto tidak diterima").put("messageEng", "Photo not received"));
            String name = "sos_" + req.str("id_user") + "_" + System.currentTimeMillis() + ".jpg";
            StorageRoutes.keep(s, req, "sos", name, f);
            return Reply.json(new JSONObject().put("error", false).put("name", name).put("message", "Sukses").put("messageEng", "Success"));
        });

        // POST add_sos {userId, permasalahan, id_masalah, image, keterangan, nama, lat, long, wa, kabId}.
        r.on("add_sos", req -> {
            if (LoginRoutes.user(s, req.str("userId")) == null || req.str("id_masalah").isEmpty())
                return Reply.status(400, new JSONObject().put("error", true).put("message", "Laporan ditolak"));
            if (!req.str("image").isEmpty() && s.file("storage/sos/" + req.str("image")) == null)
                return Reply.status(400, new JSONObject().put("error", true).put("message", "Foto tidak ditemukan"));
            int id = s.nextId("sos_reports", "id");
            JSONObject o = new JSONObject().put("id", id).put("kode", String.format("SOS%05d", id)).put("waktu", OrderRoutes.now()).put("status", 0);
            for (String k : new String[]{"userId", "permasalahan", "id_masalah", "image", "keterangan", "nama", "lat", "long", "wa", "kabId"})
                o.put(k, req.str(k));
            s.insert("sos_reports", "id", o);
            return Reply.json(new JSONObject().put("error", false).put("message", "Laporan diterima").put("kode", o.getString("kode")));
        });

        // POST list_sos {userId} -> the user's reports, newest first.
        r.on("list_sos", req -> {
            List<JSONObject> mine = s.where("sos_reports", "userId", req.str("userId"));
            JSONArray data = new JSONArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                JSONObject o = mine.get(i);
                String masalah = o.optString("id_masalah").equals("9")
                        ? o.optString("permasalahan") + ": " + o.optString("keterangan") : o.optString("permasalahan");
                data.put(new JSONObject().put("id", o.optString("id")).put("kode", o.optString("kode")).put("permasalahan", masalah)
                        .put("keterangan", o.optString("keterangan")).put("waktu", o.optString("waktu"))
                        .put("waktu_format", OrderRoutes.format(o.optString("waktu"))).put("lat", o.optString("lat"))
                        .put("longt", o.optString("long")).put("status", o.optInt("status")).put("status_text", STATUS[o.optInt("status")]));
            }
            return Reply.json(new JSONObject().put("error", false).put("data", data));
        });
    }
}

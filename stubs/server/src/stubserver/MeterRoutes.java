// Stands in for the app's backend: SpeedMeter (meter categories, meter photos, monthly meter reports).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;

/**
 * Tables: "meter_categories" {id_kategori, kategori, kategori_eng, text_no(_eng),
 * text_angka_meter(_eng), text_gambar(_eng), text_rating(_eng), text_testimoni(_eng)} in display
 * order; "meter_reports" {laporId, userId, kategori, no_pelanggan, meter, bulan, tahun, tgl, rating,
 * saran, gambar, lat, long, status (0 received, 1 checked)}, written by the app. A user must report
 * once a month: list_meter says so (status_lapor 0) until a report of this month exists, and one
 * meter (category and customer number) takes one report a month. A received report can be deleted.
 */
final class MeterRoutes {

    static final String[] STATUS = {"Diterima", "Diperiksa"};

    static void register(Router r) {
        final Store s = r.store();

        // GET Get_Kategori_SpeedMeter -> the categories with their form texts.
        r.on("Get_Kategori_SpeedMeter", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : s.rows("meter_categories")) data.put(c);
            return Reply.json(new JSONObject().put("success", true).put("data", data));
        });

        // POST id/photoMeter.php, multipart file "image" -> the stored file's name.
        r.on("photoMeter.php", req -> {
            Req.Upload f = req.file();
            if (f == null) return Reply.json(new JSONObject().put("error", true).put("error_msg", "no file").put("message", "No photo received"));
            String name = "meter_" + System.currentTimeMillis() + ".jpg";
            StorageRoutes.keep(s, req, "meter", name, f);
            return Reply.json(new JSONObject().put("error", false).put("error_msg", "sukses upload").put("nama_gambar", name));
        });

        // POST add_meter {userId, kategori, rating, saran, gambar, no_pelanggan, angka_meter, lat, long}.
        r.on("add_meter", req -> {
            Calendar now = Calendar.getInstance();
            int month = now.get(Calendar.MONTH) + 1, year = now.get(Calendar.YEAR);
            JSONObject cat = s.first("meter_categories", "id_kategori", req.str("kategori"));
            if (LoginRoutes.user(s, req.str("userId")) == null || cat == null)
                return Reply.json(new JSONObject().put("error", true).put("message", "Kategori tidak dikenal"));
            if (s.file("storage/meter/" + req.str("gambar")) == null)
                return Reply.json(new JSONObject().put("error", true).put("message", "Foto meter tidak ditemukan"));
            for (JSONObject m : thisMonth(s, req.str("userId"), month, year))
                if (m.optString("kategori").equals(req.str("kategori")) && m.optString("no_pelanggan").equals(req.str("no_pelanggan")))
                    return Reply.json(new JSONObject().put("error", true).put("message", "Meter " + req.str("no_pelanggan") + " sudah dilaporkan bulan ini"));
            JSONObject m = new JSONObject().put("userId", req.str("userId")).put("kategori", req.str("kategori"))
                    .put("no_pelanggan", req.str("no_pelanggan")).put("meter", req.str("angka_meter")).put("bulan", month).put("tahun", year)
                    .put("tgl", OrderRoutes.now()).put("rating", (int) Double.parseDouble("0" + req.str("rating")))
                    .put("saran", req.str("saran")).put("gambar", req.str("gambar")).put("lat", req.str("lat")).put("long", req.str("long"))
                    .put("status", 0);
            s.insert("meter_reports", "laporId", m);
            return Reply.json(new JSONObject().put("error", false).put("message", "Laporan diterima"));
        });

        // POST list_meter {userId} -> the user's reports, newest first, and whether one is due.
        r.on("list_meter", req -> {
            Calendar now = Calendar.getInstance();
            List<JSONObject> mine = s.where("meter_reports", "userId", req.str("userId"));
            JSONArray data = new JSONArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                JSONObject m = mine.get(i);
                JSONObject cat = s.first("meter_categories", "id_kategori", m.optString("kategori"));
                data.put(new JSONObject().put("laporId", m.optString("laporId")).put("no_pelanggan", m.optString("no_pelanggan"))
                        .put("meter", m.optString("meter")).put("bulan", m.optString("bulan")).put("tahun", m.optString("tahun"))
                        .put("tgl", m.optString("tgl")).put("tgl_format", OrderRoutes.format(m.optString("tgl")))
                        .put("status", m.optInt("status")).put("rating", m.optInt("rating")).put("saran", m.optString("saran"))
                        .put("gambar", m.optString("gambar")).put("status_text", STATUS[m.optInt("status")])
                        .put("url_gambar", "https://id2.meterhub.example/storage/meter/" + m.optString("gambar"))
                        .put("status_delete", m.optInt("status") == 0 ? 1 : 0).put("kategori", m.optString("kategori"))
                        .put("text_kategori", cat == null ? "" : cat.optString("kategori"))
                        .put("text_kategori_eng", cat == null ? "" : cat.optString("kategori_eng")));
            }
            boolean due = thisMonth(s, req.str("userId"), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)).isEmpty();
            return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("status_lapor", due ? 0 : 1).put("data", data));
        });

        // POST delete_meter {laporId, gambar}: a received report and its photo go.
        r.on("delete_meter", req -> {
            JSONObject m = s.first("meter_reports", "laporId", req.str("laporId"));
            if (m == null || m.optInt("status") != 0)
                return Reply.json(new JSONObject().put("error", true).put("message", "Laporan tidak dapat dihapus"));
            s.removeFile("storage/meter/" + m.optString("gambar"));
            s.remove("meter_reports", m);
            return Reply.json(new JSONObject().put("error", false).put("message", "Laporan dihapus"));
        });
    }

    private static List<JSONObject> thisMonth(Store s, String userId, int month, int year) {
        List<JSONObject> list = s.where("meter_reports", "userId", userId);
        list.removeIf(m -> m.optInt("bulan") != month || m.optInt("tahun") != year);
        return list;
    }
}

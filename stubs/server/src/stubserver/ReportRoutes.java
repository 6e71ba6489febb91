// Stands in for the app's backend: SpeedReport (speedReport/ui/MainReport, AddReport1).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Reports live in table "reports" ({id_report, id_user, judul, isi (URL-encoded), lat, long,
 * alamat, urgensi, id_kab, id_prov, tgl ("dd-MM-yyyy HH:mm:ss"), status, status_text, tanggapan,
 * rating, gambar [stored paths]}); names and photos of the reporters come from "users" (or the
 * row's nama/foto). Uploaded photos are kept under storage/report/<name> until a report claims
 * them or they are deleted. Likes and reads go to "report_likes" and "report_reads".
 */
final class ReportRoutes {
    private static final int PAGE = 10;

    static void register(Router r) {
        final Store s = r.store();

        // POST report/up_photo.php, the photo as the part "image" -> {error, nama}
        r.on("up_photo.php", req -> {
            Req.Upload f = req.file();
            if (f == null || f.data.length == 0)
                return Reply.json(new JSONObject().put("error", true).put("error_msg", "No image received"));
            String name = "r" + System.nanoTime() + ".jpg";
            StorageRoutes.keep(s, req, "report", name, f);
            return Reply.json(new JSONObject().put("error", false).put("nama", name).put("error_msg", ""));
        });

        // POST delete_img_report {gambardel: "a.jpg,b.jpg"} -> deletes photos no report has claimed.
        r.on("delete_img_report", req -> {
            for (String name : names(req.str("gambardel"))) if (!claimed(s, name)) s.removeFile("storage/report/" + name);
            return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
        });

        // POST add_report {id_user, judul, isi, lat, long, gambar, gambardel, urgensi, id_kab, id_prov, alamat}
        r.on("add_report", req -> {
            if (LoginRoutes.user(s, req.str("id_user")) == null) return fail("User not found");
            if (req.str("judul").trim().isEmpty() || req.str("isi").trim().isEmpty()) return fail("Judul dan isi wajib diisi");
            for (String name : names(req.str("gambardel"))) if (!claimed(s, name)) s.removeFile("storage/report/" + name);
            JSONArray photos = new JSONArray();
            for (String name : names(req.str("gambar"))) {
                if (s.file("storage/report/" + name) == null) return fail("Foto " + name + " tidak ditemukan");
                photos.put("storage/report/" + name);
            }
            if (photos.length() > 5) return fail("Maksimal 5 foto");
            s.insert("reports", "id_report", new JSONObject().put("id_user", req.str("id_user")).put("judul", req.str("judul"))
                    .put("isi", req.str("isi")).put("lat", req.str("lat")).put("long", req.str("long"))
                    .put("alamat", req.str("alamat")).put("urgensi", req.str("urgensi")).put("id_kab", req.str("id_kab"))
                    .put("id_prov", req.str("id_prov")).put("gambar", photos)
                    .put("tgl", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()))
                    .put("status", "0").put("status_text", "Not Yet Respons").put("tanggapan", "").put("rating", "0"));
            return Reply.json(new JSONObject().put("error", false).put("message", "Laporan terkirim"));
        });

        // POST list_report {id_user, id_prov, id_kab, id_akhir} -> a page of the district's reports, newest first.
        r.on("list_report", req -> {
            String user = req.str("id_user"), kab = req.str("id_kab");
            if (LoginRoutes.user(s, user) == null) return fail("User not found");
            int last = req.num("id_akhir");
            List<JSONObject> rows = s.rows("reports").stream()
                    .filter(x -> x.optString("id_kab").equals(kab))
                    .filter(x -> last <= 0 || x.optInt("id_report") < last)
                    .sorted(Comparator.comparingInt((JSONObject x) -> x.optInt("id_report")).reversed())
                    .limit(PAGE).collect(Collectors.toList());
            JSONArray data = new JSONArray();
            for (JSONObject x : rows) data.put(row(s, req, x, user));
            return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("data", data));
        });

        // POST like_report {id_user, id_report} -> toggles the user's like.
        r.on("like_report", req -> {
            String user = req.str("id_user");
            JSONObject x = s.first("reports", "id_report", req.str("id_report"));
            if (LoginRoutes.user(s, user) == null || x == null) return fail("Report not found");
            JSONObject like = userRow(s, "report_likes", x.optString("id_report"), user);
            if (like == null) s.insert("report_likes", "id_like", new JSONObject().put("id_report", x.optString("id_report")).put("id_user", user));
            else s.remove("report_likes", like);
            return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
        });

        // POST data_report {id_user, id_report} -> counts the user's read; the read count and the city's response.
        r.on("data_report", req -> {
            String user = req.str("id_user");
            JSONObject x = s.first("reports", "id_report", req.str("id_report"));
            if (LoginRoutes.user(s, user) == null || x == null) return fail("Report not found");
            String id = x.optString("id_report");
            if (userRow(s, "report_reads", id, user) == null)
                s.insert("report_reads", "id_read", new JSONObject().put("id_report", id).put("id_user", user));
            return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("data", row(s, req, x, user)));
        });

        // POST beri_rate_report {id_user, id_report, rating} -> the reporter rates how the report was handled.
        r.on("beri_rate_report", req -> {
            JSONObject x = s.first("reports", "id_report", req.str("id_report"));
            if (x == null || !x.optString("id_user").equals(req.str("id_user"))) return fail("Only the reporter can rate this report");
            double rating;
            try {
                rating = Double.parseDouble(req.str("rating"));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (rating < 1 || rating > 5) return fail("Rating must be 1 to 5");
            String value = rating == Math.floor(rating) ? String.valueOf((int) rating) : String.valueOf(rating);
            x.put("rating", value);
            return Reply.json(new JSONObject().put("error", false).put("message", "Thank you for your rating").put("rating", value));
        });
    }

    private static JSONObject row(Store s, Req req, JSONObject x, String user) {
        String id = x.optString("id_report");
        JSONObject from = LoginRoutes.user(s, x.optString("id_user"));
        JSONObject o = new JSONObject().put("id_report", id).put("judul", x.optString("judul")).put("isi", x.optString("isi"))
                .put("tgl", x.optString("tgl")).put("status", x.optString("status")).put("status_text", x.optString("status_text"))
                .put("tanggapan", x.optString("tanggapan")).put("rating", x.optString("rating", "0"))
                .put("alamat", x.optString("alamat")).put("lat", x.optString("lat")).put("long", x.optString("long"))
                .put("urgensi", x.optString("urgensi")).put("id_user", x.optString("id_user"))
                .put("nama", from != null ? from.optString("_nama") : x.optString("nama"))
                .put("foto", RegionRoutes.url(req, from != null ? from.optString("_foto") : x.optString("foto")))
                .put("suka", s.where("report_likes", "id_report", id).size())
                .put("sudah_like", userRow(s, "report_likes", id, user) == null ? "0" : "1")
                .put("baca", s.where("report_reads", "id_report", id).size());
        JSONArray photos = x.optJSONArray("gambar");
        for (int i = 0; i < 5; i++)
            o.put("img" + (i + 1), photos != null && i < photos.length() ? RegionRoutes.url(req, photos.getString(i)) : "");
        return o;
    }

    private static boolean claimed(Store s, String name) {
        for (JSONObject x : s.rows("reports")) {
            JSONArray photos = x.optJSONArray("gambar");
            for (int i = 0; photos != null && i < photos.length(); i++) if (photos.getString(i).endsWith("/" + name)) return true;
        }
        return false;
    }

    private static List<String> names(String csv) {
        return java.util.Arrays.stream(csv.split(",")).map(String::trim)
                .filter(n -> !n.isEmpty() && !n.contains("/") && !n.contains("..")).collect(Collectors.toList());
    }

    private static JSONObject userRow(Store s, String table, String id, String user) {
        for (JSONObject x : s.where(table, "id_report", id)) if (x.optString("id_user").equals(user)) return x;
        return null;
    }

    private static Reply fail(String message) {
        return Reply.json(new JSONObject().put("error", true).put("message", message));
    }
}

// Stands in for the app's backend: SpeedEdu's classes and tips (speedEdu/SpeedEduMain).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table "edu_kelas" ({id_kelas, nama_kelas, nama_kelas_eng, pelajaran: [{judul, judul_eng}]}) and "edu_tips"
 * ({tips, tips_eng}, HTML).
 */
final class EduRoutes {

    static void register(Router r) {
        final Store s = r.store();

        // GET Get_Kelas_SpeedEdu -> the classes and the tips.
        r.on("Get_Kelas_SpeedEdu", req -> {
            JSONArray kelas = new JSONArray(), tips = new JSONArray();
            for (JSONObject k : s.rows("edu_kelas"))
                kelas.put(new JSONObject().put("id_kelas", k.optInt("id_kelas")).put("nama_kelas", k.optString("nama_kelas"))
                        .put("nama_kelas_eng", k.optString("nama_kelas_eng", k.optString("nama_kelas"))));
            for (JSONObject t : s.rows("edu_tips"))
                tips.put(new JSONObject().put("tips", t.optString("tips")).put("tips_eng", t.optString("tips_eng")));
            boolean any = kelas.length() > 0;
            return Reply.json(new JSONObject().put("success", any)
                    .put("message", any ? "Berhasil" : "Belum ada kelas").put("messageEng", any ? "Success" : "No classes yet")
                    .put("data", kelas).put("data_tips", tips));
        });
    }

    /** GET /?kelas=<id>&id_user=<id> (Server.URL_EDU, reached through the root route) -> the class page: its name and its lessons. */
    static Reply classPage(Store s, Req req) {
        JSONObject k = s.first("edu_kelas", "id_kelas", req.query.getOrDefault("kelas", ""));
        if (k == null) return TourRoutes.page("Kelas tidak ditemukan / Class not found", "");
        StringBuilder body = new StringBuilder("<p>").append(TourRoutes.esc(k.optString("nama_kelas_eng"))).append("</p><ol>");
        JSONArray lessons = k.optJSONArray("pelajaran");
        for (int i = 0; lessons != null && i < lessons.length(); i++) {
            JSONObject l = lessons.getJSONObject(i);
            body.append("<li>").append(TourRoutes.esc(l.optString("judul"))).append(" / ")
                    .append(TourRoutes.esc(l.optString("judul_eng"))).append("</li>");
        }
        return TourRoutes.page(k.optString("nama_kelas"), body.append("</ol>").toString());
    }
}

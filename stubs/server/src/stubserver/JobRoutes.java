// Stands in for the app's backend: the SpeedJob page (HomeLander's SpeedJob tile opens it in WebViewCustom).
package stubserver;

import org.json.JSONObject;

import java.util.List;

/** Table "jobs" ({id_kab, posisi, posisi_eng, perusahaan}): the jobs on offer, per district. */
final class JobRoutes {

    static void register(Router r) {
        final Store s = r.store();

        // GET or POST jobs [kota=<id_kab>, query or form field] -> the page's city form; with a city, its jobs.
        r.on("jobs", req -> {
            String kota = req.fields.has("kota") ? req.str("kota") : req.query.getOrDefault("kota", "");
            StringBuilder body = new StringBuilder("<form method=\"post\"><select name=\"kota\">");
            for (JSONObject k : s.rows("districts"))
                body.append("<option value=\"").append(k.optString("id_kab")).append("\">").append(TourRoutes.esc(k.optString("kab"))).append("</option>");
            body.append("</select> <button type=\"submit\">Cari / Search</button></form>");
            JSONObject kab = RegionRoutes.district(s, kota);
            if (kab != null) {
                List<JSONObject> jobs = s.where("jobs", "id_kab", kota);
                body.append("<h2>").append(TourRoutes.esc(kab.optString("kab"))).append("</h2>");
                if (jobs.isEmpty()) body.append("<p>Belum ada lowongan / No jobs on offer yet</p>");
                else {
                    body.append("<ul>");
                    for (JSONObject j : jobs)
                        body.append("<li><b>").append(TourRoutes.esc(j.optString("posisi"))).append(" / ")
                                .append(TourRoutes.esc(j.optString("posisi_eng"))).append("</b> ").append(TourRoutes.esc(j.optString("perusahaan"))).append("</li>");
                    body.append("</ul>");
                }
            }
            return TourRoutes.page("SpeedJob", body.toString());
        });
    }
}

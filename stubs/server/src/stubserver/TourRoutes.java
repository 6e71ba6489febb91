// Stands in for the app's backend: SpeedTour's help tips and its tourism page (speedTour/MainActivity).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Table "tourism_tips" ({tips, tips_eng}, HTML) and "tourism_places" ({nama, id_kab, info, info_eng}).
 * The page reads the user id that the app encrypts with its key (TOUR_KEY, CryptoHelper's scheme).
 */
final class TourRoutes {
    /** Key speedTour/MainActivity passes to CryptoHelper.encrypt for the user id. */
    static final String TOUR_KEY = "YOUR_ENCRYPTION_KEY";

    static void register(Router r) {
        final Store s = r.store();

        // GET Get_Tourism_Tips -> the help tips.
        r.on("Get_Tourism_Tips", req -> {
            JSONArray tips = new JSONArray();
            for (JSONObject t : s.rows("tourism_tips"))
                tips.put(new JSONObject().put("tips", t.optString("tips")).put("tips_eng", t.optString("tips_eng")));
            boolean any = tips.length() > 0;
            return Reply.json(new JSONObject().put("success", any).put("message", any ? "Berhasil" : "Belum ada tips")
                    .put("messageEng", any ? "Success" : "No tips yet").put("data_tips", tips));
        });

        // GET check/?idUser=<encrypted user id>&prov=..&kota=..&bhs=en|id -> the tourism page of the district.
        r.on("check", req -> {
            JSONObject u;
            try {
                u = LoginRoutes.user(s, Crypto.decrypt(TOUR_KEY, req.query.getOrDefault("idUser", "")));
            } catch (Exception e) {
                u = null;
            }
            boolean en = !req.query.getOrDefault("bhs", "en").equals("id");
            if (u == null) return page(en ? "Unknown visitor" : "Pengunjung tidak dikenal", "");
            String kota = req.query.getOrDefault("kota", "0");
            JSONObject kab = RegionRoutes.district(s, kota);
            StringBuilder body = new StringBuilder();
            body.append("<p id=\"visitor\">").append(en ? "Welcome, " : "Selamat datang, ").append(esc(u.optString("_nama"))).append("</p>");
            body.append("<p id=\"region\">").append(kab == null ? "-" : esc(kab.optString("kab"))).append("</p><ul>");
            for (JSONObject p : s.where("tourism_places", "id_kab", kota)) {
                String info = esc(p.optString(en ? "info_eng" : "info"));
                body.append("<li><b>").append(esc(p.optString("nama"))).append("</b> ").append(info)
                        .append(" <button onclick=\"Android.copyText('").append(info.replace("'", "&#39;")).append("')\">")
                        .append(en ? "Copy" : "Salin").append("</button> <button onclick=\"Android.playMe()\">")
                        .append(en ? "Play" : "Putar").append("</button> <button onclick=\"Android.stopMe()\">")
                        .append(en ? "Stop" : "Berhenti").append("</button></li>");
            }
            body.append("</ul>");
            return page("SpeedTour", body.toString());
        });
    }

    /** An HTML page headed by its title (escaped); the body as given. */
    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The text with HTML's special characters escaped. */
    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

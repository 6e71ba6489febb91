// Stands in for the app's backend: what the home screen asks when it opens (HomeLander, SlideViewInfo).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Reads tables "banners" {gambar, judul, isi}, "covid_status" {status, status_ind, status_eng,
 * text_ind, text_eng}, "news" {id_news, id_kab ("0" = everywhere), ...}, "crm_messages" {id,
 * id_user ("" = everyone), ...}, "antre" (queue tickets: {id_antre, userId, status ("3" =
 * finished), reviewed, namaSpot, namaSite}), settings "app_version", "covid_tampil",
 * "covid_search", "kirim_foto_sos". Ratings go to table "ratings".
 */
final class HomeRoutes {

    static void register(Router r) {
        final Store s = r.store();

        // GET Get_City_Icon/<id_kab> -> the district's logo and smart-city info.
        r.on("Get_City_Icon", req -> {
            JSONObject kab = RegionRoutes.district(s, req.param(0));
            if (kab == null)
                return Reply.json(new JSONObject().put("success", false).put("logo", "").put("tittle", "").put("text", ""));
            return Reply.json(new JSONObject().put("success", true).put("logo", RegionRoutes.url(req, kab.optString("logo")))
                    .put("tittle", kab.optString("info_title")).put("text", kab.optString("info_text")));
        });

        // POST status_covid/ {id_user} -> the user's health status row.
        r.on("status_covid", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            String code = u == null ? "1" : u.optString("covid_status", "1");
            JSONObject st = s.first("covid_status", "status", code);
            if (st == null) st = new JSONObject();
            return Reply.json(new JSONObject().put("status", code).put("status_ind", st.optString("status_ind"))
                    .put("status_eng", st.optString("status_eng")).put("tampil", s.settings().optString("covid_tampil", "1"))
                    .put("text_ind", st.optString("text_ind")).put("text_eng", st.optString("text_eng"))
                    .put("search", s.settings().optString("covid_search")));
        });

        // POST all_notif {versi, userId, lastidLonceng, lastidNews, id_kab, id_prov, type} -> badges,
        // update notice and the latest unrated finished ticket.
        r.on("all_notif", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("userId"));
            if (u == null) return Reply.json(new JSONObject().put("error", true).put("message", "Pengguna tidak ditemukan"));
            String userId = u.getString("_userID");
            int lastLonceng = req.num("lastidLonceng"), lastNews = req.num("lastidNews");
            long lonceng = NotifRoutes.visible(s, userId).stream().filter(n -> n.optInt("id_lonceng") > lastLonceng).count();
            long news = s.rows("news").stream().filter(n -> n.optInt("id_news") > lastNews
                    && (n.optString("id_kab", "0").equals("0") || n.optString("id_kab").equals(req.str("id_kab")))).count();

            JSONObject latest = s.settings().optJSONObject("app_version");
            JSONObject versiCek = new JSONObject().put("message", "No Update");
            if (latest != null && compareVersions(req.str("versi"), latest.optString("versi")) < 0) {
                versiCek = new JSONObject(latest.toString()).put("message", "Update");
                versiCek.remove("versi");
            }

            List<JSONObject> unrated = s.where("antre", "userId", userId).stream()
                    .filter(t -> t.optString("status").equals("3") && t.optInt("reviewed", 0) == 0)
                    .sorted(Comparator.comparingInt((JSONObject t) -> t.optInt("id_antre")).reversed())
                    .collect(Collectors.toList());
            JSONObject rating = new JSONObject().put("total", unrated.size()).put("id_antre", "").put("spot", "").put("site", "");
            if (!unrated.isEmpty()) rating.put("id_antre", unrated.get(0).optString("id_antre"))
                    .put("spot", unrated.get(0).optString("namaSpot")).put("site", unrated.get(0).optString("namaSite"));

            JSONObject reply = new JSONObject().put("error", false).put("verify_ulang", u.optInt("verify_ulang", 0))
                    .put("cek_otp", s.settings().optInt("otp", 0)).put("total_lonceng", lonceng).put("total_news", news)
                    .put("versiCek", versiCek).put("data_rating", new JSONArray().put(rating));
            if (s.settings().has("kirim_foto_sos")) reply.put("kirim_foto_sos", s.settings().optString("kirim_foto_sos"));
            return Reply.json(reply);
        });

        // GET api/v1/crm/unread_count?last_id=<id>, header User-Id -> CRM messages newer than last_id.
        r.on("crm/unread_count", req -> {
            String userId = req.header("User-Id");
            int lastId;
            try {
                lastId = Integer.parseInt(req.query.getOrDefault("last_id", "0"));
            } catch (NumberFormatException e) {
                lastId = 0;
            }
            final int last = lastId;
            long unread = s.rows("crm_messages").stream().filter(m -> m.optInt("id") > last
                    && (m.optString("id_user").isEmpty() || m.optString("id_user").equals(userId))).count();
            return Reply.json(new JSONObject().put("error", false).put("message", "Success")
                    .put("data", new JSONObject().put("unread", unread)));
        });

        // GET add_rating/<id_antre>/<userId>/<rating>/<review or "-"> -> rates a finished ticket.
        r.on("add_rating", req -> {
            JSONObject t = s.first("antre", "id_antre", req.param(0));
            if (t == null || !t.optString("userId").equals(req.param(1)))
                return Reply.json(new JSONObject().put("error", true).put("message", "Tiket tidak ditemukan"));
            // params arrive decoded, so a review holding "/" spans the remaining segments
            String review = String.join("/", req.params.subList(Math.min(3, req.params.size()), req.params.size()));
            t.put("reviewed", 1).put("rating", req.param(2)).put("ulasan", review.equals("-") ? "" : review);
            s.insert("ratings", "id_rating", new JSONObject().put("id_antre", req.param(0)).put("userId", req.param(1))
                    .put("rating", req.param(2)).put("ulasan", review.equals("-") ? "" : review));
            return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
        });

        // POST info_terkini -> the banners of the home pager.
        r.on("info_terkini", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject b : s.rows("banners"))
                data.put(new JSONObject().put("gambar_url", RegionRoutes.url(req, b.optString("gambar")))
                        .put("judul", b.optString("judul")).put("isi", b.optString("isi")));
            return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("data", data));
        });
    }

    /** -1, 0, 1 as a is older, equal, newer than b ("1.3.6" style). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0, q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

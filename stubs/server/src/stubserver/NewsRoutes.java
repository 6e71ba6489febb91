// Stands in for the app's backend: SpeedNews (speedNews/ui/MainNews, DetailNews).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * News live in table "news" ({id_news, id_prov, id_kab ("0" = everywhere), judul, isi_pendek, isi,
 * gambar, images [more paths], tgl_sub}); the answers of a news item's poll in "news_respon"
 * ({id_respon, id_news, respon}). What users do goes to "news_likes", "news_reads" and
 * "news_responses" ({id_news, id_user[, id_respon]}).
 */
final class NewsRoutes {
    private static final int PAGE = 10;

    static void register(Router r) {
        final Store s = r.store();

        // POST list_berita {id_prov, id_user, id_kab, id_akhir, keyword, list_like} -> a page of the region's news.
        r.on("list_berita", req -> {
            String user = req.str("id_user");
            if (LoginRoutes.user(s, user) == null) return fail("Pengguna tidak ditemukan");
            String kab = req.str("id_kab"), keyword = req.str("keyword").toLowerCase();
            boolean liked = req.str("list_like").equals("1");
            int last = req.num("id_akhir");
            List<JSONObject> rows = s.rows("news").stream()
                    .filter(n -> n.optString("id_kab", "0").equals("0") || n.optString("id_kab").equals(kab))
                    .filter(n -> last <= 0 || n.optInt("id_news") < last)
                    .filter(n -> keyword.isEmpty() || n.optString("judul").toLowerCase().contains(keyword)
                            || n.optString("isi_pendek").toLowerCase().contains(keyword))
                    .filter(n -> !liked || userRow(s, "news_likes", n.optString("id_news"), user) != null)
                    .sorted(Comparator.comparingInt((JSONObject n) -> n.optInt("id_news")).reversed())
                    .limit(PAGE).collect(Collectors.toList());
            JSONArray data = new JSONArray();
            for (JSONObject n : rows) {
                String id = n.optString("id_news");
                data.put(new JSONObject().put("id_news", id).put("judul", n.optString("judul"))
                        .put("isi_pendek", n.optString("isi_pendek")).put("gambar_url", RegionRoutes.url(req, n.optString("gambar")))
                        .put("data_respon", s.where("news_respon", "id_news", id).size())
                        .put("jumlah_respon", String.valueOf(s.where("news_responses", "id_news", id).size()))
                        .put("suka", s.where("news_likes", "id_news", id).size()).put("tgl_sub", n.optString("tgl_sub"))
                        .put("baca", s.where("news_reads", "id_news", id).size())
                        .put("sudah_like", userRow(s, "news_likes", id, user) == null ? "0" : "1"));
            }
            return Reply.json(new JSONObject().put("error", false).put("message", "Success")
                    .put("list_like", liked ? "1" : "0").put("data", data));
        });

        // POST like_berita {id_user, id_berita} -> toggles the user's like.
        r.on("like_berita", req -> {
            String user = req.str("id_user");
            JSONObject n = s.first("news", "id_news", req.str("id_berita"));
            if (LoginRoutes.user(s, user) == null || n == null) return fail("Berita tidak ditemukan");
            JSONObject like = userRow(s, "news_likes", n.optString("id_news"), user);
            if (like == null) s.insert("news_likes", "id_like", new JSONObject().put("id_news", n.optString("id_news")).put("id_user", user));
            else s.remove("news_likes", like);
            return Reply.json(new JSONObject().put("error", false).put("message", like == null ? "Liked" : "Unliked"));
        });

        // POST data_berita {id_user, id_berita} -> the news item; counts the user's read.
        r.on("data_berita", req -> {
            String user = req.str("id_user");
            JSONObject n = s.first("news", "id_news", req.str("id_berita"));
            if (LoginRoutes.user(s, user) == null || n == null) return fail("Berita tidak ditemukan");
            String id = n.optString("id_news");
            if (userRow(s, "news_reads", id, user) == null)
                s.insert("news_reads", "id_read", new JSONObject().put("id_news", id).put("id_user", user));
            JSONObject answer = userRow(s, "news_responses", id, user);
            JSONArray imgs = new JSONArray();
            if (!n.optString("gambar").isEmpty()) imgs.put(new JSONObject().put("img_url", RegionRoutes.url(req, n.optString("gambar"))));
            JSONArray more = n.optJSONArray("images");
            for (int i = 0; more != null && i < more.length(); i++)
                imgs.put(new JSONObject().put("img_url", RegionRoutes.url(req, more.getString(i))));
            JSONArray respon = new JSONArray();
            for (JSONObject o : s.where("news_respon", "id_news", id)) {
                String opt = o.optString("id_respon");
                long count = s.where("news_responses", "id_news", id).stream().filter(x -> x.optString("id_respon").equals(opt)).count();
                respon.put(new JSONObject().put("id_respon", opt).put("jumlah", count).put("respon", o.optString("respon")));
            }
            return Reply.json(new JSONObject().put("error", false).put("message", "Success")
                    .put("read", String.valueOf(s.where("news_reads", "id_news", id).size()))
                    .put("data_berita", new JSONArray().put(new JSONObject().put("isi", n.optString("isi"))
                            .put("tgl", n.optString("tgl_sub")).put("respon", answer == null ? "0" : answer.optString("id_respon"))))
                    .put("data_img", imgs).put("data_respon", respon));
        });

        // POST beri_respon_berita {id_user, id_berita, id_respon} -> records the user's one answer.
        r.on("beri_respon_berita", req -> {
            String user = req.str("id_user"), id = req.str("id_berita");
            JSONObject opt = null;
            for (JSONObject o : s.where("news_respon", "id_news", id)) if (o.optString("id_respon").equals(req.str("id_respon"))) opt = o;
            if (LoginRoutes.user(s, user) == null || opt == null) return fail("Respon tidak ditemukan");
            if (userRow(s, "news_responses", id, user) != null) return fail("Anda sudah memberi respon");
            s.insert("news_responses", "id", new JSONObject().put("id_news", id).put("id_user", user).put("id_respon", req.str("id_respon")));
            return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
        });
    }

    private static JSONObject userRow(Store s, String table, String idNews, String user) {
        for (JSONObject x : s.where(table, "id_news", idNews)) if (x.optString("id_user").equals(user)) return x;
        return null;
    }

    private static Reply fail(String message) {
        return Reply.json(new JSONObject().put("error", true).put("message", message));
    }
}

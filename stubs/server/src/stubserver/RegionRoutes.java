// Stands in for the app's backend: the region catalogue (data/RegionMenu, RegionMenu1, RegionForm).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables "countries" {id_negara, negara}, "provinces" {id_prov, prov, id_negara}, "districts"
 * {id_kab, kab, id_prov, logo, lat, long, info_title, info_text}, "kecamatan" {id_kecamatan,
 * kecamatan, id_kab}, "desa" {id_desa, desa, id_kecamatan}. A logo is a path on this server
 * (e.g. storage/logo_kab/3273.png) and goes out as a full URL.
 */
final class RegionRoutes {

    static void register(Router r) {
        final Store s = r.store();

        // GET Get_Data_Negara/0
        r.on("Get_Data_Negara", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : s.rows("countries"))
                data.put(new JSONObject().put("id_negara", c.get("id_negara")).put("negara", c.getString("negara")));
            return Reply.json(new JSONObject().put("success", true).put("data", data));
        });

        // GET list_prov/[<id_negara>]
        r.on("list_prov", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject p : s.rows("provinces"))
                if (req.param(0).isEmpty() || p.optString("id_negara").equals(req.param(0)))
                    data.put(new JSONObject().put("id_prov", p.optString("id_prov")).put("prov", p.getString("prov")));
            return Reply.json(new JSONObject().put("error", false).put("data", data));
        });

        // POST list_kab {id_prov} -> districts, each with its logo URL.
        r.on("list_kab", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject d : s.where("districts", "id_prov", req.str("id_prov")))
                data.put(new JSONObject().put("id_kab", d.optString("id_kab")).put("kab", d.getString("kab"))
                        .put("logo", url(req, d.optString("logo"))));
            return Reply.json(new JSONObject().put("error", false).put("data", data));
        });

        // POST Get_Data_Kecamatan {id_kab, keyword}
        r.on("Get_Data_Kecamatan", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject k : s.where("kecamatan", "id_kab", req.str("id_kab")))
                if (matches(k.getString("kecamatan"), req.str("keyword")))
                    data.put(new JSONObject().put("id_kecamatan", k.optString("id_kecamatan")).put("kecamatan", k.getString("kecamatan")));
            return listReply(data);
        });

        // POST Get_Data_Desa {id_kecamatan, keyword}
        r.on("Get_Data_Desa", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject d : s.where("desa", "id_kecamatan", req.str("id_kecamatan")))
                if (matches(d.getString("desa"), req.str("keyword")))
                    data.put(new JSONObject().put("id_desa", d.optString("id_desa")).put("desa", d.getString("desa")));
            return listReply(data);
        });
    }

    static JSONObject province(Store s, String idProv) {
        return s.first("provinces", "id_prov", idProv);
    }

    static JSONObject district(Store s, String idKab) {
        return s.first("districts", "id_kab", idKab);
    }

    /** A stored path as a full URL on the host the app used; full URLs and "" stay as they are. */
    static String url(Req req, String path) {
        if (path.isEmpty() || path.startsWith("http")) return path;
        return req.baseUrl() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static boolean matches(String name, String keyword) {
        return keyword.isEmpty() || name.toLowerCase().contains(keyword.toLowerCase());
    }

    private static Reply listReply(JSONArray data) {
        return Reply.json(new JSONObject().put("success", data.length() > 0)
                .put("message", data.length() > 0 ? "Success" : "Data tidak ditemukan")
                .put("messageEng", data.length() > 0 ? "Success" : "No data found").put("data", data));
    }
}

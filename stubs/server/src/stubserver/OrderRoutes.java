// Stands in for the app's backend: SpeedOrder (the catalogue, orders and their history).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Tables: "order_items" {id, nama, harga (whole rupiah), status ("1" orderable)}, the catalogue in
 * display order; "orders" {id, kode, userId, produk, id_produk, keterangan, harga, nama, lat, long,
 * wa, kabId, waktu, status}, written by the app. An order starts at status 0.
 */
final class OrderRoutes {

    static final String[] STATUS = {"Diterima", "Diproses", "Dikirim", "Selesai", "Dibatalkan"};

    static void register(Router r) {
        final Store s = r.store();

        // POST list_Sorder -> the catalogue.
        r.on("list_Sorder", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject i : s.rows("order_items"))
                data.put(new JSONObject().put("id", i.optString("id")).put("nama", i.optString("nama"))
                        .put("harga", i.optString("harga")).put("status", i.optString("status")));
            return Reply.json(new JSONObject().put("success", true).put("data", data));
        });

        // POST add_Sorder {userId, produk, id_produk, keterangan, harga, nama, lat, long, wa, kabId}.
        r.on("add_Sorder", req -> {
            JSONObject item = s.first("order_items", "id", req.str("id_produk"));
            if (LoginRoutes.user(s, req.str("userId")) == null || item == null || !item.optString("status").equals("1"))
                return Reply.status(400, new JSONObject().put("success", false).put("message", "Order refused"));
            int id = s.nextId("orders", "id");
            JSONObject o = new JSONObject().put("id", id).put("kode", String.format("ORD%05d", id)).put("waktu", now()).put("status", 0);
            for (String k : new String[]{"userId", "produk", "id_produk", "keterangan", "harga", "nama", "lat", "long", "wa", "kabId"})
                o.put(k, req.str(k));
            s.insert("orders", "id", o);
            return Reply.json(new JSONObject().put("success", true).put("message", "Order received").put("kode", o.getString("kode")));
        });

        // POST history_SOrder {userId} -> the user's orders, newest first.
        r.on("history_SOrder", req -> {
            List<JSONObject> mine = s.where("orders", "userId", req.str("userId"));
            JSONArray data = new JSONArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                JSONObject o = mine.get(i);
                data.put(new JSONObject().put("id", o.optString("id")).put("kode", o.optString("kode"))
                        .put("permasalahan", o.optString("produk")).put("keterangan", o.optString("keterangan"))
                        .put("waktu", o.optString("waktu")).put("waktu_format", format(o.optString("waktu")))
                        .put("lat", o.optString("lat")).put("longt", o.optString("long"))
                        .put("status", o.optInt("status")).put("status_text", STATUS[o.optInt("status")]));
            }
            return Reply.json(new JSONObject().put("success", true).put("data", data));
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** "2026-12-17 04:30:00" -> "17 Dec 2026 04:30". */
    static String format(String waktu) {
        try {
            return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(waktu));
        } catch (java.text.ParseException e) {
            return waktu;
        }
    }
}

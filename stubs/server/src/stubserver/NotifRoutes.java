// Stands in for the app's backend: the bell notifications (NotifActivity, NewsStickerNew).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Table "lonceng": {id_lonceng, id_user ("" = everyone), asalpengirim, judul, isi, waktu
 * ("dd-MM-yyyy HH:mm:ss"), call_to_kiosk, kategori ("covid", "news" or "")}. A notification is
 * unread (status 1) until the user has opened the first page of the list after it came; the user
 * row keeps that mark in lonceng_seen. Kiosk calls go to table "kiosk_calls". Logout clears the
 * user's push token (fire_token).
 */
final class NotifRoutes {
    private static final int PAGE = 10;

    static void register(Router r) {
        final Store s = r.store();

        // POST data_lonceng {id_user, jenis, [covid:"1" | news:"1"], lastid} -> 10 notifications older than lastid.
        r.on("data_lonceng", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            String userId = req.str("id_user");
            String kategori = req.str("covid").equals("1") ? "covid" : req.str("news").equals("1") ? "news" : null;
            int lastId = req.num("lastid");
            int seen = u == null ? 0 : u.optInt("lonceng_seen", 0);
            List<JSONObject> list = visible(s, userId).stream()
                    .filter(n -> kategori == null || n.optString("kategori").equals(kategori))
                    .filter(n -> lastId <= 0 || n.optInt("id_lonceng") < lastId)
                    .collect(Collectors.toList());
            JSONArray data = new JSONArray();
            for (JSONObject n : list.subList(0, Math.min(PAGE, list.size()))) {
                data.put(new JSONObject().put("id_lonceng", n.optString("id_lonceng")).put("asalpengirim", n.optInt("asalpengirim", 1))
                        .put("status", n.optInt("id_lonceng") > seen ? 1 : 0).put("judul", n.optString("judul"))
                        .put("isi", n.optString("isi")).put("waktu", n.optString("waktu"))
                        .put("call_to_kiosk", n.optString("call_to_kiosk", "0")));
            }
            if (u != null && lastId <= 0 && kategori == null && !list.isEmpty())
                u.put("lonceng_seen", Math.max(seen, list.get(0).optInt("id_lonceng")));
            return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("data", data));
        });

        // POST Call_To_Kiosk {id_user, id_lonceng} -> queues a call to the kiosk for that notification.
        r.on("Call_To_Kiosk", req -> {
            JSONObject n = s.first("lonceng", "id_lonceng", req.str("id_lonceng"));
            boolean mine = n != null && (n.optString("id_user").isEmpty() || n.optString("id_user").equals(req.str("id_user")));
            if (!mine || !n.optString("call_to_kiosk").equals("1"))
                return Reply.json(new JSONObject().put("error", false).put("success", false)
                        .put("message", "Notifikasi ini tidak dapat memanggil kios").put("messageEng", "This notification cannot call the kiosk"));
            s.insert("kiosk_calls", "id_call", new JSONObject().put("id_user", req.str("id_user"))
                    .put("id_lonceng", req.str("id_lonceng")).put("waktu", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())));
            return Reply.json(new JSONObject().put("error", false).put("success", true)
                    .put("message", "Panggilan terkirim").put("messageEng", "Call sent"));
        });

        // GET delete_token/<token> -> forgets the push token (logout); no push goes to it any more.
        r.on("delete_token", req -> {
            List<JSONObject> users = req.param(0).isEmpty() ? java.util.Collections.emptyList() : s.where("users", "fire_token", req.param(0));
            for (JSONObject u : users) u.remove("fire_token");
            return Reply.json(new JSONObject().put("error", users.isEmpty())
                    .put("message", users.isEmpty() ? "Token not found" : "Success"));
        });
    }

    /** The user's notifications (own and for everyone), newest first. */
    static List<JSONObject> visible(Store s, String userId) {
        return s.rows("lonceng").stream()
                .filter(n -> n.optString("id_user").isEmpty() || n.optString("id_user").equals(userId))
                .sorted(Comparator.comparingInt((JSONObject n) -> n.optInt("id_lonceng")).reversed())
                .collect(Collectors.toList());
    }
}

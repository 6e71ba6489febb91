// Stands in for the app's backend: the home scanner (office QR), favourites and school attendance.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the SpeedQ tables (see SpeedQRoutes) and the restaurant/shop favourites kept by RestoRoutes
 * ("resto_favourites"/"sales_favourites" {id_customer, id_resto}, "resto_places"/"sales_places"); a school is a
 * q_offices row whose counters are its classes. Kept: "school_members" {id_user, counter, email_ortu},
 * "school_attendance" {id_user, id_site, counter, status_checkin, keterangan, imgadd, tanggal, lati, longti}.
 */
final class ScannerRoutes {

    static void register(Router r) {
        final Store s = r.store();

        // POST scan_utama_q {siteId, aplikasi, nama, counter, userId, nama_user, jenis, tanggal} -> the user's ticket
        // at the scanned office checked in or out, the tickets to choose from, or the office when there is none.
        r.on("scan_utama_q", req -> {
            JSONObject o = s.first("q_offices", "id", req.str("siteId"));
            if (o == null) return SpeedQRoutes.error("Office not found", null);
            if (!req.str("tanggal").equals(LocalDate.now().toString()))
                return SpeedQRoutes.error("This QR code is not today's code.", "Invalid QR");
            if (req.str("jenis").equals("11")) {
                JSONObject c = s.first("q_counters", "id", req.str("counter"));
                if (c == null || !c.optString("_siteId").equals(o.optString("id"))) return SpeedQRoutes.error("Class not found", null);
                boolean member = member(s, req.str("userId"), c.optString("id")) != null;
                return Reply.json(new JSONObject().put("error", false).put("data", new JSONArray()).put("nama_counter", c.optString("nama"))
                        .put("status_absen", member ? "1" : "2").put("checkin_by_lokasi", "0")
                        .put("message", member ? "Attendance " + c.optString("nama") : "Register to " + c.optString("nama")));
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : s.where("antre", "userId", req.str("userId"))) {
                JSONObject c = s.first("q_counters", "id", t.optString("spotId"));
                boolean open = t.optString("status").equals("0") || t.optString("status").equals("1") && c != null && c.optInt("checkout") == 1;
                if (open && t.optString("siteId").equals(o.optString("id")) && t.optString("tanggal").equals(req.str("tanggal"))
                        && (req.str("counter").isEmpty() || t.optString("spotId").equals(req.str("counter")))) mine.add(t);
            }
            if (mine.isEmpty()) {
                JSONObject reply = new JSONObject().put("error", false).put("message", "Empty").put("status_scan", 10).put("data", new JSONArray())
                        .put("id_site", o.optString("id")).put("nama", o.optString("nama")).put("alamat", o.optString("alamat"))
                        .put("jenis", o.optString("jenis")).put("lat", o.optString("lat")).put("long", o.optString("longt"))
                        .put("desk", o.optString("des")).put("show_count", 1).put("static_form", 0);
                JSONObject listed = SpeedQRoutes.office(s, req, o, req.str("userId"));
                for (int i = 1; i <= 5; i++) reply.put("img" + i + "_url", listed.getString("img" + i + "_url"));
                return Reply.json(reply.put("rating", listed.getString("rating_site")).put("fav", listed.getString("statusFav")));
            }
            if (mine.size() > 1) {
                JSONArray data = new JSONArray();
                for (JSONObject t : mine) {
                    JSONObject c = s.first("q_counters", "id", t.optString("spotId"));
                    data.put(new JSONObject().put("id_antre", t.optString("id_antre")).put("initial", t.optString("initial"))
                            .put("noAntre", t.optString("noAntre")).put("namaSpot", t.optString("namaSpot")).put("namaSite", t.optString("namaSite"))
                            .put("status", t.optString("status")).put("status_idle", "0").put("reviewed", 1).put("status_bayar_ticket", t.optInt("paid", 1))
                            .put("img1_url", c == null ? "" : RegionRoutes.url(req, c.optString("logo"))));
                }
                return Reply.json(new JSONObject().put("error", false).put("message", "Success").put("status_scan", 4).put("data", data));
            }
            JSONObject t = mine.get(0);
            if (t.optInt("paid", -1) == 0)
                return Reply.json(new JSONObject().put("error", false).put("status_scan", 6).put("data", new JSONArray())
                        .put("message", "Please pay your ticket " + t.optString("initial") + t.optString("noAntre") + " first."));
            JSONObject reply = new JSONObject(new String(SpeedQRoutes.checkInOut(s, t).body, java.nio.charset.StandardCharsets.UTF_8));
            if (reply.has("data")) reply.put("data", new JSONArray().put(reply.getJSONObject("data")));
            return Reply.json(reply);
        });

        // POST all_favorite {userId} -> favourite offices, restaurants and shops.
        r.on("all_favorite", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("userId"));
            if (u == null) return Reply.json(new JSONObject().put("error", true).put("message", "User not found"));
            JSONArray offices = new JSONArray();
            for (JSONObject f : s.where("q_favorites", "id_user", req.str("userId"))) {
                JSONObject o = s.first("q_offices", "id", f.optString("id_site"));
                if (o != null) offices.put(SpeedQRoutes.office(s, req, o, req.str("userId")));
            }
            return Reply.json(new JSONObject().put("error", false).put("resultsQ", offices)
                    .put("resultsResto", places(s, req, "resto_", u.optString("id_resto")))
                    .put("resultsSale", places(s, req, "sales_", u.optString("id_sales"))));
        });

        // POST sisa_tiket {id_user} -> how many tickets the user has waiting.
        r.on("sisa_tiket", req -> {
            int n = 0;
            for (JSONObject t : s.where("antre", "userId", req.str("id_user")))
                if (t.optString("status").equals("0") || t.optString("status").equals("1") || t.optString("status").equals("2")) n++;
            return Reply.json(new JSONObject().put("error", false).put("data", new JSONArray().put(new JSONObject().put("sisa_tiket", n))));
        });

        // POST Add_Member {email_ortu, id_user, counter} -> enrols the user in the class.
        r.on("Add_Member", req -> {
            JSONObject c = s.first("q_counters", "id", req.str("counter"));
            if (c == null) return school(false, "Kelas tidak ditemukan", "Class not found");
            if (member(s, req.str("id_user"), c.optString("id")) != null)
                return school(false, "Anda sudah terdaftar di " + c.optString("nama"), "You are already registered in " + c.optString("nama"));
            s.insert("school_members", "id_member", new JSONObject().put("id_user", req.str("id_user")).put("counter", c.optString("id"))
                    .put("email_ortu", req.str("email_ortu")));
            return school(true, "Terdaftar di " + c.optString("nama"), "Registered in " + c.optString("nama"));
        });

        // POST Absensi {scan payload + status_checkin, id_user, id_site, keterangan, imgadd, tanggal, lati, longti} -> records
        // attendance: in, out (after in), permission or sick (with a reason and a photo).
        r.on("Absensi", req -> {
            String user = req.str("id_user"), date = req.str("tanggal"), counter = req.str("counter");
            int st = req.num("status_checkin");
            if (member(s, user, counter) == null) return school(false, "Anda belum terdaftar di kelas ini", "You are not registered in this class");
            JSONObject today = null;
            for (JSONObject a : s.where("school_attendance", "id_user", user))
                if (a.optString("counter").equals(counter) && a.optString("tanggal").equals(date)) today = a;
            int last = today == null ? -1 : today.optInt("status_checkin");
            if (st == 0 && last != -1) return school(false, "Anda sudah tercatat hari ini", "You are already recorded today");
            if (st == 1 && last != 0) return school(false, "Anda belum absen masuk hari ini", "You have not checked in today");
            if (st > 1 && (req.str("keterangan").trim().isEmpty() || req.str("imgadd").isEmpty()))
                return school(false, "Alasan dan foto wajib diisi", "A reason and a photo are required");
            if (st > 1 && last != -1) return school(false, "Anda sudah tercatat hari ini", "You are already recorded today");
            s.insert("school_attendance", "id_absen", new JSONObject().put("id_user", user).put("id_site", req.str("id_site")).put("counter", counter)
                    .put("status_checkin", st).put("keterangan", req.str("keterangan")).put("imgadd", req.str("imgadd")).put("tanggal", date)
                    .put("lati", req.str("lati")).put("longti", req.str("longti")));
            String[] ind = {"Masuk", "Pulang", "Izin", "Sakit"}, eng = {"In", "Out", "Permission", "Sick"};
            return school(true, "Kehadiran tercatat: " + ind[st], "Attendance recorded: " + eng[st]);
        });
    }

    private static JSONObject member(Store s, String userId, String counter) {
        for (JSONObject m : s.where("school_members", "id_user", userId)) if (m.optString("counter").equals(counter)) return m;
        return null;
    }

    private static Reply school(boolean ok, String message, String messageEng) {
        return Reply.json(new JSONObject().put("success", ok).put("message", message).put("messageEng", messageEng));
    }

    /** The customer's favourite places of RestoRoutes' tables, as FavoritesMain's lists read them. */
    private static JSONArray places(Store s, Req req, String prefix, String customerId) {
        JSONArray arr = new JSONArray();
        if (customerId.isEmpty()) return arr;
        for (JSONObject f : s.where(prefix + "favourites", "id_customer", customerId)) {
            JSONObject p = s.first(prefix + "places", "id_resto", f.optString("id_resto"));
            if (p != null) arr.put(new JSONObject().put("UserID", p.optString("id_resto")).put("NamaPerusahaan", p.optString("name"))
                    .put("Alamat", p.optString("address")).put("Telpon", p.optString("phone"))
                    .put("path_photo", RegionRoutes.url(req, p.optString("path_photo"))).put("disc_order", String.valueOf(p.optInt("disc"))));
        }
        return arr;
    }
}

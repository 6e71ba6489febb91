// Stands in for the app's backend: the login chain and the account (login/DataLogin, OTPReq0, RegionForm).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Users live in table "users", one row per e-mail, with the fields of the login_new reply
 * (_userID, _email, _nama, _telepon, id_negara, _id_negara_asal, id_prov, id_kab, id_resto,
 * id_sales ...) plus fire_token, token, cek_face_recognition, verify_ulang, covid_status.
 */
final class LoginRoutes {

    static void register(Router r) {
        final Store s = r.store();

        // GET cek_otp/ -> whether the phone must be verified by SMS ("1") or not ("0").
        r.on("cek_otp", req -> Reply.json(new JSONObject()
                .put("success", true).put("otp", s.settings().optString("otp", "0"))));

        // POST login_new/ {email (CryptoHelper cipher text), nama, foto, hp} -> the user's profile.
        r.on("login_new", req -> {
            String email;
            try {
                email = Crypto.decrypt(Crypto.EMAIL_KEY, req.str("email"));
            } catch (Exception e) {
                return Reply.json(new JSONObject().put("error", true).put("message", "Email tidak valid")
                        .put("data", new JSONArray().put(new JSONObject())));
            }
            if (email.isEmpty()) {
                return Reply.json(new JSONObject().put("error", true).put("message", "Email kosong")
                        .put("data", new JSONArray().put(new JSONObject())));
            }
            JSONObject u = s.first("users", "_email", email);
            if (u == null) u = newUser(s, email);
            String nama = req.str("nama");
            if (u.optString("_nama").isEmpty() && !nama.equals("null")) u.put("_nama", nama);
            if (u.optString("_foto").isEmpty()) u.put("_foto", req.str("foto"));
            if (!req.str("hp").isEmpty()) u.put("_telepon", req.str("hp"));
            u.put("token", UUID.randomUUID().toString());
            return Reply.json(new JSONObject().put("error", false).put("message", "Success")
                    .put("token", u.getString("token")).put("data", new JSONArray().put(profile(s, u))));
        });

        // POST cek_akun_resto / cek_akun_sales {userId, email, nama, hp} -> the user's account id.
        r.on("cek_akun_resto", req -> account(s, req, "resto_accounts", "id_resto"));
        r.on("cek_akun_sales", req -> account(s, req, "sales_accounts", "id_sales"));

        // POST add_token_new/ {id_user, token} -> keeps the FCM token of the user.
        r.on("add_token_new", req -> {
            JSONObject u = user(s, req.str("id_user"));
            if (u == null || req.str("token").isEmpty())
                return Reply.json(new JSONObject().put("error", true).put("message", "User not found"));
            u.put("fire_token", req.str("token"));
            return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
        });

        // GET Get_Face_Recognition_Status/<userId>
        r.on("Get_Face_Recognition_Status", req -> {
            JSONObject u = user(s, req.param(0));
            if (u == null) return notFound();
            // Not yet verified: the user's district may ask for the face check (seed "face_check").
            JSONObject rule = s.first("face_check", "id_kab", u.optString("id_kab"));
            String sts = u.optString("cek_face_recognition", "0");
            return Reply.json(new JSONObject().put("success", true)
                    .put("cek_face_recognition", sts.equals("0") && rule != null ? rule.optString("cek_face_recognition") : sts));
        });

        // GET Get_Layanan_SpeedID2/<userId> -> the service tiles, active where the user lives.
        r.on("Get_Layanan_SpeedID2", req -> {
            JSONObject u = user(s, req.param(0));
            if (u == null) return notFound();
            JSONArray data = new JSONArray();
            for (JSONObject svc : s.rows("services")) {
                String aktif = svc.optString("status_aktif", "1");
                JSONArray kab = svc.optJSONArray("kab");
                if (aktif.equals("1") && kab != null && !kab.toList().stream().map(String::valueOf)
                        .anyMatch(k -> k.equals(u.optString("id_kab")))) aktif = "2";
                JSONArray off = svc.optJSONArray("off_kab"); // districts where the service is not open (yet): its message
                if (off != null && off.toList().stream().map(String::valueOf).anyMatch(k -> k.equals(u.optString("id_kab")))) aktif = "0";
                data.put(new JSONObject().put("id_aplikasi", svc.optString("id_aplikasi"))
                        .put("layanan", svc.optString("layanan")).put("status_tampil", svc.optString("status_tampil", "1"))
                        .put("status_aktif", aktif).put("pesan", svc.optString("pesan")).put("pesan_eng", svc.optString("pesan_eng")));
            }
            return Reply.json(new JSONObject().put("success", true).put("verify_ulang", u.optInt("verify_ulang", 0))
                    .put("cek_otp", s.settings().optInt("otp", 0)).put("data", data));
        });

        // POST UpdateVerifyUser {id_user, nomor} -> the verified phone number.
        r.on("UpdateVerifyUser", req -> {
            JSONObject u = user(s, req.str("id_user"));
            if (u == null) return notFound();
            if (req.str("nomor").isEmpty())
                return Reply.json(new JSONObject().put("success", false).put("message", "Nomor telepon kosong"));
            u.put("_telepon", req.str("nomor")).put("verify_ulang", 0);
            return Reply.json(new JSONObject().put("success", true).put("message", "Success"));
        });

        // POST update_kab_front {userId, provId, kabId} -> the user's province and district.
        r.on("update_kab_front", req -> {
            JSONObject u = user(s, req.str("userId"));
            JSONObject prov = RegionRoutes.province(s, req.str("provId"));
            JSONObject kab = RegionRoutes.district(s, req.str("kabId"));
            if (u == null || prov == null || kab == null)
                return Reply.json(new JSONObject().put("error", true).put("message", "Data tidak ditemukan"));
            u.put("id_prov", prov.getInt("id_prov")).put("id_kab", kab.getInt("id_kab"));
            int negara = prov.optInt("id_negara", 62);
            if (u.optInt("id_negara") <= 0) u.put("id_negara", negara);
            if (u.optInt("_id_negara_asal") <= 0) u.put("_id_negara_asal", negara);
            return Reply.json(new JSONObject().put("error", false).put("message", "Success"));
        });

        // POST Update_Citizen_Status {id_user, id_negara, id_negara_asal, id_prov, id_kab, alamat, ...}
        // -> stores the citizen data; replies with the district's coordinates.
        r.on("Update_Citizen_Status", req -> {
            JSONObject u = user(s, req.str("id_user"));
            if (u == null) return notFound();
            JSONObject kab = RegionRoutes.district(s, req.str("id_kab"));
            if (req.num("id_negara") <= 0 || req.num("id_negara_asal") <= 0 || (req.num("id_kab") > 0 && kab == null))
                return Reply.json(new JSONObject().put("success", false)
                        .put("message", "Data wilayah tidak valid").put("messageEng", "Invalid region data"));
            u.put("id_negara", req.num("id_negara")).put("_id_negara_asal", req.num("id_negara_asal"))
                    .put("id_prov", req.num("id_prov")).put("id_kab", req.num("id_kab")).put("citizen", new JSONObject(req.fields.toString()));
            if (req.fields.has("alamat")) u.put("_alamat", req.str("alamat"));
            return Reply.json(new JSONObject().put("success", true).put("message", "Data tersimpan").put("messageEng", "Data saved")
                    .put("data", new JSONArray().put(new JSONObject()
                            .put("kab_lat", kab == null ? "" : kab.optString("lat")).put("kab_long", kab == null ? "" : kab.optString("long")))));
        });
    }

    /** The user with this _userID, or null. */
    static JSONObject user(Store s, String id) {
        return id.isEmpty() ? null : s.first("users", "_userID", id);
    }

    static JSONObject newUser(Store s, String email) {
        JSONObject u = new JSONObject().put("_userID", String.valueOf(s.nextId("users", "_userID"))).put("_email", email)
                .put("_nama", "").put("_foto", "").put("_telepon", "").put("_tmptLahir", "").put("_tglLahir", "")
                .put("_jk", "").put("_kota", "").put("_wa", "").put("_ktp", "").put("_pin", "")
                .put("id_resto", "").put("id_sales", "").put("id_negara", 0).put("_id_negara_asal", 0)
                .put("id_prov", 0).put("id_kab", 0).put("_pekerjaanID", "").put("_golDarah", "").put("_kawin", "")
                .put("_agama", "").put("_statusKK", "").put("_alamat", "").put("_kk", "").put("_voice", 0)
                .put("cek_face_recognition", "0").put("verify_ulang", 0).put("covid_status", "1");
        JSONObject defaults = s.settings().optJSONObject("new_user");
        if (defaults != null) for (String k : defaults.keySet()) u.put(k, defaults.get(k));
        return s.insert("users", "_userID", u);
    }

    /** login_new's data[0]: the user's fields plus the names and coordinates of the region. */
    private static JSONObject profile(Store s, JSONObject u) {
        JSONObject p = new JSONObject(u.toString());
        p.remove("token");
        p.remove("fire_token");
        p.remove("citizen");
        p.remove("cek_face_recognition");
        p.remove("verify_ulang");
        p.remove("covid_status");
        p.remove("lonceng_seen");
        JSONObject kab = RegionRoutes.district(s, u.optString("id_kab"));
        JSONObject prov = RegionRoutes.province(s, u.optString("id_prov"));
        p.put("kab", kab == null ? "" : kab.optString("kab")).put("prov", prov == null ? "" : prov.optString("prov"))
                .put("kab_lat", kab == null ? "" : kab.optString("lat")).put("kab_long", kab == null ? "" : kab.optString("long"));
        return p;
    }

    private static Reply account(Store s, Req req, String table, String idKey) {
        JSONObject u = user(s, req.str("userId"));
        if (u == null) return Reply.json(new JSONObject().put("success", false).put("message", "User not found"));
        if (u.optString(idKey).isEmpty()) {
            JSONObject acc = s.insert(table, idKey, new JSONObject().put("id_user", u.getString("_userID"))
                    .put("email", req.str("email")).put("nama", req.str("nama")).put("hp", req.str("hp")));
            u.put(idKey, String.valueOf(acc.get(idKey)));
        }
        return Reply.json(new JSONObject().put("success", true).put(idKey, u.getString(idKey)));
    }

    private static Reply notFound() {
        return Reply.json(new JSONObject().put("success", false)
                .put("message", "Pengguna tidak ditemukan").put("messageEng", "User not found"));
    }
}

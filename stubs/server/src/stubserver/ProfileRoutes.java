// Stands in for the app's backend: the account screens (profile/ProfileMenu, ProfileUser1, ProfileCitizen, ProfileSetting,
// ProfileSosmed, SearchPage, ProfileBusiness, ProfileDeleteAccount) and the static help pages (utils/WebViewCustom).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Works on the rows of table "users" (see LoginRoutes): the personal data is kept under the login_new keys
 * (_nama, _jk, _tmptLahir, _tglLahir, _telepon, _wa, _agama, _golDarah, _kawin, _pekerjaanID) plus id_life_status,
 * instansi, id_income, cv, last_update; the residence under "citizen" (what Update_Citizen_Status stored); voice,
 * sosmed {fb, ig, twitter}, bisnis {status_bisnis, nama_bisnis, jenis_bisnis}, status "nonaktif". Choice lists are
 * seed tables whose rows go out as they are: blood_types, religions, marital_status, life_status, occupations,
 * incomes, citizen_status (position 3 = the status with a country of origin), arrival_purposes, desa_adat. Pages
 * are seed table "pages" {path, title, html}.
 */
final class ProfileRoutes {

    static final String LAST_UPDATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

    static void register(Router r) {
        final Store s = r.store();

        // GET Get_Data_Mini_Profile/<userId> -> name, e-mail, phone, photo, address and how fresh the data is.
        r.on("Get_Data_Mini_Profile", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(notFound());
            JSONObject c = citizen(u);
            return Reply.json(ok("Success").put("data", new JSONArray().put(new JSONObject()
                    .put("status_face_recognition", u.optString("status_face_recognition", "0"))
                    .put("alamat", u.optString("_alamat")).put("alamat_lat", String.valueOf(c.optDouble("alamat_lat", 0)))
                    .put("alamat_long", String.valueOf(c.optDouble("alamat_long", 0))).put("nama", u.optString("_nama"))
                    .put("foto", u.optString("_foto")).put("hp", u.optString("_telepon")).put("email", u.optString("_email"))
                    .put("last_update", u.optString("last_update", new SimpleDateFormat(LAST_UPDATE_FORMAT, Locale.US).format(new Date())))
                    .put("status_last_update", freshness(u)))));
        });

        // POST up_img2/ {_email, img: "data:image/jpeg;base64,..."} -> keeps the photo; later sent as "foto".
        r.on("up_img2", req -> {
            JSONObject u = s.first("users", "_email", req.str("_email"));
            String img = req.str("img");
            if (u == null || !img.contains(",")) return Reply.status(400, ok("").put("success", false).put("message", "Foto tidak valid"));
            byte[] jpeg = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
            String name = u.getString("_userID") + "_" + System.currentTimeMillis() + ".jpg";
            u.put("_foto", StorageRoutes.keep(s, req, "profile", name, new Req.Upload(name, "image/jpeg", jpeg)));
            touch(u);
            return Reply.json(ok("Foto tersimpan").put("messageEng", "Photo saved"));
        });

        // The six choice lists of the personal-data form.
        r.on("Get_Darah", req -> Reply.json(ok("Success").put("data", s.table("blood_types"))));
        r.on("Get_Agama", req -> Reply.json(ok("Success").put("data", s.table("religions"))));
        r.on("Get_Marital_Status", req -> Reply.json(ok("Success").put("data", s.table("marital_status"))));
        r.on("Get_Life_Status", req -> Reply.json(ok("Success").put("data", s.table("life_status"))));
        r.on("list_pekerjaan", req -> Reply.json(ok("Success").put("data", s.table("occupations"))));
        r.on("Get_Penghasilan_List", req -> Reply.json(ok("Success").put("data", s.table("incomes"))));

        // GET Get_Data_Profile/<userId> -> the personal data, ids as numbers (0 = not chosen yet).
        r.on("Get_Data_Profile", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(notFound());
            JSONObject p = new JSONObject().put("nama", u.optString("_nama")).put("id_kelamin", u.optString("_jk").isEmpty() ? -1 : num(u, "_jk"))
                    .put("tempat_lahir", u.optString("_tmptLahir")).put("tgl_lahir", u.optString("_tglLahir"))
                    .put("hp", u.optString("_telepon")).put("wa", u.optString("_wa")).put("id_agama", num(u, "_agama"))
                    .put("id_darah", num(u, "_golDarah")).put("id_kawin", num(u, "_kawin"))
                    .put("id_life_status", num(u, "id_life_status")).put("instansi", u.optString("instansi"))
                    .put("cv", u.optString("cv"));
            if (num(u, "_pekerjaanID") > 0) p.put("id_pekerjaan", num(u, "_pekerjaanID"));
            if (num(u, "id_income") > 0) p.put("id_income", num(u, "id_income"));
            return Reply.json(ok("Success").put("template_cv", s.rows("cv_templates").isEmpty() ? "" : s.rows("cv_templates").get(0).optString("html")).put("data", new JSONArray().put(p)));
        });

        // POST Update_Profile {id_user, nama, id_kelamin, tempat_lahir, tgl_lahir, id_agama, id_darah, hp, wa,
        // id_life_status, id_pekerjaan, instansi, id_kawin, id_income, cv}
        r.on("Update_Profile", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            if (u == null) return Reply.json(notFound());
            if (req.str("nama").trim().isEmpty() || !req.str("tgl_lahir").matches("\\d{4}-\\d{2}-\\d{2}"))
                return fail("Nama dan tanggal lahir wajib diisi", "Name and birth date are required");
            u.put("_nama", req.str("nama").trim()).put("_jk", req.str("id_kelamin")).put("_tmptLahir", req.str("tempat_lahir"))
                    .put("_tglLahir", req.str("tgl_lahir")).put("_telepon", req.str("hp")).put("_wa", req.str("wa"))
                    .put("_agama", req.str("id_agama")).put("_golDarah", req.str("id_darah")).put("_kawin", req.str("id_kawin"))
                    .put("id_life_status", req.str("id_life_status")).put("_pekerjaanID", req.str("id_pekerjaan"))
                    .put("instansi", req.str("instansi")).put("id_income", req.str("id_income")).put("cv", req.str("cv"));
            touch(u);
            return Reply.json(ok("Data profil tersimpan").put("messageEng", "Profile saved"));
        });

        // GET Get_Pengaturan_Profile/<userId> / POST Update_Pengaturan_Profile {id_user, voice "1"/"0"}
        r.on("Get_Pengaturan_Profile", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(notFound());
            return Reply.json(ok("Success").put("data", new JSONArray().put(new JSONObject().put("voice", u.optInt("_voice", 0)))));
        });
        r.on("Update_Pengaturan_Profile", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            if (u == null) return Reply.json(notFound());
            u.put("_voice", req.num("voice") == 1 ? 1 : 0);
            return Reply.json(ok("Pengaturan tersimpan").put("messageEng", "Setting saved"));
        });

        // GET Get_Data_Sosmed/<userId> / POST Update_Sosmed {id_user, fb, ig, twitter}
        r.on("Get_Data_Sosmed", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(notFound());
            JSONArray data = new JSONArray();
            if (u.has("sosmed")) data.put(u.getJSONObject("sosmed"));
            return Reply.json(ok("Success").put("data", data));
        });
        r.on("Update_Sosmed", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            if (u == null) return Reply.json(notFound());
            u.put("sosmed", new JSONObject().put("fb", req.str("fb")).put("ig", req.str("ig")).put("twitter", req.str("twitter")));
            touch(u);
            return Reply.json(ok("Media sosial tersimpan").put("messageEng", "Social media saved"));
        });

        // The residence form: its two lists, the stored residence, and the customary villages.
        r.on("Get_Citizen_Status", req -> Reply.json(ok("Success").put("data", s.table("citizen_status"))));
        r.on("Get_Arrival_Purpose", req -> Reply.json(ok("Success").put("data", s.table("arrival_purposes"))));

        // GET Get_Data_Citizen/<userId> -> what Update_Citizen_Status stored, with the district's coordinates.
        r.on("Get_Data_Citizen", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(notFound().put("data", new JSONArray()));
            JSONObject c = citizen(u);
            JSONObject d = new JSONObject().put("id_negara", u.optInt("id_negara", 62)).put("id_negara_asal", u.optInt("_id_negara_asal", 62))
                    .put("id_prov", u.optInt("id_prov")).put("id_kab", u.optInt("id_kab")).put("alamat", u.optString("_alamat"))
                    .put("alamat_lat", c.optDouble("alamat_lat", 0)).put("alamat_long", c.optDouble("alamat_long", 0))
                    .put("tinggal_dari", c.optString("tinggal_dari")).put("tinggal_sampai", c.optString("tinggal_sampai"))
                    .put("note_citizen", c.optString("note_citizen")).put("id_desa_adat", c.optString("id_desa_adat", "0"));
            if (c.optInt("id_citizen_status") > 0) d.put("id_citizen_status", c.optInt("id_citizen_status"));
            if (c.optInt("id_kecamatan") > 0) d.put("id_kecamatan", c.optInt("id_kecamatan"));
            if (c.optInt("id_desa") > 0) d.put("id_desa", c.optInt("id_desa"));
            if (c.optInt("id_tujuan") > 0) d.put("id_citizen_tujuan", c.optInt("id_tujuan"));
            JSONObject kab = RegionRoutes.district(s, u.optString("id_kab"));
            if (kab != null) d.put("kab_lat", kab.optString("lat")).put("kab_long", kab.optString("long"));
            return Reply.json(ok("Success").put("data", new JSONArray().put(d)));
        });

        // POST Get_Data_Desa_Adat {keyword (3+ letters), last_id} -> the next page of matching villages (ids above
        // last_id, ascending); or {id_desa_adat} -> that village.
        r.on("Get_Data_Desa_Adat", req -> {
            JSONArray data = new JSONArray();
            if (req.fields.has("id_desa_adat")) {
                JSONObject v = s.first("desa_adat", "id_desa_adat", req.str("id_desa_adat"));
                if (v != null) data.put(v);
                return Reply.json(ok("Success").put("data", data));
            }
            String kw = req.str("keyword").trim().toLowerCase();
            if (kw.length() < 3) return fail("Kata kunci minimal 3 huruf", "Type at least 3 letters");
            s.rows("desa_adat").stream().filter(v -> v.optInt("id_desa_adat") > req.num("last_id")
                            && v.optString("desa_adat").toLowerCase().contains(kw))
                    .sorted((a, b) -> Integer.compare(a.optInt("id_desa_adat"), b.optInt("id_desa_adat")))
                    .limit(10).forEach(data::put);
            return Reply.json(ok("Success").put("data", data));
        });

        // GET Get_Bisnis_Status/<userId> / POST Update_Bisnis_Status {id_user, status_bisnis, nama_bisnis, jenis_bisnis}
        r.on("Get_Bisnis_Status", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(notFound());
            JSONArray data = new JSONArray();
            if (u.has("bisnis")) data.put(u.getJSONObject("bisnis"));
            return Reply.json(ok("Success").put("data", data));
        });
        r.on("Update_Bisnis_Status", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            if (u == null) return Reply.json(notFound());
            boolean has = req.num("status_bisnis") == 1;
            if (has && req.str("nama_bisnis").trim().isEmpty()) return fail("Nama usaha wajib diisi", "Business name is required");
            u.put("bisnis", new JSONObject().put("status_bisnis", has ? 1 : 0).put("nama_bisnis", has ? req.str("nama_bisnis") : "")
                    .put("jenis_bisnis", has ? req.str("jenis_bisnis") : ""));
            touch(u);
            return Reply.json(ok("Data usaha tersimpan").put("messageEng", "Business info saved"));
        });

        // POST Nonaktifkan_User {id_user} -> the account is closed: a later sign-in with its e-mail starts a new one.
        r.on("Nonaktifkan_User", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            if (u == null) return Reply.json(notFound());
            s.remove("users", u);
            u.put("_email", "").put("nonaktif_email", u.optString("_email")).put("status", "nonaktif");
            s.table("users_closed").put(u);
            return Reply.json(ok("Akun dinonaktifkan").put("messageEng", "Account deactivated"));
        });

        // GET app_help, app_about, app_term, app_help_saldo.php -> the static pages.
        for (JSONObject page : s.rows("pages")) {
            r.on(page.getString("path"), req -> Reply.bytes("text/html; charset=utf-8", ("<html><head><title>" + page.optString("title")
                    + "</title></head><body>" + page.optString("html") + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** What Update_Citizen_Status stored for the user ({} when nothing). */
    static JSONObject citizen(JSONObject u) {
        return u.optJSONObject("citizen") == null ? new JSONObject() : u.getJSONObject("citizen");
    }

    /** red: the personal data was never saved; yellow: last saved over a year ago; green otherwise. */
    static String freshness(JSONObject u) {
        if (!u.has("last_update")) return "red";
        try {
            long age = System.currentTimeMillis() - new SimpleDateFormat(LAST_UPDATE_FORMAT, Locale.US).parse(u.getString("last_update")).getTime();
            return age > 365L * 24 * 3600 * 1000 ? "yellow" : "green";
        } catch (java.text.ParseException e) {
            return "red";
        }
    }

    static void touch(JSONObject u) {
        u.put("last_update", new SimpleDateFormat(LAST_UPDATE_FORMAT, Locale.US).format(new Date()));
    }

    static int num(JSONObject u, String key) {
        try {
            return (int) Double.parseDouble(u.optString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject ok(String message) {
        return new JSONObject().put("success", true).put("message", message).put("messageEng", message);
    }

    static Reply fail(String message, String messageEng) {
        return Reply.json(new JSONObject().put("success", false).put("message", message).put("messageEng", messageEng));
    }

    static JSONObject notFound() {
        return new JSONObject().put("success", false).put("message", "Pengguna tidak ditemukan").put("messageEng", "User not found");
    }
}

// Stands in for the app's backend: the family card (profile/ProfileFamily, ProfileUserFamily121, ProfileMemberFamilyDetail).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Tables "families" {no_kk, ktp_negara, ktp_prov, ktp_kab, ktp_kecamatan, ktp_desa, id_desa_adat, ktp_alamat,
 * ktp_alamat_lat, ktp_alamat_long}, "family_members" {id_user, no_kk, nik, ktp_nama, id_family_status,
 * ktp_req_status: 1 asks to join, 2 member, 3 asks to leave}, "family_photos" {id_photo, no_kk, kind
 * (family/house), foto, url}; seed table "family_status" {id_family_status, family_status, family_status_eng},
 * whose entry naming "Kepala"/"Head" is the head of the family. One head a card; whoever joins a card that has
 * a head waits for the head to accept.
 */
final class FamilyRoutes {

    static final String[] REQ_TEXT = {"", "Menunggu persetujuan", "Anggota", "Minta keluar", "Terverifikasi"};
    static final String[] REQ_TEXT_ENG = {"", "Waiting for approval", "Member", "Asks to leave", "Verified"};

    static void register(Router r) {
        final Store s = r.store();

        r.on("Get_Family_Status", req -> Reply.json(ProfileRoutes.ok("Success").put("data", s.table("family_status"))));

        // GET Get_Data_Family/<userId> -> the user's card, its members and photos; an empty card when the user has none.
        r.on("Get_Data_Family", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            if (u == null) return Reply.json(ProfileRoutes.notFound());
            JSONObject me = s.first("family_members", "id_user", u.getString("_userID"));
            JSONObject kk = me == null ? null : s.first("families", "no_kk", me.getString("no_kk"));
            JSONObject d = new JSONObject().put("kk_no", "").put("ktp_nama", "").put("no_nik", "").put("ktp_alamat", "")
                    .put("ktp_alamat_lat", "0").put("ktp_alamat_long", "0");
            JSONArray members = new JSONArray(), photos = new JSONArray(), house = new JSONArray();
            if (kk != null) {
                d.put("kk_no", kk.getString("no_kk")).put("ktp_nama", me.optString("ktp_nama")).put("no_nik", me.optString("nik"))
                        .put("ktp_alamat", kk.optString("ktp_alamat")).put("ktp_alamat_lat", String.valueOf(kk.optDouble("ktp_alamat_lat", 0)))
                        .put("ktp_alamat_long", String.valueOf(kk.optDouble("ktp_alamat_long", 0)));
                JSONObject adat = s.first("desa_adat", "id_desa_adat", kk.optString("id_desa_adat"));
                if (adat != null) d.put("desa_adat_text", adat.optString("desa_adat"));
                for (JSONObject m : s.where("family_members", "no_kk", kk.getString("no_kk"))) {
                    JSONObject mu = LoginRoutes.user(s, m.getString("id_user"));
                    JSONObject st = s.first("family_status", "id_family_status", m.optString("id_family_status"));
                    int req1 = m.optInt("ktp_req_status");
                    members.put(new JSONObject().put("foto", mu == null ? "" : mu.optString("_foto")).put("ktp_nama", m.optString("ktp_nama"))
                            .put("no_nik", m.optString("nik")).put("id_user", m.getString("id_user"))
                            .put("email", mu == null ? "" : mu.optString("_email"))
                            .put("status_kk_text", st == null ? "" : st.optString("family_status"))
                            .put("status_kk_text_eng", st == null ? "" : st.optString("family_status_eng"))
                            .put("ktp_req_status", req1).put("ktp_req_status_text", REQ_TEXT[req1]).put("ktp_req_status_text_eng", REQ_TEXT_ENG[req1])
                            .put("status_last_update", mu == null ? "red" : ProfileRoutes.freshness(mu)));
                }
                for (JSONObject p : s.where("family_photos", "no_kk", kk.getString("no_kk"))) {
                    JSONObject row = new JSONObject().put("url", p.getString("url")).put("no_kk", p.getString("no_kk"))
                            .put("id_photo", p.optString("id_photo")).put("foto", p.getString("foto"));
                    (p.getString("kind").equals("house") ? house : photos).put(row);
                }
            }
            return Reply.json(ProfileRoutes.ok("Success").put("data", new JSONArray().put(d)).put("data_keluarga", members)
                    .put("foto_keluarga", photos).put("foto_rumah", house));
        });

        // POST Update_Data_Family {id_user, nik, no_kk, ktp_nama, ktp_negara, ktp_prov, ktp_kab, ktp_kecamatan, ktp_desa,
        // [id_desa_adat], ktp_alamat, id_family_status, ktp_alamat_lat, ktp_alamat_long} -> joins or updates a card.
        r.on("Update_Data_Family", req -> {
            JSONObject u = LoginRoutes.user(s, req.str("id_user"));
            if (u == null) return Reply.json(ProfileRoutes.notFound());
            String id = u.getString("_userID"), nik = req.str("nik").trim(), noKK = req.str("no_kk").trim();
            JSONObject other = s.first("family_members", "nik", nik);
            if (nik.isEmpty() || noKK.isEmpty() || (other != null && !other.getString("id_user").equals(id)))
                return ProfileRoutes.fail("NIK sudah terdaftar pada akun lain", "This NIK belongs to another account");
            boolean head = isHeadStatus(s, req.str("id_family_status"));
            JSONObject kk = s.first("families", "no_kk", noKK);
            JSONObject me = s.first("family_members", "id_user", id);
            JSONObject curHead = kk == null ? null : head(s, noKK);
            if (head && curHead != null && !curHead.getString("id_user").equals(id))
                return ProfileRoutes.fail("Kartu keluarga ini sudah memiliki kepala keluarga", "This family card already has a head");
            if (me != null && !me.getString("no_kk").equals(noKK)) {
                s.remove("family_members", me);
                me = null;
            }
            if (kk == null) kk = s.insert("families", "no_kk", new JSONObject().put("no_kk", noKK));
            if (me == null) {
                me = s.insert("family_members", "id_user", new JSONObject().put("id_user", id).put("no_kk", noKK)
                        .put("ktp_req_status", curHead == null ? 2 : 1));
            }
            me.put("nik", nik).put("ktp_nama", req.str("ktp_nama")).put("id_family_status", req.str("id_family_status"));
            if (head || curHead == null) {
                for (String k : new String[]{"ktp_negara", "ktp_prov", "ktp_kab", "ktp_kecamatan", "ktp_desa", "id_desa_adat", "ktp_alamat"})
                    kk.put(k, req.str(k));
                kk.put("ktp_alamat_lat", req.fields.optDouble("ktp_alamat_lat", 0)).put("ktp_alamat_long", req.fields.optDouble("ktp_alamat_long", 0));
            }
            u.put("_kk", noKK).put("_ktp", nik);
            return Reply.json(ProfileRoutes.ok(me.optInt("ktp_req_status") == 1 ? "Menunggu persetujuan kepala keluarga" : "Data keluarga tersimpan")
                    .put("messageEng", me.optInt("ktp_req_status") == 1 ? "Waiting for the head of the family" : "Family data saved"));
        });

        // POST Req_Family_Accept / Req_Family_Decline {id_user (the head), id_user_req, ktp_req_status}
        r.on("Req_Family_Accept", req -> byHead(s, req, "id_user_req", m -> {
            if (m.optInt("ktp_req_status") != 1) return ProfileRoutes.fail("Tidak ada permintaan", "No request to accept");
            m.put("ktp_req_status", 2);
            return Reply.json(ProfileRoutes.ok("Anggota diterima").put("messageEng", "Member accepted"));
        }));
        r.on("Req_Family_Decline", req -> byHead(s, req, "id_user_req", m -> {
            if (m.optInt("ktp_req_status") != 1) return ProfileRoutes.fail("Tidak ada permintaan", "No request to decline");
            s.remove("family_members", m);
            return Reply.json(ProfileRoutes.ok("Permintaan ditolak").put("messageEng", "Request declined"));
        }));
        // POST Family_Delete {id_user (the head), id_user_delete}
        r.on("Family_Delete", req -> byHead(s, req, "id_user_delete", m -> {
            s.remove("family_members", m);
            return Reply.json(ProfileRoutes.ok("Anggota dihapus").put("messageEng", "Member removed"));
        }));
        // POST Family_Delete_Self {id_user} / Req_Family_Delete {id_user}
        r.on("Family_Delete_Self", req -> {
            JSONObject me = s.first("family_members", "id_user", req.str("id_user"));
            if (me == null) return ProfileRoutes.fail("Anda tidak terdaftar pada kartu keluarga", "You are on no family card");
            s.remove("family_members", me);
            return Reply.json(ProfileRoutes.ok("Anda keluar dari kartu keluarga").put("messageEng", "You left the family card"));
        });
        r.on("Req_Family_Delete", req -> {
            JSONObject me = s.first("family_members", "id_user", req.str("id_user"));
            if (me == null) return ProfileRoutes.fail("Anda tidak terdaftar pada kartu keluarga", "You are on no family card");
            me.put("ktp_req_status", 3);
            return Reply.json(ProfileRoutes.ok("Permintaan keluar dikirim").put("messageEng", "Request to leave sent"));
        });

        // POST Add_Family_Foto / Add_Family_House (multipart: no_kk, id_user, image) -> url, id_photo, name
        r.on("Add_Family_Foto", req -> addPhoto(s, req, "family"));
        r.on("Add_Family_House", req -> addPhoto(s, req, "house"));
        // POST Delete_Family_Photo / Delete_Family_House {id_photo, nama_file}
        r.on("Delete_Family_Photo", req -> deletePhoto(s, req));
        r.on("Delete_Family_House", req -> deletePhoto(s, req));

        // GET Get_Data_Detail_Family/<KK>/<targetUserId>/<ownUserId>/<NIK>/ -> one member's whole record.
        r.on("Get_Data_Detail_Family", req -> {
            JSONObject m = s.first("family_members", "id_user", req.param(1));
            JSONObject viewer = s.first("family_members", "id_user", req.param(2));
            JSONObject t = LoginRoutes.user(s, req.param(1));
            if (m == null || t == null || viewer == null || !m.getString("no_kk").equals(req.param(0)) || !viewer.getString("no_kk").equals(req.param(0)))
                return ProfileRoutes.fail("Data anggota tidak ditemukan", "Member not found");
            JSONObject kk = s.first("families", "no_kk", m.getString("no_kk"));
            JSONObject c = ProfileRoutes.citizen(t);
            JSONObject st = s.first("family_status", "id_family_status", m.optString("id_family_status"));
            JSONObject cs = s.first("citizen_status", "id_citizen_status", c.optString("id_citizen_status"));
            JSONObject tj = s.first("arrival_purposes", "id_tujuan", c.optString("id_tujuan"));
            JSONObject occ = s.first("occupations", "_pekerjaanID", t.optString("_pekerjaanID"));
            JSONObject inc = s.first("incomes", "id_penghasilan", t.optString("id_income"));
            JSONObject so = t.optJSONObject("sosmed") == null ? new JSONObject() : t.getJSONObject("sosmed");
            JSONObject d = new JSONObject().put("profile_foto", t.optString("_foto").isEmpty() ? req.baseUrl() + "/storage/profile/none.jpg" : t.optString("_foto"))
                    .put("family_status_req", m.optInt("ktp_req_status")).put("warna_lama_update", ProfileRoutes.freshness(t))
                    .put("face_detector_status", t.optString("status_face_recognition", "0").equals("1") ? 1 : 0)
                    .put("profile_email", t.optString("_email")).put("family_no_kk", m.getString("no_kk"))
                    .put("profile_nama", t.optString("_nama")).put("family_nama", m.optString("ktp_nama"))
                    .put("family_prov_text", regionName(s, "provinces", "id_prov", kk.optString("ktp_prov"), "prov"))
                    .put("family_kab_text", regionName(s, "districts", "id_kab", kk.optString("ktp_kab"), "kab"))
                    .put("family_kecamatan_text", regionName(s, "kecamatan", "id_kecamatan", kk.optString("ktp_kecamatan"), "kecamatan"))
                    .put("family_desa_text", regionName(s, "desa", "id_desa", kk.optString("ktp_desa"), "desa"))
                    .put("family_status_text", st == null ? "" : st.optString("family_status"))
                    .put("family_status_text_eng", st == null ? "" : st.optString("family_status_eng"))
                    .put("profile_tempat_lahir", t.optString("_tmptLahir"))
                    .put("profile_tgl_lahir", t.optString("_tglLahir").isEmpty() ? "" : t.optString("_tglLahir") + "T00:00:00.000Z")
                    .put("family_no_ktp", m.optString("nik")).put("profile_jk", ProfileRoutes.num(t, "_jk"))
                    .put("profile_wa", t.optString("_wa")).put("profile_hp", t.optString("_telepon"))
                    .put("profile_last_update", t.optString("last_update"))
                    .put("profile_agama", ProfileRoutes.num(t, "_agama")).put("profile_gol_darah", ProfileRoutes.num(t, "_golDarah"))
                    .put("profile_status_kawin", ProfileRoutes.num(t, "_kawin")).put("profile_life_status", ProfileRoutes.num(t, "id_life_status"))
                    .put("profile_pekerjaan_text", occ == null ? "-" : occ.optString("_pekerjaan"))
                    .put("profile_income_text", inc == null ? "-" : inc.optString("penghasilan"))
                    .put("profile_instansi", t.optString("instansi")).put("profile_cv", t.optString("cv"))
                    .put("citizen_alamat", t.optString("_alamat")).put("family_alamat", kk.optString("ktp_alamat"))
                    .put("family_alamat_lat", kk.optDouble("ktp_alamat_lat", 0)).put("family_alamat_long", kk.optDouble("ktp_alamat_long", 0))
                    .put("citizen_alamat_lat", c.optDouble("alamat_lat", 0)).put("citizen_alamat_long", c.optDouble("alamat_long", 0))
                    .put("citizen_citizen_status_text", cs == null ? "" : cs.optString("citizen_status"))
                    .put("citizen_citizen_status_text_eng", cs == null ? "" : cs.optString("citizen_status_eng"))
                    .put("citizen_citizen_status", c.optInt("id_citizen_status"))
                    .put("citizen_tujuan_text", tj == null ? "" : tj.optString("tujuan")).put("citizen_tujuan_text_eng", tj == null ? "" : tj.optString("tujuan_eng"))
                    .put("citizen_tgl_dari", c.optString("tinggal_dari")).put("citizen_tgl_sampai", c.optString("tinggal_sampai"))
                    .put("citizen_id_prov_text", regionName(s, "provinces", "id_prov", t.optString("id_prov"), "prov"))
                    .put("citizen_id_kab_text", regionName(s, "districts", "id_kab", t.optString("id_kab"), "kab"))
                    .put("citizen_id_kecamatan_text", regionName(s, "kecamatan", "id_kecamatan", c.optString("id_kecamatan"), "kecamatan"))
                    .put("citizen_id_desa_text", regionName(s, "desa", "id_desa", c.optString("id_desa"), "desa"))
                    .put("citizen_note", c.optString("note_citizen"))
                    .put("sosmed_fb", so.optString("fb")).put("sosmed_twitter", so.optString("twitter")).put("sosmed_ig", so.optString("ig"));
            JSONObject adat = s.first("desa_adat", "id_desa_adat", kk.optString("id_desa_adat"));
            if (adat != null) d.put("family_desa_adat_text", adat.optString("desa_adat"));
            JSONObject cadat = s.first("desa_adat", "id_desa_adat", c.optString("id_desa_adat"));
            if (cadat != null) d.put("citizen_id_desa_adat_text", cadat.optString("desa_adat"));
            return Reply.json(ProfileRoutes.ok("Success").put("data", new JSONArray().put(d)));
        });
    }

    interface MemberAction {
        Reply run(JSONObject member) throws Exception;
    }

    /** Runs the head's action on the member named by targetKey, when the caller heads that member's card. */
    static Reply byHead(Store s, Req req, String targetKey, MemberAction action) throws Exception {
        JSONObject me = s.first("family_members", "id_user", req.str("id_user"));
        JSONObject m = s.first("family_members", "id_user", req.str(targetKey));
        if (me == null || m == null || !me.getString("no_kk").equals(m.getString("no_kk")) || me == m
                || !isHeadStatus(s, me.optString("id_family_status")) || me.optInt("ktp_req_status") == 1)
            return ProfileRoutes.fail("Hanya kepala keluarga yang dapat melakukan ini", "Only the head of the family can do this");
        return action.run(m);
    }

    static boolean isHeadStatus(Store s, String idStatus) {
        JSONObject st = s.first("family_status", "id_family_status", idStatus);
        return st != null && (st.optString("family_status").contains("Kepala") || st.optString("family_status_eng").contains("Head"));
    }

    /** The card's accepted head, or null. */
    static JSONObject head(Store s, String noKK) {
        List<JSONObject> ms = s.where("family_members", "no_kk", noKK);
        for (JSONObject m : ms) if (m.optInt("ktp_req_status") != 1 && isHeadStatus(s, m.optString("id_family_status"))) return m;
        return null;
    }

    static String regionName(Store s, String table, String key, String id, String nameKey) {
        JSONObject row = s.first(table, key, id);
        return row == null ? "-" : row.optString(nameKey);
    }

    static Reply addPhoto(Store s, Req req, String kind) {
        String noKK = req.str("no_kk").isEmpty() ? req.header("no_kk") : req.str("no_kk");
        String id = req.str("id_user").isEmpty() ? req.header("id_user") : req.str("id_user");
        JSONObject me = s.first("family_members", "id_user", id);
        Req.Upload f = req.file();
        if (me == null || !me.getString("no_kk").equals(noKK) || f == null || !isHeadStatus(s, me.optString("id_family_status")))
            return ProfileRoutes.fail("Hanya kepala keluarga yang dapat menambah foto", "Only the head of the family can add photos");
        int idPhoto = s.nextId("family_photos", "id_photo");
        String name = kind + "_" + noKK + "_" + idPhoto + ".jpg";
        String url = StorageRoutes.keep(s, req, "family", name, f);
        s.insert("family_photos", "id_photo", new JSONObject().put("id_photo", idPhoto).put("no_kk", noKK).put("kind", kind)
                .put("foto", name).put("url", url));
        return Reply.json(ProfileRoutes.ok("Foto tersimpan").put("url", url).put("id_photo", String.valueOf(idPhoto)).put("name", name));
    }

    static Reply deletePhoto(Store s, Req req) {
        JSONObject p = s.first("family_photos", "id_photo", req.str("id_photo"));
        if (p == null || !p.getString("foto").equals(req.str("nama_file")))
            return ProfileRoutes.fail("Foto tidak ditemukan", "Photo not found");
        s.remove("family_photos", p);
        s.removeFile("storage/family/" + p.getString("foto"));
        return Reply.json(ProfileRoutes.ok("Foto dihapus").put("messageEng", "Photo deleted"));
    }
}

// Stands in for the app's backend: SpeedTask (visits and ad, schedule templates, account checks, the linked SpeedQ
// office, photo reports and their ratings, AI texts).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Seed keys: "task_users" (accounts added to "users" at start, able to sign in: {_email, _nama}), "task_ads" ({image path, color,
 * click}), "task_templates" ({kategori, type, schedule[]}), "task_offices" (SpeedQ offices: {id_site, email_site,
 * nama_site, ...profile fields}), "task_ai_texts" ({category, text}), "task_reports" (reports with sender and
 * recipient; a seeded one may name its sender and recipient by "email_pengirim"/"email_penerima" and its date by "days_ago"). Tables written: "task_visits",
 * "task_template_log", "task_reports" ({id_report, id_user, id_penerima, nama_pengirim, nama_penerima, jam_alarm,
 * tugas, tgl_report, jam_report, note, url_foto, status_warna, rating, ulasan}).
 */
final class TaskRoutes {

    static void register(Router r) throws Exception {
        final Store s = r.store();
        for (JSONObject u : s.rows("task_users")) {
            if (s.first("users", "_email", u.getString("_email")) == null)
                LoginRoutes.newUser(s, u.getString("_email")).put("_nama", u.getString("_nama"));
        }
        for (JSONObject t : s.rows("task_reports")) {
            if (t.has("days_ago")) t.put("tgl_report", java.time.LocalDate.now().minusDays(t.getInt("days_ago")).toString());
        }
        for (JSONObject ad : s.rows("task_ads")) {
            BufferedImage bi = new BufferedImage(360, 480, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = bi.createGraphics();
            g.setColor(Color.decode(ad.optString("color", "#ff9800")));
            g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", out);
            String path = ad.getString("image");
            s.putFile(path, path.substring(path.lastIndexOf('/') + 1), "image/png", out.toByteArray());
        }

        // POST Log_Masuk_SpeedTask {id_user} -> logs the visit; the current ad, if any.
        r.on("Log_Masuk_SpeedTask", req -> {
            s.insert("task_visits", "id", new JSONObject().put("id_user", req.str("id_user")).put("time", System.currentTimeMillis()));
            JSONObject reply = new JSONObject().put("success", true);
            List<JSONObject> ads = s.rows("task_ads");
            if (!ads.isEmpty()) {
                JSONObject ad = ads.get(s.rows("task_visits").size() % ads.size());
                reply.put("url_image_iklan", req.baseUrl() + "/" + ad.getString("image")).put("url_klik_iklan", ad.getString("click"));
            }
            return Reply.json(reply);
        });

        // GET Get_Kategori_Task -> the schedule templates; a row given "in_minutes" is due that many minutes from now.
        r.on("Get_Kategori_Task", req -> {
            JSONArray data = new JSONArray(s.table("task_templates").toString());
            for (int i = 0; i < data.length(); i++) {
                JSONArray rows = data.getJSONObject(i).getJSONArray("schedule");
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject row = rows.getJSONObject(j);
                    if (row.has("in_minutes"))
                        row.put("time", LocalTime.now().plusMinutes(row.getInt("in_minutes")).toString().substring(0, 5)).remove("in_minutes");
                }
            }
            return Reply.json(new JSONObject().put("success", true).put("data", data));
        });

        // POST Log_Template_Task {id_user, template} -> counts the template's use.
        r.on("Log_Template_Task", req -> {
            s.insert("task_template_log", "id", new JSONObject().put("id_user", req.str("id_user")).put("template", req.str("template")));
            return Reply.json(new JSONObject().put("success", true));
        });

        // POST Verify_User_Task {email} -> the registered user's id.
        r.on("Verify_User_Task", req -> {
            JSONObject u = s.first("users", "_email", req.str("email").trim());
            if (u == null) return notFound("Akun tidak terdaftar", "Account not registered");
            return Reply.json(new JSONObject().put("success", true).put("id_user", u.getString("_userID")));
        });

        // POST Verify_User_SpeedQ {email} -> the SpeedQ office with that email.
        r.on("Verify_User_SpeedQ", req -> {
            JSONObject o = s.first("task_offices", "email_site", req.str("email").trim());
            if (o == null) return notFound("Akun SpeedQ tidak ditemukan", "SpeedQ account not found");
            return Reply.json(new JSONObject().put("success", true).put("id_site", o.getString("id_site"))
                    .put("nama_site", o.getString("nama_site")).put("email_site", o.getString("email_site")));
        });

        // GET Get_Profile_Site/<id_site>/<email_site> -> the office's profile.
        r.on("Get_Profile_Site", req -> {
            JSONObject o = s.first("task_offices", "id_site", req.param(0));
            if (o == null || !o.getString("email_site").equals(req.param(1))) return notFound("Kantor tidak ditemukan", "Office not found");
            JSONObject p = new JSONObject(o.toString());
            p.remove("email_site");
            p.remove("id_site");
            return Reply.json(new JSONObject().put("success", true).put("data", new JSONArray().put(p)));
        });

        // POST Upload_Report_Task, multipart: photo + {jam_alarm, tugas, tgl_report, jam_report, penerima (ids, comma
        // list), id_user, nama, note} -> one report per recipient.
        r.on("Upload_Report_Task", req -> {
            Req.Upload photo = req.file();
            JSONObject sender = LoginRoutes.user(s, req.str("id_user"));
            List<JSONObject> to = new ArrayList<>();
            for (String id : req.str("penerima").split(",")) {
                JSONObject u = LoginRoutes.user(s, id.trim());
                if (u != null) to.add(u);
            }
            if (photo == null || sender == null || to.isEmpty() || req.str("tugas").isEmpty())
                return notFound("Laporan tidak lengkap", "Incomplete report");
            String name = "task_" + s.nextId("task_reports", "id_report") + "_" + System.currentTimeMillis() + ".jpg";
            String url = StorageRoutes.keep(s, req, "task", name, photo);
            for (JSONObject u : to) {
                s.insert("task_reports", "id_report", new JSONObject().put("id_user", sender.getString("_userID"))
                        .put("id_penerima", u.getString("_userID")).put("nama_pengirim", req.str("nama"))
                        .put("nama_penerima", u.optString("_nama").isEmpty() ? u.getString("_email") : u.getString("_nama"))
                        .put("jam_alarm", req.str("jam_alarm")).put("tugas", req.str("tugas")).put("tgl_report", req.str("tgl_report"))
                        .put("jam_report", req.str("jam_report")).put("note", req.str("note")).put("url_foto", url)
                        .put("status_warna", lateness(req.str("jam_alarm"), req.str("jam_report"))));
            }
            return Reply.json(new JSONObject().put("success", true).put("message", "Laporan terkirim").put("messageEng", "Report sent"));
        });

        // GET Get_Report_Task/<userId>/<1 sent|2 received>/<lastId>/<from>/<to>/<keyword|->/<name|-> -> a page of 10,
        // newest first, after lastId.
        r.on("Get_Report_Task", req -> {
            JSONObject u = LoginRoutes.user(s, req.param(0));
            boolean sent = req.param(1).equals("1");
            int lastId = Integer.parseInt(req.param(2));
            String from = req.param(3), to = req.param(4);
            String keyword = filter(req.param(5)), nama = filter(req.param(6));
            List<JSONObject> rows = s.rows("task_reports").stream().filter(t -> u != null && (sent
                    ? t.optString("id_user").equals(u.getString("_userID")) || t.optString("email_pengirim").equals(u.optString("_email"))
                    : t.optString("id_penerima").equals(u.getString("_userID")) || t.optString("email_penerima").equals(u.optString("_email"))))
                    .filter(t -> t.optString("tgl_report").compareTo(from) >= 0 && t.optString("tgl_report").compareTo(to) <= 0)
                    .filter(t -> keyword.isEmpty() || (t.optString("tugas") + " " + t.optString("note")).toLowerCase().contains(keyword))
                    .filter(t -> nama.isEmpty() || t.optString(sent ? "nama_penerima" : "nama_pengirim").toLowerCase().contains(nama))
                    .sorted(Comparator.comparingInt((JSONObject t) -> t.getInt("id_report")).reversed())
                    .collect(Collectors.toList());
            JSONArray data = new JSONArray();
            rows.stream().filter(t -> lastId == 0 || t.getInt("id_report") < lastId).limit(10).forEach(t -> {
                JSONObject o = new JSONObject(t.toString()).put("id_report", String.valueOf(t.get("id_report")));
                o.remove(sent ? "nama_pengirim" : "nama_penerima");
                data.put(o);
            });
            return Reply.json(new JSONObject().put("success", true).put("total_data", rows.size()).put("data", data));
        });

        // POST Add_Rating_Task {id_report, rating, ulasan} -> stored on the report.
        r.on("Add_Rating_Task", req -> {
            JSONObject t = s.first("task_reports", "id_report", req.str("id_report"));
            if (t == null) return notFound("Laporan tidak ditemukan", "Report not found");
            t.put("rating", req.str("rating")).put("ulasan", req.str("ulasan"));
            return Reply.json(new JSONObject().put("success", true).put("message", "Rating tersimpan"));
        });

        // POST AI_Task {category} -> the stored text for that category.
        r.on("AI_Task", req -> {
            JSONObject t = s.first("task_ai_texts", "category", req.str("category"));
            return Reply.json(t == null ? new JSONObject().put("success", false) : new JSONObject().put("result_ai", t.getString("text")));
        });
    }

    /** "-" means no filter; "+" in a path segment is a space. */
    private static String filter(String v) {
        return v.equals("-") ? "" : v.replace('+', ' ').trim().toLowerCase();
    }

    /** green: reported within an hour of the alarm; yellow: within three hours; red: later. */
    private static String lateness(String alarm, String report) {
        try {
            long min = java.time.Duration.between(LocalTime.parse(alarm), LocalTime.parse(report)).toMinutes();
            return min <= 60 ? "green" : min <= 180 ? "yellow" : "red";
        } catch (Exception e) {
            return "red";
        }
    }

    private static Reply notFound(String message, String messageEng) {
        return Reply.json(new JSONObject().put("success", false).put("message", message).put("messageEng", messageEng));
    }
}

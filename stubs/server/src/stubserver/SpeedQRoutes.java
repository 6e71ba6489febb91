// Stands in for the app's backend: SpeedQ offices, counters, booking, tickets, check-in and history.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Seed tables: "q_offices" {id, nama, alamat, jenis, jenis_id, des, lat, longt, kontak, img1..img5 (storage paths)},
 * "q_counters" {id, _siteId, nama, des, info, logo, person, batas, initial, addimg, estimasiWaktu (minutes a person),
 * day_limit, allow_booking, allowOptDayChange, statusOn, apply_priority, jumlah_priority, show_wa, wa, static_form,
 * url_customform, status_paid, price, buka, tutup, closed_days ("7" = Sunday), scan_method, self_checkin, checkout,
 * tampilan_ticket (the ticket design, 0 when absent)},
 * "q_gallery" {id_counter, foto}. Kept: "antre" (tickets, shared with HomeRoutes: id_antre, userId, status, reviewed =
 * rated, namaSpot, namaSite, ...), "q_invoices", "q_favorites" {id_user, id_site}. Ticket status: 0 booked,
 * 1 checked in, 3 finished, 4 cancelled.
 */
final class SpeedQRoutes {
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    static void register(Router r) throws java.io.IOException {
        final Store s = r.store();
        drawPictures(s);

        // POST data_site {id_user, search, last} -> offices after `last`, 10 a page.
        r.on("data_site", req -> {
            JSONArray data = new JSONArray();
            boolean after = req.str("last").isEmpty();
            for (JSONObject o : s.rows("q_offices")) {
                if (!after) {
                    after = o.optString("id").equals(req.str("last"));
                    continue;
                }
                if (!matches(req.str("search"), o.optString("nama"), o.optString("alamat"), o.optString("jenis"))) continue;
                if (data.length() == 10) break;
                data.put(office(s, req, o, req.str("id_user")));
            }
            return Reply.json(new JSONObject().put("error", false).put("data", data));
        });

        // POST list_spot_post {search, id_site} -> the office's counters.
        r.on("list_spot_post", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : s.where("q_counters", "_siteId", req.str("id_site")))
                if (matches(req.str("search"), c.optString("nama"), c.optString("person"))) data.put(counter(s, req, c));
            return Reply.json(new JSONObject().put("error", false).put("data", data));
        });

        // POST cek_favorite {id_user, id_site} -> toggles the favourite.
        r.on("cek_favorite", req -> {
            for (JSONObject f : s.where("q_favorites", "id_user", req.str("id_user")))
                if (f.optString("id_site").equals(req.str("id_site"))) {
                    s.remove("q_favorites", f);
                    return Reply.json(new JSONObject().put("error", false).put("message", "Delete Favorite Success"));
                }
            if (s.first("q_offices", "id", req.str("id_site")) == null || req.str("id_user").isEmpty())
                return Reply.json(new JSONObject().put("error", true).put("message", "Office not found"));
            s.insert("q_favorites", "id_fav", new JSONObject().put("id_user", req.str("id_user")).put("id_site", req.str("id_site")));
            return Reply.json(new JSONObject().put("error", false).put("message", "Add Favorite Success"));
        });

        // POST Get_Gallery_Counter {id_counter} -> the counter's photos.
        r.on("Get_Gallery_Counter", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject g : s.where("q_gallery", "id_counter", req.str("id_counter")))
                data.put(new JSONObject().put("foto", RegionRoutes.url(req, g.optString("foto"))));
            return Reply.json(new JSONObject().put("success", true).put("data", data).put("message", "").put("messageEng", ""));
        });

        // GET list_book/<spotId>/<MM>/<idSite>/<yyyy> -> bookable days of the month (closed weekdays left out).
        r.on("list_book", req -> {
            JSONObject c = s.first("q_counters", "id", req.param(0));
            if (c == null) return Reply.json(new JSONObject().put("error", true).put("message", "Counter not found").put("data", "[]").put("no_finish2", ""));
            LocalDate today = LocalDate.now();
            LocalDate day = LocalDate.of(Integer.parseInt(req.param(3)), Integer.parseInt(req.param(1)), 1);
            LocalDate last = today.plusDays(c.optInt("day_limit", 30));
            JSONArray data = new JSONArray();
            for (; day.getMonthValue() == Integer.parseInt(req.param(1)) && !day.isAfter(last); day = day.plusDays(1)) {
                if (day.isBefore(today) || c.optString("closed_days").contains(String.valueOf(day.getDayOfWeek().getValue()))) continue;
                data.put(new JSONObject().put("waktu_layanan", c.optString("estimasiWaktu")).put("tgl", day.toString())
                        .put("hari", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                        .put("buka", c.optString("buka")).put("tutup", c.optString("tutup"))
                        .put("akhir", String.valueOf(active(s, c.optString("id"), day.toString()).size())).put("limit", c.optString("batas")));
            }
            LocalTime now = LocalTime.now();
            String status = now.isBefore(LocalTime.parse(c.optString("buka"))) ? "Not Opened Yet"
                    : now.isAfter(LocalTime.parse(c.optString("tutup"))) ? "Closed" : "Open until " + c.optString("tutup");
            return Reply.json(new JSONObject().put("error", false).put("message", data.length() == 0 ? "Empty" : "Success")
                    .put("data", data).put("no_finish2", status).put("allow_booking", c.optString("allow_booking", "1")));
        });

        // POST next_estimasi {waktu_layanan, id_spot, tanggal, jam, jam_buka} -> the time the next number is served.
        r.on("next_estimasi", req -> Reply.json(new JSONObject().put("error", false).put("message", "Success")
                .put("estimasi", estimate(s, req.str("id_spot"), req.str("tanggal"), req.str("jam"), req.str("jam_buka"), req.num("waktu_layanan")).format(HM))));

        // POST add_antre3 {nama, spotId, userId, gambar, gambardel, keterangan, dateIn, jam} -> books a ticket.
        r.on("add_antre3", req -> book(s, req, null));

        // POST add_antre (patient form) -> books a ticket with the patient's data.
        r.on("add_antre", req -> {
            JSONObject patient = new JSONObject();
            for (String k : new String[]{"nik", "tipe_pasien", "tgl_lahir", "alamat", "tipe_bayar", "no_kartu", "asuransi"})
                patient.put(k, req.str(k));
            return book(s, req, patient);
        });

        // GET custom_form?type&userId&jam&tgl&spotId&nama (a counter's url_customform) -> the booking form page; POST (the page's
        // form: nama, keterangan) -> books the ticket and answers the booked page.
        r.on("custom_form", req -> {
            JSONObject c = s.first("q_counters", "id", req.query.getOrDefault("spotId", ""));
            if (c == null) return TourRoutes.page("Counter not found", "");
            if (req.method.equals("GET"))
                return TourRoutes.page(c.optString("nama"), "<p>" + TourRoutes.esc(req.query.getOrDefault("tgl", "")) + ", about " + TourRoutes.esc(req.query.getOrDefault("jam", ""))
                        + "</p><form method=\"post\"><p>Name <input name=\"nama\" value=\"" + TourRoutes.esc(req.query.getOrDefault("nama", "")) + "\"></p>"
                        + "<p>Purpose <input name=\"keterangan\"></p><button>Book</button></form>");
            req.fields.put("spotId", c.optString("id")).put("userId", req.query.getOrDefault("userId", ""))
                    .put("dateIn", req.query.getOrDefault("tgl", "")).put("jam", LocalTime.now().format(HM));
            JSONObject res = new JSONObject(new String(book(s, req, null).body, StandardCharsets.UTF_8));
            if (res.getBoolean("error")) return TourRoutes.page(res.getString("message"), "");
            List<JSONObject> mine = s.where("antre", "userId", req.str("userId"));
            JSONObject t = mine.get(mine.size() - 1);
            return TourRoutes.page("Booked", "<p>" + TourRoutes.esc(t.optString("namaSpot")) + " - " + TourRoutes.esc(t.optString("namaSite")) + ", number "
                    + t.optString("initial") + t.optString("noAntre") + " on " + t.optString("tanggal") + "</p>");
        });

        // POST photoAntre.php (JPEG body) -> stores the photo, answers its name.
        r.on("photoAntre.php", req -> {
            Req.Upload f = req.file();
            if (f == null) return Reply.json(new JSONObject().put("error", true).put("error_msg", "No image"));
            String name = "antre_" + s.nextId("q_photos", "id_photo") + ".jpg";
            s.insert("q_photos", "id_photo", new JSONObject().put("nama", name));
            StorageRoutes.keep(s, req, "antre", name, f);
            return Reply.json(new JSONObject().put("error", false).put("nama", name).put("error_msg", ""));
        });

        // GET canceldel/<name,name,...> -> deletes uploaded photos.
        r.on("canceldel", req -> {
            for (String n : URLDecoder.decode(String.join("/", req.params), StandardCharsets.UTF_8).split(","))
                if (!n.trim().isEmpty()) s.removeFile("storage/antre/" + n.trim());
            return Reply.json(new JSONObject().put("error", false));
        });

        // GET antrean/<userId> -> the user's current tickets and unpaid invoices.
        r.on("antrean", req -> Reply.json(new JSONObject().put("data", tickets(s, req, req.param(0), ""))));

        // GET search_antrean/<userId>/<keyword>.
        r.on("search_antrean", req -> Reply.json(new JSONObject().put("data",
                tickets(s, req, req.param(0), URLDecoder.decode(req.param(1), StandardCharsets.UTF_8)))));

        // POST scan_check/ {id_site, site, tanggal, kode, greeting, status} -> check-in or check-out by the office QR.
        r.on("scan_check", req -> {
            JSONObject t = s.first("antre", "code", req.str("kode"));
            if (t == null) return error("Ticket not found", null);
            if (!t.optString("siteId").equals(req.str("id_site")))
                return error("This ticket is for " + t.optString("namaSite") + ".", "Wrong office");
            if (!t.optString("tanggal").equals(req.str("tanggal")))
                return error("This ticket is for " + t.optString("tanggal") + ".", "Wrong date");
            return checkInOut(s, t);
        });

        // POST select_ticket {ticketId | id_antre, siteId, ...} -> self check-in, or the ticket chosen after a scan.
        r.on("select_ticket", req -> {
            JSONObject t = s.first("antre", "id_antre", req.fields.has("ticketId") ? req.str("ticketId") : req.str("id_antre"));
            if (t == null) return error("Ticket not found", null);
            if (!t.optString("siteId").equals(req.str("siteId")))
                return error("This ticket is for " + t.optString("namaSite") + ".", "Wrong office");
            if (!t.optString("tanggal").equals(LocalDate.now().toString()))
                return error("This ticket is for " + t.optString("tanggal") + ".", "Wrong date");
            return checkInOut(s, t);
        });

        // GET cancel_book/<ticketId>.
        r.on("cancel_book", req -> {
            JSONObject t = s.first("antre", "id_antre", req.param(0));
            if (t == null || !(t.optString("status").equals("0") || t.optString("status").equals("1")))
                return Reply.json(new JSONObject().put("error", true).put("message", "This booking can no longer be cancelled"));
            t.put("status", "4");
            return Reply.json(new JSONObject().put("error", false).put("message", "Booking cancelled"));
        });

        // POST Get_payment_url {id_antre} (a ticket or an invoice id) -> its payment page.
        r.on("Get_payment_url", req -> {
            JSONObject t = s.first("antre", "id_antre", req.str("id_antre"));
            JSONObject inv = s.first("q_invoices", "id", req.str("id_antre"));
            if (inv != null) t = s.first("antre", "id_antre", inv.optString("id_antre"));
            if (t == null || t.optInt("paid", -1) != 0) return Reply.json(new JSONObject().put("success", false).put("url", ""));
            return Reply.json(new JSONObject().put("success", true).put("url", t.optString("payment_url")));
        });

        // GET api/pay/<ticketId> -> the payment page (R.string.payment_url); paying marks the ticket and its invoice paid.
        r.on("pay", req -> {
            JSONObject t = s.first("antre", "id_antre", req.param(0));
            if (t == null) return Reply.status(404, new JSONObject().put("error", true).put("message", "No such payment"));
            t.put("paid", 1);
            for (JSONObject inv : s.where("q_invoices", "id_antre", t.optString("id_antre"))) inv.put("status_bayar", "1");
            return TourRoutes.page("Payment received", "<p>" + t.optString("namaSpot") + " - " + t.optString("namaSite")
                    + "</p><p>Rp " + t.optString("price") + "</p>");
        });

        // POST history_antrean_post_2/ {search, userID, last} -> the user's past tickets (finished, cancelled, rejected or of
        // an earlier day) and invoices, newest first, 10 a page.
        r.on("history_antrean_post_2", req -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject t : s.where("antre", "userId", req.str("userID"))) {
                if (!matches(req.str("search"), t.optString("namaSpot"), t.optString("namaSite"), t.optString("code"))) continue;
                boolean past = "3456".contains(t.optString("status")) || t.optString("tanggal").compareTo(LocalDate.now().toString()) < 0;
                if (past) all.add(historyItem(s, req, t));
                for (JSONObject inv : s.where("q_invoices", "id_antre", t.optString("id_antre"))) all.add(invoice(inv));
            }
            java.util.Collections.reverse(all);
            JSONArray data = new JSONArray();
            boolean after = req.str("last").isEmpty();
            for (JSONObject o : all) {
                if (!after) {
                    after = o.optString("id").equals(req.str("last"));
                    continue;
                }
                if (data.length() == 10) break;
                data.put(o);
            }
            return Reply.json(new JSONObject().put("data", data));
        });

        // POST getHistoryAn/ {UserId, last, counterId, type} -> the user's finished visits at the counter ("0") or its office ("1").
        r.on("getHistoryAn", req -> {
            JSONObject c = s.first("q_counters", "id", req.str("counterId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : s.where("antre", "userId", req.str("UserId"))) {
                boolean here = req.str("type").equals("1") ? c != null && t.optString("siteId").equals(c.optString("_siteId"))
                        : t.optString("spotId").equals(req.str("counterId"));
                if (here && t.optString("status").equals("3")) list.add(t);
            }
            list.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("id_antre")).reversed());
            JSONArray data = new JSONArray();
            boolean after = req.str("last").isEmpty() || req.str("last").equals("0");
            for (JSONObject t : list) {
                if (!after) {
                    after = t.optString("id_antre").equals(req.str("last"));
                    continue;
                }
                if (data.length() == 10) break;
                JSONArray imgs = new JSONArray();
                for (String n : t.optString("gambar").split(","))
                    if (!n.isEmpty()) imgs.put(new JSONObject().put("image_url", req.baseUrl() + "/storage/antre/" + n).put("type", "1"));
                data.put(new JSONObject().put("antreId", t.optString("id_antre")).put("ket", t.optString("keterangan"))
                        .put("namaSpot", t.optString("namaSpot")).put("img", imgs.length() == 0 ? "" : imgs.toString())
                        .put("tgl", LocalDate.parse(t.optString("tanggal")).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
            }
            return Reply.json(new JSONObject().put("error", false).put("data", data));
        });

        // GET Get_List_Customer_Connect/<ticketId> -> the other customers in the same counter queue that day.
        r.on("Get_List_Customer_Connect", req -> {
            JSONObject t = s.first("antre", "id_antre", req.param(0));
            if (t == null) return Reply.json(new JSONObject().put("success", false).put("message", "Tiket tidak ditemukan").put("messageEng", "Ticket not found"));
            JSONArray data = new JSONArray();
            for (JSONObject o : active(s, t.optString("spotId"), t.optString("tanggal"))) {
                if (o == t) continue;
                JSONObject u = LoginRoutes.user(s, o.optString("userId"));
                data.put(new JSONObject().put("nama", o.optString("nama")).put("wa", u == null ? "" : u.optString("_wa"))
                        .put("foto_url", u == null ? "" : RegionRoutes.url(req, u.optString("_foto"))));
            }
            return Reply.json(new JSONObject().put("success", true).put("data", data));
        });

        // GET getfoto_an/<ticketId> -> the photos sent with the booking.
        r.on("getfoto_an", req -> {
            JSONObject t = s.first("antre", "id_antre", req.param(0));
            JSONArray data = new JSONArray();
            if (t != null) for (String n : t.optString("gambar").split(","))
                if (!n.isEmpty()) data.put(new JSONObject().put("_img_url", req.baseUrl() + "/storage/antre/" + n));
            return Reply.json(new JSONObject().put("error", t == null).put("data", data));
        });
    }

    /** Plain coloured pictures for the seeded office photos, counter logos and gallery. */
    private static void drawPictures(Store s) throws java.io.IOException {
        List<String> paths = new ArrayList<>();
        for (JSONObject o : s.rows("q_offices")) for (int i = 1; i <= 5; i++) paths.add(o.optString("img" + i));
        for (JSONObject c : s.rows("q_counters")) paths.add(c.optString("logo"));
        for (JSONObject g : s.rows("q_gallery")) paths.add(g.optString("foto"));
        int n = 0;
        for (String path : paths) {
            if (path.isEmpty()) continue;
            java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = bi.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((n++ * 0.17f) % 1f, 0.5f, 0.8f));
            g.fillRect(0, 0, 320, 200);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(bi, "png", out);
            s.putFile(path, path.substring(path.lastIndexOf('/') + 1), "image/png", out.toByteArray());
        }
    }

    // ---------------------------------------------------------------- booking and check-in

    private static Reply book(Store s, Req req, JSONObject patient) {
        JSONObject c = s.first("q_counters", "id", req.str("spotId"));
        JSONObject o = c == null ? null : s.first("q_offices", "id", c.optString("_siteId"));
        if (o == null) return Reply.json(new JSONObject().put("error", true).put("message", "Counter not found"));
        String date = req.str("dateIn");
        List<JSONObject> booked = active(s, c.optString("id"), date);
        for (JSONObject t : booked) {
            if (t.optString("userId").equals(req.str("userId")))
                return Reply.json(new JSONObject().put("error", true).put("message", "You have been Queue Number"));
            if (patient != null && t.optString("nama").equalsIgnoreCase(req.str("nama")))
                return Reply.json(new JSONObject().put("error", true).put("message", "Your Name is Registered, Please Check or Change Your Name"));
        }
        if (c.optInt("batas") > 0 && booked.size() >= c.optInt("batas"))
            return Reply.json(new JSONObject().put("error", true).put("message", "Queue in this Spot is Full"));
        int no = 1;
        for (JSONObject t : s.where("antre", "spotId", c.optString("id"))) if (t.optString("tanggal").equals(date)) no = Math.max(no, t.optInt("noAntre") + 1);
        LocalTime at = estimate(s, c.optString("id"), date, req.str("jam"), c.optString("buka"), c.optInt("estimasiWaktu"));
        JSONObject t = s.insert("antre", "id_antre", new JSONObject().put("userId", req.str("userId")).put("nama", req.str("nama"))
                .put("spotId", c.optString("id")).put("siteId", o.optString("id")).put("namaSpot", c.optString("nama"))
                .put("namaSite", o.optString("nama")).put("initial", c.optString("initial")).put("noAntre", no)
                .put("code", c.optString("initial") + date.replace("-", "").substring(2) + String.format("%03d", no) + c.optString("id"))
                .put("tanggal", date).put("jam", req.str("jam")).put("waktu", at.format(HM) + ":00").put("status", "0")
                .put("keterangan", req.str("keterangan")).put("gambar", req.str("gambar")).put("reviewed", 0));
        if (patient != null) t.put("patient", patient);
        for (String n : req.str("gambardel").split(",")) if (!n.trim().isEmpty()) s.removeFile("storage/antre/" + n.trim());
        JSONObject reply = new JSONObject().put("error", false).put("message", "Success");
        if (c.optInt("status_paid") == 1) {
            String url = "https://localhost:3000/api/pay/" + t.get("id_antre");
            t.put("paid", 0).put("price", c.optString("price")).put("payment_url", url);
            s.insert("q_invoices", "seq", new JSONObject().put("id", "INV-" + t.get("id_antre")).put("id_antre", t.optString("id_antre"))
                    .put("nama_office", o.optString("nama")).put("kontak_office", o.optString("kontak")).put("tgl_inv", LocalDate.now().toString())
                    .put("tgl_due", date).put("no_inv", "INV/" + date.replace("-", "") + "/" + t.get("id_antre")).put("nama", req.str("nama"))
                    .put("purpose", c.optString("nama") + " #" + c.optString("initial") + no).put("amount", c.optString("price")).put("status_bayar", "0"));
            reply.put("payment_url", url);
        }
        return Reply.json(reply);
    }

    /** Booked tickets (not cancelled) of a counter on a date, in number order. */
    static List<JSONObject> active(Store s, String spotId, String date) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : s.where("antre", "spotId", spotId))
            if (t.optString("tanggal").equals(date) && !t.optString("status").equals("4") && !t.optString("status").equals("5")) list.add(t);
        list.sort(Comparator.comparingInt(t -> t.optInt("noAntre")));
        return list;
    }

    /** Opening time (or now, later, on the day itself) plus the service minutes of everyone booked before. */
    private static LocalTime estimate(Store s, String spotId, String date, String jam, String jamBuka, int minutes) {
        LocalTime start = LocalTime.parse(pad(jamBuka));
        if (date.equals(LocalDate.now().toString()) && !jam.isEmpty() && LocalTime.parse(pad(jam)).isAfter(start)) start = LocalTime.parse(pad(jam));
        return start.plusMinutes((long) active(s, spotId, date).size() * minutes);
    }

    private static String pad(String hm) {
        String[] p = hm.split(":");
        return String.format("%02d:%02d", Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
    }

    /** Booked -> checked in; checked in at a counter that checks out -> finished. */
    static Reply checkInOut(Store s, JSONObject t) {
        JSONObject c = s.first("q_counters", "id", t.optString("spotId"));
        if (t.optInt("paid", -1) == 0) return error("Please pay this ticket first.", "Unpaid ticket");
        JSONObject data = new JSONObject().put("nama", t.optString("nama")).put("id_antre", t.optString("id_antre")).put("greating", "0");
        JSONObject reply = new JSONObject().put("error", false).put("data", data).put("site", t.optString("namaSite"));
        if (t.optString("status").equals("0")) {
            t.put("status", "1");
            return Reply.json(reply.put("message", "Success Check-in").put("status_scan", 7));
        }
        if (t.optString("status").equals("1") && c != null && c.optInt("checkout") == 1) {
            t.put("status", "3");
            return Reply.json(reply.put("message", "Success Check-Out").put("status_scan", 9));
        }
        return error("This ticket is already checked in.", null);
    }

    static Reply error(String message, String header) {
        JSONObject o = new JSONObject().put("error", true).put("message", message);
        if (header != null) o.put("message_header", header);
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- replies

    static boolean matches(String keyword, String... values) {
        if (keyword.isEmpty()) return true;
        for (String v : values) if (v.toLowerCase().contains(keyword.toLowerCase())) return true;
        return false;
    }

    /** An office as the lists read it (OfficeAdapter, favourites, the no-ticket popup). */
    static JSONObject office(Store s, Req req, JSONObject o, String userId) {
        JSONObject j = new JSONObject().put("id", o.optString("id")).put("nama", o.optString("nama")).put("alamat", o.optString("alamat"))
                .put("jenis", o.optString("jenis")).put("des", o.optString("des")).put("lat", o.optString("lat")).put("longt", o.optString("longt"))
                .put("rating_site", rating(s, "siteId", o.optString("id"))).put("tampil_count", "1").put("static_form", "0")
                .put("statusFav", favorite(s, userId, o.optString("id")) ? "1" : "0");
        for (int i = 1; i <= 5; i++) j.put("img" + i + "_url", RegionRoutes.url(req, o.optString("img" + i)));
        return j;
    }

    static boolean favorite(Store s, String userId, String siteId) {
        for (JSONObject f : s.where("q_favorites", "id_user", userId)) if (f.optString("id_site").equals(siteId)) return true;
        return false;
    }

    /** Mean of the ratings given to tickets with key = value, "0" when none. */
    private static String rating(Store s, String key, String value) {
        double sum = 0;
        int n = 0;
        for (JSONObject t : s.where("antre", key, value))
            if (t.optInt("reviewed") == 1 && !t.optString("rating").isEmpty()) {
                sum += Double.parseDouble(t.optString("rating"));
                n++;
            }
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
    }

    private static JSONObject counter(Store s, Req req, JSONObject c) {
        JSONObject j = new JSONObject(c.toString());
        j.put("logo_url", RegionRoutes.url(req, c.optString("logo"))).put("rating", rating(s, "spotId", c.optString("id")));
        j.remove("logo");
        return j;
    }

    private static JSONArray tickets(Store s, Req req, String userId, String keyword) {
        JSONArray data = new JSONArray();
        for (JSONObject t : s.where("antre", "userId", userId)) {
            String st = t.optString("status");
            boolean current = st.equals("0") || st.equals("1") || st.equals("2") || (st.equals("3") && t.optInt("reviewed") == 0);
            if (!current || !matches(keyword, t.optString("namaSpot"), t.optString("namaSite"), t.optString("code"))) continue;
            data.put(ticket(s, req, t));
        }
        if (keyword.isEmpty()) for (JSONObject inv : s.rows("q_invoices")) {
            JSONObject t = s.first("antre", "id_antre", inv.optString("id_antre"));
            if (t != null && t.optString("userId").equals(userId) && inv.optString("status_bayar").equals("0")
                    && !t.optString("status").equals("4")) data.put(invoice(inv));
        }
        return data;
    }

    private static JSONObject invoice(JSONObject inv) {
        JSONObject j = new JSONObject(inv.toString()).put("invoice_status", 1).put("tampilan_ticket", 3);
        j.remove("seq");
        j.remove("id_antre");
        return j;
    }

    private static JSONObject ticket(Store s, Req req, JSONObject t) {
        JSONObject c = s.first("q_counters", "id", t.optString("spotId"));
        if (c == null) c = new JSONObject();
        List<JSONObject> queue = active(s, t.optString("spotId"), t.optString("tanggal"));
        int ahead = 0;
        for (JSONObject o : queue) if (o.optInt("noAntre") < t.optInt("noAntre") && (o.optString("status").equals("0") || o.optString("status").equals("1"))) ahead++;
        LocalTime now = LocalTime.now();
        boolean open = t.optString("tanggal").equals(LocalDate.now().toString()) && !c.optString("buka").isEmpty()
                && !now.isBefore(LocalTime.parse(pad(c.optString("buka")))) && !now.isAfter(LocalTime.parse(pad(c.optString("tutup"))));
        JSONObject j = new JSONObject().put("tampilan_ticket", c.optInt("tampilan_ticket")).put("id", t.optString("id_antre")).put("namaSpot", t.optString("namaSpot"))
                .put("spotid", t.optInt("spotId")).put("code", t.optString("code")).put("img1_url", RegionRoutes.url(req, c.optString("logo")))
                .put("noAntre", t.optString("noAntre")).put("status", t.optString("status")).put("waktu", t.optString("waktu"))
                .put("tanggal", t.optString("tanggal")).put("ket", t.optString("keterangan")).put("left", String.valueOf(ahead))
                .put("initial", t.optString("initial")).put("status_idle", "0").put("waktu_idle", 0).put("keterangan_idle", "")
                .put("open", open ? "1" : "0").put("self_checkin", c.optInt("self_checkin")).put("reviewed", t.optString("status").equals("3") ? t.optInt("reviewed") : 1)
                .put("customer_connect_status", queue.size() > 1 ? 1 : 0).put("total_customer_connect", Math.max(0, queue.size() - 1))
                .put("buka_tutup", c.optString("buka") + " - " + c.optString("tutup")).put("scan_method", c.optInt("scan_method"))
                .put("greating", 0).put("checkout", c.optInt("checkout")).put("site_id", t.optInt("siteId")).put("namaSite", t.optString("namaSite"));
        if (t.has("paid")) j.put("status_bayar_ticket", t.optInt("paid")).put("payment_url", t.optString("payment_url"));
        return j;
    }

    private static JSONObject historyItem(Store s, Req req, JSONObject t) {
        JSONObject j = ticket(s, req, t);
        JSONObject o = s.first("q_offices", "id", t.optString("siteId"));
        j.put("jenis_site", o == null ? 0 : o.optInt("jenis_id")).put("id_spot", t.optInt("spotId")).put("view_history", 0)
                .put("paid", t.optInt("paid", 1));
        j.remove("status_bayar_ticket");
        return j;
    }
}

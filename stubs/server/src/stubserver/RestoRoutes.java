// Stands in for the app's backend: the restaurant (speedResto) and shop (speedSales) customer services.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Both services have the same paths (Volley form POSTs): the resto ones under speedresto/version_1_3_5/
 * (and resto/version_1_3_5/), the sales ones under [speedsale/]_android_1.3.0/, which the router keeps
 * as a prefix. Each side reads its own seed tables, prefix "resto_" or "sales_": "_places" {id_resto,
 * name, address, phone, path_photo, disc, tax, service (percentages)}, "_categories" {id_kategori,
 * id_resto, kategori}, "_menus" {id_menu, id_resto, id_kategori, name, price, harga_pokok, path_photo,
 * description, status ("U" = unavailable), harga_promo, tgl_mulai_promo, tgl_akhir_promo,
 * waktu_mulai_promo, waktu_akhir_promo, note_promo, id_promo, color}; it keeps "_favourites",
 * "_cart" and "_bookings". Pictures of places and menus are drawn at start and served from storage/.
 */
final class RestoRoutes {
    private final Store s;
    private final String t;
    private final boolean withService;

    private RestoRoutes(Store s, String tablePrefix, boolean withService) {
        this.s = s;
        this.t = tablePrefix;
        this.withService = withService;
    }

    static void register(Router r) {
        new RestoRoutes(r.store(), "resto_", true).on(r, "", "getKategori.php");
        // The shops' cart screen leaves the service charge out of its totals.
        new RestoRoutes(r.store(), "sales_", false).on(r, "_android_1.3.0/", "getCategory.php");
    }

    private void on(Router r, String p, String categoryPath) {
        drawPictures();

        // {id_resto} -> the place's categories in order.
        r.on(p + categoryPath, req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject c : s.where(t + "categories", "id_resto", req.str("id_resto")))
                arr.put(new JSONObject().put("kategori", c.optString("kategori")).put("id_kategori", c.optInt("id_kategori")).put("status", 1));
            return Reply.json(ok().put("kategori", arr));
        });

        // {id_resto, id_kategori, dateTimeUser} -> the menus of one category, promo status at that time.
        r.on(p + "getListMenuByCategory.php", req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject m : s.where(t + "menus", "id_kategori", req.str("id_kategori"))) {
                if (!m.optString("id_resto").equals(req.str("id_resto"))) continue;
                arr.put(menuFields(m, req.str("dateTimeUser")).put("path_photo", m.optString("path_photo"))
                        .put("harga_promo", m.optString("harga_promo", "0")).put("id_kategori", m.optString("id_kategori")));
            }
            return Reply.json(ok().put("menu", arr));
        });

        // {id_customer, id_menu, qty, note_order, id_promo} -> adds the units to the customer's cart line.
        r.on(p + "saveCart.php", req -> {
            JSONObject m = s.first(t + "menus", "id_menu", req.str("id_menu"));
            if (req.str("id_customer").isEmpty() || m == null) return error("Menu not found");
            if (m.optString("status").equals("U")) return error(m.optString("name") + " is unavailable");
            if (req.num("qty") < 1) return error("Minimal quantity is 1");
            JSONObject line = null;
            for (JSONObject c : s.where(t + "cart", "id_customer", req.str("id_customer")))
                if (c.optString("id_menu").equals(req.str("id_menu"))) line = c;
            if (line == null) line = s.insert(t + "cart", "id_cart", new JSONObject().put("id_customer", req.str("id_customer"))
                    .put("id_menu", req.str("id_menu")).put("qty", 0));
            line.put("qty", line.optInt("qty") + req.num("qty")).put("note_order", req.str("note_order")).put("id_promo", req.str("id_promo"));
            return Reply.json(ok().put("error_msg", "Added to cart"));
        });

        // {id_customer, dateTimeUser[, id_resto]} -> the cart lines (of that place when id_resto is sent).
        r.on(p + "getListCart.php", req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject c : cart(req.str("id_customer"), req.str("id_resto"))) {
                JSONObject m = s.first(t + "menus", "id_menu", c.optString("id_menu"));
                arr.put(new JSONObject().put("id_menu", m.optString("id_menu")).put("name", m.optString("name"))
                        .put("price", m.optString("price")).put("path_photo", m.optString("path_photo"))
                        .put("harga_promo", m.optString("harga_promo", "0")).put("status_promo", promo(m, req.str("dateTimeUser")) ? "1" : "0")
                        .put("tgl_akhir_promo", m.optString("tgl_akhir_promo")).put("qty", c.optInt("qty"))
                        .put("note_order", c.optString("note_order")).put("description", m.optString("description")));
            }
            return Reply.json(ok().put("cart", arr));
        });

        // {id_customer, id_menu} -> removes the cart line.
        r.on(p + "deleteCart.php", req -> {
            for (JSONObject c : s.where(t + "cart", "id_customer", req.str("id_customer")))
                if (c.optString("id_menu").equals(req.str("id_menu"))) {
                    s.remove(t + "cart", c);
                    return Reply.json(ok().put("error_msg", "Deleted"));
                }
            return error("Item not in cart");
        });

        // {id_resto, id_customer} -> the place's percentages.
        r.on(p + "getTaxServiceDisc.php", req -> {
            JSONObject place = s.first(t + "places", "id_resto", req.str("id_resto"));
            if (place == null) return error("Not found");
            return Reply.json(ok().put("info", new JSONObject().put("tax", place.optString("tax", "0"))
                    .put("service", place.optString("service", "0")).put("disc", place.optString("disc", "0"))));
        });

        // {id_resto, id_customer, disc, metode_booking, date, time, address} -> books the customer's cart
        // lines of that place under a new code and empties them from the cart.
        r.on(p + "createBooking.php", req -> {
            JSONObject place = s.first(t + "places", "id_resto", req.str("id_resto"));
            List<JSONObject> lines = cart(req.str("id_customer"), req.str("id_resto"));
            if (place == null || lines.isEmpty()) return error("Your cart is empty");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONArray booked = new JSONArray();
            double total = 0;
            for (JSONObject c : lines) {
                JSONObject m = s.first(t + "menus", "id_menu", c.optString("id_menu"));
                boolean promo = promo(m, now.substring(0, 16));
                total += c.optInt("qty") * (promo ? m.optInt("harga_promo") : m.optInt("price"));
                booked.put(new JSONObject().put("id_menu", m.optString("id_menu")).put("price", m.optString("price"))
                        .put("price_promo", m.optString("harga_promo", "0")).put("status_promo", promo ? "1" : "0")
                        .put("tgl_akhir_promo", m.optString("tgl_akhir_promo")).put("qty", c.optInt("qty"))
                        .put("note", c.optString("note_order")).put("id_promo", c.optString("id_promo")));
                s.remove(t + "cart", c);
            }
            int disc = req.num("disc"), tax = place.optInt("tax"), service = withService ? place.optInt("service") : 0;
            double discount = total * disc / 100.0, serviceCalc = (total - discount) * service / 100.0;
            double grand = total - discount + serviceCalc + (total - discount + serviceCalc) * tax / 100.0;
            int id = s.nextId(t + "bookings", "id_booking");
            String code = (t.startsWith("resto") ? "RB" : "SO") + now.substring(2, 10).replace("-", "") + String.format("%04d", id);
            s.insert(t + "bookings", "id_booking", new JSONObject().put("id_booking", id).put("id_resto", req.str("id_resto"))
                    .put("id_customer", req.str("id_customer")).put("code", code).put("created", now).put("disc", disc)
                    .put("tax", tax).put("service", service).put("total", plain(grand))
                    .put("metode_booking", req.str("metode_booking")).put("delivery_date", req.str("date"))
                    .put("delivery_time", req.str("time")).put("delivery_address", req.str("address"))
                    .put("delivery_status", "1").put("lines", booked));
            return Reply.json(ok().put("error_msg", "Booking " + code + " created").put("code", code));
        });

        // {id_customer} -> the customer's bookings, newest first.
        r.on(p + "getListBookingCustomer.php", req -> {
            JSONArray arr = new JSONArray();
            List<JSONObject> list = s.where(t + "bookings", "id_customer", req.str("id_customer"));
            for (int i = list.size() - 1; i >= 0; i--) {
                JSONObject b = list.get(i);
                JSONObject place = s.first(t + "places", "id_resto", b.optString("id_resto"));
                arr.put(new JSONObject().put("id_booking", b.optString("id_booking")).put("id_resto", b.optString("id_resto"))
                        .put("name_resto", place == null ? "" : place.optString("name")).put("code", b.optString("code"))
                        .put("created", b.optString("created")).put("disc", b.optString("disc"))
                        .put("phone", place == null ? "0" : place.optString("phone")).put("total", b.optString("total"))
                        .put("metode_booking", b.optString("metode_booking")).put("delivery_date", b.optString("delivery_date"))
                        .put("delivery_time", b.optString("delivery_time")).put("delivery_address", b.optString("delivery_address"))
                        .put("delivery_status", b.optString("delivery_status")));
            }
            return Reply.json(ok().put("booking", arr));
        });

        // {id_booking, id_resto} -> the booked lines; tax and service repeated on each.
        r.on(p + "getListMenuDetailBookingCustomer.php", req -> {
            JSONObject b = s.first(t + "bookings", "id_booking", req.str("id_booking"));
            if (b == null) return error("Booking not found");
            JSONArray arr = new JSONArray();
            JSONArray lines = b.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject m = s.first(t + "menus", "id_menu", l.optString("id_menu"));
                arr.put(new JSONObject(l.toString()).put("name", m.optString("name")).put("path_photo", m.optString("path_photo"))
                        .put("description", m.optString("description")).put("status", m.optString("status", "A"))
                        .put("tax", b.optString("tax")).put("service", b.optString("service")));
            }
            return Reply.json(ok().put("menu", arr));
        });

        // {id_booking} -> deletes the booking.
        r.on(p + "deleteBooking.php", req -> {
            JSONObject b = s.first(t + "bookings", "id_booking", req.str("id_booking"));
            if (b == null) return error("Booking not found");
            s.remove(t + "bookings", b);
            return Reply.json(ok().put("error_msg", "Deleted"));
        });

        // {id_customer, dateTimeUser} -> the menus of every place whose promo runs at that time.
        r.on(p + "getFoodGameList.php", req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject m : s.rows(t + "menus")) {
                if (!promo(m, req.str("dateTimeUser"))) continue;
                JSONObject place = s.first(t + "places", "id_resto", m.optString("id_resto"));
                JSONObject cat = s.first(t + "categories", "id_kategori", m.optString("id_kategori"));
                arr.put(menuFields(m, req.str("dateTimeUser")).put("id_resto", m.optString("id_resto"))
                        .put("name_resto", place == null ? "" : place.optString("name")).put("pathPhoto", m.optString("path_photo"))
                        .put("category", cat == null ? "" : cat.optString("kategori")).put("price_promo", m.optString("harga_promo"))
                        .put("note_promo", m.optString("note_promo")));
            }
            return Reply.json(ok().put("menu", arr));
        });

        // {id_customer, keyword} -> the customer's favourite places.
        r.on(p + "getListRestoCustomer.php", req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject f : s.where(t + "favourites", "id_customer", req.str("id_customer"))) {
                JSONObject place = s.first(t + "places", "id_resto", f.optString("id_resto"));
                if (place != null && matches(place, req.str("keyword"))) arr.put(placeFields(place).put("disc", place.optString("disc", "0")));
            }
            return Reply.json(ok().put("resto", arr));
        });

        // {id_resto, id_customer} -> drops the place from the favourites.
        r.on(p + "deleteMyResto.php", req -> {
            JSONObject f = favourite(req.str("id_customer"), req.str("id_resto"));
            if (f == null) return error("Not in your favourites");
            s.remove(t + "favourites", f);
            return Reply.json(ok().put("error_msg", "Deleted"));
        });

        // {id_customer, keyword} -> the places matching the keyword that are not favourites yet.
        r.on(p + "getListSearchResto.php", req -> {
            JSONArray arr = new JSONArray();
            for (JSONObject place : s.rows(t + "places"))
                if (matches(place, req.str("keyword")) && favourite(req.str("id_customer"), place.optString("id_resto")) == null)
                    arr.put(placeFields(place));
            return Reply.json(ok().put("resto", arr));
        });

        // {id_resto, id_customer} -> adds the place to the favourites.
        r.on(p + "addRestoToCustomerDetail.php", req -> {
            if (req.str("id_customer").isEmpty() || s.first(t + "places", "id_resto", req.str("id_resto")) == null) return error("Not found");
            if (favourite(req.str("id_customer"), req.str("id_resto")) != null) return error("Already in your favourites");
            s.insert(t + "favourites", "id_favourite", new JSONObject().put("id_customer", req.str("id_customer")).put("id_resto", req.str("id_resto")));
            return Reply.json(ok().put("error_msg", "Added"));
        });
    }

    private JSONObject menuFields(JSONObject m, String dateTimeUser) {
        return new JSONObject().put("id_menu", m.optString("id_menu")).put("name", m.optString("name")).put("price", m.optString("price"))
                .put("status_promo", promo(m, dateTimeUser) ? "1" : "0").put("tgl_mulai_promo", m.optString("tgl_mulai_promo"))
                .put("tgl_akhir_promo", m.optString("tgl_akhir_promo")).put("waktu_mulai_promo", m.optString("waktu_mulai_promo"))
                .put("waktu_akhir_promo", m.optString("waktu_akhir_promo")).put("status", m.optString("status", "A"))
                .put("description", m.optString("description")).put("id_promo", m.optString("id_promo"))
                .put("harga_pokok", m.optString("harga_pokok", "0"));
    }

    private static JSONObject placeFields(JSONObject place) {
        return new JSONObject().put("id_resto", place.optString("id_resto")).put("name", place.optString("name"))
                .put("address", place.optString("address")).put("phone", place.optString("phone"))
                .put("path_photo", place.optString("path_photo", "default.jpg"));
    }

    /** A promo runs when it has a price and "yyyy-MM-dd HH:mm" falls in its dates and daily hours. */
    private static boolean promo(JSONObject m, String dateTime) {
        if (m.optInt("harga_promo") <= 0 || m.optString("tgl_mulai_promo").isEmpty()) return false;
        if (dateTime.length() < 16) dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        String day = dateTime.substring(0, 10), time = dateTime.substring(11, 16);
        return day.compareTo(m.optString("tgl_mulai_promo")) >= 0 && day.compareTo(m.optString("tgl_akhir_promo")) <= 0
                && time.compareTo(m.optString("waktu_mulai_promo", "00:00")) >= 0 && time.compareTo(m.optString("waktu_akhir_promo", "23:59")) <= 0;
    }

    private List<JSONObject> cart(String customer, String resto) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : s.where(t + "cart", "id_customer", customer)) {
            JSONObject m = s.first(t + "menus", "id_menu", c.optString("id_menu"));
            if (m != null && (resto.isEmpty() || m.optString("id_resto").equals(resto))) list.add(c);
        }
        return list;
    }

    private JSONObject favourite(String customer, String resto) {
        for (JSONObject f : s.where(t + "favourites", "id_customer", customer))
            if (f.optString("id_resto").equals(resto)) return f;
        return null;
    }

    private static boolean matches(JSONObject place, String keyword) {
        String k = keyword.trim().toLowerCase();
        return k.isEmpty() || place.optString("name").toLowerCase().contains(k) || place.optString("address").toLowerCase().contains(k);
    }

    /** A whole amount as "103950", otherwise with two decimals. */
    private static String plain(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.format(java.util.Locale.ROOT, "%.2f", r);
    }

    private void drawPictures() {
        try {
            for (JSONObject place : s.rows(t + "places"))
                if (!place.optString("path_photo", "default.jpg").equals("default.jpg"))
                    picture(place.optString("path_photo"), place.optString("color", "#8d6e63"), "photo_resto_s");
            for (JSONObject m : s.rows(t + "menus"))
                picture(m.optString("path_photo"), m.optString("color", "#ff8a65"), "photo_menu", "photo_menu_m", "photo_menu_s");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void picture(String name, String color, String... folders) throws java.io.IOException {
        if (name.isEmpty()) return;
        BufferedImage bi = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = bi.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", out);
        for (String f : folders) s.putFile("storage/" + f + "/" + name, name, "image/png", out.toByteArray());
    }

    private static JSONObject ok() {
        return new JSONObject().put("error", false);
    }

    private static Reply error(String msg) {
        return Reply.json(new JSONObject().put("error", true).put("error_msg", msg));
    }
}

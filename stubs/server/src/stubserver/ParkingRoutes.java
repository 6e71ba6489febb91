// Stands in for the app's backend: SpeedParking (vehicles, their photos, parking history, parking spots).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tables: "vehicles" {id, id_user, nama, plat, type ("1" bike, "2" car), code, foto (stored file
 * name or "")}, written by the app; "parking_records" {parkirID, plat, spotID, _in, _out
 * ("00-00-0000 00:00:00" while parked), harga_format, code, tipe ("1" motor .. "5" truck),
 * tipe_parkir}, the visits the sites' gates recorded, found by the vehicle's plate;
 * "parking_spots" {spotID, nama, nama_site, alamat, lokasi "lat, lng", hmobil, hmotor, jmobil,
 * jmotor}, whose occupied places are the records still parked there.
 */
final class ParkingRoutes {

    static final String NOT_OUT = "00-00-0000 00:00:00";

    static void register(Router r) {
        final Store s = r.store();

        // POST list_kendaraan {userID} -> the user's vehicles.
        r.on("list_kendaraan", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject v : s.where("vehicles", "id_user", req.str("userID"))) data.put(vehicle(v));
            return Reply.json(new JSONObject().put("error", false).put("message", data.length() == 0 ? "empty" : "Success").put("data", data));
        });

        // POST add_kendaraan {id_user, nama, plat, type} -> the new vehicle's id.
        r.on("add_kendaraan", req -> {
            if (LoginRoutes.user(s, req.str("id_user")) == null) return Reply.json(new JSONObject().put("error", true).put("message", "User not found"));
            if (req.str("nama").trim().isEmpty() || req.str("plat").trim().isEmpty())
                return Reply.json(new JSONObject().put("error", true).put("message", "Name and plate are required"));
            for (JSONObject v : s.where("vehicles", "id_user", req.str("id_user")))
                if (plate(v.optString("plat")).equals(plate(req.str("plat"))))
                    return Reply.json(new JSONObject().put("error", true).put("message", "This plate is already registered"));
            int id = s.nextId("vehicles", "id");
            s.insert("vehicles", "id", new JSONObject().put("id", id).put("id_user", req.str("id_user")).put("nama", req.str("nama"))
                    .put("plat", req.str("plat").trim()).put("type", req.str("type")).put("code", String.format("PKV%06d", id)).put("foto", ""));
            return Reply.json(new JSONObject().put("error", false).put("message", "Vehicle added").put("id_kendaraan", String.valueOf(id)));
        });

        // POST update_kendaraan {id_user, id_kendaraan, nama, plat, type}.
        r.on("update_kendaraan", req -> {
            JSONObject v = own(s, req.str("id_kendaraan"), req.str("id_user"));
            if (v == null) return Reply.json(new JSONObject().put("error", true).put("message", "Vehicle not found"));
            v.put("nama", req.str("nama")).put("plat", req.str("plat").trim()).put("type", req.str("type"));
            return Reply.json(new JSONObject().put("error", false).put("message", "Vehicle updated").put("id_kendaraan", v.optString("id")));
        });

        // POST parking/photoKendaraan.php, multipart: file "image", fields id, image (the old photo on edit).
        r.on("photoKendaraan.php", req -> {
            JSONObject v = s.first("vehicles", "id", req.str("id"));
            Req.Upload f = req.file();
            if (v == null || f == null) return Reply.json(new JSONObject().put("error", true).put("error_msg", "Vehicle or photo missing"));
            if (!v.optString("foto").isEmpty()) s.removeFile("storage/vehicle_m/" + v.optString("foto"));
            String name = "vehicle_" + v.optString("id") + "_" + System.currentTimeMillis() + ".jpg";
            StorageRoutes.keep(s, req, "vehicle_m", name, f);
            v.put("foto", name);
            return Reply.json(new JSONObject().put("error", false).put("nama", name).put("error_msg", ""));
        });

        // POST hapus_kendaraan {id_kendaraan}, header User-Id.
        r.on("hapus_kendaraan", req -> {
            JSONObject v = own(s, req.str("id_kendaraan"), req.header("User-Id"));
            if (v == null) return Reply.json(new JSONObject().put("error", true).put("message", "Vehicle not found"));
            if (!v.optString("foto").isEmpty()) s.removeFile("storage/vehicle_m/" + v.optString("foto"));
            s.remove("vehicles", v);
            return Reply.json(new JSONObject().put("error", false).put("message", "Vehicle deleted"));
        });

        // POST his_my_kendaraan {id_user, id_kendaraan ("" = all), tgl_dari, tgl_sampai} -> the visits of the vehicles' plates.
        r.on("his_my_kendaraan", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject v : s.where("vehicles", "id_user", req.str("id_user"))) {
                if (!req.str("id_kendaraan").isEmpty() && !v.optString("id").equals(req.str("id_kendaraan"))) continue;
                for (JSONObject p : s.rows("parking_records")) {
                    if (!plate(p.optString("plat")).equals(plate(v.optString("plat")))) continue;
                    JSONObject spot = s.first("parking_spots", "spotID", p.optString("spotID"));
                    JSONObject vv = vehicle(v);
                    data.put(new JSONObject().put("parkirID", p.optString("parkirID")).put("_in", p.optString("_in"))
                            .put("_out", p.optString("_out")).put("harga_format", p.optString("harga_format"))
                            .put("code", p.optString("code")).put("tipe", p.optString("tipe")).put("plat", v.optString("plat"))
                            .put("lokasi", spot == null ? "" : spot.optString("nama")).put("site", spot == null ? "" : spot.optString("nama_site"))
                            .put("foto_url", vv.getString("foto_url")).put("nama_kendaraan", v.optString("nama"))
                            .put("tipe_parkir", p.optString("tipe_parkir", "0")));
                }
            }
            return Reply.json(new JSONObject().put("error", false).put("message", data.length() == 0 ? "Empty" : "Success").put("data", data));
        });

        // POST get_list_spot_kendaraan {koordinat ("lat, lng" or ""), keyword, id_user} -> matching spots, nearest first.
        r.on("get_list_spot_kendaraan", req -> {
            String keyword = req.str("keyword").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject sp : s.rows("parking_spots")) {
                String text = (sp.optString("nama") + " " + sp.optString("nama_site") + " " + sp.optString("alamat")).toLowerCase();
                if (keyword.isEmpty() || text.contains(keyword)) found.add(sp);
            }
            final double[] here = point(req.str("koordinat"));
            if (here != null) found.sort(Comparator.comparingDouble(sp -> {
                double[] p = point(sp.optString("lokasi"));
                return p == null ? Double.MAX_VALUE : Math.hypot(p[0] - here[0], p[1] - here[1]);
            }));
            JSONArray data = new JSONArray();
            for (JSONObject sp : found) {
                int cars = 0, bikes = 0;
                for (JSONObject p : s.where("parking_records", "spotID", sp.optString("spotID"))) {
                    if (!p.optString("_out").equals(NOT_OUT)) continue;
                    if (p.optString("tipe").equals("1")) bikes++;
                    else cars++;
                }
                data.put(new JSONObject().put("nama", sp.optString("nama")).put("spotID", sp.optString("spotID"))
                        .put("nama_site", sp.optString("nama_site")).put("alamat", sp.optString("alamat")).put("lokasi", sp.optString("lokasi"))
                        .put("hmobil", sp.optString("hmobil")).put("hmotor", sp.optString("hmotor"))
                        .put("jmobil", sp.optString("jmobil")).put("jmotor", sp.optString("jmotor"))
                        .put("isimobil", String.valueOf(cars)).put("isimotor", String.valueOf(bikes)));
            }
            return Reply.json(new JSONObject().put("error", false).put("message", data.length() == 0 ? "Empty" : "Success").put("data", data));
        });
    }

    /** A vehicle as list_kendaraan and the history show it: foto_url is its photo's URL, "" without one. */
    static JSONObject vehicle(JSONObject v) {
        String foto = v.optString("foto");
        return new JSONObject().put("id", v.optString("id")).put("plat", v.optString("plat")).put("type", v.optString("type"))
                .put("nama", v.optString("nama")).put("code", v.optString("code")).put("foto", foto)
                .put("foto_url", foto.isEmpty() ? "" : "https://api.vehicles.example/storage/vehicle_m/" + foto);
    }

    private static JSONObject own(Store s, String id, String userId) {
        JSONObject v = s.first("vehicles", "id", id);
        return v != null && v.optString("id_user").equals(userId) ? v : null;
    }

    /** A plate compared without spaces or case: "d 1234 abc" is "D1234ABC". */
    static String plate(String p) {
        return p.replaceAll("\\s+", "").toUpperCase();
    }

    private static double[] point(String lokasi) {
        String[] p = lokasi.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

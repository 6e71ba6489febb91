// Stands in for the app's backend: here the part that answers Google's Geocoding API (maps.googleapis.com, utils/gps/GPSManager).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * GET maps/api/geocode/json?latlng=<lat>,<lng>&key=... -> one address made from the coordinates:
 * the coordinates, then the nearest seeded district, its province and country.
 */
final class GeoRoutes {

    static void register(Router r) {
        final Store s = r.store();
        // The key parameter is never read, so requests get results with any key or none, whereas
        // Google's Geocoding API answers REQUEST_DENIED without a valid key.
        r.on("maps/api/geocode/json", req -> {
            String[] ll = req.query.getOrDefault("latlng", "").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(ll[0].trim());
                lng = Double.parseDouble(ll[1].trim());
            } catch (RuntimeException e) {
                return Reply.json(new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray()));
            }
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JSONObject d : s.rows("districts")) {
                double dLat = d.optDouble("lat", Double.NaN), dLng = d.optDouble("long", Double.NaN);
                if (Double.isNaN(dLat) || Double.isNaN(dLng)) continue;
                double dist = (dLat - lat) * (dLat - lat) + (dLng - lng) * (dLng - lng);
                if (dist < best) {
                    best = dist;
                    nearest = d;
                }
            }
            StringBuilder address = new StringBuilder(String.format(Locale.US, "%.5f, %.5f", lat, lng));
            if (nearest != null) {
                address.append(", ").append(nearest.getString("kab"));
                JSONObject prov = RegionRoutes.province(s, nearest.optString("id_prov"));
                if (prov != null) {
                    address.append(", ").append(prov.getString("prov"));
                    JSONObject country = s.first("countries", "id_negara", prov.optString("id_negara"));
                    if (country != null) address.append(", ").append(country.getString("negara"));
                }
            }
            // This result has no address_components field, which Google's Geocoding results carry.
            JSONObject result = new JSONObject().put("formatted_address", address.toString())
                    .put("place_id", String.format(Locale.US, "latlng:%.6f,%.6f", lat, lng))
                    .put("types", new JSONArray().put("street_address"))
                    .put("geometry", new JSONObject().put("location_type", "ROOFTOP")
                            .put("location", new JSONObject().put("lat", lat).put("lng", lng)));
            return Reply.json(new JSONObject().put("status", "OK").put("results", new JSONArray().put(result)));
        });
    }
}

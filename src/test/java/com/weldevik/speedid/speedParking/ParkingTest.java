/*
 * Covers SpeedParking from the home tile: visit history, the user's vehicles, a vehicle photo
 * upload, and nearby spots with navigation. Each test starts from Session.home, a new user in
 * Bandung, and moves with step and until, which poll the screen text for up to 60 seconds.
 * addVehicle is the shared way to create a vehicle from the My Vehicles tab. The photo test also
 * calls the parking API directly to read the saved record.
 */
package com.weldevik.speedid.speedParking;

import static com.weldevik.speedid.speedParking.Session.home;
import static com.weldevik.speedid.speedParking.Session.step;
import static com.weldevik.speedid.speedParking.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SpeedParking from the home screen's tile: history, the user's vehicles, spots near the device. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    /** Adds a vehicle through AddVehicleActivity from the My Vehicles tab; back on the list when done. */
    static void addVehicle(Device d, String pre, String number, String post, String name) throws Exception {
        // Bracketed names such as [fab_add_vehicle] are view ids in the screen text. Each step
        // therefore waits for the next screen's control instead of a fixed delay.
        step(d, "tap navigation_vehicle", "[fab_add_vehicle]");
        step(d, "tap fab_add_vehicle", "[et_pre]");
        d.run("type et_pre " + pre, "type et_plat_number " + number, "type et_post " + post, "type et_name " + name);
        // Saving counts as done once the vehicle's name shows on the list, which is where the
        // caller continues.
        step(d, "tap bt_save", name);
    }

    @Test
    public void historyShowsTheVisitsOfTheUsersPlatesAndTheirTicket() throws Exception {
        Device d = home("Budi Parkir");
        // First open, nothing cached yet: the history is asked for at once.
        step(d, "tap SpeedParking", "No history");
        addVehicle(d, "D", "1234", "ABC", "Avanza Hitam");
        // With the new plate added, its visits come back from several spots. Each row names the
        // vehicle in parentheses and shows fees such as Rp15.000.
        String history = step(d, "tap navigation_history", "Parkir Braga");
        assertTrue(history, history.contains("Parkir Alun-Alun") && history.contains("Parkir Gedung Sate")
                && history.contains("Rp15.000") && history.contains("(Avanza Hitam)"));

        // Tapping a visit opens its ticket, found by its ticket number, with the issuer, time, fee
        // and payment type.
        String ticket = step(d, "tap Parkir Alun-Alun", "TKT2612020001");
        assertEquals(ParkirTicketDesign.class, d.current().getClass());
        assertTrue(ticket, ticket.contains("Dishub Kota Bandung") && ticket.contains("02-12-2026 08:15:00")
                && ticket.contains("Rp15.000") && ticket.contains("Progressive Paid"));
    }

    @Test
    public void aVehiclePhotoTakenAndCroppedIsUploadedAndServedBack() throws Exception {
        Device d = home("Joko Parkir");
        step(d, "tap SpeedParking", "History");
        step(d, "tap navigation_vehicle", "[fab_add_vehicle]");
        step(d, "tap fab_add_vehicle", "[et_pre]");
        // The Camera option is answered with the fixture photo, which must be cropped before the
        // form returns.
        d.run("tap iv_vehicle", "tap Camera", "image src/test/resources/photo/meter.jpg");
        step(d, "tap Crop", "[et_pre]");
        d.run("type et_pre D", "type et_plat_number 9012", "type et_post JK", "type et_name Jazz Biru");
        step(d, "tap bt_save", "Jazz Biru");
        // The user id stored in the app's preferences is what the API request below is made for.
        String userId = new com.weldevik.speedid.modul.SharedPref(org.robolectric.RuntimeEnvironment.getApplication())
                .getString(com.weldevik.speedid.modul.SharedPref.TAG_USERID);
        // setDoOutput(true) makes HttpURLConnection send a body, turning the request into a POST.
        // The body is the JSON object {"userID": id}.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.parking.example/list_kendaraan").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new org.json.JSONObject().put("userID", userId).toString().getBytes("UTF-8"));
        // The first entry of data is read as the vehicle just added, since this new user has added
        // only one.
        org.json.JSONObject v = new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("data").getJSONObject(0);
        assertTrue(v.toString(), v.getString("foto_url").startsWith("https://"));
        java.awt.image.BufferedImage photo = javax.imageio.ImageIO.read(new java.net.URL(v.getString("foto_url")));
        // The served photo must decode as an image at most 100 pixels wide, so the stored copy is
        // not the fixture at full size.
        assertTrue(v.toString(), photo != null && photo.getWidth() <= 100);
        d.close();
    }

    @Test
    public void vehiclesAreAddedEditedShownAsQrAndDeleted() throws Exception {
        Device d = home("Sinta Parkir");
        step(d, "tap SpeedParking", "History");
        addVehicle(d, "D", "5678", "XY", "Vario Merah");
        // The scan button shows the vehicle as a QR code, with the plate's three parts joined by
        // spaces.
        String qr = step(d, "tap scan", "[ivPhoto]");
        assertEquals(ShowBarcodeActivity.class, d.current().getClass());
        assertTrue(qr, qr.contains("D 5678 XY"));
        d.run("back");

        step(d, "tap Vario Merah", "[edit]");
        step(d, "tap edit", "[et_name]");
        // The rename and the switch to rb_bike are both checked: the list drops the old name and
        // the detail shows "Type : Bike".
        d.run("type et_name Vario Putih", "tap rb_bike");
        String list = step(d, "tap bt_save", "Vario Putih");
        assertFalse(list, list.contains("Vario Merah"));

        step(d, "tap Vario Putih", "Type : Bike");
        // The vehicle's own filter: its history tab lists its visits.
        step(d, "tap history", "Parkir Pasar Baru");
        step(d, "tap navigation_vehicle", "Vario Putih");
        // until waits for the detail to finish loading, so the delete tap acts on a loaded
        // vehicle.
        step(d, "tap Vario Putih", "[delete]");
        until(d, "Type : Bike");
        // The empty-list hint confirms that the only vehicle was removed.
        step(d, "tap delete", "Add Vehicle by clicking + button");

        // A plate part typed with a space is saved without it, so the edit screen gets the three parts back.
        addVehicle(d, "B", "12 34", "CD", "Beat Hitam");
        step(d, "tap Beat Hitam", "[edit]");
        String edit = step(d, "tap edit", "[et_name]");
        // (?s) lets .* cross newlines. Each pattern needs a line like "[et_plat_number] EditText:
        // 1234", which shows that the space typed in "12 34" was dropped.
        assertTrue(edit, edit.matches("(?s).*\\[et_plat_number] \\w+: 1234\n.*") && edit.matches("(?s).*\\[et_post] \\w+: CD\n.*"));
    }

    @Test
    public void spotsNearTheDeviceShowFreePlacesAndNavigate() throws Exception {
        Device d = home("Andi Parkir");
        step(d, "tap SpeedParking", "History");
        // The location is set before the search tab opens, so suggestions are ordered by distance
        // from this point.
        d.run("location -6.9180 107.6100");
        step(d, "tap navigation_search", "[search_button]");
        step(d, "tap search_button", "[search_src_text]");
        d.run("type search_src_text Parkir");
        String hints = until(d, "Parkir Gedung Sate");
        // Suggestions come nearest first: Braga is closest to the device.
        assertTrue(hints, hints.indexOf("Parkir Braga") < hints.indexOf("Parkir Gedung Sate"));

        // Picking a suggestion shows the spot's address and its free places.
        String result = step(d, "tap Parkir Alun-Alun", "Jl. Asia Afrika No. 1, Bandung");
        // 120 car and 300 bike places, one of each taken by a vehicle still parked there.
        assertTrue(result, result.contains("119") && result.contains("299"));

        // The info window of the chosen spot's pin: tapping it asks the Maps app to navigate there.
        d.run("tap snippet");
        // d.requests() lists the intents the app sent out. The last one is the navigation request,
        // whose URI holds the spot's latitude and longitude.
        Intent nav = d.requests().get(d.requests().size() - 1);
        assertEquals("google.navigation:q=-6.9218,107.6071", String.valueOf(nav.getData()));
    }
}

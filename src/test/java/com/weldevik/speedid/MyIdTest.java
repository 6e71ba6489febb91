/*
 * Runs end-to-end Robolectric tests of the MyID screens. Each test signs up a new user through
 * newUser and then drives the app with Device script commands. Device.run returns a text dump of
 * the screen, where each view appears as "[id] Class: text". The assertions read that dump: code
 * pulls the ten-digit code out of it, and get fetches backend JSON to check what was stored.
 */
package com.weldevik.speedid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.modul.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** MyID and its codes, documents and properties, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyIdTest {

    /**
     * nanoTime makes the email and phone number different on every call, so each test registers a
     * new account. The phone number is 0815 followed by the last seven digits of n, padded with
     * zeros: an n ending in 42 gives 08150000042.
     */
    static Device newUser(String name) throws Exception {
        long n = System.nanoTime();
        Device d = Device.start();
        // The script covers sign-in, phone verification and the choice of country, province and
        // district before the Device is handed back.
        d.run("wait 3", "tap btn_google", "type text1 myid" + n + "@example.com", "type text2 " + name, "tap Sign in",
                "type ed_phone 0815" + String.format("%07d", n % 10000000), "tap btn_next", "tap bt_ok", "type edtCode $code", "tap btnVerify", "wait 3",
                "tap tv_country_origin", "tap Indonesia", "tap tv_country_living", "tap Indonesia",
                "tap tvProv", "tap Jawa Barat", "tap tvDistrict", "tap Bandung", "tap btnOk", "wait 3");
        return d;
    }

    @Test
    public void myIdShowsTheIssuedCodeTheCountryAndOpensMoreInfo() throws Exception {
        Device d = newUser("Dewi Sartika");
        String screen = d.run("tap btn_myid", "wait 2");
        assertEquals(MyID.class, d.current().getClass());
        assertTrue(screen, screen.contains("Dewi Sartika (Indonesia)"));
        // The issued code must be exactly ten digits, right after the tv_code view's label in the
        // dump.
        assertTrue(screen, Pattern.compile("\\[tv_code\\] MaterialTextView: \\d{10}").matcher(screen).find());
        d.run("tap More info");
        assertEquals(com.weldevik.speedid.utils.WebViewCustom.class, d.current().getClass());
    }

    @Test
    public void theTicketQrScreensShowAFreshCodeAndTakeItBackOnLeaving() throws Exception {
        Device d = newUser("Budi Utomo");
        String userId = new SharedPref(RuntimeEnvironment.getApplication()).getString(SharedPref.TAG_USERID);
        // Both ticket screens are built directly with Robolectric and given only the id_user
        // extra, so they are tested without going through Device.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(MylD.class, ShowBarcodeFull.class)) {
            ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id_user", userId)).setup();
            TextView code = c.get().findViewById(R.id.tv_code);
            // The code arrives asynchronously. The loop runs up to 300 rounds, each idling the
            // main looper 10 ms and sleeping 10 ms, until the text appears.
            for (int i = 0; i < 300 && code.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            assertTrue(screen + ": " + code.getText(), code.getText().toString().matches("\\d{10}"));
            // Leaving the screen starts the request that gives the code back. The 100 rounds below
            // let that request finish before the backend is queried.
            c.get().onBackPressed();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // The code is no longer the user's: taking it back again is refused.
            assertTrue(screen.getName(), get("https://api.example/deluniq/" + userId + "/" + code.getText()).getBoolean("error"));
        }
        d.close();
    }

    /** The document is added through AddMyDoc (gallery photo, crop, label, expiry), listed and deleted. */
    @Test
    public void aDocumentAddedThroughItsScreenIsListedAndDeleted() throws Exception {
        Device d = newUser("Sri Mulyani");
        d.run("tap btn_myid", "wait 2", "tap iv_prop", "wait 2", "tap fab", "wait 1", "tap iv_img", "tap Gallery");
        d.run("image src/test/resources/myid/card.png", "tap Crop", "wait 1", "type ed_label Passport", "tap tv_expired_status");
        d.run("tap Has an expiry date", "tap tv_expired");
        // The date picker's OK accepts its preset date, which the list is expected to show as
        // today in year-month-day order.
        String expiry = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String screen = d.run("tap OK", "tap bt_save", "wait 3");
        assertEquals(MyDoc.class, d.current().getClass());
        assertTrue(screen, screen.contains("Passport") && screen.contains(expiry));
        // Holding the item opens a prompt, and OK confirms the deletion.
        screen = d.run("hold Passport", "tap OK", "wait 2");
        assertFalse(screen, screen.contains("Passport"));
    }

    /**
     * A property added through AddProperty (gallery photo, type, map location, numbers, expiry) is listed, edited with a
     * camera photo (its expiry kept), shown on its card and deleted; leaving the add screen unsaved keeps MyID's code.
     */
    @Test
    public void aPropertyAddedThroughItsScreensIsListedEditedAndDeleted() throws Exception {
        Device d = newUser("Ki Hajar");
        String userId = new SharedPref(RuntimeEnvironment.getApplication()).getString(SharedPref.TAG_USERID);
        // The device position is set before opening MyID. The backend later returns it as -6.885
        // and 107.613, without the trailing zero.
        String myId = code(d.run("location -6.8850 107.6130", "tap btn_myid", "wait 2"));
        // Opening the add screen and backing out twice without saving must bring back the same
        // code that MyID showed before.
        assertEquals(myId, code(d.run("tap iv_property", "wait 2", "tap fab", "wait 1", "back", "wait 1", "back", "wait 2")));

        d.run("tap iv_property", "wait 2", "tap fab", "wait 1", "tap iv_img", "tap Gallery", "image src/test/resources/myid/card.png", "tap Crop");
        d.run("wait 1", "type ed_name Rumah Dago", "tap tv_type", "tap Shop", "tap iv_location", "wait 4", "tap fab", "wait 2");
        d.run("type ed_nop 3273010001", "type ed_pdam 8812", "type ed_pln 5412345", "type ed_sampah 77", "type ed_keterangan Rumah keluarga");
        // The property screens and their backend use day-month-year, unlike the year-month-day
        // used for documents.
        String expiry = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        String screen = d.run("tap tv_expired", "tap OK", "tap bt_save", "wait 3");
        assertEquals(Property.class, d.current().getClass());
        assertTrue(screen, screen.contains("Rumah Dago"));
        JSONObject p = get("https://api.service.example/Get_My_Property/" + userId).getJSONArray("data").getJSONObject(0);
        // Joining the nine stored fields into one string checks them all in one assertion, and a
        // mismatch shows every field at once.
        assertEquals("Shop|-6.885|107.613|3273010001|8812|5412345|77|Rumah keluarga|" + expiry, String.join("|", p.getString("tipe_text"),
                p.getString("latitude"), p.getString("longitude"), p.getString("no_pbb"), p.getString("no_pdam"), p.getString("no_pln"),
                p.getString("no_sampah"), p.getString("keterangan"), p.getString("expired_date")));
        // The address is derived from the chosen map location, so it must name the city of those
        // coordinates.
        assertTrue(p.getString("alamat"), p.getString("alamat").contains("Kota Bandung"));

        screen = d.run("hold Rumah Dago", "tap EDIT", "wait 2", "type ed_name Rumah Dago Atas", "tap iv_img", "tap Camera");
        // The edit screen already shows the kept expiry before the photo is replaced.
        assertTrue(screen, screen.contains("[tv_expired] MaterialTextView: " + expiry));
        screen = d.run("image src/test/resources/photo/meter.jpg", "tap Crop", "wait 1", "tap bt_save", "wait 3");
        assertEquals(Property.class, d.current().getClass());
        assertTrue(screen, screen.contains("Rumah Dago Atas"));
        JSONObject q = get("https://api.service.example/Get_My_Property/" + userId).getJSONArray("data").getJSONObject(0);
        assertEquals(expiry + "|3273010001", q.getString("expired_date") + "|" + q.getString("no_pbb"));
        // Replacing the photo must give a new image url, and opening a stream on it checks that
        // the url can be fetched.
        assertFalse(q.getString("url"), q.getString("url").equals(p.getString("url")));
        new URL(q.getString("url")).openStream().close();

        screen = d.run("tap lay_view", "wait 1");
        assertEquals(PropertyCardView.class, d.current().getClass());
        assertTrue(screen, screen.contains("Rumah Dago Atas"));
        screen = d.run("back", "wait 1", "hold Rumah Dago Atas", "tap DELETE", "tap OK", "wait 2");
        assertFalse(screen, screen.contains("Rumah Dago"));
        // After the deletion the backend must hold no property for this user.
        assertEquals(0, get("https://api.service.example/Get_My_Property/" + userId).getJSONArray("data").length());
    }

    /**
     * Fails the test with the whole dump when no code is present. Otherwise it returns only the
     * ten digits.
     */
    static String code(String screen) {
        Matcher m = Pattern.compile("\\[tv_code\\] MaterialTextView: (\\d{10})").matcher(screen);
        assertTrue(screen, m.find());
        return m.group(1);
    }

    /**
     * Reads the whole body as UTF-8 and parses it as one JSON object. The stream is closed even
     * when parsing fails.
     */
    static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

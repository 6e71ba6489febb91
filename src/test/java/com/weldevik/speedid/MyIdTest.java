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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** MyID and its codes, documents and properties, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyIdTest {

    static Device newUser(String name) throws Exception {
        long n = System.nanoTime();
        Device d = Device.start();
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
        assertTrue(screen, Pattern.compile("\\[tv_code\\] MaterialTextView: \\d{10}").matcher(screen).find());
        d.run("tap More info");
        assertEquals(com.weldevik.speedid.utils.WebViewCustom.class, d.current().getClass());
    }

    @Test
    public void theTicketQrScreensShowAFreshCodeAndTakeItBackOnLeaving() throws Exception {
        Device d = newUser("Budi Utomo");
        String userId = new SharedPref(RuntimeEnvironment.getApplication()).getString(SharedPref.TAG_USERID);
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(MylD.class, ShowBarcodeFull.class)) {
            ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id_user", userId)).setup();
            TextView code = c.get().findViewById(R.id.tv_code);
            for (int i = 0; i < 300 && code.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            assertTrue(screen + ": " + code.getText(), code.getText().toString().matches("\\d{10}"));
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

    /** The document is added through AddMyDoc (gallery photo, crop, label, expiry); the property is sent as AddProperty sends it. */
    @Test
    public void storedDocumentsAndPropertiesAreListedTheDocumentDeletedAndThePropertyCardShown() throws Exception {
        Device d = newUser("Sri Mulyani");
        String userId = new SharedPref(RuntimeEnvironment.getApplication()).getString(SharedPref.TAG_USERID);
        byte[] card = Files.readAllBytes(Paths.get("src/test/resources/myid/card.png"));
        assertTrue(post("https://api.property-app.example/Add_My_Property", card, new JSONObject().put("id_user", userId)
                .put("nama", "Rumah Dago").put("tipe", "1").put("latitude", "-6.88").put("longitude", "107.61").put("alamat", "Jl. Dago 1")
                .put("no_pbb", "3273").put("no_pdam", "88").put("no_pln", "54").put("no_sampah", "7").put("keterangan", "").put("expired", "")).getBoolean("success"));

        d.run("tap btn_myid", "wait 2", "tap iv_prop", "wait 2", "tap fab", "wait 1", "tap iv_img", "tap Gallery");
        d.run("image src/test/resources/myid/card.png", "tap Crop", "wait 1", "type ed_label Passport", "tap tv_expired_status");
        d.run("tap Has an expiry date", "tap tv_expired");
        String expiry = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String screen = d.run("tap OK", "tap bt_save", "wait 3");
        assertEquals(MyDoc.class, d.current().getClass());
        assertTrue(screen, screen.contains("Passport") && screen.contains(expiry));
        screen = d.run("hold Passport", "tap OK", "wait 2");
        assertFalse(screen, screen.contains("Passport"));

        screen = d.run("back", "wait 2", "tap iv_property", "wait 2");
        assertTrue(screen, screen.contains("Rumah Dago"));
        d.run("tap lay_view", "wait 1");
        assertEquals(PropertyCardView.class, d.current().getClass());
    }

    static JSONObject post(String url, byte[] image, JSONObject fields) throws Exception {
        String boundary = "b" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (String k : fields.keySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + k + "\"\r\n\r\n" + fields.get(k) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(image);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

package com.weldevik.speedid;

import static org.junit.Assert.assertEquals;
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

    static Device newUser(String name) throws Exception {
        long n = System.nanoTime();
        Device d = Device.start();
        d.run("wait 3", "tap btn_google", "type text1 myid" + n + "@example.com", "type text2 " + name, "tap Sign in",
                "type ed_phone 0815" + (n % 10000000), "tap btn_next", "tap bt_ok", "type edtCode $code", "tap btnVerify", "wait 3",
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
    public void theTicketQrScreenShowsAFreshCodeAndTakesItBackOnLeaving() throws Exception {
        Device d = newUser("Budi Utomo");
        String userId = new SharedPref(RuntimeEnvironment.getApplication()).getString(SharedPref.TAG_USERID);
        ActivityController<MylD> c = Robolectric.buildActivity(MylD.class,
                new Intent(RuntimeEnvironment.getApplication(), MylD.class).putExtra("id_user", userId)).setup();
        TextView code = c.get().findViewById(R.id.tv_code);
        for (int i = 0; i < 300 && code.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(code.getText().toString(), code.getText().toString().matches("\\d{10}"));
        c.get().onBackPressed();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The code is no longer the user's: taking it back again is refused.
        assertTrue(get("https://api.example/deluniq/" + userId + "/" + code.getText()).getBoolean("error"));
        d.close();
    }

    static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

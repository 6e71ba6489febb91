/*
 * Signs a new user in through the account screens, phone verification and a home region, then
 * opens the tourism module. The test checks the URL its WebView loads, the page that URL returns
 * when fetched directly, and the JavaScript bridge's copy to the clipboard. It also checks the
 * help tips, the language setting and the profile link. It is one scenario, and every later step
 * depends on the account and region set up first.
 */
package com.weldevik.speedid.speedTour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.profile.ProfileUser1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** SpeedTour from its home tile in Denpasar: the tourism page for the encrypted user id, its bridge, the tips, the settings. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTourTest {

    static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8 over a plain URL connection outside the app, so
        // the page is checked as the server sends it.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void tourismPageTipsBridgeAndLanguageSetting() throws Exception {
        Device d = Device.start();
        // Email and phone are unique per run. The phone is 0816 plus nanoTime modulo 10,000,000,
        // zero-padded to seven digits, so 1234 gives 08160001234. Device replaces $code with the
        // code in the newest SMS notification.
        d.run("wait 3", "tap btn_google", "type text1 tour" + System.nanoTime() + "@example.com", "type text2 Made Wirawan", "tap Sign in", "wait 2",
                "type ed_phone 0816" + String.format("%07d", System.nanoTime() % 10000000), "tap btn_next", "tap bt_ok", "wait 3",
                "type edtCode $code", "tap btnVerify", "wait 6", "tap tv_country_origin", "wait 1", "tap Indonesia",
                "tap tv_country_living", "wait 1", "tap Indonesia", "tap tvProv", "wait 1", "tap Bali", "tap tvDistrict",
                "wait 1", "tap Denpasar", "tap btnOk", "wait 6");
        assertEquals(HomeLander.class, d.current().getClass());

        d.run("tap SpeedTour", "wait 2");
        assertEquals(MainActivity.class, d.current().getClass());
        WebView web = d.current().findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix and the tail are checked, because the encrypted id in the middle changes
        // with each user.
        assertTrue(url, url.startsWith("https://tour-portal.example/check/?idUser=") && url.endsWith("&prov=51&kota=5171&bhs=en"));
        String page = fetch(url);
        assertTrue(page, page.contains("Welcome, Made Wirawan") && page.contains("Kota Denpasar") && page.contains("Pantai Sanur"));

        // The object registered under the name "Android" is called directly, as the page's script
        // would call it.
        MainActivity.WebAppInterface bridge = (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        bridge.copyText("Pantai Sanur");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Pantai Sanur", cm.getPrimaryClip().getItemAt(0).getText().toString());

        String screen = d.run("tap iv_help", "wait 2");
        assertTrue(screen, screen.contains("Welcome to SpeedTour."));
        // Each Next moves the help tips forward by one.
        screen = d.run("tap Next");
        assertTrue(screen, screen.contains("Tap Copy to copy a place's info."));

        // Changing the language reloads the same WebView with bhs=id, and the fetched page then
        // greets in Indonesian.
        d.run("tap lay_profile", "tap tv_language", "tap Bahasa", "tap btn_ok", "wait 1");
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&bhs=id"));
        assertTrue(fetch(url).contains("Selamat datang, Made Wirawan"));

        d.run("tap lay_profile");
        // The dialog's name field is clicked directly. peekNextStartedActivity reads the queued
        // start without removing it, and no Device command runs afterwards, so the profile screen
        // is never opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_name).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ProfileUser1.class.getName(), next.getComponent().getClassName());
    }
}

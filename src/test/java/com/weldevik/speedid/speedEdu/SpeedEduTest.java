/*
 * Follows a fresh user from sign-in through the SpeedEdu home tile, the first-visit tips and into
 * a class's lessons page. The tips are paged with Next and Prev and then closed, which must hide
 * the pager. Tapping a class opens WebViewCustom, whose loaded URL carries the class and the user.
 * Submitting the web view returns the page text for the content check.
 */
package com.weldevik.speedid.speedEdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.utils.WebViewCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SpeedEdu from its home tile: the first-visit tips, then the classes, one of which opens its lessons page. */
@RunWith(RobolectricTestRunner.class)
public class SpeedEduTest {

    @Test
    public void tipsThenClassesThenAClassOpensItsLessons() throws Exception {
        Device d = Device.start();
        // Sign-in is typed inline with fixed waits rather than through Session.signIn. The e-mail
        // and phone are made unique from System.nanoTime: a remainder of 1234567 gives
        // 08151234567, since %07d pads the remainder to seven digits.
        d.run("wait 3", "tap btn_google", "type text1 edu" + System.nanoTime() + "@example.com", "type text2 Lina Marlina", "tap Sign in", "wait 2",
                "type ed_phone 0815" + String.format("%07d", System.nanoTime() % 10000000), "tap btn_next", "tap bt_ok", "wait 3",
                "type edtCode $code", "tap btnVerify", "wait 6", "tap tv_country_origin", "wait 1", "tap Indonesia",
                "tap tv_country_living", "wait 1", "tap Indonesia", "tap tvProv", "wait 1", "tap Jawa Barat", "tap tvDistrict",
                "wait 1", "tap Kota Bogor", "tap btnOk", "wait 6");
        assertEquals(HomeLander.class, d.current().getClass());

        String screen = d.run("tap SpeedEdu", "wait 2");
        assertEquals(SpeedEduMain.class, d.current().getClass());
        assertTrue(screen, screen.contains("Choose a class from the list."));
        screen = d.run("tap Next");
        assertTrue(screen, screen.contains("Lessons open on the class page."));
        screen = d.run("tap Prev");
        assertTrue(screen, screen.contains("Choose a class from the list."));
        // Two Next taps move past the tips before Close. The pager must then be GONE, not merely
        // invisible.
        d.run("tap Next", "tap Next", "tap Close");
        assertEquals(View.GONE, d.current().findViewById(R.id.pager).getVisibility());

        d.run("tap Junior High Mathematics", "wait 1");
        assertEquals(WebViewCustom.class, d.current().getClass());
        String url = shadowOf((WebView) d.current().findViewById(R.id.webview)).getLastLoadedUrl();
        // kelas=2 is the class tapped, and the URL must go on with id_user=, so the user's id
        // follows it.
        assertTrue(url, url.startsWith("https://edu.appserver.example/?kelas=2&id_user="));
        String page = d.run("submit webview");
        // The absent "Safe passwords" text checks that only the requested class's lessons came
        // back.
        assertTrue(page, page.contains("Matematika SMP") && page.contains("Basic algebra") && !page.contains("Safe passwords"));
    }
}

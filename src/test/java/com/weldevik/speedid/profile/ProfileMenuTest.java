/*
 * Drives the profile menu with Device commands. Each test signs a fresh user in through
 * ProfileSteps.profileMenu, then sends tap, type, wait and image commands and checks the current
 * activity, the screen text, the stored preferences or a drawn view. The first test follows the
 * mini profile through a photo pick and crop, reads back the stored photo path and then opens the
 * help page. The second test confirms that logging out shows Login and empties the stored user id.
 */
package com.weldevik.speedid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.WebViewCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProfileMenu: mini profile, a new photo, the help page, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    @Test
    public void showsMiniProfileUploadsPhotoAndOpensHelp() throws Exception {
        Device d = ProfileSteps.profileMenu("Made Ayu");
        String screen = d.screenText();
        assertEquals(ProfileMenu.class, d.current().getClass());
        assertTrue(screen, screen.contains("Made Ayu") && screen.contains("made.ayu"));

        // The orange JPEG from ProfileSteps.photo answers the gallery pick and is cropped. Going
        // back and reopening the menu through iv_profile shows the menu anew before the checks
        // below.
        d.run("tap iv_account", "wait 2", "tap Gallery", "image " + ProfileSteps.photo(), "wait 3", "tap Crop", "wait 5",
                "back", "wait 3", "tap iv_profile", "wait 4");
        // the mini profile now carries the photo the server stored, and shows it (orange)
        assertTrue(new SharedPref(d.current()).getString(SharedPref.TAG_PHOTO).contains("/storage/profile/"));
        View shown = d.current().findViewById(R.id.iv_account);
        // The view is drawn into an ARGB bitmap of its own size and its centre pixel is sampled.
        // The thresholds accept orange, such as 255, 200, 0 for red, green and blue, even after
        // JPEG shifts, but reject grey or white.
        Bitmap b = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(b));
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Integer.toHexString(px), Color.red(px) > 200 && Color.green(px) > 150 && Color.blue(px) < 80);

        d.run("tap btn_helpcenter", "wait 2");
        assertEquals(WebViewCustom.class, d.current().getClass());
        WebView web = d.current().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app_help"));
    }

    @Test
    public void logoutWipesTheAccountAndReturnsToLogin() throws Exception {
        Device d = ProfileSteps.profileMenu("Ketut Keluar");
        // OK confirms the logout dialog, and the wait lets logout finish before the activity and
        // preference checks.
        d.run("tap lay_logout", "tap OK", "wait 5");
        assertEquals(Login.class, d.current().getClass());
        assertEquals("", new SharedPref(d.current()).getString(SharedPref.TAG_USERID));
    }
}

package com.weldevik.speedid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.WebViewCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProfileMenu: mini profile, the help page, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    @Test
    public void showsMiniProfileAndOpensHelp() throws Exception {
        Device d = ProfileSteps.profileMenu("Made Ayu");
        String screen = d.screenText();
        assertEquals(ProfileMenu.class, d.current().getClass());
        assertTrue(screen, screen.contains("Made Ayu") && screen.contains("made.ayu"));

        d.run("tap btn_helpcenter", "wait 2");
        assertEquals(WebViewCustom.class, d.current().getClass());
        WebView web = d.current().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app_help"));
    }

    @Test
    public void logoutWipesTheAccountAndReturnsToLogin() throws Exception {
        Device d = ProfileSteps.profileMenu("Ketut Keluar");
        d.run("tap lay_logout", "tap OK", "wait 5");
        assertEquals(Login.class, d.current().getClass());
        assertEquals("", new SharedPref(d.current()).getString(SharedPref.TAG_USERID));
    }
}

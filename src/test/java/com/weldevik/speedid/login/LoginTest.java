/*
 * Checks the login chain from a cold start. signInAndVerify performs Google sign-in, phone entry
 * and SMS code entry with the code given, and each test asserts which screen follows. A returning
 * user is checked by closing the Device and starting a new one.
 */
package com.weldevik.speedid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start from SplashScreen through the login chain to the home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static Device signInAndVerify(String email, String code) throws Exception {
        Device d = Device.start();
        // The phone number comes from the e-mail hash, so one address always gives one number. The
        // remainder of hashCode % 100000000 can be negative, hence Math.abs, and %08d pads it:
        // 4567 or -4567 gives 081200004567.
        d.run("tap btn_google", "type text1 " + email, "type text2 Sari Dewi", "tap Sign in",
                "type ed_phone 0812" + String.format("%08d", Math.abs(email.hashCode() % 100000000)), "tap btn_next", "tap bt_ok",
                "type edtCode " + code, "tap btnVerify");
        return d;
    }

    @Test
    public void newUserReachesHomeAndReturningUserGoesStraightThere() throws Exception {
        String email = "sari" + System.nanoTime() + "@example.com";
        Device d = signInAndVerify(email, "$code");
        // Country, province and district finish registration. The returned screen must be the home
        // screen with the user's name.
        String screen = d.run("tap tv_country_origin", "tap Indonesia", "tap tv_country_living", "tap Indonesia",
                "tap tvProv", "tap Jawa Barat", "tap tvDistrict", "tap Bandung", "tap btnOk", "wait 2");
        assertEquals(HomeLander.class, d.current().getClass());
        assertTrue(screen, screen.contains("Sari Dewi") && screen.contains("SpeedQ"));
        d.close();

        Device again = Device.start();
        // A fresh Device with no steps lands on HomeLander, so the login is remembered across
        // restarts.
        assertEquals(HomeLander.class, again.current().getClass());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheRightOneStillGoesOn() throws Exception {
        Device d = signInAndVerify("tono" + System.nanoTime() + "@example.com", "000000");
        // A wrong code keeps the user on OTPReq0.
        assertEquals(OTPReq0.class, d.current().getClass());
        // One more second passes without the account-problem message.
        assertFalse(d.run("wait 1").contains("problem with your account"));
        // The right code, entered on the same screen, must still lead on to RegionForm12.
        String screen = d.run("type edtCode $code", "tap btnVerify");
        assertEquals(screen, RegionForm12.class, d.current().getClass());
    }
}

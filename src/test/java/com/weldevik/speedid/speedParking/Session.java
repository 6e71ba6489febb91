package com.weldevik.speedid.speedParking;

import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;

/** Steps the service tests share: a new user signed in up to the home screen, and waiting for a screen text. */
public final class Session {

    private Session() {
    }

    /** Runs one command, then waits up to 60 s until the screen shows the text. */
    public static String step(Device d, String command, String expected) throws Exception {
        d.run(command);
        return until(d, expected);
    }

    public static String until(Device d, String expected) throws Exception {
        String screen = d.screenText();
        for (int i = 0; i < 120 && !screen.contains(expected); i++) screen = d.run("wait 0.5");
        assertTrue("expected \"" + expected + "\" on\n" + screen, screen.contains(expected));
        return screen;
    }

    /** A new user (unique email and phone) signs in, lives in Bandung and reaches the home screen there. */
    public static Device home(String name) throws Exception {
        return home(name, "Jawa Barat", "Bandung");
    }

    /** A new user signs in, lives in the province's district (a city: "Kota " + district) and reaches the home screen. */
    public static Device home(String name, String province, String district) throws Exception {
        Device d = Device.start();
        signIn(d, name, name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.com", province, district);
        return d;
    }

    /** From the login screen: the user signs in with the e-mail and a new phone number, lives in the province's district
     *  (a city: "Kota " + district) and reaches the home screen. */
    public static void signIn(Device d, String name, String email, String province, String district) throws Exception {
        until(d, "[btn_google]");
        step(d, "tap btn_google", "[text1]");
        d.run("type text1 " + email, "type text2 " + name);
        step(d, "tap Sign in", "[ed_phone]");
        d.run("type ed_phone 0813" + String.format("%07d", Math.abs(email.hashCode() % 10000000)));
        step(d, "tap btn_next", "[bt_ok]");
        step(d, "tap bt_ok", "[edtCode]");
        d.run("wait 2", "type edtCode $code");
        step(d, "tap btnVerify", "[tv_country_origin]");
        step(d, "tap tv_country_origin", "Malaysia");
        step(d, "tap Indonesia", "[tv_country_living]");
        step(d, "tap tv_country_living", "Malaysia");
        step(d, "tap Indonesia", "[tvProv]");
        step(d, "tap tvProv", province);
        step(d, "tap " + province, "[tvDistrict]");
        step(d, "tap tvDistrict", district);
        step(d, "tap " + district, "Kota " + district);
        step(d, "tap btnOk", "SpeedParking");
    }
}

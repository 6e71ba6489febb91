package com.weldevik.speedid.profile;

import com.weldevik.speedid.device.Device;

/** Steps the profile tests share: a new user signs in to the home screen and opens the profile menu. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    /** A new user (unique e-mail) on ProfileMenu, opened from the home screen's profile icon. */
    static Device profileMenu(String name) throws Exception {
        Device d = Device.start();
        d.run("wait 4", "tap btn_google", "type text1 " + name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.com",
                "type text2 " + name, "tap Sign in", "wait 4",
                "type ed_phone 0813" + String.format("%07d", System.nanoTime() % 10000000), "tap btn_next", "wait 2", "tap bt_ok", "wait 3",
                "type edtCode $code", "tap btnVerify", "wait 4",
                "tap tv_country_origin", "wait 2", "tap Indonesia", "tap tv_country_living", "wait 2", "tap Indonesia",
                "tap tvProv", "wait 2", "tap Bali", "tap tvDistrict", "wait 2", "tap Kota Denpasar", "tap btnOk", "wait 6",
                "tap iv_profile", "wait 4");
        return d;
    }

    /** Fills and saves the personal-data form (religion Hindu) from ProfileMenu; back on ProfileMenu after. */
    static void personalData(Device d, String bornIn) throws Exception {
        d.run("tap btn_profile", "wait 6", "tap tv_gender", "tap Female", "type edtBornIn " + bornIn, "tap tvBirthDate", "tap OK",
                "type ed_wa 081377778888", "tap tv_agama", "tap Hindu", "tap tv_bloodtype", "tap AB", "tap tv_maritalStatus",
                "tap Single", "tap tv_lifestatus", "tap Working", "tap tv_work", "tap Teacher",
                "type ed_instanceName SDN 3 Denpasar", "tap tv_income", "tap IDR 3 - 10 million", "tap tv_cv_template",
                "tap tvSave", "wait 5");
    }
}

package com.weldevik.speedid.profile;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Steps the profile tests share: users sign in to the home screen and open the profile menu; a family card is joined. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    /** A new user (unique e-mail) on ProfileMenu, opened from the home screen's profile icon. */
    static Device profileMenu(String name) throws Exception {
        Device d = Device.start();
        d.run("wait 4");
        signIn(d, name);
        return d;
    }

    /** A new user signs in from the login screen and opens ProfileMenu; returns the user's e-mail. */
    static String signIn(Device d, String name) throws Exception {
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.com";
        Session.signIn(d, name, email, "Bali", "Denpasar");
        d.run("tap iv_profile", "wait 4");
        return email;
    }

    /** A new user signs in, saves the personal data (born in Denpasar) and makes a family card as its head, back on
     *  ProfileMenu; returns the user's e-mail. */
    static String headOfNewCard(Device d, String name, String nik, String kk) throws Exception {
        String email = signIn(d, name);
        personalData(d, "Denpasar");
        joinCard(d, nik, name, kk, "Head of Family");
        return email;
    }

    /** From ProfileMenu: logs out and signs a known user in again (the phone number is offered), back on ProfileMenu.
     *  A new sign-in stores no country, so the family entry shows the join form (filled in) once more: see joinCard. */
    static void switchTo(Device d, String email, String name) throws Exception {
        d.run("tap lay_logout", "tap OK", "wait 5", "tap btn_google", "type text1 " + email, "type text2 " + name, "tap Sign in",
                "wait 4", "tap btn_next", "wait 2", "tap bt_ok", "wait 3", "type edtCode $code", "tap btnVerify", "wait 6",
                "tap iv_profile", "wait 4");
    }

    /** A 16-digit NIK or card number, unique per call. */
    static String number(String prefix) {
        return prefix + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** An orange 300x300 JPEG, as the gallery hands it over. */
    static File photo() throws Exception {
        File img = File.createTempFile("photo", ".jpg");
        BufferedImage bi = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 300, 300);
        ImageIO.write(bi, "jpg", img);
        return img;
    }

    /** Fills and saves the personal-data form (religion Hindu) from ProfileMenu; back on ProfileMenu after. */
    static void personalData(Device d, String bornIn) throws Exception {
        d.run("tap btn_profile", "wait 6", "tap tv_gender", "tap Female", "type edtBornIn " + bornIn, "tap tvBirthDate", "tap OK",
                "type ed_wa 081377778888", "tap tv_agama", "tap Hindu", "tap tv_bloodtype", "tap AB", "tap tv_maritalStatus",
                "tap Single", "tap tv_lifestatus", "tap Working", "tap tv_work", "tap Teacher",
                "type ed_instanceName SDN 3 Denpasar", "tap tv_income", "tap IDR 3 - 10 million", "tap tv_cv_template",
                "type ed_cv Teacher at SDN 3 Denpasar since 2015",
                "tap tvSave", "wait 5");
    }

    /** From ProfileMenu (personal data saved; no card yet, or signed in again): the family entry opens the join form, which is filled
     *  (Bali, Sanur, desa adat Sanur Kaja) and saved; back on ProfileMenu after. */
    static void joinCard(Device d, String nik, String name, String kk, String status) throws Exception {
        d.run("tap btn_family", "wait 6", "type ed_nik " + nik, "type edtName " + name, "tap tv_country_origin", "wait 2", "tap Indonesia",
                "tap tv_province", "wait 2", "tap Bali", "tap tv_district", "wait 2", "tap Kota Denpasar",
                "tap tv_kecamatan", "wait 2", "tap Denpasar Selatan", "tap tv_desa", "wait 2", "tap Sanur",
                "tap tv_adat", "wait 1", "type search_src_text kaja", "wait 4", "tap Adat Sanur Kaja", "wait 1",
                "tap iv_map_cur_address", "wait 4", "tap fab", "wait 2", "type ed_curr_address Jl. Danau Poso 3",
                "type ed_kk " + kk, "tap tv_status_kk", "tap " + status, "tap tvSave", "wait 6", "back", "wait 2");
    }
}

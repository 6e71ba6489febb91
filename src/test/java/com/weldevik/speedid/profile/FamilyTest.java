package com.weldevik.speedid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProfileFamily with ProfileUserFamily121: a card is made on the server and shown with its head. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @Test
    public void headMakesACardAndSeesIt() throws Exception {
        Device d = ProfileSteps.profileMenu("Wayan Kepala");
        ProfileSteps.personalData(d, "Denpasar");
        String kk = "51710101" + String.format("%08d", System.nanoTime() % 100000000L);
        String nik = "51710102" + String.format("%08d", System.nanoTime() % 100000000L);
        d.run("tap btn_family", "wait 6");
        assertEquals(ProfileUserFamily121.class, d.current().getClass());   // no card yet: the join form
        d.run("type ed_nik " + nik, "type edtName Wayan Kepala", "tap tv_country_origin", "wait 2", "tap Indonesia",
                "tap tv_province", "wait 2", "tap Bali", "tap tv_district", "wait 2", "tap Kota Denpasar",
                "tap tv_kecamatan", "wait 2", "tap Denpasar Selatan", "tap tv_desa", "wait 2", "tap Sanur",
                "tap tv_adat", "wait 1", "type search_src_text kaja", "wait 4", "tap Adat Sanur Kaja", "wait 1",
                "tap iv_map_cur_address", "wait 4", "tap fab", "wait 2", "type ed_curr_address Jl. Danau Poso 3",
                "type ed_kk " + kk, "tap tv_status_kk", "tap Head of Family", "tap tvSave", "wait 6");

        String screen = d.run("back", "wait 2", "tap btn_family", "wait 8");
        assertEquals(ProfileFamily.class, d.current().getClass());
        for (String shown : new String[]{kk, "Jl. Danau Poso 3", "Adat Sanur Kaja", "Wayan Kepala", nik, "Head of Family"})
            assertTrue(shown + "\n" + screen, screen.contains(shown));
    }

    @Test
    public void leavingTheJoinFormLeavesTheFamilyScreenToo() throws Exception {
        Device d = ProfileSteps.profileMenu("Made Batal");
        // without personal data the join form asks for it first; OK leaves the form
        d.run("tap btn_family", "wait 6", "tap OK", "wait 3");
        assertEquals(ProfileMenu.class, d.current().getClass());
    }
}

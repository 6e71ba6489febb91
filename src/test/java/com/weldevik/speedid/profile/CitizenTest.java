/*
 * Fills ProfileCitizen's residence form for a fresh profile, saves it, reopens it, and asserts
 * each chosen or typed value is shown again. The last check reads the stored address preference to
 * confirm that loading the residence leaves it as saved.
 */
package com.weldevik.speedid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.modul.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProfileCitizen: the residence is saved on the server and shows again when reopened. */
@RunWith(RobolectricTestRunner.class)
public class CitizenTest {

    @Test
    public void savedResidenceShowsWhenReopenedAndKeepsTheAddress() throws Exception {
        Device d = ProfileSteps.profileMenu("Kadek Tinggal");
        // The steps follow the form's order: status and purpose, the two date pickers accepted
        // with OK, then kecamatan and desa, each list loading after a wait. Next come the desa
        // adat search, the map pick, then the free-text fields and save.
        d.run("tap btn_citizen", "wait 8", "tap tv_citizen_status", "tap Domestic newcomer", "tap tv_purpose", "tap Study",
                "tap tv_from", "tap OK", "tap tv_to", "tap OK", "tap tv_kecamatan", "wait 2", "tap Denpasar Selatan",
                "tap tv_desa", "wait 2", "tap Sanur", "tap lay_desa_adat", "wait 1", "type search_src_text renon", "wait 4",
                "tap Adat Renon", "wait 1", "tap iv_map_cur_address", "wait 4", "tap fab", "wait 2",
                "type ed_curr_address Jl. Tukad Badung 7", "type ed_note Studying at the art school", "tap tvSave", "wait 5");
        // Saving must return to ProfileMenu.
        assertEquals(ProfileMenu.class, d.current().getClass());

        // The long wait lets the saved residence load from the server before the screen text is
        // read.
        String screen = d.run("tap btn_citizen", "wait 8");
        assertEquals(ProfileCitizen.class, d.current().getClass());
        // Each value is checked on its own, so a failure names the missing value before the dumped
        // screen.
        for (String shown : new String[]{"Domestic newcomer", "Study", "Bali", "Kota Denpasar", "Denpasar Selatan", "Sanur",
                "Adat Renon", "Jl. Tukad Badung 7", "Studying at the art school"})
            assertTrue(shown + "\n" + screen, screen.contains(shown));
        // loading the residence keeps the stored address
        assertEquals("Jl. Tukad Badung 7", new SharedPref(d.current()).getString(SharedPref.TAG_ADDRESS));
    }
}

package com.weldevik.speedid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.modul.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProfileUser1: the personal data is saved on the server and shows again when reopened. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    @Test
    public void savedPersonalDataShowsWhenReopened() throws Exception {
        Device d = ProfileSteps.profileMenu("Nyoman Sari");
        ProfileSteps.personalData(d, "Gianyar");
        assertEquals(ProfileMenu.class, d.current().getClass());

        String screen = d.run("tap btn_profile", "wait 6");
        assertEquals(ProfileUser1.class, d.current().getClass());
        for (String shown : new String[]{"Nyoman Sari", "Female", "Gianyar", "081377778888", "Hindu", "AB", "Single", "Working",
                "Teacher", "SDN 3 Denpasar", "IDR 3 - 10 million", "since 2015"})
            assertTrue(shown + "\n" + screen, screen.contains(shown));
        // the birth date kept on the phone is the one saved, not the one loaded before the edit
        String shownDate = ((TextView) d.current().findViewById(R.id.tvBirthDate)).getText().toString();
        assertTrue(shownDate, shownDate.matches("\\d{2}-\\d{2}-\\d{4}"));
        assertEquals(shownDate, new SharedPref(d.current()).getString(SharedPref.TAG_TGL_LAHIR));
    }
}

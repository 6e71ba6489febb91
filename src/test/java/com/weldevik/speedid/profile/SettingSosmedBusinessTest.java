/*
 * Checks that voice settings, social media ids and business info survive a round trip. Each test
 * signs a new user in, saves on a profile screen, returns to ProfileMenu and reopens the screen to
 * read back what it shows. The delete test walks the account-deletion flow, where the consent
 * checkbox must be ticked before deletion goes ahead, and expects Login with an emptied stored
 * user id.
 */
package com.weldevik.speedid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProfileSetting, ProfileSosmed, ProfileBusiness and ProfileDeleteAccount against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingSosmedBusinessTest {

    @Test
    public void voiceSwitchIsKeptOnTheServer() throws Exception {
        Device d = ProfileSteps.profileMenu("Gede Suara");
        d.run("tap btn_setting", "wait 4");
        assertEquals(ProfileSetting.class, d.current().getClass());
        // The starting state is read first so the test holds for either value; after reopening,
        // the opposite value is expected.
        boolean before = ((Switch) d.current().findViewById(R.id.voice_notif)).isChecked();
        d.run("tap voice_notif", "wait 3", "back", "wait 2");
        // the phone's copy is set back, so what shows next comes from the server
        new SharedPref(d.current()).setInt(SharedPref.SETTING_VOICE_NOTIF, before ? 1 : 0);
        d.run("tap btn_setting", "wait 4");
        assertEquals(!before, ((Switch) d.current().findViewById(R.id.voice_notif)).isChecked());
    }

    @Test
    public void socialMediaIdsShowWhenReopened() throws Exception {
        Device d = ProfileSteps.profileMenu("Komang Sosmed");
        d.run("tap btn_sosmed", "wait 4", "type edFb komang.fb", "type edIg komang_ig", "type edTwitter komangtw", "tap tvSave", "wait 4");
        assertEquals(ProfileMenu.class, d.current().getClass());
        String screen = d.run("tap btn_sosmed", "wait 4");
        assertTrue(screen, screen.contains("komang.fb") && screen.contains("komang_ig") && screen.contains("komangtw"));
    }

    @Test
    public void businessInfoShowsWhenReopened() throws Exception {
        Device d = ProfileSteps.profileMenu("Wayan Usaha");
        d.run("tap btn_business_info", "wait 4", "tap cb_business", "type ed_business_name Warung Wayan",
                "type ed_business_type Food stall", "tap btn_save", "wait 4");
        assertEquals(ProfileMenu.class, d.current().getClass());
        String screen = d.run("tap btn_business_info", "wait 4");
        // The "[x]" token is expected in the screen dump for the ticked cb_business box, alongside
        // the two typed fields.
        assertTrue(screen, screen.contains("Warung Wayan") && screen.contains("Food stall") && screen.contains("[x]"));
    }

    @Test
    public void deletedAccountEndsInLogin() throws Exception {
        Device d = ProfileSteps.profileMenu("Nengah Hapus");
        // The first btn_delete tap, on ProfileMenu, opens ProfileDeleteAccount. The second tap,
        // with cb_agree unticked, must leave that screen in place.
        d.run("tap btn_delete", "wait 2", "tap btn_delete", "wait 1");
        assertEquals(ProfileDeleteAccount.class, d.current().getClass());   // consent first
        // With cb_agree ticked, the delete button leads to a confirmation dialog. After OK, five
        // seconds are allowed before Login is expected.
        d.run("tap cb_agree", "tap btn_delete", "wait 1", "tap OK", "wait 5");
        assertEquals(Login.class, d.current().getClass());
        assertEquals("", new SharedPref(d.current()).getString(SharedPref.TAG_USERID));
    }
}

/*
 * Exercises the family card across several accounts on one Device. ProfileSteps helpers sign users
 * in, fill personal data, join a card by its number, and switchTo moves between the head and
 * members. Tests assert the activity and screen text after each round of requests, accepts,
 * declines and removals. slides counts the pages of a photo ViewPager2 to check stored photos.
 */
package com.weldevik.speedid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager2.widget.ViewPager2;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProfileFamily with ProfileUserFamily121: a card is made, joined, and left; its photos; the head's rights. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @Test
    public void headMakesACardSeesItAndKeepsItsPhotos() throws Exception {
        Device d = ProfileSteps.profileMenu("Wayan Kepala");
        ProfileSteps.personalData(d, "Denpasar");
        String kk = ProfileSteps.number("51710101"), nik = ProfileSteps.number("51710102");
        // a 16-digit NIK needs the desa as well as the kecamatan
        d.run("tap btn_family", "wait 6", "type ed_nik " + nik, "type edtName Wayan Kepala", "tap tv_country_origin", "wait 2", "tap Indonesia",
                "tap tv_province", "wait 2", "tap Bali", "tap tv_district", "wait 2", "tap Kota Denpasar",
                "tap tv_kecamatan", "wait 2", "tap Denpasar Selatan", "tap tvSave", "wait 2");
        // With only the kecamatan chosen, saving stays on ProfileUserFamily121 and toasts the
        // prompt to choose the region.
        assertEquals(ProfileUserFamily121.class, d.current().getClass());
        assertEquals(d.current().getString(R.string.please_choose_region), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        d.run("back", "wait 2");
        // After backing out of the form, the head joins the card with the head role.
        ProfileSteps.joinCard(d, nik, "Wayan Kepala", kk, "Head of Family");

        String screen = d.run("tap btn_family", "wait 8");
        assertEquals(ProfileFamily.class, d.current().getClass());
        for (String shown : new String[]{kk, "Jl. Danau Poso 3", "Adat Sanur Kaja", "Wayan Kepala", nik, "Head of Family"})
            assertTrue(shown + "\n" + screen, screen.contains(shown));
        // The e-mail row must show the name-based address with digits. \w+ accepts any view class
        // name before the colon.
        assertTrue(screen, screen.matches("(?s).*\\[tv_email\\] \\w+: wayan\\.kepala\\d+@example\\.com\n.*"));

        // the head adds a family photo and a house photo, then deletes the family photo
        String photo = "image " + ProfileSteps.photo();
        // One image goes to the family pager through btn_camera and, after btn_switch_img, to the
        // house pager through btn_camera#1. Each is picked from Gallery and cropped, and reopening
        // the family screen reloads both.
        d.run("tap btn_camera", "wait 2", "tap Gallery", photo, "wait 3", "tap Crop", "wait 6",
                "tap btn_switch_img", "tap btn_camera#1", "wait 2", "tap Gallery", photo, "wait 3", "tap Crop", "wait 6",
                "back", "wait 2", "tap btn_family", "wait 8");
        assertEquals(2, slides(d, R.id.viewpager_people));   // the stored photo and the add slide
        assertEquals(2, slides(d, R.id.viewpager_house));
        // Deleting the family photo and reopening leaves only the add slide there, while the house
        // pager keeps its two.
        d.run("tap iv_delete", "tap OK", "wait 4", "back", "wait 2", "tap btn_family", "wait 8");
        assertEquals(1, slides(d, R.id.viewpager_people));
        assertEquals(2, slides(d, R.id.viewpager_house));
    }

    @Test
    public void headAcceptsOneJoinRequestAndDeclinesAnother() throws Exception {
        Device d = Device.start();
        // Lets the start screen settle before the first account is made.
        d.run("wait 4");
        String kk = ProfileSteps.number("51710103"), headNik = ProfileSteps.number("51710104");
        // The returned value is what switchTo later needs to bring the head back.
        String head = ProfileSteps.headOfNewCard(d, "Nyoman Kepala", headNik, kk);
        // Runs twice, logging out the previous account each time, so afterwards the signed-in user
        // is the second newcomer.
        for (String name : new String[]{"Kadek Anak", "Komang Tamu"}) {
            d.run("tap lay_logout", "tap OK", "wait 5");
            ProfileSteps.signIn(d, name);
            ProfileSteps.personalData(d, "Gianyar");
            ProfileSteps.joinCard(d, ProfileSteps.number("51710104"), name, kk, "Child");
        }
        // the newcomer sees the card with the own request waiting; only the head may answer it
        String screen = d.run("tap btn_family", "wait 8");
        assertTrue(screen, screen.contains("Nyoman Kepala") && screen.contains("Requested to be added to the family"));
        // A newcomer sees the pending request but no accept button.
        assertFalse(screen, screen.contains("[btn_accept]"));

        d.run("back", "wait 2");
        // After switchTo, joinCard runs again for the head before the family screen opens, as
        // after every switch in these tests.
        ProfileSteps.switchTo(d, head, "Nyoman Kepala");
        ProfileSteps.joinCard(d, headNik, "Nyoman Kepala", kk, "Head of Family");
        d.run("tap btn_family", "wait 8", "tap btn_accept#1", "wait 6");   // Kadek asked first
        // Declines the remaining request, then reopens. Only the accepted member stays and no
        // request is pending.
        screen = d.run("tap btn_decline#1", "wait 6", "back", "wait 2", "tap btn_family", "wait 8");
        assertTrue(screen, screen.contains("Kadek Anak") && !screen.contains("Komang Tamu"));
        assertFalse(screen, screen.contains("Requested to be added to the family"));
    }

    @Test
    public void memberAsksToLeaveTheHeadRemovesThemThenLeavesTheCard() throws Exception {
        Device d = Device.start();
        d.run("wait 4");
        String kk = ProfileSteps.number("51710105"), headNik = ProfileSteps.number("51710106"), nik = ProfileSteps.number("51710106");
        String head = ProfileSteps.headOfNewCard(d, "Ketut Kepala", headNik, kk);
        d.run("tap lay_logout", "tap OK", "wait 5");
        String member = ProfileSteps.signIn(d, "Luh Anak");
        ProfileSteps.personalData(d, "Tabanan");
        ProfileSteps.joinCard(d, nik, "Luh Anak", kk, "Child");
        ProfileSteps.switchTo(d, head, "Ketut Kepala");
        ProfileSteps.joinCard(d, headNik, "Ketut Kepala", kk, "Head of Family");
        // The head accepts the member's join request before the member's leave flow starts.
        d.run("tap btn_family", "wait 8", "tap btn_accept#1", "wait 6", "back", "wait 2");

        // the member asks to leave from the own row's menu
        ProfileSteps.switchTo(d, member, "Luh Anak");
        ProfileSteps.joinCard(d, nik, "Luh Anak", kk, "Child");
        // The member opens the own row, picks the removal request and confirms it.
        String screen = d.run("tap btn_family", "wait 8", "tap Luh Anak", "tap Request removal from the family", "tap Remove", "wait 6");
        // The request text is shown, but the member gets no accept button to answer it.
        assertTrue(screen, screen.contains("Request removal from the family") && !screen.contains("[btn_accept]"));

        // the head removes the member, then leaves the card: the family entry then opens the join form
        d.run("back", "wait 2");
        ProfileSteps.switchTo(d, head, "Ketut Kepala");
        ProfileSteps.joinCard(d, headNik, "Ketut Kepala", kk, "Head of Family");
        // The head's accept now answers the removal request, so the member disappears from the
        // card.
        screen = d.run("tap btn_family", "wait 8", "tap btn_accept#1", "wait 6");
        assertTrue(screen, screen.contains("Ketut Kepala") && !screen.contains("Luh Anak"));
        // The head taps the own row and confirms Remove twice to leave. The family entry then
        // lands on ProfileUserFamily121.
        d.run("tap Ketut Kepala", "tap Remove", "tap Remove", "wait 8");
        assertEquals(ProfileUserFamily121.class, d.current().getClass());
    }

    @Test
    public void leavingTheJoinFormLeavesTheFamilyScreenToo() throws Exception {
        Device d = ProfileSteps.profileMenu("Made Batal");
        // without personal data the join form asks for it first; OK leaves the form
        d.run("tap btn_family", "wait 6", "tap OK", "wait 3");
        // OK in the personal-data prompt closes both the form and the family screen, back to
        // ProfileMenu.
        assertEquals(ProfileMenu.class, d.current().getClass());
    }

    static int slides(Device d, int pager) {
        // Counts the adapter items of the ViewPager2 with that id on the current activity. The
        // view must exist, be a ViewPager2 and have an adapter.
        return ((ViewPager2) d.current().findViewById(pager)).getAdapter().getItemCount();
    }
}

/*
 * Tests the home screen's scanner and favourites for a user signed in through Session.home.
 * SpeedQTest.book and toHome set up bookings, and the Device "scan" command feeds QR text to the
 * scanner. Valid QR payloads are JSON encrypted with CryptoHelper.KEY_QR. The tests cover office
 * check-in, refused codes, choosing among several tickets, school registration and attendance, and
 * the favourites list.
 */
package com.weldevik.speedid.fitures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.weldevik.speedid.speedQ.SpeedQTest;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.utils.encryption.CryptoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The home screen's scanner and favourites, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScannerFavoritesTest {

    /**
     * Builds today's school-class QR: LocalDate.now() prints as year-month-day. Each test passes
     * its own counter, 41 or 42, so one test's registration does not affect the other.
     */
    static String classQr(String counter) throws Exception {
        return CryptoHelper.encrypt(CryptoHelper.KEY_QR, "{\"aplikasi\":\"3\",\"siteId\":\"4\",\"jenis\":\"11\",\"counter\":\"" + counter
                + "\",\"tanggal\":\"" + LocalDate.now() + "\",\"nama\":\"SMP Negeri 2 Bandung\"}");
    }

    @Test
    public void scannedOfficeQrChecksTheTicketInAndOut() throws Exception {
        Device d = Session.home("Hadi Santoso");
        SpeedQTest.book(d, "Samsat Bandung Timur", "Annual tax", "Tax");
        SpeedQTest.toHome(d);
        d.run("tap home_scanner");
        assertEquals(ScannerAll1.class, d.current().getClass());
        // With a booked ticket, scanning the office's QR shows a check-in naming the office and
        // the user.
        String in = d.run("scan " + SpeedQTest.officeQr("3", "Samsat Bandung Timur"));
        assertTrue(in, in.contains("Samsat Bandung Timur") && in.contains("Hadi Santoso"));
        d.run("tap btn_ok");
        assertEquals(HomeLander.class, d.current().getClass());
        // Annual tax needs no check-out: the next scan finds no ticket and offers the office
        String none = d.run("tap home_scanner", "scan " + SpeedQTest.officeQr("3", "Samsat Bandung Timur"));
        assertTrue(none, none.contains("You have no ticket at Samsat Bandung Timur"));
        d.run("tap btn_ok");
        // Confirming the no-ticket message opens that office's counters so a ticket can be booked.
        assertEquals(SpeedQCounterMain.class, d.current().getClass());
    }

    @Test
    public void qrThatDoesNotDecryptOrLacksItsFieldsIsRefused() throws Exception {
        Device d = Session.home("Indra Gunawan");
        // Text that does not decrypt is refused as invalid.
        String screen = d.run("tap home_scanner", "scan https://example.com/not-an-office");
        assertTrue(screen, screen.contains("This code is not valid."));
        // The payload decrypts but lacks the remaining fields. It must be refused without showing
        // the "Please wait" progress text.
        screen = d.run("tap btn_ok", "scan " + CryptoHelper.encrypt(CryptoHelper.KEY_QR, "{\"aplikasi\":\"3\",\"siteId\":\"1\"}"));
        assertTrue(screen, screen.contains("This code is not valid.") && !screen.contains("Please wait"));
        // This payload carries yesterday's date, so it is refused for its date, not as an invalid
        // code.
        String yesterday = CryptoHelper.encrypt(CryptoHelper.KEY_QR, "{\"aplikasi\":\"3\",\"siteId\":\"1\",\"jenis\":\"Office\",\"tanggal\":\""
                + LocalDate.now().minusDays(1) + "\"}");
        screen = d.run("tap btn_ok", "scan " + yesterday);
        assertTrue(screen, screen.contains("This QR code is not today's code."));
    }

    @Test
    public void severalTicketsAreChosenFromTheTicketList() throws Exception {
        Device d = Session.home("Joko Widodo");
        SpeedQTest.book(d, "Puskesmas Coblong", "General clinic", "Check-up");
        SpeedQTest.toHome(d);
        SpeedQTest.book(d, "Puskesmas Coblong", "Dental clinic", "Tooth");
        SpeedQTest.toHome(d);
        // With two tickets at the same office, the scan opens a list to choose from instead of
        // checking one in directly.
        d.run("tap home_scanner", "scan " + SpeedQTest.officeQr("1", "Puskesmas Coblong"));
        assertEquals(TicketList.class, d.current().getClass());
        String in = d.run("tap Dental clinic", "tap OK");
        assertTrue(in, in.contains("Puskesmas Coblong") && in.contains("Joko Widodo"));
    }

    @Test
    public void schoolClassRegistersThenTakesAttendance() throws Exception {
        Device d = Session.home("Kartika Sari");
        // The first scan of a class QR opens a registration form that asks for a parent's email.
        String reg = d.run("tap home_scanner", "scan " + classQr("41"));
        assertTrue(reg, reg.contains("Class 8A"));
        String done = d.run("type ed_email_parent parent.kartika@example.com", "tap btn_ok");
        assertTrue(done, done.contains("Kartika Sari is registered at Class 8A"));
        d.run("tap btn_ok");
        // Once registered, the same QR opens the attendance form with a Submit button.
        String att = d.run("tap home_scanner", "scan " + classQr("41"));
        assertTrue(att, att.contains("Class 8A") && att.contains("Submit"));
        String in = d.run("tap btn_ok");
        assertTrue(in, in.contains("Attendance recorded: In"));
        // Choosing Sick without a reason is stopped with the please_fill_reason toast.
        d.run("tap btn_ok", "tap home_scanner", "scan " + classQr("41"), "tap lay_status", "tap Sick", "tap btn_ok");
        assertEquals(d.current().getString(com.weldevik.speedid.R.string.please_fill_reason), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schoolSickLeaveIsStoredWithItsReasonAndPhoto() throws Exception {
        Device d = Session.home("Maya Anggraini");
        d.run("tap home_scanner", "scan " + classQr("42"), "type ed_email_parent parent.maya@example.com", "tap btn_ok", "tap btn_ok");
        // With a reason but no photo, saving is stopped with the please_add_photos toast.
        d.run("tap home_scanner", "scan " + classQr("42"), "tap lay_status", "tap Sick", "type ed_reason Fever since last night", "tap btn_ok");
        assertEquals(d.current().getString(com.weldevik.speedid.R.string.please_add_photos), ShadowToast.getTextOfLatestToast());
        String sick = d.run("tap iv_photo", "tap Camera", "image src/test/resources/photo/meter.jpg", "wait 2", "tap Crop", "wait 3", "tap btn_ok", "wait 2");
        assertTrue(sick, sick.contains("Attendance recorded: Sick"));
        // A second record for the same class on the same day is refused, even with a different
        // status.
        String again = d.run("tap btn_ok", "tap home_scanner", "scan " + classQr("42"), "tap lay_status", "tap Permission",
                "type ed_reason Family event", "tap iv_photo", "tap Camera", "image src/test/resources/photo/meter.jpg", "wait 2", "tap Crop", "wait 3", "tap btn_ok", "wait 2");
        assertTrue(again, again.contains("You are already recorded today"));
    }

    @Test
    public void favouritesListStarredOfficesAndMyTickets() throws Exception {
        Device d = Session.home("Lina Marlina");
        SpeedQTest.book(d, "Puskesmas Coblong", "General clinic", "Check-up");
        SpeedQTest.toHome(d);
        // Tapping favstars stars the office, so it shows up in favourites beside the count of
        // booked tickets.
        d.run("tap SpeedQ", "tap Kantor Imigrasi Bandung", "tap favstars");
        SpeedQTest.toHome(d);
        String fav = d.run("tap home_favorites", "wait 1");
        assertEquals(FavoritesMain.class, d.current().getClass());
        assertTrue(fav, fav.contains("Kantor Imigrasi Bandung") && fav.contains("My tickets (1)"));
        d.run("tap Kantor Imigrasi Bandung");
        assertEquals(SpeedQCounterMain.class, d.current().getClass());
        // Back returns to the favourites screen, whose bt_my_ticket opens the ticket list.
        d.run("back", "tap bt_my_ticket");
        assertEquals(SpeedQTicketMain.class, d.current().getClass());
    }
}

/*
 * Drives SpeedQ end to end from a logged-in home screen, as produced by Session.home, through
 * Device.run's text commands (tap, type, hold, scan, push, back, wait). Each test checks the
 * screen text those commands return, and the class of d.current(). The shared helper book goes
 * from the tile to a counter and books today. Where book ends depends on the counter: the ticket
 * list, the payment page, or the booking screen with a refusal toast. officeQr builds the
 * encrypted office code that check-in and check-out scan. toHome returns to the home screen
 * between flows in the same test. Some checks read state the app leaves behind: SharedPref
 * entries, the latest toast, and the text the device has spoken.
 */
package com.weldevik.speedid.speedQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.fitures.paymentMidtrans.WebViewMidtrans;
import com.weldevik.speedid.utils.WebViewCustom;
import com.weldevik.speedid.utils.encryption.CryptoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Locale;

/** SpeedQ from the home screen's tile, against the backend stand-in's seeded offices. */
@RunWith(RobolectricTestRunner.class)
public class SpeedQTest {

    /** Books today at a counter of an office from the SpeedQ tile; the device ends on My tickets. */
    public static String book(Device d, String office, String counter, String description) throws Exception {
        // Picks office and counter by visible text; the wait lets the counter's booking screen
        // load.
        d.run("tap SpeedQ", "tap " + office, "tap " + counter, "wait 1");
        // tv_day picks today, et_ket takes the description, and Proceed confirms the summary. The
        // returned text is that of whatever screen is current after the last wait.
        return d.run("tap tv_day", "type et_ket " + description, "tap tv_submit", "tap Proceed", "wait 2");
    }

    /** The office QR of today, as the office's screen shows it. */
    public static String officeQr(String siteId, String name) throws Exception {
        // The payload carries today's LocalDate.now() in yyyy-MM-dd form, so a code built here
        // only matches the day the test runs. It is encrypted with CryptoHelper.KEY_QR.
        return CryptoHelper.encrypt(CryptoHelper.KEY_QR, "{\"aplikasi\":\"3\",\"siteId\":\"" + siteId + "\",\"jenis\":\"Office\","
                + "\"tanggal\":\"" + LocalDate.now() + "\",\"nama\":\"" + name + "\"}");
    }

    @Test
    public void officeListSearchesAndOpensTheCounterPage() throws Exception {
        Device d = Session.home("Ani Wijaya");
        String list = d.run("tap SpeedQ");
        // Passing the screen text as the message makes a failing assertion print what was actually
        // shown.
        assertTrue(list, list.contains("Puskesmas Coblong") && list.contains("Kantor Imigrasi Bandung"));
        // Typing only filters after the search field is submitted with enter.
        String found = d.run("type search_src_text imigrasi", "enter search_src_text");
        assertTrue(found, found.contains("Kantor Imigrasi Bandung") && !found.contains("Puskesmas Coblong"));
        String page = d.run("tap Kantor Imigrasi Bandung");
        assertEquals(SpeedQCounterMain.class, d.current().getClass());
        assertTrue(page, page.contains("Passport application") && page.contains("Jl. Surapati No. 82, Bandung"));
    }

    /** Back to the home screen (a back may first close the office search's popup). */
    public static void toHome(Device d) throws Exception {
        // At most four backs, stopping once HomeLander is current. It does not fail if home is
        // never reached.
        for (int i = 0; i < 4 && !(d.current() instanceof com.weldevik.speedid.HomeLander); i++) d.run("back", "wait 1");
    }

    @Test
    public void counterPageStarsTheOfficeAndListsItsCounters() throws Exception {
        Device d = Session.home("Bayu Saputra");
        String page = d.run("tap SpeedQ", "tap Puskesmas Coblong");
        assertTrue(page, page.contains("General clinic") && page.contains("Dental clinic") && page.contains("dr. Rina Hartati"));
        // The first tap stars the office; the second, after returning, must remove it.
        d.run("tap favstars");
        toHome(d);
        // This search filters the counters within the office page, not the office list.
        String again = d.run("tap SpeedQ", "tap Puskesmas Coblong", "type search_src_text dental", "wait 2");
        assertTrue(again, again.contains("Dental clinic") && !again.contains("General clinic"));
        // the star is now stored: a second tap removes the favourite
        d.run("tap favstars");
        // String.valueOf turns a missing toast into "null", so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("removed"));
    }

    @Test
    public void bookingTodayShowsTheTicketInMyTickets() throws Exception {
        Device d = Session.home("Citra Lestari");
        String tickets = book(d, "Puskesmas Coblong", "Dental clinic", "Tooth ache");
        assertEquals(SpeedQTicketMain.class, d.current().getClass());
        assertTrue(tickets, tickets.contains("Dental clinic") && tickets.contains("Puskesmas Coblong") && tickets.contains("B"));
        toHome(d);
        // A second booking at the same counter on the same day is refused. The device stays on
        // SpeedQBookingDate and the refusal appears as a toast.
        book(d, "Puskesmas Coblong", "Dental clinic", "Again");
        assertEquals(SpeedQBookingDate.class, d.current().getClass());
        assertEquals("You have been Queue Number", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patientFormAndCustomWebFormBookTickets() throws Exception {
        Device d = Session.home("Irma Suryani");
        // This counter opens the standard medical form instead of the plain description field.
        d.run("tap SpeedQ", "tap Puskesmas Coblong", "tap Patient registration", "wait 1", "tap tv_day", "wait 1");
        assertEquals(AddFormStandardMedic.class, d.current().getClass());
        // Fills each required field in order; mvDone submits and lands on the ticket list with
        // number C1.
        String tickets = d.run("tap patientTypeTx", "tap New Patient", "type edPatientNIK 3273015203900002", "type edPatientName Irma Suryani",
                "tap edBirthDate", "tap OK", "type edAdressTx Jl. Dago No. 5, Bandung", "tap edPaymentMethod", "tap General (Umum)", "tap mvDone", "wait 2");
        assertEquals(SpeedQTicketMain.class, d.current().getClass());
        assertTrue(tickets, tickets.contains("Patient registration") && tickets.contains("C1"));
        toHome(d);
        // This counter's form is a web page shown in WebViewCustom. The next command submits its
        // fields as a query string.
        d.run("tap SpeedQ", "tap Samsat Bandung Timur", "tap Vehicle ownership transfer", "wait 1", "tap tv_day", "wait 1");
        assertEquals(WebViewCustom.class, d.current().getClass());
        String booked = d.run("submit webview nama=Irma Suryani&keterangan=Bought a used car");
        assertTrue(booked, booked.contains("Booked Vehicle ownership transfer - Samsat Bandung Timur, number V1"));
        // Four backs leave the web form and counter pages; btn_my_ticket then opens the ticket
        // list.
        String mine = d.run("back", "back", "back", "back", "tap btn_my_ticket", "wait 2");
        assertTrue(mine, mine.contains("Vehicle ownership transfer") && mine.contains("V1"));
    }

    @Test
    public void paidCounterOpensThePaymentPageOnThisMachine() throws Exception {
        Device d = Session.home("Dedi Kurnia");
        book(d, "Kantor Imigrasi Bandung", "Passport application", "Passport");
        // A paid counter sends the booking to the payment page rather than the ticket list.
        assertEquals(WebViewMidtrans.class, d.current().getClass());
        // The payment address arrives as the "url" extra and must point at the pay path of the
        // local test server.
        assertTrue(d.current().getIntent().getStringExtra("url").startsWith("https://localhost:3000/api/pay/"));
        // Leaving the payment page still shows the booked ticket with its price.
        String list = d.run("back", "wait 3");
        assertEquals(SpeedQTicketMain.class, d.current().getClass());
        assertTrue(list, list.contains("Passport application") && list.contains("350000"));
    }

    @Test
    public void ticketChecksInByTheOfficeQrAndOutAgain() throws Exception {
        Device d = Session.home("Eka Putri");
        book(d, "Puskesmas Coblong", "General clinic", "Fever");
        // Tapping a booked ticket opens the scanner for the office code.
        d.run("tap General clinic");
        assertEquals(SpeedQScannerMain.class, d.current().getClass());
        // The first scan of the office's code checks the ticket in, and the result dialog names
        // the office.
        String in = d.run("scan " + officeQr("1", "Puskesmas Coblong"));
        assertEquals(SpeedQTicketMain.class, d.current().getClass());
        assertTrue(in, in.contains("Puskesmas Coblong") && in.contains("Check-In"));
        d.run("tap btn_ok");
        // A second scan checks the same ticket out.
        d.run("tap General clinic", "scan " + officeQr("1", "Puskesmas Coblong"));
        String out = d.run("tap btn_ok", "wait 1");
        // After check-out the ticket may either leave the list or show as Finish; both pass.
        assertTrue(out, !out.contains("General clinic") || out.contains("Finish"));
    }

    @Test
    public void ticketMenuSelfChecksInThenCancels() throws Exception {
        Device d = Session.home("Hana Pertiwi");
        book(d, "Puskesmas Coblong", "Dental clinic", "Braces");
        // A long press opens the ticket's menu, where self check-in needs no scan.
        String in = d.run("hold Dental clinic", "tap Self check-in", "tap OK", "wait 2");
        assertTrue(in, in.contains("Good") && in.contains("Check-In"));
        String gone = d.run("tap btn_ok", "hold Dental clinic", "tap Cancel booking", "tap Yes, cancel", "wait 2");
        // showedToast matches any toast shown during the test, not only the latest.
        assertTrue(ShadowToast.showedToast("Booking cancelled"));
        assertTrue(gone, !gone.contains("Dental clinic"));
    }

    @Test
    public void finishedTicketIsRatedAndTheLastCallMuted() throws Exception {
        Device d = Session.home("Joni Iskandar");
        book(d, "Kantor Imigrasi Bandung", "Passport renewal", "Renewal");
        // Booking stores the tickets under "notifTicket" as a JSON array. The first entry's id
        // ties the pushed call to this ticket.
        String id = new org.json.JSONArray(new com.weldevik.speedid.modul.SharedPref(d.current()).getString("notifTicket")).getJSONObject(0).getString("id");
        // Simulates a last-call notification for the ticket. calltext is the phrase the device
        // speaks.
        String call = "push type=lastcall antreId=" + id + " title=Passport body=\"Your turn\" calltext=\"Number R1 to counter two\"";
        d.run(call, "wait 2");
        // The call must be spoken exactly once.
        assertEquals(d.spoken().toString(), 1, java.util.Collections.frequency(d.spoken(), "Number R1 to counter two"));
        // After muting, the same call is pushed again. The count staying at one shows the muted
        // call was not spoken.
        d.run("tap btn_menu", "tap Mute queue call", call, "wait 2");
        assertEquals(d.spoken().toString(), 1, java.util.Collections.frequency(d.spoken(), "Number R1 to counter two"));
        // Check-in, then check-out, finishes the ticket, which is what makes the menu offer a
        // rating.
        d.run("tap Passport renewal", "scan " + officeQr("2", "Kantor Imigrasi Bandung"), "tap btn_ok");
        d.run("tap Passport renewal", "scan " + officeQr("2", "Kantor Imigrasi Bandung"), "tap btn_ok", "wait 1");
        String rated = d.run("tap btn_menu", "tap Add rating", "type ratingDialog 4", "type edtUlasan Quick service", "tap btnRate", "wait 2");
        assertTrue(rated, !rated.contains("Passport renewal"));
        toHome(d);
        String page = d.run("tap SpeedQ", "tap Kantor Imigrasi Bandung");
        // The office page now shows the rating given above as 4.0.
        assertTrue(page, page.contains("4.0"));
    }

    @Test
    public void historyListsTheTicketAndTheCounterRecord() throws Exception {
        Device d = Session.home("Fajar Nugroho");
        book(d, "Puskesmas Coblong", "General clinic", "Follow-up visit");
        // Two scans check the ticket in and out, so the history lists it as finished.
        d.run("tap General clinic", "scan " + officeQr("1", "Puskesmas Coblong"), "tap btn_ok");
        d.run("tap General clinic", "scan " + officeQr("1", "Puskesmas Coblong"), "tap btn_ok");
        String hist = d.run("tap iv_history", "wait 1");
        assertEquals(SpeedQHistoryMain.class, d.current().getClass());
        assertTrue(hist, hist.contains("General clinic") && hist.contains("Puskesmas Coblong") && hist.contains("Finished"));
        // The default locale is restored in finally, so later tests see the original language even
        // if an assertion fails here.
        Locale phone = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("in", "ID"));   // the phone's language is set to Indonesian
            // Reopening the history re-reads the strings under the new default locale.
            hist = d.run("back", "tap iv_history", "wait 1");
            assertTrue(hist, hist.contains("Selesai") && !hist.contains("Finished"));
        } finally {
            Locale.setDefault(phone);
        }
        // Tapping a history row opens the counter record, which shows the booking description.
        String record = d.run("tap General clinic", "wait 1");
        assertEquals(UserHistoryRecord.class, d.current().getClass());
        assertTrue(record, record.contains("Follow-up visit"));
    }

    @Test
    public void bookingLinkOpensTheCounterPage() throws Exception {
        Device d = Session.home("Gita Ramadhani");
        // The office as a booking link carries it; the counter page opens from this JSON alone.
        String office = "{\"id\":\"2\",\"nama\":\"Kantor Imigrasi Bandung\",\"alamat\":\"Jl. Surapati No. 82, Bandung\",\"rating_site\":\"0\","
                + "\"jenis\":\"Immigration office\",\"des\":\"Passports\",\"lat\":\"-6.8997\",\"longt\":\"107.6297\",\"tampil_count\":true,"
                + "\"statusFav\":\"0\",\"img1\":\"\",\"img2\":\"\",\"img3\":\"\",\"img4\":\"\",\"img5\":\"\"}";
        // The JSON is encrypted and URL-encoded into the databooking query parameter.
        String link = "https://speedq.example/office?databooking=" + android.net.Uri.encode(CryptoHelper.encrypt("REPLACE_WITH_KEY", office));
        // start launches the activity by class name with the link as its data, as an opened link
        // would.
        String page = d.run("start .speedQ.SpeedQCounterMain " + link);
        assertEquals(SpeedQCounterMain.class, d.current().getClass());
        assertTrue(page, page.contains("Kantor Imigrasi Bandung") && page.contains("Passport renewal"));
    }
}

/*
 * Tests the home screen after a fresh login. newUserAtHome reaches home through Session.home and
 * waits for the banner text, and waitFor polls the screen one simulated second at a time. Tests
 * tap tiles, header items and menus, then assert on the activity shown, toasts, and the screen
 * text Device returns. Some close the Device and start a new one to check what survives a restart,
 * and the queue rating test reuses the SpeedQTest helpers.
 */
package com.weldevik.speedid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.fitures.SmartCityInfo;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.speedQ.SpeedQOfficeMain;
import com.weldevik.speedid.speedQ.SpeedQTest;
import com.weldevik.speedid.utils.WebViewCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's own jobs, from a new user's first start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** A new user (unique e-mail) signs in, verifies the phone and picks Bandung: the home screen. */
    static Device newUserAtHome(String name) throws Exception {
        // Session.home does the sign-in and region steps. The banner text is awaited because home
        // content can arrive from network replies after the screen opens.
        Device d = Session.home(name);
        waitFor(d, "Vaccination week");
        return d;
    }

    /** Lets the phone run (network replies included) until the screen shows the text, at most a minute. */
    static String waitFor(Device d, String text) throws Exception {
        // Starts from the current text, so a text already shown returns at once.
        String screen = d.screenText();
        // Waits at most 60 one-second steps. On timeout it returns the last screen without
        // failing, leaving the caller's assertion to report it.
        for (int i = 0; i < 60 && !screen.contains(text); i++) screen = d.run("wait 1");
        return screen;
    }

    @Test
    public void tilesOpenTheirServiceOrSayWhyTheyAreLocked() throws Exception {
        Device d = newUserAtHome("Rina Kusuma");
        String home = d.screenText();
        assertTrue(home, home.contains("SpeedQ") && home.contains("SpeedJob") && home.contains("SpeedTour"));

        // SpeedEdu only toasts, SpeedTour opens a popup saying the user's city lacks the feature,
        // and SpeedQ opens its office list once the popup is cancelled.
        d.run("tap SpeedEdu");
        assertTrue(ShadowToast.showedToast("Coming soon"));
        String popup = d.run("tap SpeedTour");
        assertTrue(popup, popup.contains("Kota Bandung not support this feature yet"));
        d.run("tap Cancel", "tap SpeedQ");
        assertEquals(SpeedQOfficeMain.class, d.current().getClass());
    }

    @Test
    public void headerShowsTheUserHisBadgesCovidStatusSmartCityAndBanners() throws Exception {
        Device d = newUserAtHome("Agus Salim");
        // Two waits, because each text may appear later than the banner. The screen from the
        // second wait is the one checked.
        waitFor(d, "[covid_tv] MaterialTextView: Not vaccinated");
        String home = waitFor(d, "[tv_notif_count]");
        assertTrue(home, home.contains("[txtName] MaterialTextView: Agus Salim"));
        // (?s) lets .* span the line breaks of the screen text. The count must start with a digit
        // from 1 to 9, so a zero or empty badge fails.
        assertTrue(home, home.matches("(?s).*\\[tv_notif_count\\] MaterialTextView: [1-9].*"));
        assertTrue(home, home.contains("[covid_tv] MaterialTextView: Not vaccinated"));
        assertTrue(home, home.contains("Bandung Smartcity") && home.contains("Vaccination week"));

        // The covid status opens a popup explaining that no vaccination is recorded. back closes
        // it before the smart city help is tapped.
        String popup = d.run("tap lay_covid_sts");
        assertTrue(popup, popup.contains("No vaccination is recorded for you yet."));
        d.run("back");
        String info = d.run("tap iv_sc_help");
        assertEquals(SmartCityInfo.class, d.current().getClass());
        assertTrue(info, info.contains("City services of Bandung in one app"));
    }

    @Test
    public void anOlderInstalledVersionIsOfferedTheUpdateWhichCanWait() throws Exception {
        // The first device is closed after login so the next start reuses the saved account. The
        // installed versionName is then lowered through Robolectric's package manager shadow,
        // making the app older than the version offered.
        newUserAtHome("Wati Sukma").close();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.3.5";
        Device d = Device.start();
        String offer = waitFor(d, "Update SpeedID?");
        assertTrue(offer, offer.contains("Update SpeedID?") && offer.contains("Download size: 12 MB"));
        // LATER must close the offer and leave the user on HomeLander.
        String later = d.run("tap LATER");
        assertFalse(later, later.contains("Update SpeedID?"));
        assertEquals(HomeLander.class, d.current().getClass());
    }

    @Test
    public void speedJobShowsTheJobsOfTheCityPickedOnItsPage() throws Exception {
        Device d = newUserAtHome("Dewi Lestari");
        d.run("tap SpeedJob");
        // Cast because getSupportActionBar is only on AppCompatActivity. The title must read
        // SpeedJob.
        AppCompatActivity web = (AppCompatActivity) d.current();
        assertEquals(WebViewCustom.class, web.getClass());
        assertEquals("SpeedJob", String.valueOf(web.getSupportActionBar().getTitle()));
        WebView view = web.findViewById(R.id.webview);
        // The loaded address is read from the WebView shadow's last load, not from the screen
        // text.
        assertEquals("https://www.cityapp.example/jobs", shadowOf(view).getLastLoadedUrl());
        // Submits kota=3273 from the web view. Only that city's jobs may appear, so a job listed
        // for elsewhere must be missing.
        String page = d.run("submit webview kota=3273");
        assertTrue(page, page.contains("Courier") && page.contains("Koperasi Warga Bandung") && !page.contains("Tour guide"));
    }

    @Test
    public void speedSaldoGreetsTheUserAndFiltersFromToday() throws Exception {
        Device d = newUserAtHome("Yusuf Hamid");
        String saldo = d.run("tap cv_speedsaldo");
        assertEquals(com.weldevik.speedid.speedSaldo.MainActivity.class, d.current().getClass());
        assertTrue(saldo, saldo.contains("Hello, Yusuf Hamid"));
        // Today's date as a two-digit day, two-digit month and four-digit year with dashes, in the
        // test's default time zone.
        String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        String filter = d.run("tap iv_filter");
        // The filter dialog must preset its start date to today.
        assertTrue(filter, filter.contains("[tv_from] MaterialTextView: " + today));
    }

    @Test
    public void logoutFromTheProfileMenuReturnsToLoginForGood() throws Exception {
        Device d = newUserAtHome("Fajar Nugroho");
        // Logout is confirmed with OK before waiting for the Google button.
        d.run("tap iv_profile", "tap lay_logout", "tap OK");
        waitFor(d, "[btn_google]");
        assertEquals(Login.class, d.current().getClass());
        d.close();
        // A new Device must start on Login too, showing that logout is kept across restarts and
        // not just in this session.
        Device again = Device.start();
        waitFor(again, "[btn_google]");
        assertEquals(Login.class, again.current().getClass());
    }

    @Test
    public void aFinishedQueueTicketIsRatedFromTheHomePrompt() throws Exception {
        Device d = newUserAtHome("Lina Marlina");
        // Books a ticket, then scans the office QR twice on the booked service, confirming each
        // scan, before returning home to await the rating prompt.
        SpeedQTest.book(d, "Puskesmas Coblong", "Dental clinic", "Tooth check");
        String qr = SpeedQTest.officeQr("1", "Puskesmas Coblong");
        d.run("tap Dental clinic", "scan " + qr, "tap btn_ok", "tap Dental clinic", "scan " + qr, "tap btn_ok");
        SpeedQTest.toHome(d);
        String prompt = waitFor(d, "How was your visit?");
        // The prompt names the office and the service in parentheses.
        assertTrue(prompt, prompt.contains("Puskesmas Coblong") && prompt.contains("( Dental clinic )"));
        // Gives four stars with a review and sends it.
        d.run("type ratingDialog 4", "type edtUlasan Quick and friendly", "tap btnRate", "wait 2");
        // Searching the office's counters for dental narrows the list to the rated service.
        String counters = d.run("tap SpeedQ", "tap Puskesmas Coblong", "type search_src_text dental", "wait 2");
        // the stand-in stored the 4 stars on the ticket: the counter shows them and the prompt is not offered again
        assertTrue(counters, counters.matches("(?s).*Dental clinic.*\\[tv_rating\\] MaterialTextView: 4\\.0.*"));
        SpeedQTest.toHome(d);
        String home = d.run("wait 3");
        assertEquals(HomeLander.class, d.current().getClass());
        // Back home after rating, the prompt must not appear again.
        assertFalse(home, home.contains("How was your visit?"));
    }
}

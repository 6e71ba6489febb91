/*
 * Exercises SpeedResto's menus, cart and bookings. Some tests start at the home tile; others start
 * SpeedRestoHome with extras that open a resto's menu directly, as openMenu does. The cart is held
 * in SessionResto and priced from menu data. Checkout amounts show as 40.000,00 and saved booking
 * totals as 79.002. One test seeds the local SQLiteHandler store before login to show that server
 * prices win.
 */
package com.weldevik.speedid.speedResto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.speedResto.helper.SQLiteHandler;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.MenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SpeedResto from the home screen's tile, against the backend stand-in (seeded restos and menus). */
@RunWith(RobolectricTestRunner.class)
public class RestoTest {

    @Test
    public void foodGameBookingPutsThePromoMenuInTheCart() throws Exception {
        Device d = Session.home("Rina Wulan");
        String s = d.run("tap SpeedResto", "wait 1");
        // The promo card shows its resto and the 20.000 promo price.
        assertTrue(s, s.contains("Promo Nasi Timbel") && s.contains("Warung Sunda Ibu Ani") && s.contains("20.000"));
        s = d.run("tap btnBooking", "wait 1");
        assertTrue(s, s.contains("Warung Sunda Ibu Ani Menu") && s.contains("Nasi Timbel"));
        // Quantity and note are entered in the add dialog; OK puts one line in the cart.
        s = d.run("type qty 2", "type note no chili", "tap OK", "wait 1");
        assertTrue(s, s.contains("1 menu selected"));
        s = d.run("tap CHECK_OUT", "wait 1");
        assertEquals(HomeCustomerCart.class, d.current().getClass());
        // Two promo portions at 20.000 make 40.000,00, and the note is carried to the cart.
        assertTrue(s, s.contains("Nasi Timbel") && s.contains("no chili") && s.contains("40.000,00"));
    }

    @Test
    public void favouriteRestoIsAddedOpenedAndDeleted() throws Exception {
        Device d = Session.home("Rina Wulan");
        // The fab on the My Resto tab opens the resto search, filtered here to one resto.
        String s = d.run("tap SpeedResto", "tap navigation_my_resto", "wait 1", "tap fab", "wait 1",
                "tap menu_search", "type search_src_text pak kumis", "wait 1");
        assertTrue(s, s.contains("Sate Pak Kumis") && !s.contains("Kopi Braga"));
        // Adding the resto and going back shows it in the user's list on SpeedRestoHome.
        s = d.run("tap btnAddResto", "wait 1", "back", "wait 1");
        assertEquals(SpeedRestoHome.class, d.current().getClass());
        assertTrue(s, s.contains("Sate Pak Kumis"));
        s = d.run("tap Sate Pak Kumis", "wait 1");
        assertTrue(s, d.current() instanceof CustomerMenuResto && s.contains("Sate Pak Kumis Menu") && s.contains("Sate Kambing"));
        // A long press offers Delete; with no resto left, the list shows its empty text.
        s = d.run("back", "hold Sate Pak Kumis", "tap Delete", "wait 1");
        assertFalse(s, s.contains("Sate Pak Kumis"));
        assertTrue(s, s.contains("Empty Resto"));
    }

    @Test
    public void menuSearchAddsWithNoteAndRefusesAnUnavailableMenu() throws Exception {
        Device d = Session.home("Rina Wulan");
        // openMenuResto set to true makes SpeedRestoHome open that resto's menu at once.
        d.current().startActivity(new Intent(d.current(), SpeedRestoHome.class).putExtra("openMenuResto", true)
                .putExtra("idResto", "1").putExtra("nameResto", "Warung Sunda Ibu Ani").putExtra("type", 1));
        String s = d.run("wait 1");
        assertTrue(s, s.contains("Makanan") && s.contains("Minuman") && s.contains("Gurame Bakar") && s.contains("Sayur Asem"));
        d.run("tap menu_search", "type search_src_text gurame", "wait 1", "tap btnAddCart");
        // An unavailable menu is refused with a toast instead of an add dialog.
        assertEquals("This menu is unavailable.", ShadowToast.getTextOfLatestToast());
        s = d.run("type search_src_text sayur", "wait 1");
        assertTrue(s, s.contains("Sayur Asem") && !s.contains("Gurame Bakar"));
        s = d.run("tap btnAddCart", "type qty 3", "type note extra tamarind", "tap OK", "wait 1");
        assertTrue(s, s.contains("1 menu selected"));
        s = d.run("tap CHECK_OUT", "wait 1");
        // Three portions at 12.000 make 36.000,00.
        assertTrue(s, s.contains("Sayur Asem") && s.contains("extra tamarind") && s.contains("36.000,00"));
    }

    @Test
    public void bookingShowsInMyOrdersWithItsLinesAndTotalsAndCanBeDeleted() throws Exception {
        Device d = Session.home("Rina Wulan");
        d.run("tap SpeedResto", "wait 1", "tap btnBooking", "wait 1", "type qty 2", "tap OK", "wait 1",
                "tap menu_search", "type search_src_text sayur", "wait 1", "tap btnAddCart", "type qty 3", "tap OK", "wait 1");
        String s = d.run("tap CHECK_OUT", "wait 1");
        // 2 x 20.000 (promo) + 3 x 12.000
        assertTrue(s, s.contains("76.000,00"));
        s = d.run("tap btnCreateBooking", "wait 1");
        // disc 10% 7.600, service 5% of 68.400 = 3.420, tax 10% of 71.820 = 7.182
        assertTrue(s, s.contains("79.002,00"));
        s = d.run("tap OK", "wait 2");
        assertEquals(SpeedRestoHome.class, d.current().getClass());
        // The saved booking shows its total without decimals.
        assertTrue(s, s.contains("Warung Sunda Ibu Ani") && s.contains("(TOTAL: 79.002)"));
        // The cart is emptied once the booking is created.
        assertTrue(new SessionResto(d.current()).isCartEmpty());

        s = d.run("tap text_booking_code", "wait 1");
        assertEquals(HomeCustomerDetailBooking.class, d.current().getClass());
        assertTrue(s, s.contains("Nasi Timbel") && s.contains("Sayur Asem") && s.contains("In Resto"));
        // The detail's grand total matches the figure the booking was saved with.
        assertEquals("79.002", ((TextView) d.current().findViewById(R.id.tvGrandTotal)).getText().toString());

        s = d.run("back", "hold text_booking_code", "tap Delete", "wait 1");
        assertTrue(s, s.contains("Empty Booking"));
    }

    @Test
    public void cartHoldsOnlyTheLinesOfTheRestoBeingBooked() throws Exception {
        Device d = Session.home("Rina Wulan");
        openMenu(d, "2", "Kopi Braga");
        // Leaving a resto with a filled cart asks whether to clear it; DELETE ANYWAY empties it.
        d.run("tap menu_search", "type search_src_text americano", "wait 1", "tap btnAddCart", "tap OK", "wait 1",
                "back", "tap DELETE ANYWAY", "wait 1");
        openMenu(d, "3", "Sate Pak Kumis");
        String s = d.run("tap menu_search", "type search_src_text ayam", "wait 1", "tap btnAddCart", "tap OK", "wait 1",
                "tap CHECK_OUT", "wait 1");
        // Only the second resto's line remains, at 30.000,00.
        assertTrue(s, s.contains("Sate Ayam") && !s.contains("Americano") && s.contains("30.000,00"));
    }

    /**
     * Opens a resto's menu the same way a direct link does, then waits for it to load.
     */
    static void openMenu(Device d, String id, String name) throws Exception {
        d.current().startActivity(new Intent(d.current(), SpeedRestoHome.class).putExtra("openMenuResto", true)
                .putExtra("idResto", id).putExtra("nameResto", name).putExtra("type", 1));
        d.run("wait 1");
    }

    @Test
    public void crmLinkOpensTheMenuWhateverTypeItsFlagHas() throws Exception {
        Device d = Session.home("Rina Wulan");
        // DetailCRM sends the flag as the text "true"
        d.current().startActivity(new Intent(d.current(), SpeedRestoHome.class).putExtra("openMenuResto", "true")
                .putExtra("idResto", "2").putExtra("nameResto", "Kopi Braga").putExtra("type", 1));
        String s = d.run("wait 1");
        // The menu must open although the flag arrives as a String rather than a boolean.
        assertEquals(CustomerMenuResto.class, d.current().getClass());
        assertTrue(s, s.contains("Kopi Braga Menu") && s.contains("Americano"));
    }

    @Test
    public void menuShowsTheServerPriceOverAnOlderLocalCopy() throws Exception {
        MenuModel stale = new MenuModel();
        // A local Americano row is stored before login; the menu must still show the server's
        // 20.000.
        stale.addMenu2("202", "Americano", "1", 1, "r_202.png", 0, "0", "0", "", "", "", "", "A", "", null, "", "21");
        // Writes the stale row straight into the app's local database.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addMenu(stale);
        Device d = Session.home("Rina Wulan");
        d.current().startActivity(new Intent(d.current(), SpeedRestoHome.class).putExtra("openMenuResto", true)
                .putExtra("idResto", "2").putExtra("nameResto", "Kopi Braga").putExtra("type", 1));
        String s = d.run("wait 1");
        assertTrue(s, s.contains("Americano") && s.contains("20.000"));
    }

    @Test
    public void bookingDetailShowsTheCreatedTimeOnTheTwentyFourHourClock() {
        // Only the extras the detail screen reads are given; created is a yyyy-MM-dd HH:mm:ss
        // timestamp.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeCustomerDetailBooking.class)
                .putExtra("id_booking", "0").putExtra("id_resto", "1").putExtra("name_resto", "Warung Sunda Ibu Ani")
                .putExtra("code", "RB0000").putExtra("created", "2026-03-05 14:30:00").putExtra("disc", 0)
                .putExtra("metode_booking", "1").putExtra("delivery_date", "").putExtra("delivery_time", "").putExtra("delivery_address", "");
        HomeCustomerDetailBooking a = Robolectric.buildActivity(HomeCustomerDetailBooking.class, i).setup().get();
        // 14:30 must stay 14:30, not be turned into a 12-hour time.
        assertEquals("05 March 2026 (14:30)", ((TextView) a.findViewById(R.id.tvCreated)).getText().toString());
    }
}

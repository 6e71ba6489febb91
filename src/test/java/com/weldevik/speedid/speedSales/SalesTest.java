/*
 * Runs the sales module end to end on a scripted Device. Each test signs a user in through
 * Session.home and drives the screens with text commands such as tap, type, hold, back and wait.
 * Each test then checks the screen text that Device.run returns after its last command. Shops,
 * items, unit prices and the discount and tax added at booking come from the backend the app
 * calls, so the expected names and totals follow its data. The browse helper skips the home tile
 * and opens a shop's item list straight from an intent.
 */
package com.weldevik.speedid.speedSales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SpeedSales from the home screen's tile, against the backend stand-in (seeded shops and items). */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /** Opens a shop's items as DetailCRM's shop link does. */
    static String browse(Device d, String id, String name) throws Exception {
        // With the browseShop flag, SpeedSalesHome goes on to the given shop's item list, and
        // callers expect ItemShopViewActivity on top. The one-second wait lets Device notice the
        // started activity and settle before the screen text comes back.
        d.current().startActivity(new Intent(d.current(), SpeedSalesHome.class).putExtra("browseShop", true)
                .putExtra("idShop", id).putExtra("nameShop", name).putExtra("type", 1));
        return d.run("wait 1");
    }

    @Test
    public void promoItemBookingPutsTheItemInTheCart() throws Exception {
        Device d = Session.home("Rina Wulan");
        String s = d.run("tap SpeedSales", "wait 1");
        assertTrue(s, s.contains("Promo Beras Pandan Wangi 5 kg") && s.contains("Toko Sembako Makmur") && s.contains("69.000"));
        // Booking the promo with quantity 2 stays on the shop's item screen and counts one
        // selected item, so the counter is per cart line, not per unit.
        s = d.run("tap btnBooking", "wait 1", "type qty 2", "tap OK", "wait 1");
        assertEquals(ItemShopViewActivity.class, d.current().getClass());
        assertTrue(s, s.contains("1 item selected"));
        s = d.run("tap CHECK_OUT", "wait 1");
        // The checkout line total is 2 x 69.000 = 138.000,00, with a dot for thousands and a comma
        // before the two decimals.
        assertTrue(s, s.contains("Beras Pandan Wangi 5 kg") && s.contains("138.000,00"));
    }

    @Test
    public void favouriteShopIsAddedOpenedAndDeleted() throws Exception {
        Device d = Session.home("Rina Wulan");
        // From the favourites tab the floating button opens the shop search. The query must filter
        // the list so that a shop whose name does not match is gone.
        String s = d.run("tap SpeedSales", "tap navigation_my_shop", "wait 1", "tap fab", "wait 1",
                "tap menu_search", "type search_src_text batik", "wait 1");
        assertTrue(s, s.contains("Batik Trusmi Bandung") && !s.contains("Toko Sembako Makmur"));
        // After adding the shop, back returns to SpeedSalesHome, whose favourite list must now
        // show it.
        s = d.run("tap btnAddResto", "wait 1", "back", "wait 1");
        assertEquals(SpeedSalesHome.class, d.current().getClass());
        assertTrue(s, s.contains("Batik Trusmi Bandung"));
        s = d.run("tap Batik Trusmi Bandung", "wait 1");
        assertTrue(s, d.current() instanceof ItemShopViewActivity && s.contains("Kemeja Batik Parang"));
        // A long press on the favourite offers Delete. With the only favourite removed, the list
        // shows its empty text.
        s = d.run("back", "hold Batik Trusmi Bandung", "tap Delete", "wait 1");
        assertFalse(s, s.contains("Batik Trusmi Bandung"));
        assertTrue(s, s.contains("Empty Shop"));
    }

    @Test
    public void shopItemsAreSearchedAndAddedWithANote() throws Exception {
        Device d = Session.home("Rina Wulan");
        // This shop's list groups items under category headers. The search below must narrow the
        // list to matching items only.
        String s = browse(d, "1", "Toko Sembako Makmur");
        assertEquals(ItemShopViewActivity.class, d.current().getClass());
        assertTrue(s, s.contains("Beras & Minyak") && s.contains("Minuman") && s.contains("Minyak Goreng 2 L"));
        s = d.run("tap menu_search", "type search_src_text minyak", "wait 1");
        assertTrue(s, s.contains("Minyak Goreng 2 L") && !s.contains("Beras Pandan Wangi"));
        // 99999999999 has 11 digits, more than a Java int holds (2,147,483,647). The app must
        // refuse it with the toast and keep the item screen open instead of adding the line.
        s = d.run("tap btnAddCart", "type qty 99999999999", "tap OK", "wait 1");
        assertTrue(s, d.current() instanceof ItemShopViewActivity && ShadowToast.showedToast("Quantity is too large"));
        s = d.run("tap btnAddCart", "type qty 4", "type note sealed bottles", "tap OK", "wait 1");
        assertTrue(s, s.contains("1 item selected"));
        s = d.run("tap CHECK_OUT", "wait 1");
        // The typed note travels with the item to the checkout line, and 4 x 36.000 = 144.000,00.
        assertTrue(s, s.contains("Minyak Goreng 2 L") && s.contains("sealed bottles") && s.contains("144.000,00"));
    }

    @Test
    public void deliveryOrderShowsInMyOrdersWithItsLinesAndTotalsAndCanBeDeleted() throws Exception {
        Device d = Session.home("Rina Wulan");
        // This builds a two-line cart without leaving the shop screen: the promo booked from the
        // home tile, then a searched item added with quantity 3.
        d.run("tap SpeedSales", "wait 1", "tap btnBooking", "wait 1", "type qty 2", "tap OK", "wait 1",
                "tap menu_search", "type search_src_text minyak", "wait 1", "tap btnAddCart", "type qty 3", "tap OK", "wait 1");
        String s = d.run("tap CHECK_OUT", "wait 1");
        // 2 x 69.000 (promo) + 3 x 36.000
        assertTrue(s, s.contains("246.000,00"));
        // Delivery needs a date, a time and an address. Each picker is accepted with its preset
        // value through OK before the booking is created.
        s = d.run("tap radioDelivery", "tap tvDate", "tap OK", "tap tvTime", "tap OK",
                "type etAddress Jl. Asia Afrika 1", "tap btnCreateBooking", "wait 1");
        // disc 5% 12.300, tax 11% of 233.700 = 25.707
        assertTrue(s, s.contains("259.407,00"));
        // The confirmed grand total is 246.000 − 12.300 + 25.707 = 259.407,00. This OK accepts it,
        // and the next dialog is the promo duration alert.
        s = d.run("tap OK", "wait 1");
        assertTrue(s, s.contains("Promo Duration Alert"));
        s = d.run("tap OK", "wait 2");
        assertEquals(SpeedSalesHome.class, d.current().getClass());
        // My Orders lists the order under its shop, with the total shown without decimals.
        assertTrue(s, s.contains("Toko Sembako Makmur") && s.contains("(TOTAL: 259.407)"));

        s = d.run("tap text_booking_code", "wait 1");
        assertEquals(DetailOrderActivity.class, d.current().getClass());
        assertTrue(s, s.contains("Beras Pandan Wangi 5 kg") && s.contains("Minyak Goreng 2 L") && s.contains("Jl. Asia Afrika 1"));
        assertTrue(((TextView) d.current().findViewById(R.id.tvGrandTotal)).getText().toString().startsWith("259.407"));

        // A long press on the order code offers Delete. With the only order removed, the list
        // shows its empty text.
        s = d.run("back", "hold text_booking_code", "tap Delete", "wait 1");
        assertTrue(s, s.contains("Empty Order"));
    }

    @Test
    public void favouritesAddShopLinkOpensTheShopSearch() throws Exception {
        Device d = Session.home("Rina Wulan");
        // as FavoritesMain.openAddShop does
        d.current().startActivity(new Intent(d.current(), SpeedSalesHome.class).putExtra("openAddShop", true));
        // No tile is tapped: the openAddShop flag alone must route SpeedSalesHome on to
        // AddShopsActivity, listing both shops.
        String s = d.run("wait 1");
        assertEquals(AddShopsActivity.class, d.current().getClass());
        assertTrue(s, s.contains("Toko Sembako Makmur") && s.contains("Batik Trusmi Bandung"));
    }

    @Test
    public void searchingAShopWithoutCategoriesKeepsTheScreen() throws Exception {
        Device d = Session.home("Rina Wulan");
        // This shop has no categories. Searching in it must keep ItemShopViewActivity open and
        // show its empty text rather than leave the screen.
        String s = browse(d, "99", "Toko Kosong");
        s = d.run("tap menu_search", "type search_src_text kemeja", "wait 1");
        assertEquals(ItemShopViewActivity.class, d.current().getClass());
        assertTrue(s, s.contains("No items"));
    }
}

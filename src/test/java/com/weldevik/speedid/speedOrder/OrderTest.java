/*
 * Places SpeedOrder orders from the home tile at a set location. Catalogue buttons named lay_ plus
 * an index choose a product; btn_sos opens a confirmation with product and price; KIRIM sends it;
 * OK opens the order history. The second test checks that a disabled button selects nothing, so
 * pressing btn_sos shows a toast and no confirmation.
 */
package com.weldevik.speedid.speedOrder;

import static com.weldevik.speedid.speedParking.Session.home;
import static com.weldevik.speedid.speedParking.Session.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SpeedOrder from the home screen's tile: the catalogue, an order sent from the device's location, its history. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void orderFromAButtonAndFromThePickerShowsInTheHistory() throws Exception {
        Device d = home("Rina Order");
        d.run("location -6.9175 107.6191");
        // The catalogue counts as loaded once a price appears on screen.
        step(d, "tap SpeedOrder", "Rp22.000");
        d.run("tap lay_2");
        // The confirmation names the chosen product and its price before anything is sent.
        String confirm = step(d, "tap btn_sos", "KIRIM");
        assertTrue(confirm, confirm.contains("Produk: Air Galon 19 L") && confirm.contains("Rp20.000"));
        step(d, "tap KIRIM", "Kami telah menerima order anda");
        String history = step(d, "tap OK", "Air Galon 19 L");
        assertEquals(OrderHistoryMain.class, d.current().getClass());
        assertTrue(history, history.contains("Status: Diterima"));

        d.run("back");
        // lay_8 does not choose directly: it opens a picker listing items by name and price, and
        // the item is tapped there.
        step(d, "tap lay_8", "Kopi Bubuk 200 g (Rp24.000)");
        d.run("tap Kopi Bubuk 200 g (Rp24.000)");
        step(d, "tap btn_sos", "Produk: Kopi Bubuk 200 g");
        step(d, "tap KIRIM", "Kami telah menerima order anda");
        step(d, "tap OK", "Kopi Bubuk 200 g");
        // Pulling the list refreshes it. split with limit -1 keeps trailing empty parts, so the
        // part count minus one equals the number of matches; two matches give three parts and a
        // count of 2.
        history = d.run("pull rv_recordsos", "wait 3");
        assertTrue(history, history.contains("Air Galon 19 L"));
        assertEquals(history, 2, history.split("Status: Diterima", -1).length - 1);
    }

    @Test
    public void aDisabledItemCannotBeChosenAndNothingIsSentWithoutAChoice() throws Exception {
        Device d = home("Rudi Order");
        step(d, "tap SpeedOrder", "Rp51.500");
        // The eighth button (Token Listrik) is off in the catalogue: tapping it selects nothing.
        d.run("tap lay_7", "tap btn_sos");
        assertEquals("Mohon pilih Item!", ShadowToast.getTextOfLatestToast());
        // No "KIRIM" on screen shows that no confirmation opened.
        assertFalse(d.screenText().contains("KIRIM"));
    }
}

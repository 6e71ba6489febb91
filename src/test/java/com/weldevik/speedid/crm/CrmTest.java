/*
 * Tests the CRM inbox from a signed-in home screen made by Session.home. Each test opens the inbox
 * through fl_crm and checks the screen dumps returned by Device.run. The inbox is paged, and
 * messages link out to their detail screen and to other services.
 */
package com.weldevik.speedid.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.speedNews.ui.MainNews;
import com.weldevik.speedid.speedResto.CustomerMenuResto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CRM inbox and a message's detail, from the home screen's inbox button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmTest {

    @Test
    public void inboxPagesLikesFiltersAndClearsTheHomeBadge() throws Exception {
        Device d = Session.home("Rudi Hartono");
        // Waits for the home badge first, so the final check that the badge is gone compares
        // against a shown start.
        Session.until(d, "[tv_crm_count]");
        String list = d.run("tap fl_crm", "wait 2");
        assertEquals(MainCRM.class, d.current().getClass());
        // The first page holds the newest messages marked NEW but not the later message. Scrolling
        // to the end twice loads the next page.
        assertTrue(list, list.contains("Water supply maintenance") && list.contains("NEW") && !list.contains("City news ticker"));
        list = d.run("scroll rv", "wait 2", "scroll rv", "wait 1");
        assertTrue(list, list.contains("City news ticker"));

        RecyclerView rv = d.current().findViewById(R.id.rv);
        // Scrolls back to the top so the like control tapped next is on screen.
        rv.scrollToPosition(0);
        d.run("wait 1", "tap llLike#2", "wait 3");
        list = d.run("tap iv_filter_like", "wait 4");
        assertTrue(list, list.contains("Queue at the city hall") && list.contains("1 Like") && !list.contains("Water supply maintenance"));
        // After the like filter, the adapter holds exactly the one liked message.
        assertEquals(1, rv.getAdapter().getItemCount());

        d.run("tap Queue at the city hall", "wait 2");
        assertEquals(DetailCRM.class, d.current().getClass());
        // Reading messages clears the badge, so after two backs the home screen hides card_crm.
        d.run("back", "wait 2", "back", "wait 3");
        assertEquals(HomeLander.class, d.current().getClass());
        assertEquals(View.GONE, d.current().findViewById(R.id.card_crm).getVisibility());
    }

    @Test
    public void messageDetailVotesLikesAndLinksIntoItsService() throws Exception {
        Device d = Session.home("Wati Lestari");
        d.run("tap fl_crm", "wait 2");
        String detail = d.run("tap Water supply maintenance", "wait 2");
        assertEquals(DetailCRM.class, d.current().getClass());
        assertTrue(detail, detail.contains("Water supply stops on Saturday") && detail.contains("12 Dec 2024 (19:30)")
                && detail.contains("Move it to a weekday"));
        // As the only vote, the chosen option shows 100 % once submitted.
        detail = d.run("tap Move it to a weekday", "tap tv_submit", "wait 2");
        assertTrue(detail, detail.contains("Thank you for taking part") && detail.contains("100 %"));
        d.run("tap like0", "wait 2");
        // The message's link leads into the news service.
        d.run("tap tv_visit_link", "wait 2");
        assertEquals(MainNews.class, d.current().getClass());
    }

    @Test
    public void restaurantLinkOpensThatRestaurantsMenu() throws Exception {
        Device d = Session.home("Joko Susilo");
        d.run("tap fl_crm", "wait 2");
        ((RecyclerView) d.current().findViewById(R.id.rv)).scrollToPosition(4);
        // The earlier scroll to position 4 lays out the restaurant message so it can be tapped.
        // Its link must carry that restaurant's id to the menu screen.
        d.run("wait 1", "tap Restaurant week", "wait 2", "tap tv_visit_link", "wait 2");
        assertEquals(CustomerMenuResto.class, d.current().getClass());
        assertEquals("r-201", d.current().getIntent().getStringExtra("id_resto"));
    }
}

/*
 * Exercises SpeedNews for users living in Semarang. The list shows the user's district, grows on
 * scroll and narrows by search and by likes. A detail screen shows its poll and reports read and
 * like counts back to the list. The last test builds DetailNews directly from an intent with
 * Robolectric and presses back at once, checking the result sent before the item loads.
 */
package com.weldevik.speedid.speedNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.speedNews.ui.DetailNews;
import com.weldevik.speedid.speedNews.ui.MainNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SpeedNews from its home tile: the list of the user's district and a news item's detail, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void listPagesSearchesLikesAndFiltersByLike() throws Exception {
        Device d = Session.home("Ani Wijaya", "Jawa Tengah", "Semarang");
        String list = d.run("tap SpeedNews", "wait 2");
        assertEquals(MainNews.class, d.current().getClass());
        // "New city services" is missing from the first screen and appears only after scrolling,
        // so the list is loaded page by page.
        assertTrue(list, list.contains("Waste bank opens") && !list.contains("New city services"));
        // Two scrolls with waits bring in later items, yet "Car free day" must still be absent.
        list = d.run("scroll rv", "wait 2", "scroll rv", "wait 1");
        assertTrue(list, list.contains("New city services"));
        assertFalse(list, list.contains("Car free day"));

        // The lower-case query must still find "Lawang Sewu concert", and the item that does not
        // match drops out.
        list = d.run("tap search_button", "type search_src_text lawang", "wait 3");
        assertTrue(list, list.contains("Lawang Sewu concert") && !list.contains("Waste bank opens"));
        // A single like from this new user turns the row's count into "1 Like".
        list = d.run("tap llLike", "wait 2");
        assertTrue(list, list.contains("1 Like"));

        // The like filter keeps only liked items. The adapter count of 1 confirms that nothing
        // else sits off screen.
        list = d.run("tap iv_filter_like", "wait 2");
        assertTrue(list, list.contains("Lawang Sewu concert") && !list.contains("Waste bank opens"));
        RecyclerView rv = d.current().findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void detailShowsTheItemAndItsPollAndReturnsReadAndLike() throws Exception {
        Device d = Session.home("Budi Prakoso", "Jawa Tengah", "Semarang");
        d.run("tap SpeedNews", "wait 2");
        String detail = d.run("tap Waste bank opens", "wait 3");
        assertEquals(DetailNews.class, d.current().getClass());
        // The detail shows the item's text, its formatted time and the poll option.
        assertTrue(detail, detail.contains("in Semarang this month") && detail.contains("11 Nov 2024 (18:15)")
                && detail.contains("I will bring waste"));
        // tv_submit is tapped once before any option is chosen, then again after choosing one.
        // Seeing "50 %" and no "100 %" means the vote is counted among others, for example one of
        // two.
        detail = d.run("tap tv_submit", "tap I will bring waste", "tap tv_submit", "wait 2");
        assertTrue(detail, detail.contains("Thank you for participating") && detail.contains("50 %") && !detail.contains("100 %"));
        // The like is given from the nav_like menu item. Going back must carry both the read and
        // the like to the list row.
        d.run("menu nav_like", "wait 2");
        String list = d.run("back", "wait 2");
        assertEquals(MainNews.class, d.current().getClass());
        assertTrue(list, list.contains("1 Read") && list.contains("1 Like"));
    }

    @Test
    public void backBeforeTheDetailLoadsReturnsNoReadCount() throws Exception {
        // The intent carries the id, title and like flag as string extras.
        Intent i = new Intent().putExtra("news_id", "2").putExtra("news_title", "Car free day").putExtra("isLike", "0");
        DetailNews detail = Robolectric.buildActivity(DetailNews.class, i).setup().get();
        // Back is pressed right after setup, before the detail has loaded. The result must still
        // be RESULT_OK with an intent, but without a "read" extra.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertNotNull(result);
        assertFalse(result.hasExtra("read"));
    }
}

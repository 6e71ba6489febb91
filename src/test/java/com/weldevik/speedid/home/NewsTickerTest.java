/*
 * Opens the news ticker from a fresh home screen and checks its rows. It then starts read-aloud
 * and compares the phrases Device records as spoken, in order, with the two rows.
 */
package com.weldevik.speedid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.newsStiker.NewsStickerNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The news ticker: its list from the backend, read aloud row after row. */
@RunWith(RobolectricTestRunner.class)
public class NewsTickerTest {

    @Test
    public void tickerListsTheNewsAndReadsThemAloud() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Bayu Aji");
        d.run("tap fl_tickNews");
        String list = HomeScreenTest.waitFor(d, "City news");
        assertEquals(NewsStickerNew.class, d.current().getClass());
        assertTrue(list, list.contains("City news") && list.contains("07 Dec 2024 (14:15)"));
        d.run("tap tv_play");
        // Polls up to 30 one-second waits until two phrases are recorded. Each phrase is a row
        // title, a comma and the row text.
        for (int i = 0; i < 30 && d.spoken().size() < 2; i++) d.run("wait 1");
        assertEquals(Arrays.asList("Market festival, Night market at the town square this Saturday.",
                "City news, Car free day on Dago street every Sunday."), d.spoken());
        // Remembers how many phrases exist, so tapping one row must add exactly the next phrase,
        // checked at index before.
        int before = d.spoken().size();
        d.run("tap City news");
        // Stops after 30 seconds if nothing new is spoken, and get(before) then fails.
        for (int i = 0; i < 30 && d.spoken().size() == before; i++) d.run("wait 1");
        assertEquals("City news, Car free day on Dago street every Sunday.", d.spoken().get(before));
    }
}

package com.weldevik.speedid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.newsStiker.NewsStickerNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news ticker: its list from the backend, read aloud. */
@RunWith(RobolectricTestRunner.class)
public class NewsTickerTest {

    @Test
    public void tickerListsTheNewsAndReadsThemAloud() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Bayu Aji");
        String list = d.run("tap fl_tickNews");
        assertEquals(NewsStickerNew.class, d.current().getClass());
        assertTrue(list, list.contains("City news"));
        d.run("tap tv_play");
        assertTrue(d.spoken().toString(), d.spoken().contains("City news, Car free day on Dago street every Sunday."));
        int before = d.spoken().size();
        d.run("tap City news");
        assertEquals(before + 1, d.spoken().size());
    }
}

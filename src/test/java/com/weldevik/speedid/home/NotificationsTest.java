/*
 * Covers the notification list reached three ways: the bell, the covid popup's show-more, and a
 * tapped push notification. Each test builds a user at home, opens the list and waits for a known
 * text with HomeScreenTest.waitFor before asserting on the screen.
 */
package com.weldevik.speedid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.NotifActivity;
import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bell's notification list, its covid filter and the call to the kiosk. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void bellListsTheNotificationsAndCallsTheKiosk() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Lina Marlina");
        d.run("tap fl_notif");
        String list = HomeScreenTest.waitFor(d, "Queue service");
        assertEquals(NotifActivity.class, d.current().getClass());
        assertTrue(list, list.contains("Welcome") && list.contains("Vaccination") && list.contains("Queue service"));
        assertTrue(list, list.contains("07 Dec 2024 (14:15)"));   // an afternoon notification in 24-hour time
        // Taps the call on a list row and confirms it. The confirmation text appears only after
        // the reply, so it is awaited.
        d.run("tap lay_call#1", "tap OK");
        String sent = HomeScreenTest.waitFor(d, "Call was sent!");
        assertTrue(sent, sent.contains("Call was sent!"));
    }

    @Test
    public void covidFilterListsOnlyCovidNotifications() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Hadi Pranoto");
        // show_more in the covid popup opens the same activity filtered, so rows that are not
        // covid related must be absent.
        d.run("tap lay_covid_sts", "tap show_more");
        String list = HomeScreenTest.waitFor(d, "Vaccination slots");
        assertEquals(NotifActivity.class, d.current().getClass());
        assertTrue(list, list.contains("Vaccination"));
        assertFalse(list, list.contains("Welcome") || list.contains("Queue service"));
    }

    @Test
    public void callPushForANotificationThatCannotCallSaysSoThenShowsTheList() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Tari Wulan");
        // A call push whose id_lonceng the app cannot call. The test expects the calling error for
        // it.
        d.run("push title=Attendance notif_call=1 id_lonceng=1 body=\"Please wait\"");
        // Sending the posted notification's content intent stands in for the user's tap.
        // PushMessagesTest.posted finds the notification by title.
        PushMessagesTest.posted("Attendance").contentIntent.send();
        String error = HomeScreenTest.waitFor(d, "Calling was error");
        assertEquals(NotifActivity.class, d.current().getClass());
        assertTrue(error, error.contains("Calling was error. Try again!"));
        // Closing the error dialog must leave the full, unfiltered list.
        d.run("tap Close");
        String list = HomeScreenTest.waitFor(d, "Welcome");
        assertTrue(list, list.contains("Welcome"));
    }
}

/*
 * Sends push messages through Device and inspects the notifications they post, read from
 * Robolectric's NotificationManager shadow. posted finds one by title, and opens reads the
 * activity its tap intent targets. Tests also check what is spoken, and that a new messaging token
 * ends up in two preference stores.
 */
package com.weldevik.speedid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.weldevik.speedid.NotifActivity;
import com.weldevik.speedid.crm.MainCRM;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages to the app's messaging service: their notifications, where a tap leads, what is spoken. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Returns the first posted notification whose title equals the one given. String.valueOf turns
     * a missing title into the text null. No match fails the test with an AssertionError naming
     * the title.
     */
    static Notification posted(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (Notification n : all) if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        throw new AssertionError("no notification " + title);
    }

    static String opens(Notification n) {
        // Reads the class name from the intent held by the PendingIntent shadow, so the
        // notification needs a content intent with an explicit component.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void attendanceCallIsSpokenAndItsTapCallsTheKiosk() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Rudi Hartono");
        d.run("push title=Attendance notif_call=1 id_lonceng=4 body=\"Please come to counter 2\"");
        // The body of an attendance call is spoken as soon as the push arrives.
        assertTrue(d.spoken().toString(), d.spoken().contains("Please come to counter 2"));
        // Sending the content intent acts as the tap, which must open NotifActivity and send the
        // call.
        posted("Attendance").contentIntent.send();
        String screen = HomeScreenTest.waitFor(d, "Call was sent!");
        assertEquals(NotifActivity.class, d.current().getClass());
        assertTrue(screen, screen.contains("Call was sent!"));
    }

    @Test
    public void eachMessageTypeOpensTheScreenTheCodeNames() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Sinta Dewi");
        d.run("push type=crm title=\"New reply\" body=\"Your report was answered\"");
        // crm pushes open MainCRM. Both invoice and lastcall open SpeedQTicketMain.
        assertEquals(MainCRM.class.getName(), opens(posted("New reply")));
        d.run("push type=invoice title=Invoice body=\"Invoice 12 is ready\"");
        assertEquals(SpeedQTicketMain.class.getName(), opens(posted("Invoice")));
        // The invoice body is spoken as well as shown.
        assertTrue(d.spoken().toString(), d.spoken().contains("Invoice 12 is ready"));
        d.run("push type=lastcall antreId=7 calltext=\"A 12 please\" title=\"Last call\" body=\"A 12\"");
        assertEquals(SpeedQTicketMain.class.getName(), opens(posted("Last call")));
        d.run("push title=Attendance notif_call=1 id_lonceng=4 body=\"Please come to counter 3\"");   // spoken after the last call's ring
        assertTrue(d.spoken().toString(), d.spoken().contains("Please come to counter 3"));
    }

    @Test
    public void newTokenIsKeptAndSentToTheBackend() throws Exception {
        Device d = HomeScreenTest.newUserAtHome("Bima Sakti");
        // nanoTime gives a token no earlier run has stored.
        String token = "tok-" + System.nanoTime();
        d.run("token " + token);
        Context app = RuntimeEnvironment.getApplication();
        // Waits up to 30 seconds until fire_token in the default store is filled.
        for (int i = 0; i < 30 && new SharedPref(app).getString("fire_token").isEmpty(); i++) d.run("wait 1");
        // Both the apps store under TOKEN_FIREBASE and the default store's fire_token must then
        // hold the new token.
        assertEquals(token, new SharedPref(app, SharedPref.SHAREDPREF_APPS).getString(SharedPref.TOKEN_FIREBASE));
        assertEquals(token, new SharedPref(app).getString("fire_token"));
    }
}

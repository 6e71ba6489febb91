/*
 * Tests the task-reminder module through Device and the backend. New users sign in, open the
 * module from the home tile and set up templates, report recipients, greeting alarms and photo
 * reports. Results are checked on screen, in shared preferences ("alarm_list" and the report
 * recipient key), in posted notifications and in what the text-to-speech engines said. The
 * openSpeedTask overloads chain: name, then a fresh address, then a new Device, then sign-in. The
 * last overload also signs a second user in on an existing Device after a logout. Time-based tests
 * use Device's clock command, which waits in real time until each alarm is due.
 */
package com.weldevik.speedid.speedTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** SpeedTask from the home screen's tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTaskTest {

    /** A new user signs in and opens SpeedTask; its first entry shows the settings dialog with the ad above it. */
    static Device openSpeedTask(String name) throws Exception {
        // nanoTime in the address gives each call an account never seen before, so the module's
        // first-entry dialog is always shown.
        return openSpeedTask(name, name.toLowerCase() + System.nanoTime() + "@example.com");
    }

    static Device openSpeedTask(String name, String email) throws Exception {
        Device d = Device.start();
        d.run("wait 3");
        return openSpeedTask(d, name, email);
    }

    /** Signs in on the login screen and opens SpeedTask. */
    static Device openSpeedTask(Device d, String name, String email) throws Exception {
        Session.signIn(d, name, email, "Jawa Barat", "Bandung");
        d.run("tap SpeedTask", "wait 2");
        assertEquals(SpeedTaskMain.class, d.current().getClass());
        return d;
    }

    public static String notifications() {
        StringBuilder sb = new StringBuilder();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Each posted notification becomes one "title: text" line. A missing title or text prints
        // as "null", because StringBuilder appends that for a null CharSequence.
        for (Notification n : all) sb.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        return sb.toString();
    }

    /** Background work (the speaking worker) is not on the screen: give it up to 30 s to be heard. */
    static String heard(Device d, String text) throws Exception {
        // Polls in one-second waits until the joined speech contains the text or 30 waits have
        // passed. It returns the joined speech either way, so callers must assert on it
        // themselves.
        for (int i = 0; i < 30 && !String.join("|", d.spoken()).contains(text); i++) d.run("wait 1");
        return String.join("|", d.spoken());
    }

    static JSONArray tasks() throws Exception {
        // The stored task list is parsed as a JSON array. Tests count its entries and read each
        // entry's "time".
        return new JSONArray(new SharedPref(RuntimeEnvironment.getApplication()).getString("alarm_list"));
    }

    @Test
    public void templateFillsTheTaskListAndDeleteRemovesTheTask() throws Exception {
        Device d = openSpeedTask("Tari");
        // Device.screenText writes one "-- window" header for each window other than the activity.
        // Three or more pieces therefore mean at least two such windows on top.
        assertTrue(d.screenText(), d.screenText().split("-- window").length >= 3); // settings dialog and the ad
        // back closes the first-entry dialog. The template then adds its three tasks to both the
        // list and storage.
        String list = d.run("back", "tap tv_template", "tap Kerja Kantor", "tap bt_ok");
        assertTrue(list, list.contains("Absen masuk kantor") && list.contains("Istirahat makan siang") && list.contains("Kirim laporan harian"));
        assertEquals(3, tasks().length());

        // delete_reminder#1 is the first shown delete button, that is, the first row. OK confirms
        // the delete, leaving 2 of the 3 tasks.
        list = d.run("tap delete_reminder#1", "tap OK");
        assertFalse(list, list.contains("Absen masuk kantor"));
        assertEquals(2, tasks().length());
    }

    @Test
    public void settingsCheckRecipientsAndLinkTheSpeedQOffice() throws Exception {
        // The user's own address is built first so it can be tried as a recipient below.
        String own = "dewi" + System.nanoTime() + "@example.com";
        Device d = openSpeedTask("Dewi", own);
        // Neither the user's own address nor an unknown one may become a recipient: no tv_email
        // row appears after either attempt.
        String s = d.run("back", "tap tv_add_user", "type ed_user " + own, "tap btn_ok", "type ed_user nobody@example.com", "tap btn_ok");
        assertFalse(s, s.contains("[tv_email]"));
        s = d.run("type ed_user siti@example.com", "tap btn_ok", "tap tv_add_user", "type ed_user andi@example.com", "tap btn_ok");
        assertTrue(s, s.contains("siti@example.com") && s.contains("andi@example.com"));
        // iv_close#3 is the third shown close icon, which the next assertion ties to the second
        // recipient's row. OK confirms the removal.
        s = d.run("tap iv_close#3", "tap OK");
        assertFalse(s, s.contains("andi@example.com"));
        // Only the recipient that is left remains in the stored report setting.
        assertEquals("siti@example.com", new SharedPref(RuntimeEnvironment.getApplication()).getString(SharedPref.SPEEDTASK_USER_REPORT));

        // Entering the office account shows its name. Closing the dialog then lets the SpeedQ
        // button open the counter screen.
        s = d.run("tap tv_speedq_acc", "type ed_user kantor.pusat@example.com", "tap btn_ok");
        assertTrue(s, s.contains("Kantor Pelayanan Pusat"));
        d.run("tap iv_close", "tap fab_speedq", "wait 2");
        assertEquals(SpeedQCounterMain.class, d.current().getClass());
    }

    @Test
    public void greetingAlarmFiresSpeaksNotifiesAndMovesToTomorrow() throws Exception {
        Device d = openSpeedTask("Yuni");
        // The switch turns the greeting on, and $time+1 sets it for the next wall-clock minute
        // through Device.time. For example, a run at 09:40 sets 09:41.
        d.run("back", "tap sw_reminder", "tap timed_reminder", "type timePicker $time+1", "tap OK", "tap iv_close");
        String due = tasks().getJSONObject(0).getString("time");
        // clock 2 fires every wall-clock alarm due within two minutes, waiting in real time for
        // each one.
        d.run("clock 2");
        // The greeting speaks the user's name and posts a notification titled with the module name
        // whose text starts with "Good".
        assertTrue(heard(d, "Yuni"), heard(d, "Yuni").contains("Yuni"));
        assertTrue(notifications(), notifications().contains("SpeedTask: Good"));
        String next = tasks().getJSONObject(0).getString("time");
        // The rescheduled time must sort after the old one and keep everything from index 11 on,
        // so only the leading part may change. The message shows both values.
        assertTrue(due + " -> " + next, next.compareTo(due) > 0 && next.endsWith(due.substring(11)));

        // An Indonesian task after the English greeting is spoken once, in its own language only.
        d.run("tap fab_add");
        // heard waits for the first utterance. The extra three seconds give any second utterance
        // time to appear before the exactly-once count.
        heard(d, "Test pesan notifikasi");
        d.run("wait 3");
        assertEquals(String.join("|", d.spoken()), 1, d.spoken().stream().filter(s -> s.contains("Test pesan notifikasi")).count());
    }

    @Test
    public void dueTaskOpensTheReportOnlyAfterItsTimeAndNeedsAPhoto() throws Exception {
        Device d = openSpeedTask("Eko");
        d.run("back", "tap tv_username", "type ed_name Eko Prasetyo", "tap tv_ok", "tap tv_add_user", "type ed_user siti@example.com",
                "tap btn_ok", "tap tv_template", "tap Uji Coba", "tap bt_ok");
        // Before the task's time, its detail offers no report button.
        String s = d.run("tap Cek stok gudang");
        assertFalse(s, s.contains("btn_report"));

        d.run("clock 3", "wait 2"); // the task's time passes
        // Once the time has passed, the report screen shows the full name set above. Pressing
        // report without a photo must leave the screen open and show a toast.
        s = d.run("tap Cek stok gudang", "tap btn_report");
        assertTrue(s, s.contains("Laporan (Eko Prasetyo)") && s.contains("btn_report"));
        // The toast is compared with the app's own string resource, so the check holds whatever
        // that text says.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.weldevik.speedid.R.string.require_photo),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoReportOfADueTaskIsSentMarkedAndReceived() throws Exception {
        Device d = openSpeedTask("Joko");
        d.run("back", "tap tv_username", "type ed_name Joko Susilo", "tap tv_ok", "tap tv_add_user", "type ed_user siti@example.com",
                "tap btn_ok", "tap tv_template", "tap Uji Coba", "tap bt_ok", "clock 3", "wait 2");
        // The image command answers the pending camera or gallery request with the test file. The
        // crop step follows before the description is typed.
        d.run("tap Cek stok gudang", "tap iv_report", "image src/test/resources/photo/meter.jpg", "wait 2", "tap Crop", "wait 2",
                "type ed_desc Rak B kosong", "tap btn_report", "wait 3");
        String s = d.run("tap Cek stok gudang"); // marked reported: no second report
        assertTrue(s, s.contains("[iv_check_report]") && !s.contains("btn_report"));
        // The sent list shows the recipient's display name and the description typed with the
        // report.
        s = d.run("tap iv_send", "wait 2");
        assertTrue(s, s.contains("Siti Aminah") && s.contains("Rak B kosong"));

        // The recipient signs in on this phone and finds it among her received reports.
        d.run("back", "back", "tap iv_profile", "tap lay_logout", "tap OK", "wait 2");
        // This overload signs in on the existing Device. back and iv_close dismiss the first-entry
        // dialog and the ad before the received reports open.
        s = openSpeedTask(d, "Siti Aminah", "siti@example.com").run("back", "tap iv_close", "tap iv_receive", "wait 2");
        assertTrue(s, s.contains("Joko Susilo") && s.contains("Cek stok gudang") && s.contains("Rak B kosong"));
    }

    @Test
    public void receivedReportsFilterByDateAndRating() throws Exception {
        // The stand-in's seed holds two reports to rina@example.com: "Rapat pagi" today, another two days ago.
        Device d = openSpeedTask("Rina", "rina@example.com");
        // Without a filter only today's report is listed, not the older one.
        String s = d.run("back", "tap iv_close", "tap iv_receive", "wait 2");
        assertTrue(s, s.contains("Rapat pagi") && s.contains("Siti Aminah") && !s.contains("Laporan gudang"));
        // tv_add_rating#1 rates the first row. "type" on the rating bar touches its fourth star.
        s = d.run("tap tv_add_rating#1", "type ratingDialog 4", "type edtUlasan Notulen lengkap", "tap btn_submit", "wait 1");
        assertTrue(s, s.contains("Notulen lengkap"));

        java.util.Calendar from = java.util.Calendar.getInstance();
        from.add(java.util.Calendar.DATE, -2);
        // Dates are picked by their day-of-month text: the day two days back, then today. The
        // three-day range brings back the older report along with the rating just given.
        s = d.run("tap iv_filter", "tap " + from.get(java.util.Calendar.DAY_OF_MONTH),
                "tap " + java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH), "tap btn_ok", "wait 2");
        assertTrue(s, s.contains("Laporan gudang") && s.contains("Andi Wijaya") && s.contains("Notulen lengkap"));
        s = d.run("tap iv_filter", "wait 2"); // a second tap clears the filter
        assertTrue(s, s.contains("Rapat pagi") && !s.contains("Laporan gudang"));
        // A sender-name search alone drops the other sender's report.
        s = d.run("tap iv_filter", "type ed_search_nama Andi", "tap btn_ok", "wait 2");
        assertFalse(s, s.contains("Rapat pagi"));

        // A report Rina sent, rated by its recipient: the rating shows on her side.
        s = d.run("back", "tap iv_send", "wait 2");
        assertTrue(s, s.contains("Cek ruang rapat") && s.contains("Andi Wijaya") && s.contains("Sip, sudah rapi"));
    }

    @Test
    public void olderTaskScreenAddsSpeaksAtItsTimeAndDeletes() throws Exception {
        // The older screen, as a CRM link of type 9 opens it.
        Device d = Device.start();
        // Device expands the leading dot to the app's package. This older screen's dialog button
        // is matched by its text "Ok".
        String s = d.run("wait 5", "start .speedTask.MainActivity", "tap fab_add", "tap time_reminder", "type timePicker $time+1", "tap OK",
                "type message_reminder Rapat divisi", "tap Ok");
        assertTrue(s, s.contains("Rapat divisi"));
        // After its alarm fires, the task must be spoken and gone from the list.
        s = d.run("clock 2", "wait 2");
        assertTrue(String.join("|", d.spoken()), d.spoken().contains("Rapat divisi"));
        assertFalse(s, s.contains("Rapat divisi"));

        s = d.run("tap fab_add", "tap time_reminder", "type timePicker 23:59", "tap OK", "type message_reminder Tutup toko", "tap Ok");
        assertTrue(s, s.contains("Tutup toko"));
        // The first row is now the only task left, because the first one was removed after it was
        // spoken.
        s = d.run("tap delete_reminder#1", "tap OK");
        assertFalse(s, s.contains("Tutup toko"));
    }

    @Test
    public void testAlarmIsSpokenWhenTheHomeScreenNeverRan() throws Exception {
        // The process was not started through the home screen (as after a reboot): the task's own language decides.
        Device d = Device.start();
        // SpeedTaskMain starts directly, never passing through the home screen. back and iv_close
        // dismiss its dialogs, and fab_add sets off the test alarm.
        d.run("wait 5", "start .speedTask.SpeedTaskMain", "back", "tap iv_close", "tap fab_add");
        assertTrue(heard(d, "Test pesan notifikasi"), d.spoken().contains("Test pesan notifikasi"));
        assertTrue(notifications(), notifications().contains("SpeedTask: Test pesan notifikasi"));
        // A tap on the notification speaks the task again.
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if ("SpeedTask".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) n.contentIntent.send();
        d.run("wait 3");
        // There must be exactly two utterances: one from the alarm and one from the notification
        // tap.
        assertEquals(String.join("|", d.spoken()), 2, d.spoken().stream().filter(s -> s.contains("Test pesan notifikasi")).count());
    }
}

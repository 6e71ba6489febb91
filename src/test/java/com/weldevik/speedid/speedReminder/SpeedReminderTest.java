package com.weldevik.speedid.speedReminder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedTask.SpeedTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SpeedReminder's screen, started by class name as nothing in the app opens it; its alarms fire at their time. */
@RunWith(RobolectricTestRunner.class)
public class SpeedReminderTest {

    @Test
    public void reminderAndDailyAlarmFireNotifyAndSpeak() throws Exception {
        Device d = Device.start();
        // Two minutes ahead: a time picked one minute ahead in a minute's last seconds was already due when saved.
        String s = d.run("wait 5", "start .speedReminder.MainActivity", "tap fab", "tap time_reminder", "type timePicker $time+2", "tap OK",
                "type message_reminder Minum obat", "tap Ok");
        assertTrue(s, s.contains("Minum obat"));
        d.run("tap iv_setting", "tap timed_reminder", "type timePicker $time+2", "tap OK", "tap sw_reminder", "tap sw_reminder", "tap Close");

        s = d.run("clock 2", "wait 2");
        assertFalse(s, s.contains("Minum obat"));
        String said = String.join("|", d.spoken());
        assertTrue(said, said.contains("Minum obat"));
        assertTrue(SpeedTaskTest.notifications(), SpeedTaskTest.notifications().contains("Minum obat")
                && SpeedTaskTest.notifications().contains("SpeedReminder"));
    }
}

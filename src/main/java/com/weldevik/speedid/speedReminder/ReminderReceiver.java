/*
 * Handles three broadcasts, each with a fresh TimeReminder and SharedPref. "ALARMSETTING"
 * notifies, rings and re-arms the daily reminder, but only while daily is on. "ALARMCALL" removes
 * the first list entry, refreshes a visible list screen, then notifies and rings with the message.
 * Boot completion calls initTTS, re-arms the daily reminder when enabled, and calls getNextAlarm.
 */
package com.weldevik.speedid.speedReminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldevik.speedid.modul.SharedPref;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ReminderReceiver", "=========TRUE===========");
        TimeReminder timeReminder = new TimeReminder(context);
        SharedPref sharedPref = new SharedPref(context);
        if(intent.getAction().equals("ALARMSETTING"))  {
            if(sharedPref.getBoolean("reminderdaily")){
                Intent in = new Intent(context, MainActivity.class);
                // This extra makes the list screen show its settings hint when the notification is
                // opened.
                in.putExtra("toastme","true");
                timeReminder.showNotif("SpeedReminder", "ALARMSETTING", in);
                timeReminder.callReminder("","bmring","ALARMSETTING");
                // The daily alarm is scheduled again each time it fires, at the stored time.
                timeReminder.setDailyReminder(context,sharedPref.getString("reminderdailytime"));
            }
        }
        if(intent.getAction().equals("ALARMCALL")) {
            String message = intent.getExtras().getString("msg");
            // The entry at position 0 is removed before notifying, and the open screen, if any, is
            // refreshed to match.
            timeReminder.deleteListItemId(0);
            if(MainActivity.getInstance()!=null){
                MainActivity.getInstance().updateListview();
            }
            timeReminder.showNotif("SpeedReminder", message, new Intent(context, MainActivity.class));
            timeReminder.callReminder(message,"bmring","ALARMCALL");
        }
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))  {
            Log.e("ReminderReceiver", "ACTION_BOOT_COMPLETED");
            timeReminder.initTTS();
            if(sharedPref.getBoolean("reminderdaily")){
                Log.e("Boot alarm", "android.intent.action.BOOT_COMPLETED");
                timeReminder.setDailyReminder(context,sharedPref.getString("reminderdailytime"));
            }
            timeReminder.getNextAlarm();
        }
    }
}

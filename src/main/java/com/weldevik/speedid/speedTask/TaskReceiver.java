/*
 * Handles alarm broadcasts by action. ALARMSETTING, while "reminderdaily" is on, shows a
 * notification that opens MainActivity, plays the reminder and schedules the next daily one.
 * ALARMCALL runs the stored alarm from its time, msg and repeat extras, then refreshes the list if
 * MainActivity is alive. After boot it sets up speech and schedules the daily reminder and next
 * alarm again.
 */
package com.weldevik.speedid.speedTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldevik.speedid.modul.SharedPref;

public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context,Intent  intent) {
        Log.e("ReminderReceiver", "=========TRUE===========");
        TaskTimeClass ttc=new TaskTimeClass(context);
        SharedPref sharedPref=new SharedPref(context);
        if (intent.getAction().equals("ALARMSETTING") && sharedPref.getBoolean("reminderdaily")){
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.putExtra("toastme","true");
            ttc.showNotif("SpeedTask","ALARMSETTING",activityIntent);
            ttc.callReminder("","bmring","ALARMSETTING");
            // Each daily alarm sets up the next one from the saved time, so the chain goes on.
            TaskTimeClass.setDailyReminder(context, sharedPref.getString("reminderdailytime"));
        }

        if (intent.getAction().equals("ALARMCALL")){
            String msg=intent.getExtras().getString("msg","");
            ttc.serviceCallAlarm(intent.getExtras().getString("time",""),msg,intent.getExtras().getBoolean("repeat"));
            if(MainActivity.getInstance()!=null){
                MainActivity.getInstance().updateListview();
            }
        }

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Set the alarm here.
            Log.e("ReminderReceiver", "ACTION_BOOT_COMPLETED");
            ttc.initTTS();
            if (sharedPref.getBoolean("reminderdaily")){
                Log.e("Boot alarm","android.intent.action.BOOT_COMPLETED");
                TaskTimeClass.setDailyReminder(context, sharedPref.getString("reminderdailytime"));
            }
            // Runs on every boot, whether or not the daily reminder is on.
            ttc.getNextAlarm();
        }

    }


}

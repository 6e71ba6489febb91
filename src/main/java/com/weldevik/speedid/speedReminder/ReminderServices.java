/*
 * This started service mirrors the receiver's alarm handling under the actions "ACTION_CALL" and
 * "ACTION_SETTING", with the same list removal, notification, ring and daily re-arm steps.
 * onCreate builds TimeReminder and SharedPref; the system runs onCreate before the first
 * onStartCommand, so the fields are ready there. START_STICKY lets the system restart the service
 * with a null intent, and in that case nothing is done.
 */
package com.weldevik.speedid.speedReminder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldevik.speedid.modul.SharedPref;

public class ReminderServices extends Service {
    private static final String ACTION_CALL = "ACTION_CALL";
    private static final String ACTION_SETTING = "ACTION_SETTING";
    /**
     * These are set in onCreate and used by every onStartCommand call.
     */
    TimeReminder timeReminder;
    SharedPref sharedPref;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("SERVICE onStartCommand", "===============TRUE===============");

        // A sticky restart delivers a null intent, which is skipped.
        if (intent != null) {
            String action = intent.getAction();
            // Comparing from the constant side means a null action matches neither branch.
            if(ACTION_CALL.equals(action)) {
                String message = intent.getExtras().getString("msg");
                // As in the receiver, the first list entry is removed and a visible list screen is
                // refreshed.
                timeReminder.deleteListItemId(0);
                if(MainActivity.getInstance()!=null){
                    MainActivity.getInstance().updateListview();
                }
                timeReminder.showNotif("SpeedReminder", message, new Intent(getApplicationContext(), MainActivity.class));
                timeReminder.callReminder(message,"bmring","ALARMCALL");
            }
            if(ACTION_SETTING.equals(action)) {
                // The setting branch does nothing while the daily switch is off, so no reschedule
                // happens.
                if(sharedPref.getBoolean("reminderdaily")){
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    in.putExtra("toastme","true");
                    timeReminder.showNotif("SpeedReminder", "ALARMSETTING", in);
                    timeReminder.callReminder("","bmring","ALARMSETTING");
                    timeReminder.setDailyReminder(getApplicationContext(),sharedPref.getString("reminderdailytime"));
                }
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
    @Override
    public void onCreate() {
        Log.e("SERVICE onCreate", "===============TRUE===============");
        timeReminder = new TimeReminder(getApplicationContext());
        sharedPref = new SharedPref(getApplicationContext());
        super.onCreate();
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("SERVICE onTaskRemoved", "===============TRUE===============");
    }
    @Override
    public void onDestroy() {
        Log.e("SERVICE DESTROY", "===============TRUE===============");
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("SERVICE onBind", "===============TRUE===============");
        // Returning null means clients cannot bind to this service.
        return null;
    }
}

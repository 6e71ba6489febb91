/*
 * Background service that logs each lifecycle callback; onCreate builds a TaskTimeClass and
 * SharedPref on the application context, onBind returns null so clients can only start it, and
 * onStartCommand returns START_STICKY.
 */
package com.weldevik.speedid.speedTask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldevik.speedid.modul.SharedPref;

public class TaskServices extends Service {
    private static final String ACTION_SETTING = "ACTION_SETTING";
    private static final String ACTION_CALL = "ACTION_CALL";
    TaskTimeClass taskTimeClass;
    SharedPref sharedPref;
    @Override
    public int onStartCommand(Intent intent , int flags , int startId) {
        Log.e("SERVICE onStartCommand", "===============TRUE===============");
        // A null intent comes from a sticky restart, so it is checked before reading the action.
        if(intent!=null){
            intent.getAction();
        }

       // START_STICKY makes the system recreate the service after it is killed, with a null
       // intent.
       return START_STICKY ;
    }

    @Override
    public void onCreate() {
        Log.e("SERVICE onCreate", "===============TRUE===============");
        taskTimeClass=new TaskTimeClass(getApplicationContext());
        sharedPref=new SharedPref(getApplicationContext());
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("SERVICE onBind", "===============TRUE===============");
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("SERVICE onTaskRemoved", "===============TRUE===============");
    }



    @Override
    public void onDestroy() {
        Log.e("SERVICE DESTROY", "===============TRUE===============");

    }



}

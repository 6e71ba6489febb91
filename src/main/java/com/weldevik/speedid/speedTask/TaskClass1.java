/*
 * Handles alarm and boot broadcasts for the task alarms. For TYPE_ALARM_EXACT, when
 * TaskClass2.isNotifPermitted allows it, the message text, uid_code, language and extra values go
 * to TaskClassForegroundWorker through WorkManager on Android 12 and later, or to
 * TaskClassService1 on earlier versions. After that, exact alarms go to
 * TaskClass2.callBackReceiver and refresh SpeedTaskMain if an instance exists. Triggered alarms
 * play the default notification sound and call getNextAlarm2, and boot completion calls
 * getNextAlarm2 as well.
 */
package com.weldevik.speedid.speedTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.weldevik.speedid.utils.device.DeviceCommon;

public class TaskClass1 extends BroadcastReceiver {

    /**
     * Reassigned by every openWakeLock call in onReceive, so only the last lock obtained is kept
     * here.
     */
    PowerManager.WakeLock wakeLock;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("TaskReceiver", "=========TRUE===========");

        // This branch only shows a toast; the rest of onReceive still runs for this action.
        if (intent.getAction() != null && intent.getAction().equals("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")) {
            Toast.makeText(context, "RECEIVED ALARM PERMISSION", Toast.LENGTH_LONG).show();
        }

        if (TaskClass2.isNotifPermitted(context)) {
            wakeLock = DeviceCommon.openWakeLock(context, 0, null);
            String s = intent.getStringExtra("msg");
            // Defaults to 0 when the intent carries no uid_code.
            int alarmCode = intent.getIntExtra("uid_code", 0);
            if (intent.getAction().equals(TaskClass2.TYPE_ALARM_EXACT)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Data.Builder builder = new Data.Builder()
                            .putString("TEXT_TO_SPEAK", s)
                            .putInt("uid_code", alarmCode);
                    if (intent.hasExtra("language")) {
                        builder.putString("language", intent.getStringExtra("language"));
                    }
                    // The worker path copies only ai and btn_stop from the extra bundle, with
                    // defaults "" and "false". The service path passes the whole bundle.
                    if (intent.hasExtra("extra")) {
                        Log.e("hasExtra extra", "hasExtra extra btn_stop:" + intent.getBundleExtra("extra").getString("btn_stop", "false"));
                        builder.putString("ai", intent.getBundleExtra("extra").getString("ai", ""));
                        builder.putString("btn_stop", intent.getBundleExtra("extra").getString("btn_stop", "false"));
                    }


                    OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TaskClassForegroundWorker.class)
                            .setInputData(builder.build())
                            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                            .build();
                    WorkManager.getInstance(context).enqueue(workRequest);
                } else {
                    Intent serviceIntent = new Intent(context, TaskClassService1.class);

                    serviceIntent.putExtra("TEXT_TO_SPEAK", s);
                    serviceIntent.putExtra("uid_code", alarmCode);
                    if (intent.hasExtra("language")) {
                        serviceIntent.putExtra("language", intent.getStringExtra("language"));
                    }
                    if (intent.hasExtra("extra")) {
                        serviceIntent.putExtra("extra", intent.getBundleExtra("extra"));
                    }

                    context.startService(serviceIntent);
                }
            }
        }


        // Runs whether or not notifications are permitted, so alarm bookkeeping continues even
        // when nothing is spoken.
        TaskClass2 tc = new TaskClass2(context);
        if (intent.getAction().equals(TaskClass2.TYPE_ALARM_EXACT)) {
            wakeLock = DeviceCommon.openWakeLock(context, 8, null);

            tc.callBackReceiver(intent);
            if (SpeedTaskMain.getInstance() != null)
                SpeedTaskMain.getInstance().updateView();
        } else if (intent.getAction().equals(TaskClass2.TYPE_ALARM_TRIGGERED)) {
            if (intent.getAction().equals(TaskClass2.TYPE_ALARM_EXACT)) {
                wakeLock = DeviceCommon.openWakeLock(context, 5, null);
            }
            (RingtoneManager.getRingtone(context, RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))).play();
            tc.getNextAlarm2();
        }

        // Checked separately from the chain above, so a boot broadcast reaches getNextAlarm2 here.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            tc.getNextAlarm2();
        }
    }
}

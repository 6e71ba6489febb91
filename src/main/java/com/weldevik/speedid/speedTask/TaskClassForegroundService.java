/*
 * Speaks a text given in the starting intent while running as a foreground service with a
 * notification. Each start command reads the text into the shared msg field, builds a notification
 * through NotifManager and asks the GlobalClass singleton for its CallingManager4. That manager's
 * callback queues a speech payload with a fixed tag and intro sound. The service is then promoted
 * to the foreground under NotifManager.ID_NOTIF, and onDestroy clears that same notification.
 */
package com.weldevik.speedid.speedTask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.utils.NotifManager;
import com.weldevik.speedid.utils.tts.CallingManager4;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskClassForegroundService extends Service implements CallingManager4.OnCallingManager4 {
    private static final String
            CHANNEL_NOTIF_ID = "cnotifid";

    public TaskClassForegroundService() {
    }

    NotificationManager nm;
    CallingManager4 cm;
    /**
     * The callback reads this field itself, not a copy, so if it runs after a later start it
     * speaks that later text.
     */
    String msg = "";

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            nm = getSystemService(NotificationManager.class);
        } else {
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Fetches the shared manager early so cm is set; onError is empty, so a failure leaves cm
        // null.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cm) {
                TaskClassForegroundService.this.cm = cm;
            }

            @Override
            public void onError(String message) {

            }
        });

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; with nothing to speak, it returns without
        // asking to be restarted again.
        if (intent == null) return START_NOT_STICKY;
        // getStringExtra returns null when the extra is absent, and org.json's put with a null
        // value drops the key, so the payload then has no callText.
        msg = intent.getStringExtra("TEXT_TO_SPEAK");

        Notification notification = NotifManager.getNotification(
                this,
                "SpeedTask",
                msg,
                null,
                intent,
                null
        );

        // The payload is built only once the manager is delivered; language is copied only when
        // the intent carries it.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cm1) {
                Log.e("CalMan", "CalMan onSuccess");
                cm = cm1;
                JSONObject data = null;
                try {
                    data = new JSONObject()
                            .put("tag", "04_standard")
                            .put("callText", msg)
                            .put("soundIntro", "bmring");
                    if (intent.hasExtra("language")) {
                        data.put("language", intent.getStringExtra("language"));
                    }
                    cm.addSpeak(data);
                } catch (JSONException e) {
                    // Wraps the checked exception so it can escape the listener method.
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void onError(String message) {

            }

        });


        // Runs after the speech request is made, using the notification built above under the id
        // onDestroy cancels.
        startForeground(NotifManager.ID_NOTIF, notification);
        // After a kill the system may recreate the service with a null intent, which the check at
        // the top handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification; the cancel below clears the id
        // explicitly.
        stopForeground(true);


        if (nm != null) {
            // Clears only NotifManager.ID_NOTIF, the id this service posts under.
            nm.cancel(NotifManager.ID_NOTIF);
        }
    }

    @Override
    public void onSuccess(CallingManager4 cm) {
        // Stores the manager when the service itself is the listener; the calls in this class pass
        // anonymous listeners instead.
        this.cm = cm;
    }

    @Override
    public void onError(String message) {

    }

}

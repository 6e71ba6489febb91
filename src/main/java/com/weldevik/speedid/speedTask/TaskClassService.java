/*
 * Speaks a text given in the starting intent from a plain background service, showing it in a
 * notification. Each start command reads the text, posting a NotifManager notification under
 * NotifManager.ID_NOTIF only when one is built. It then asks the GlobalClass singleton for its
 * CallingManager4 and queues a speech payload with a fixed tag, intro sound and optional language.
 * Unlike the foreground variant, it never calls startForeground, and a start with no intent does
 * nothing but return START_STICKY.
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

public class TaskClassService extends Service implements CallingManager4.OnCallingManager4 {
    private static final String
            CHANNEL_NOTIF_ID = "cnotifid",
            CHANNEL_NOTIF_NAME = "SpeedID notification";

    NotificationManager nm;
    CallingManager4 cm;
    /**
     * Holds the latest start's text, but the speech callback uses its own final copy.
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

        // Fetches the shared manager at creation; onError is empty, so a failure leaves cm null.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cm) {
                TaskClassService.this.cm = cm;
            }

            @Override
            public void onError(String message) {

            }
        });

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; there is nothing to speak then.
        if (intent != null) {
            // A missing extra yields "" rather than null, so callText is always present in the
            // payload.
            msg = intent.hasExtra("TEXT_TO_SPEAK") ? intent.getStringExtra("TEXT_TO_SPEAK") : "";
            // This copy pins the text to this start, so a later start changing msg cannot alter
            // what this callback speaks.
            final String callText = msg;

            Notification notification = NotifManager.getNotification(
                    this,
                    "SpeedTask",
                    msg,
                    null,
                    intent,
                    null
            );
            // NotifManager may return null, and then nothing is posted while the speech request
            // still goes ahead.
            if(notification != null) {
                nm.notify(NotifManager.ID_NOTIF, notification);
            }

            GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
                @Override
                public void onSuccess(CallingManager4 cm1) {
                    Log.e("CalMan", "CalMan onSuccess");
                    cm = cm1;
                    JSONObject data = null;
                    try {
                        data = new JSONObject()
                                .put("tag", "04_standard")
                                .put("callText", callText)
                                .put("soundIntro", "bmring");
                        // The intent is captured from the enclosing call, so the language comes
                        // from the same start as the text.
                        if (intent.hasExtra("language")) {
                            data.put("language", intent.getStringExtra("language"));
                        }
                        cm.addSpeak(data);
                    } catch (JSONException e) {
                        // Rethrows as unchecked because the listener method cannot declare
                        // JSONException.
                        throw new RuntimeException(e);
                    }

                }

                @Override
                public void onError(String message) {

                }
            });
        }
        // Asks to be recreated after a kill; that restart can bring a null intent, which skips all
        // the work above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // nm can be null if onCreate's lookup failed, so the cancel is guarded.
        if (nm != null) {
            // Clears only NotifManager.ID_NOTIF, the id this service posts under.
            nm.cancel(NotifManager.ID_NOTIF);
        }
    }

    @Override
    public void onSuccess(CallingManager4 cm) {
        this.cm = cm;
    }

    @Override
    public void onError(String message) {

    }
}

/*
 * Speaks text handed over in start intents and posts one notification per request code while it
 * does so. onCreate gets the notification manager and asks GlobalClass for the shared
 * CallingManager4. Each onStartCommand reads the text, code, AI value and STOP setting into
 * fields, then asks for the manager again. Without an AI value it queues a plain speak request;
 * with one it asks SpeedTaskMain.getAIStory for text and queues that as a story. The callbacks
 * read msg, ai and isStop when they run, not when the start arrived. Every code used is kept so
 * onDestroy can cancel those notifications.
 */
package com.weldevik.speedid.speedTask;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.utils.tts.CallingManager4;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class TaskClassService1 extends Service {

    Context context;
    NotificationManager nm;

    /**
     * Shared speech manager; it is null until a getCallingManager callback succeeds, which is why
     * stopTextToSpeech checks it.
     */
    CallingManager4 cm;

    String msg="";
    String ai="";
    boolean isStop=false;
    // Notification ids this service posted under; only these are cleared at destroy.
    final Set<Integer> codes = new HashSet<>();

    private void stopTextToSpeech() {
        if (cm != null) {
            cm.stopAndRemoveStory();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nm = getSystemService(NotificationManager.class);
        }else{
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }



        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cmx) {
                cm = cmx;
            }

            @Override
            public void onError(String message) {

            }
        });
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts this sticky service; nothing is spoken
        // then, and START_NOT_STICKY keeps it from restarting again.
        if (intent == null) return START_NOT_STICKY;
        // The channel must exist before any notification below is posted on "bmring".
        TaskClassForegroundService1.createNotificationChannel(context, "bmring");

        // A stop request ends the speech and the service, and returns before the fields below are
        // touched.
        if ("com.weldevik.speedid.speedTask.ACTION_STOP_SPEAK".equals(intent.getAction())) {
            stopTextToSpeech();
            stopService(intent);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Reset on every start so a missing extra does not reuse the previous message, AI value
        // or STOP setting.
        msg = "";
        ai = "";
        isStop = false;
        if (intent.hasExtra("TEXT_TO_SPEAK")) {
            msg=intent.getStringExtra("TEXT_TO_SPEAK");
        }

        // Starts without uid_code all use 0, so their notifications replace one another and their
        // PendingIntents share request code 0.
        int code=0;
        if (intent.hasExtra("uid_code")) {
            code=intent.getIntExtra("uid_code",0);
        }


        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            ai = bundle.getString("ai", "");

            // Only the exact string "true" turns the STOP button on; a missing key gives "false",
            // and "TRUE" also counts as off.
            isStop = bundle.getString("btn_stop", "false").equals("true");
        }

        final int finalCode = code;
        // The set keeps each code once, however many times it is started with that code.
        codes.add(finalCode);
        // The STOP action sends a copy of this intent with the stop action, which ends the speech.
        final PendingIntent stop = PendingIntent.getService(context, finalCode, new Intent(intent).setAction(TaskClassForegroundService1.ACTION_STOP_SPEAK), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The manager delivered here is also stored in cm, so a later stop request can reach the
        // speech queued below.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cmx) {
                cm = cmx;

                if (ai.isEmpty()){
                    try {
                        // The plain speak request carries a fixed tag, the text and a silent
                        // intro; language is added only when the intent carries that extra.
                        JSONObject obj = new JSONObject().put("tag","04_standard").put("callText",msg).put("soundIntro","silence");
                        if (intent.hasExtra("language")) {
                            obj.put("language", intent.getStringExtra("language"));
                        }
                        cm.addSpeak(obj);
                    } catch (JSONException e) {
                        // A JSON failure is rethrown unchecked from the callback, and no
                        // notification is posted for that start.
                        throw new RuntimeException(e);
                    }

                    // With FLAG_UPDATE_CURRENT, a PendingIntent that has the same request code
                    // takes this intent's extras.
                    PendingIntent a = PendingIntent.getService(context, finalCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    // The builder may be null, so every use below checks it before adding STOP or
                    // posting.
                    NotificationCompat.Builder notif = TaskClassForegroundWorker.getNotificationBuilder11(getApplicationContext(), "SpeedTask", msg, "bmring", a);

                    if (isStop && notif!=null){
                        notif.addAction(R.drawable.ic_speaker_24, "STOP", stop);
                    }
                    if (notif!=null)
                        nm.notify(finalCode, notif.build());

                }else{
                    // AI path: the returned data is spoken, but the notification still shows the
                    // original msg.
                    SpeedTaskMain.getAIStory(context, ai,msg, new SpeedTaskMain.OnData() {
                        @Override
                        public void onData(String data) {
                            cm.addStory(data);

                            PendingIntent a = PendingIntent.getService(context, finalCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder notif = TaskClassForegroundWorker.getNotificationBuilder11(getApplicationContext(), "SpeedTask", msg, "bmring", a);

                            if (isStop && notif!=null){
                                notif.addAction(R.drawable.ic_speaker_24, "STOP", stop);
                            }

                            if (notif!=null)
                            nm.notify(finalCode, notif.build());
                        }

                        @Override
                        public void onError(String errMsg) {

                            // On failure a fixed error phrase is queued in place of the story, and
                            // the notification is posted just as on success.
                            cm.addStory("Maaf E ae error.");
                            PendingIntent a = PendingIntent.getService(context, finalCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder notif = TaskClassForegroundWorker.getNotificationBuilder11(getApplicationContext(), "SpeedTask", msg, "bmring", a);

                            if (isStop && notif!=null){
                                notif.addAction(R.drawable.ic_speaker_24, "STOP", stop);
                            }
                            if (notif!=null)
                            nm.notify(finalCode, notif.build());
                        }
                    });
                }

            }

            // If no manager can be had, a plain request still gets its notification, but an AI
            // request posts nothing.
            @Override
            public void onError(String message) {
                if (ai.isEmpty()) {
                    PendingIntent a = PendingIntent.getService(context, finalCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder notif = TaskClassForegroundWorker.getNotificationBuilder11(getApplicationContext(), "SpeedTask", msg, "bmring", a);

                    if (isStop && notif != null) {
                        notif.addAction(R.drawable.ic_speaker_24, "STOP", stop);
                    }
                    if (notif != null)
                        nm.notify(finalCode, notif.build());
                }
            }
        });


        // START_STICKY asks the system to restart the service after it is killed; that restart
        // arrives as the null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the notifications this service posted, not the app's others.
        if (nm != null)
            for (int c : codes) nm.cancel(c);
    }


}

/*
 * Runs a started service that speaks a task's text through a shared CallingManager4 and keeps a
 * high-priority notification with id ID_NOTIF01 while it does. onStartCommand copies the text,
 * request code and optional "extra" bundle into fields, then asks GlobalClass for the manager. In
 * that callback an empty "ai" value queues a plain speak request, and otherwise
 * SpeedTaskMain.getAIStory produces a story that is queued instead. Every speaking path calls
 * startForeground with a notification from TaskClassForegroundWorker.getNotifCompatBuilder14 on
 * channel "notif_bmring", which is registered before each start. An intent carrying
 * ACTION_STOP_SPEAK stops the story, removes the notification and ends the service.
 */
package com.weldevik.speedid.speedTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.utils.NotifManager;
import com.weldevik.speedid.utils.tts.CallingManager4;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskClassForegroundService1 extends Service {
    /**
     * When a start intent carries this action, onStartCommand stops speech and the service instead
     * of speaking. TaskClassForegroundWorker writes the same text as a literal, so both must
     * change together.
     */
    public static final String ACTION_STOP_SPEAK = "com.weldevik.speedid.speedTask.ACTION_STOP_SPEAK";

    /**
     * The service itself, set in onCreate; the callbacks and every PendingIntent built here use
     * it.
     */
    Context context;
    NotificationCompat.Builder nb;
    NotificationManagerCompat nmc;
    /**
     * Filled asynchronously by the GlobalClass callback in onCreate and again on each start, so it
     * stays null until a callback has run.
     */
    CallingManager4 cm;

    /**
     * msg, aiValue, isStop and code are overwritten on each start. Async callbacks read them when
     * they run, not when their start arrived.
     */
    String msg="";
    String aiValue="";

    boolean isStop=false;

    /**
     * Request code for every PendingIntent built here, taken from "uid_code" and 0 when that extra
     * is absent. With FLAG_UPDATE_CURRENT, intents of the same kind that share a code replace one
     * another.
     */
    int code =0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes any bind attempt fail, so clients can only drive the service
        // through start intents.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context, String sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifChannel = new NotificationChannel("notif_bmring", "SpeedID Channel", NotificationManager.IMPORTANCE_HIGH);

            if (sound != null) {
                int resourceId = context.getResources().getIdentifier(sound, "raw", context.getApplicationContext().getPackageName());
                notifChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
            }
            notifChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.w("channel canBubble", "channel canBubble: " + notifChannel.canBubble());
                notifChannel.setAllowBubbles(true);
                Log.w("channel canBubble", "channel canBubble after: " + notifChannel.canBubble());
            }
            Log.w("channel canShowBadge", "channel canShowBadge: " + notifChannel.canShowBadge());
            notifChannel.setShowBadge(true);
            Log.w("channel canShowBadge", "after setShowBadge(true) value channel canShowBadge: " + notifChannel.canShowBadge());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.w("ch hasUserSetImportance", "if true user has change channel >>>>  channel hasUserSetImportance: " + notifChannel.hasUserSetImportance());
            }
            notifChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            Log.w("ch canBypassDnd", "channel canBypassDnd: " + notifChannel.canBypassDnd());
            notifChannel.setBypassDnd(true);
            Log.w("ch canBypassDnd", "channel canBypassDnd after: " + notifChannel.canBypassDnd());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Log.w("ch isBlockable", "channel isBlockable: " + notifChannel.isBlockable());
            }

            int importance = notifChannel.getImportance();
            // Only logged. It is computed on the local object, whose importance was just set to
            // high, so it does not change what gets registered.
            boolean allowNotification = importance != NotificationManager.IMPORTANCE_NONE;
            Log.d("NotificationCheck", "Allow Notification: " + allowNotification);

            NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                Log.w("channel created", "channel created");
                mNotificationManager.createNotificationChannel(notifChannel);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        nmc = NotificationManagerCompat.from(this);

        // Fetching the manager early lets stopTextToSpeech find cm when the first intent is a stop
        // action, provided this callback has already run. onError leaves cm unchanged.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 callingManager4) {
                cm = callingManager4;
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system passes when it restarts a sticky service after killing
        // it. Returning START_NOT_STICKY here ends that restart chain.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // The channel must exist before startForeground on Android 8 and later. It is registered
        // on every start, stop starts included.
        createNotificationChannel(context, "bmring");
        if (ACTION_STOP_SPEAK.equals(intent.getAction())) {
                // Stop the text-to-speech operation here
                stopTextToSpeech();
                // stopForeground(true) removes the notification, and stopSelf then ends the
                // service so that onDestroy runs.
                stopForeground(true);
                stopSelf();
            return START_NOT_STICKY;
        }

        // A missing TEXT_TO_SPEAK leaves msg null, and the notification then falls back to its
        // default text.
        msg = intent.getStringExtra("TEXT_TO_SPEAK");
        code = intent.getIntExtra("uid_code", 0);
        // aiValue and isStop are fields; they are reset on each start and only set from "extra"
        // when it is present.
        Bundle extra = intent.getBundleExtra("extra");
        aiValue = "";
        isStop = false;
        if(extra!=null) {
            aiValue = extra.getString("ai", "");
            Log.e("aiValue", "value=" + aiValue);
            // Only the exact string "true" enables the STOP button; "TRUE" or a missing key gives
            // false.
            isStop = extra.getString("btn_stop", "false").equals("true");
            Log.e("isStop", "value=" + isStop);
        }

        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 callingManager4) {
                cm = callingManager4;

                // Builds {"tag":"04_standard","callText":msg,"soundIntro":"silence"}, plus
                // "language" when that extra is present. With org.json, putting a null value
                // removes the key, so a null msg leaves "callText" out.
                if(aiValue.isEmpty()) {
                    try {
                        JSONObject cmFormat = new JSONObject().put("tag", "04_standard")
                                .put("callText", msg).put("soundIntro", "silence");

                        if(intent.hasExtra("language")) {
                            cmFormat.put("language", intent.getStringExtra("language"));
                        }

                        cm.addSpeak(cmFormat);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    Intent intent2 = new Intent(context, TaskClassForegroundService1.class);
                    // uid_code is the request code, so a different code yields a separate
                    // PendingIntent. The same code with FLAG_UPDATE_CURRENT replaces the earlier
                    // one. The tap intent carries no action and the extras of this start.
                    intent2.putExtras(intent);
                    PendingIntent pendingIntent = PendingIntent.getForegroundService(context, code, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // A tap re-sends this start's extras without an action, so it speaks the same
                    // text again.
                    nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, pendingIntent);
                    startForeground(NotifManager.ID_NOTIF01, nb.build());
                } else {
                     // The tap-to-stop notification goes up at once so the service is in the
                     // foreground while the story request is pending. The callbacks below replace
                     // it under the same id.
                     startForegroundTapToStop();
                     SpeedTaskMain.getAIStory(context, aiValue, msg, new SpeedTaskMain.OnData() {
                         @Override
                         public void onData(String resp) {
                             cm.addStory(resp);

                             Intent intent2 = new Intent(context, TaskClassForegroundService1.class);
                             // Once the story is queued, tapping the notification sends the stop
                             // action. The STOP button, added only when isStop is true, reuses the
                             // same PendingIntent.
                             intent2.setAction(ACTION_STOP_SPEAK);
                             PendingIntent pendingIntent = PendingIntent.getForegroundService(context, code, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                             nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, pendingIntent);
                             if(isStop)
                                 nb.addAction(R.drawable.ic_speaker_24, "STOP", pendingIntent);
                             startForeground(NotifManager.ID_NOTIF01, nb.build());
                         }

                         @Override
                         public void onError(String error) {
                             // A fixed fallback text is queued and the error is toasted. The tap
                             // intent carries the original extras, including the "ai" bundle, so
                             // tapping runs the story request again.
                             cm.addStory("Maaf E ae error.");
                             Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                             Intent intent2 = new Intent(context, TaskClassForegroundService1.class);
                             intent2.putExtras(intent);
                             PendingIntent pendingIntent = PendingIntent.getForegroundService(context, code, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                             nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, pendingIntent);
                             Notification notif = nb.build();
                             Log.e("notif", "notif: "+notif.toString());
                             startForeground(NotifManager.ID_NOTIF01, notif);
                         }
                     });
                }
            }

            @Override
            public void onError(String error) {
                // Without a manager nothing is spoken. A notification is still posted because a
                // service launched through getForegroundService has to call startForeground.
                if(aiValue.isEmpty()) {
                    Intent intent2 = new Intent(context, TaskClassForegroundService1.class);
                    intent2.putExtras(intent);
                    PendingIntent pendingIntent = PendingIntent.getForegroundService(context, code, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, pendingIntent);
                    startForeground(NotifManager.ID_NOTIF01, nb.build());

                } else {
                    startForegroundTapToStop();
                }
            }
        });

        // START_STICKY lets the system restart the service after it is killed; that restart
        // delivers the null intent handled at the top.
        return START_STICKY;
    }

    /** Shows the task notification, whose tap sends the stop action. */
    private void startForegroundTapToStop() {
        Intent stopIntent = new Intent(context, TaskClassForegroundService1.class);
        stopIntent.setAction(ACTION_STOP_SPEAK);
        PendingIntent stopPending = PendingIntent.getForegroundService(context, code, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, stopPending);
        startForeground(NotifManager.ID_NOTIF01, nb.build());
    }

    private void stopTextToSpeech() {
        if(cm!=null) {
            // A null cm, meaning no manager callback has run yet, leaves nothing to stop.
            cm.stopAndRemoveStory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only ID_NOTIF01 is cancelled; other notifications of the app are kept.
        stopForeground(true);
        if (nmc!=null) {
            nmc.cancel(NotifManager.ID_NOTIF01);
        }
    }
}

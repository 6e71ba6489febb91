/*
 * Runs as a WorkManager Worker that does the same speak-or-story job as
 * TaskClassForegroundService1 from its input data, and also holds the notification builders both
 * classes use. doWork resets channel "notif_bmring", deleting it first on Android 10 and later
 * when the user has changed its importance, then reads TEXT_TO_SPEAK, uid_code, ai, btn_stop and
 * language. It then asks GlobalClass for the shared CallingManager4. That callback queues either a
 * story from SpeedTaskMain.getAIStory or a plain speak request, and posts notification ID_NOTIF01
 * through both setForegroundAsync and NotificationManagerCompat. doWork does not wait on the
 * callbacks: it sleeps ten seconds and then reports its result.
 */
package com.weldevik.speedid.speedTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.utils.NotifManager;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.google.common.util.concurrent.ListenableFuture;


import org.json.JSONException;
import org.json.JSONObject;

public class TaskClassForegroundWorker extends Worker {
    Context context;
    /**
     * Set inside the GlobalClass callback. aiValue, isStop and language are filled in doWork
     * before the callback is requested, so the callback sees them.
     */
    CallingManager4 cm;
    String aiValue = null;
    boolean isStop = false;
    String language = null;
    /**
     * Written by the manager's onError, which may run on another thread, and read by doWork after
     * its sleep; volatile makes that write visible. If onError arrives after the sleep, the flag
     * is still false and success is returned.
     */
    volatile boolean cmFailed = false;

    public TaskClassForegroundWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;
    }

    private boolean isNotificationChannelCreated(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8 and later this is true exactly when a channel with this id is
            // registered for the app.
            return notificationManager.getNotificationChannel(channelId) != null;
        } else {
            return true; // Channels are only required on Android 8 and later
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifChannel = new NotificationChannel("notif_bmring", "SpeedID Channel", NotificationManager.IMPORTANCE_HIGH);
            notifChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.w("channel canBubble", "channel canBubble: " + notifChannel.canBubble());
                notifChannel.setAllowBubbles(true);
                Log.w("channel canBubble", "channel canBubble after: " + notifChannel.canBubble());
            }
            // getIdentifier yields 0 when raw/bmring does not exist, which produces a sound URI
            // ending in "/0".
            int resourceId = context.getResources().getIdentifier("bmring", "raw", context.getApplicationContext().getPackageName());
            notifChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());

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
            // Only logged; the value comes from the local object just set to high importance.
            boolean allowNotification = importance != NotificationManager.IMPORTANCE_NONE;
            Log.d("NotificationCheck", "Allow Notification: " + allowNotification);

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                Log.w("channel created", "channel created");
                mNotificationManager.createNotificationChannel(notifChannel);
            }
        }
    }

    /**
     * Shared by the service and the worker. It returns a builder, never null, on channel
     * "notif_bmring" with a title, text (or "SpeedID Notification" when msg is null), small and
     * large icons, high priority and the given tap intent. Callers add actions and call build
     * themselves. On Android 11 and later the same PendingIntent also backs a bubble that is 600
     * tall and auto-expands, and the notification itself still shows.
     */
    public static NotificationCompat.Builder getNotifCompatBuilder14(Context context, String title, String msg, PendingIntent intent) {
        NotificationCompat.Builder nbc = null;
        NotificationCompat.BubbleMetadata bubbleData = null;

        // On Android 8 and later a notification posted to a channel id that is not registered is
        // not shown, so a channel setup method runs before this.
        nbc = new NotificationCompat.Builder(context.getApplicationContext(), "notif_bmring");
        nbc.setContentTitle(title);
        nbc.setContentText(msg!=null?msg:"SpeedID Notification");
        nbc.setSmallIcon(R.drawable.ic_notif_id);
        nbc.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification));
        nbc.setPriority(NotificationCompat.PRIORITY_HIGH);
        nbc.setContentIntent(intent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The bubble icon is addressed by a resource URI built from the package name and the
            // drawable id.
            IconCompat bubbleIcon = IconCompat.createWithAdaptiveBitmapContentUri(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.task_bubble_icon));
            bubbleData = new NotificationCompat.BubbleMetadata.Builder(intent, bubbleIcon)
                    .setDesiredHeight(600)
                    .setAutoExpandBubble(true)
                    .setSuppressNotification(false)
                    .build();

            nbc.setBubbleMetadata(bubbleData);
        }

        return nbc;
    }

    /**
     * Returns null after a long toast when the app's notifications are disabled on Android 7 and
     * later, opening the notification settings as well on Android 8 and later, so callers must
     * check the result. Otherwise, on Android 8 and later it registers "notif_bmring", keeping the
     * existing channel or one from NotifManager.addNotifChannel(soundUri). Below Android 8 it sets
     * the sound on the builder instead. The builder stays on screen after a tap because
     * auto-cancel is off.
     */
    public static NotificationCompat.Builder getNotificationBuilder11(Context context, String title, String text, String sound, PendingIntent pendingIntent) {
        Uri soundUri = null;
        if (sound != null) {
            // A null sound leaves soundUri null, so no custom sound is set by either branch.
            int resourceId = context.getResources().getIdentifier(sound, "raw", context.getApplicationContext().getPackageName());
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "notif_bmring")
                        .setSmallIcon(R.drawable.ic_notif_id)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(false)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Gets an instance of the NotificationManager service
            mNotificationManager = context.getSystemService(NotificationManager.class);
        } else {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (!mNotificationManager.areNotificationsEnabled()) {
                Log.e("er notif", "NotificationManager areNotificationsEnabled() false");
                Toast.makeText(context.getApplicationContext(), "Notifikasi dinonaktifkan. Mohon aktifkan notifikasi untuk aplikasi ini.", Toast.LENGTH_LONG).show();
                //send user to the notification settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotifManager.openNotificationSetting(context);
                }
                return null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel("notif_bmring");
            if (notificationChannel == null) {
                notificationChannel = NotifManager.addNotifChannel(soundUri);
            }
            // Re-registering an existing channel leaves it as it is; a new one takes the given
            // sound.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        else {
            // Below Android 8 there are no channels, so the sound has to go on each notification.
            mBuilder.setSound(soundUri);
        }
        return mBuilder;
    }

    //kondisi ketika berjalan di background
    @NonNull
    @Override
    public Result doWork() {
        // isNotificationChannelCreated has just confirmed the channel exists on Android 8 and
        // later, so getNotificationChannel below returns non-null. On Android 8 and 9 this block
        // does nothing.
        if(isNotificationChannelCreated(context, "notif_bmring")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Gets an instance of the NotificationManager service
                NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NotificationChannel notifChannel = mNotificationManager.getNotificationChannel("notif_bmring");
                    if (notifChannel.hasUserSetImportance()) {
                        // A user-changed channel is deleted before createNotificationChannel
                        // registers the id again below.
                        mNotificationManager.deleteNotificationChannel("notif_bmring");
                    }
                }
            }
        }

        createNotificationChannel();

        //get data
        final String msg = getInputData().getString("TEXT_TO_SPEAK");
        final int code = getInputData().getInt("uid_code",0);
        aiValue = getInputData().getString("ai");

        String btnStop = getInputData().getString("btn_stop");
        // Only the exact string "true" turns on the STOP action.
        isStop = btnStop!=null && btnStop.equals("true");
        language = getInputData().getString("language");

        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 callingManager4) {
                cm = callingManager4;

                // A non-empty "ai" value takes the story path; a null or empty one takes the plain
                // speak path below.
                if(aiValue!=null && !aiValue.isEmpty()) {
                    SpeedTaskMain.getAIStory(context, aiValue, msg, new SpeedTaskMain.OnData() {
                        @Override
                        public void onData(String resp) {
                            cm.addStory(resp);

                            Intent intent = new Intent(context, TaskClassForegroundService1.class);

                            // With isStop false the intent has no action and no extras, so the
                            // service handles a tap as a plain speak start with null text and code
                            // 0.
                            if(isStop) intent.setAction("com.weldevik.speedid.speedTask.ACTION_STOP_SPEAK");

                            // uid_code is the request code, so different tasks keep separate
                            // PendingIntents.
                            PendingIntent pendingIntent = PendingIntent.getService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                            NotificationCompat.Builder nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, pendingIntent);
                            if(isStop) nb.addAction(R.drawable.ic_speaker_24, "STOP", pendingIntent);

                            // The ForegroundInfo uses the media-playback type and the same id and
                            // content as the direct notify below, so both show one notification.
                            // The listener runs inline through Runnable::run and only logs; it
                            // does not inspect the future's result or failure.
                            ForegroundInfo foregroundInfo = new ForegroundInfo(NotifManager.ID_NOTIF01, nb.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            ListenableFuture<Void> notif = setForegroundAsync(foregroundInfo);
                            notif.addListener(new Runnable() {
                                @Override
                                public void run() {
                                    Log.w("setForegroundAsync", "setForegroundAsync running well!!!");
                                }
                            }, Runnable::run);

                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                            notificationManagerCompat.notify(NotifManager.ID_NOTIF01, nb.build());
                        }

                        @Override
                        public void onError(String error) {
                            // A fixed fallback text is queued and the error toasted. The
                            // notification is built exactly as on success, so taps behave the
                            // same.
                            cm.addStory("Maaf E ae error.");
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(context, TaskClassForegroundService1.class);

                            if(isStop) intent.setAction("com.weldevik.speedid.speedTask.ACTION_STOP_SPEAK");

                            PendingIntent pendingIntent = PendingIntent.getService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                            NotificationCompat.Builder nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, pendingIntent);
                            if(isStop) nb.addAction(R.drawable.ic_speaker_24, "STOP", pendingIntent);

                            ForegroundInfo foregroundInfo = new ForegroundInfo(NotifManager.ID_NOTIF01, nb.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            ListenableFuture<Void> notif = setForegroundAsync(foregroundInfo);
                            notif.addListener(new Runnable() {
                                @Override
                                public void run() {
                                    Log.w("setForegroundAsync", "setForegroundAsync running well!!!");
                                }
                            }, Runnable::run);

                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                            notificationManagerCompat.notify(NotifManager.ID_NOTIF01, nb.build());
                        }
                    });
                } else {
                    //tidak wajib ada audio weldevik
                    try {
                        // Same request shape as the service's plain speak, except that "language"
                        // is added only when it is non-null and non-empty.
                        JSONObject cmFormat = new JSONObject().put("tag", "04_standard")
                                .put("callText", msg).put("soundIntro", "silence");

                        if(language!=null && !language.isEmpty()) {
                            cmFormat.put("language", language);
                        }

                        cm.addSpeak(cmFormat);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    Intent intent = new Intent(context, TaskClassForegroundService1.class);
                    if(isStop) intent.setAction("com.weldevik.speedid.speedTask.ACTION_STOP_SPEAK");
                    // A tap speaks this task's text again, so the service gets it as its start extras.
                    intent.putExtra("TEXT_TO_SPEAK", msg).putExtra("uid_code", code).putExtra("language", language);

                    // getForegroundService is used, so the started service must call
                    // startForeground; its plain speak path does. The extras carry no "extra"
                    // bundle, so the service sees an empty "ai" and speaks msg again. When isStop
                    // is true, the stop action wins and the tap ends speech instead.
                    PendingIntent pendingIntent = PendingIntent.getForegroundService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    NotificationCompat.Builder nb = TaskClassForegroundWorker.getNotifCompatBuilder14(getApplicationContext(), "SpeedTask", msg, pendingIntent);

                    if(isStop) nb.addAction(R.drawable.ic_speaker_24, "STOP", pendingIntent);

                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                    // On this path the direct notify comes before setForegroundAsync, but both use
                    // ID_NOTIF01, so either one replaces the other's notification.
                    notificationManagerCompat.notify(NotifManager.ID_NOTIF01, nb.build());

                    ForegroundInfo foregroundInfo = new ForegroundInfo(NotifManager.ID_NOTIF01, nb.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    ListenableFuture<Void> notif = setForegroundAsync(foregroundInfo);
                    notif.addListener(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("setForegroundAsync", "setForegroundAsync running well!!!");
                        }
                    }, Runnable::run);
                }
            }

            // On error nothing is spoken and no notification is shown; the work still sleeps
            // and then reports failure.
            @Override
            public void onError(String message) {
                Log.e("getCallingManager", "getCallingManager error: " + message);
                cmFailed = true;
            }
        });

        try {
            // Blocks the worker thread for 10 000 ms while the callbacks run. Work the callbacks
            // do after doWork returns is no longer covered by this worker's foreground state. An
            // interruption ends the work as a failure.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            return Result.failure();
        }

        // Success is reported unless the speech manager could not be obtained.
        if (cmFailed) return Result.failure();
        return Result.success();
    }
}

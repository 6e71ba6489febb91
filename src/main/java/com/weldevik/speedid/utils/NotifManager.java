package com.weldevik.speedid.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weldevik.speedid.R;

/**
 * Notifications on the app's sound channel "notif_bmring", their ids, and the system settings
 * page for them.
 */
public class NotifManager {

    public static final int ID_NOTIF = 7001;
    public static final int ID_NOTIF01 = 7002;
    public static final int ID_NOTIF02 = 7003;
    public static final int ID_NOTIF_INVOICE = 7004;

    /** Extra key on a notification's intent; "CALL" marks a call notification (read by NotifActivity). */
    public static final String PENDING_INTENT_NOTIF = "pending_intent_notif";

    private static final String CHANNEL_ID = "notif_bmring";

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel addNotifChannel(Uri sound) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Alarms, calls and messages");
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (sound != null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            channel.setSound(sound, attributes);
        }
        return channel;
    }

    /**
     * Builder of a notification that opens the intent's activity (the app's start screen when the
     * intent names none), with the raw sound rawSound. Null when the user has turned the app's
     * notifications off. Content intents use request code ID_NOTIF02 with FLAG_UPDATE_CURRENT.
     */
    public static NotificationCompat.Builder getNotificationBuilder0(Context context, String title, String body, String rawSound, Intent intent) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return null;
        }
        Uri soundUri = getRawUri(context, rawSound);
        createChannel(context, soundUri);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_NOTIF02, openableIntent(context, intent),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = baseBuilder(context, title, body, soundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        return builder;
    }

    /** Posts a notification under ID_NOTIF with the raw sound rawSound; a tap opens the intent's activity. */
    public static void showNotifWithSound(Context context, String title, String body, String rawSound, Intent intent) {
        NotificationCompat.Builder builder = getNotificationBuilder0(context, title, body, rawSound, intent);
        if (builder != null) {
            NotificationManagerCompat.from(context).notify(ID_NOTIF, builder.build());
        }
    }

    /**
     * A notification for a service to post or run in the foreground (never null). A tap sends
     * the intent again: to the service when the context is one, else to an activity. A non-null
     * actionLabel adds a button with the same intent.
     */
    public static Notification getNotification(Context context, String title, String text, String rawSound, Intent intent, String actionLabel) {
        Uri soundUri = getRawUri(context, rawSound);
        createChannel(context, soundUri);

        NotificationCompat.Builder builder = baseBuilder(context, title, text, soundUri);
        if (intent != null) {
            PendingIntent pendingIntent;
            if (context instanceof Service) {
                pendingIntent = PendingIntent.getService(context, ID_NOTIF, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, ID_NOTIF, openableIntent(context, intent),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            builder.setContentIntent(pendingIntent);
            if (actionLabel != null) {
                builder.addAction(R.drawable.ic_speaker_24, actionLabel, pendingIntent);
            }
        }
        return builder.build();
    }

    /** Opens the system page of this app's notification settings. */
    public static void openNotificationSetting(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static NotificationCompat.Builder baseBuilder(Context context, String title, String text, Uri soundUri) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif_id)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && soundUri != null) {
            builder.setSound(soundUri);
        }
        return builder;
    }

    /** The channel keeps the sound it was first created with. */
    private static void createChannel(Context context, Uri soundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(addNotifChannel(soundUri));
            }
        }
    }

    private static Uri getRawUri(Context context, String rawName) {
        if (rawName == null) return null;
        int resId = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        if (resId == 0) return null;
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    /** An intent that names no target opens the app's start screen instead. */
    private static Intent openableIntent(Context context, Intent intent) {
        if (intent != null && (intent.getComponent() != null || intent.getAction() != null)) {
            return intent;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent();
            launch.setPackage(context.getPackageName());
        }
        if (intent != null && intent.getExtras() != null) launch.putExtras(intent.getExtras());
        return launch;
    }
}

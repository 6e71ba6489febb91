/*
 * Posts Android status-bar notifications in three forms: a big-picture one with an image
 * downloaded from a URL, plain text ones that open the given intent through a TaskStackBuilder,
 * and one that plays a chosen raw sound. On Android O and later, each path first registers a
 * notification channel and then builds against that channel id, because a notification is shown
 * under the channel it names. Each method posts under its own fixed notification id, so a new post
 * from the same method replaces the previous one instead of stacking.
 */
package com.weldevik.speedid.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.weldevik.speedid.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyNotificationManager {

    /**
     * Used as both the notification id and the PendingIntent request code in showBigNotification,
     * so each new big-picture post replaces the last one and updates its pending intent.
     */
    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;
    private final Context context;

    public MyNotificationManager(Context mCtx) {
        context = mCtx;
    }

    //Show Big Picture Notification
    public void showBigNotification(String title, String message, String url, Intent intent) {

        // With FLAG_UPDATE_CURRENT, a later call with the same request code and a matching intent
        // reuses this PendingIntent and takes the newest extras; FLAG_IMMUTABLE keeps the receiver
        // from changing it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, ID_BIG_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());

        Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        // Creating a channel whose id is already registered does not fail, so this runs on every
        // call before the builder is pointed at "SpeedQ_id".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("SpeedQ_id", "SpeedQ", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("SpeedQ_id");
        }
        // The picture is fetched inside this chain, on the calling thread, before build() runs; if
        // the download fails, the style gets null. Html.fromHtml(...).toString() drops markup, so
        // a message of "<b>Hi</b>" shows in the summary as "Hi".
        notification = builder
                .setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setStyle(new Notification.BigPictureStyle()
                        .bigPicture(getBitmapFromURL(url))
                        .setBigContentTitle(title)
                        .setSummaryText(Html.fromHtml(message).toString()))
                .setSmallIcon(R.drawable.ic_notif_id)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(ID_BIG_NOTIFICATION, notification);
    }

    /**
     * Registers "channel-01" when the manager is available, then builds a text notification on
     * that channel and posts it under id 1, so each call replaces the last one posted here.
     */
    static void showNotif(Context context, String title, String desc, Intent intent) {

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.drawable.ic_notif_id)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(desc);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one pending-intent slot,
        // so its extras come from the latest call; the intent's extras Bundle is passed as the
        // options argument.
        notification.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT, intent.getExtras()));

        if (notificationManager != null) {
            notificationManager.notify(1, notification.build());
        }
    }

    static void showNotifWithSound(Context context, String title, String desc, Intent intent) {
        showNotifWithSound(context, title, desc, null, intent);
    }

    public static void showNotifWithSound(Context context, String title, String desc, String sound_name, Intent intent) {

        // notif_0 is the default. A non-null name is looked up as a raw resource in the app
        // package, and getIdentifier returns 0 when no resource has that name.
        int resRingtone = R.raw.notif_0;
        if (sound_name != null) {
            resRingtone = context.getResources().getIdentifier(sound_name, "raw", context.getApplicationContext().getPackageName());
        }

        Uri soundNotif = Uri.parse("android.resource://" + context.getPackageName() + "/" + resRingtone);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On O and later, the sound comes from the "cnotifid" channel. The user can lower a
        // channel's importance and an app cannot raise it on an existing channel, so a registered
        // channel below IMPORTANCE_HIGH is deleted here to let a new one be created.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel mNotificationChannel = addNotifChannel(soundNotif);
            if (mNotificationChannel != null) {

                NotificationChannel registeredChannel = notificationManager.getNotificationChannel(mNotificationChannel.getId());
                boolean delete = registeredChannel != null && registeredChannel.getImportance() < NotificationManager.IMPORTANCE_HIGH;
                if (delete) {
                    notificationManager.deleteNotificationChannel(mNotificationChannel.getId());
                }

                // Reads the registration back. It is null when the channel was just deleted or
                // never existed, and in that case a fresh object from addNotifChannel is
                // registered.
                mNotificationChannel = notificationManager.getNotificationChannel(mNotificationChannel.getId());

                if (mNotificationChannel == null) {
                    mNotificationChannel = addNotifChannel(soundNotif);
                }

                if (mNotificationChannel != null) {
                    notificationManager.createNotificationChannel(mNotificationChannel);
                }
            }
        }

        // "cnotifid" matches the id that addNotifChannel registers, so on O and later the
        // channel's sound and lights apply. setAutoCancel(false) keeps the notification after it
        // is tapped, and the priority and lights calls take effect on releases before O.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "cnotifid");
        mBuilder.setSmallIcon(R.drawable.ic_notif_id)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setTicker(title).setWhen(0)
                .setContentTitle(title)
                .setContentText(desc)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setLights(Color.BLUE, 300, 1000)
                .setPriority(Notification.PRIORITY_MAX);

        // Before O there are no channels, so the sound is set on the notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setSound(soundNotif);
        }

        if (notificationManager != null) {
            notificationManager.notify(ID_SMALL_NOTIFICATION, mBuilder.build());
        }
    }

    /**
     * Builds, but does not register, the "cnotifid" channel with high importance, lights and the
     * given sound marked as notification sonification. Below O it returns null, and callers check
     * for that.
     */
    static NotificationChannel addNotifChannel(Uri sound) {

        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("cnotifid", "Ticket Notification", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLightColor(Color.GRAY);
            mChannel.enableLights(true);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.setSound(sound, audioAttributes);
        }

        return mChannel;
    }

    /**
     * Same flow as showNotif, but on the "SpeedQ_id" channel shared with showBigNotification,
     * using the androidx TaskStackBuilder, and posted under id 250.
     */
    public void showSmallNotification(String title, String message, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SpeedQ_id","SpeedQ", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "SpeedQ_id")
                .setSmallIcon(R.drawable.ic_notif_id)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(message);

        androidx.core.app.TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        notification.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT, intent.getExtras()));
        notificationManager.notify(250, notification.build());
    }

    //The method will return Bitmap from an image URL
    private Bitmap getBitmapFromURL(String strURL) {
        // Opens an HTTP connection and decodes the response body into a Bitmap. An IOException,
        // which includes a malformed URL, is logged and gives null, and BitmapFactory also returns
        // null for data it cannot decode. The finally block disconnects on either path, after the
        // return value is computed.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // Try-with-resources closes the stream before the finally block disconnects.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

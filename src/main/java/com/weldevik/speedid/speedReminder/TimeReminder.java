/*
 * Keeps a list of one-off spoken reminders as a JSON array of {time, message} objects in shared
 * preferences under "reminderlist", and arms AlarmManager broadcasts to ReminderReceiver for them.
 * Every change goes through updateList, which drops entries whose time has passed, sorts the rest
 * by "time", arms a single alarm for the entry at index 0 (or cancels it when the list is empty)
 * and saves the list back. A separate daily alarm, with its own request code and action, fires at
 * the stored daily time and is re-armed once the spoken greeting finishes or fails. showNotif
 * posts a notification and callReminder speaks a message through TTS, and both switch to the daily
 * greeting when given "ALARMSETTING".
 */
package com.weldevik.speedid.speedReminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.json.ComparatorHelper;
import com.weldevik.speedid.utils.json.StaticJson;
import com.weldevik.speedid.utils.time.StaticTime;
import com.weldevik.speedid.utils.tts.TTS;
import com.weldevik.speedid.utils.tts.ToWord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeReminder {
    /**
     * Distinct request codes, each paired with its own action ("ALARMSETTING" or "ALARMCALL"),
     * keep the daily and one-off PendingIntents apart, so arming or cancelling one never touches
     * the other.
     */
    private static final int REQ_PENDINGINTENT_DAILY = 2134;
    private static final int REQ_PENDINGINTENT_REMINDER = 2001;
    private TTS reminderTTS;
    private final Context context;
    private final SharedPref sharedPref;
    LanguageManager langMan;
    private final boolean isLangIndo;
    /**
     * Working copy of the stored reminders, each with "time" as "yyyy-MM-dd HH:mm"; it is
     * re-sorted by that field in every updateList before index 0 is armed.
     */
    private JSONArray reminderList;

    public TimeReminder(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPref = new SharedPref(this.context);
        this.langMan = new LanguageManager(this.context);
        // The language code "in" selects the Indonesian texts in initTTS and msg.
        isLangIndo = langMan.getLanguage().equals("in");
        try {
            // A missing "reminderlist" key starts an empty list rather than parsing anything.
            reminderList = sharedPref.isContain("reminderlist") ? new JSONArray(sharedPref.getString("reminderlist")) : new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkBackgroundService() {
        return false;
    }

    public void initTTS() {
        String message = isLangIndo ? "speed ai di siap!" : "speed I D ready!";
        callReminder(message,null,"");
    }

    public static void checkTest(Context context) {
    }

    /**
     * Asks JobScheduler to start JobSchedulerService once, no sooner than 10 s and no later than
     * 20 s from now, under job id 0, so a new call replaces a pending job with that id.
     * getSystemService(Class) exists from API 23, so on API 21–22 the job is built but not
     * scheduled.
     */
    public static void scheduleJob(Context context) {
        ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
            builder.setMinimumLatency(10 * 1000); // wait at least
            builder.setOverrideDeadline(20 * 1000); // maximum delay
            JobScheduler jobScheduler = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                jobScheduler = context.getSystemService(JobScheduler.class);
            }
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        }
    }

    /**
     * Re-reads the list from preferences, then lets updateList prune past entries, sort, re-arm
     * and save before the list is returned.
     */
    public JSONArray getList() {
        try {
            reminderList = sharedPref.isContain("reminderlist") ? new JSONArray(sharedPref.getString("reminderlist")) : new JSONArray();
            updateList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reminderList;
    }

    /**
     * Compares only the HH:mm part of each stored time, so a reminder at 07:30 on any day blocks
     * adding "07:30" again; the first match shows a toast and ends the loop. Entries that fail to
     * parse are skipped.
     */
    boolean isValidAddRecord(String time) {
        boolean isValid = true;
        if (reminderList.length() > 0) {
            for (int i = 0; i < reminderList.length(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(reminderList.get(i).toString());
                    String getTime = StaticTime.formatDateFromString("yyyy-MM-dd HH:mm", "HH:mm", jsonObject.getString("time"));
                    if (getTime.equals(time)) {
                        isValid = false;
                        Toast.makeText(context, "Time already exist!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return isValid;
    }

    /**
     * Drops each entry whose time is now or earlier; times have minute precision, so an entry for
     * 09:15 goes from 09:15:00 on. Entries whose time cannot be parsed are left in the list.
     */
    void checkValidDate() {
        if (reminderList.length() > 0) {
            Calendar cal = Calendar.getInstance();
            for (int i = 0; i < reminderList.length(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(reminderList.get(i).toString());
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(jsonObject.getString("time"));
                        Calendar reminderCal = StaticTime.dateToCalendar(date);
                        if (cal.getTimeInMillis() >= reminderCal.getTimeInMillis()) {
                            deleteListItemId(i);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * JSONArray.remove exists only from API 19, so older devices use StaticJson.remove; updateList
     * then re-sorts, re-arms and saves the shorter list.
     */
    private void removeRecordReminder(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reminderList.remove(index);
        } else {
            StaticJson.remove(index, reminderList);
        }
        updateList();
    }

    /**
     * Does nothing on an empty list; the position itself is not range-checked here.
     */
    void deleteListItemId(int position) {
        if (reminderList.length() > 0) {
            removeRecordReminder(position);
        }
    }

    /**
     * time must use "yyyy-MM-dd HH:mm", the format checkValidDate and setAlarm parse; updateList
     * then saves the entry and arms it if it sorts first.
     */
    void addRecordReminder(String time, String message) {
        try {
            reminderList.put(new JSONObject().put("time", time).put("message", message));
            updateList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateList() {
        checkValidDate();
        if (reminderList.length() > 0) {
            // After sorting, index 0 is the entry handed to setNextReminder, so only that one
            // reminder has a live alarm.
            reminderList = ComparatorHelper.getSortJSONArray(reminderList, "time", 1);
            // atur reminder
            JSONObject curReminder;
            try {
                curReminder = (JSONObject) reminderList.get(0);
                setNextReminder(curReminder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no reminders left, the stored next-alarm marker is cleared and the one-off
            // alarm cancelled, so a deleted last reminder cannot still fire.
            reminderList = new JSONArray();
            sharedPref.setString("TAG_sreminder_setnextalarm", "");
            Log.e("empty alarm", "true");
            cancelReminder(context);
        }
        // Saving comes last so the stored list matches what was pruned, sorted and armed above.
        saveRecord();
    }

    private void saveRecord() {
        sharedPref.setString("reminderlist", reminderList.toString());
    }

    /**
     * Re-arms both alarms from stored state: the daily one only when "reminderdaily" is set, and
     * the one-off alarm through updateList.
     */
    public void getNextAlarm() {
        if (sharedPref.getBoolean("reminderdaily")) {
            setDailyReminder(context, sharedPref.getString("reminderdailytime"));
        }
        updateList();
    }

    /**
     * Expects both "time" and "message"; a missing key throws JSONException to updateList, which
     * logs it and arms nothing.
     */
    private void setNextReminder(JSONObject curReminder) throws JSONException {
        String strWaktu = curReminder.getString("time");
        String msg = curReminder.getString("message");
        setAlarm(context, msg, strWaktu);
    }

    /**
     * FLAG_NO_CREATE returns null when no daily alarm is pending, so nothing is created just to be
     * cancelled. The action and request code must match setDailyReminder for the lookup to find
     * the same PendingIntent, which is then cancelled at both the AlarmManager and itself.
     */
    public void cancelDaily(Context context) {

        Intent mintentCall = new Intent(context, ReminderReceiver.class);
        mintentCall.setAction("ALARMSETTING");
        PendingIntent mAlarmPendingCall = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_DAILY, mintentCall, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && mAlarmPendingCall != null) {
            alarmManager.cancel(mAlarmPendingCall);
        }
        if (mAlarmPendingCall != null) {
            mAlarmPendingCall.cancel();
        }
    }


    /**
     * Parses "HH:mm", moves that clock time onto the current date with
     * StaticTime.updateCurrentDate, and pushes it a day ahead when it has passed. Example: at
     * 08:00, "07:30" arms tomorrow 07:30, while "09:00" arms today 09:00.
     */
    public void setDailyReminder(Context context, String time) {
        Date date = null;
        try {
            date = new SimpleDateFormat("HH:mm").parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = StaticTime.dateToCalendar(date);
        StaticTime.updateCurrentDate(calendar);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, ReminderReceiver.class);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even while the app
        // is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("ALARMSETTING");
        // Same request code and action with FLAG_UPDATE_CURRENT yields the same PendingIntent each
        // time, so re-arming replaces the earlier daily alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (alarmManager != null) {
            long now = Calendar.getInstance().getTimeInMillis();
            // Using <= sends a time equal to now to tomorrow instead of firing at once.
            if (calendar.getTimeInMillis() <= now) {
                Log.e("TimeReminder", "set alarm for tomorrow ");
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // setExactAndAllowWhileIdle (API 23+) still fires in Doze; setExact (API 19+) avoids
            // the inexact batching that plain set gets from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("setExactAndAllowWhlIdle", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e("setExact", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                Log.e("set", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            Toast.makeText(context, "Your device not support SpeedReminder", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the pending reminder alarm, if any.
     *
     * @param context this Activity
     */
    private static void cancelReminder(Context context) {
        // Same lookup and cancel as cancelDaily, but for the one-off alarm's action and request
        // code.
        Intent mintentCall = new Intent(context, ReminderReceiver.class);
        mintentCall.setAction("ALARMCALL");
        PendingIntent mAlarmPendingCall = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_REMINDER, mintentCall, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && mAlarmPendingCall != null) {
            alarmManager.cancel(mAlarmPendingCall);
        }
        if (mAlarmPendingCall != null) {
            mAlarmPendingCall.cancel();
        }
    }

    /**
     * Arms the one-off alarm only when datetime is still in the future; a past time leaves both
     * the alarm and the stored next-alarm keys unchanged.
     */
    private static void setAlarm(Context context, String message, String datetime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("ALARMCALL");
        // The reminder text travels to the receiver in the "msg" extra.
        intent.putExtra("msg", message);

        // A fixed request code with FLAG_UPDATE_CURRENT means each call replaces the previous
        // one-off alarm and refreshes its "msg" extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_REMINDER, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = StaticTime.dateToCalendar(date);

        long currentTime = Calendar.getInstance().getTimeInMillis();

        if (calendar.getTimeInMillis() > currentTime && alarmManager != null) {
            SharedPref sharedPref = new SharedPref(context);
            // Records the armed time and message, which updateList clears when the list empties.
            sharedPref.setString("TAG_sreminder_setnextalarm", StaticTime.dateToString(date, "yyyy-MM-dd HH:mm"));
            sharedPref.setString("TAG_sreminder_setnextalarm_msg", message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("setExactAndAllowWhlIdle", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e("setExact", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                Log.e("set", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    public void showNotif(String titleDate, String message, Intent intent) {
        String msg;
        int notifId;//notification ID
        String channelID;
        String channel;
        // "ALARMSETTING" selects the daily greeting, its own channel and id 1001; any other
        // message is shown as given under id 1002. Fixed ids mean a new notification of either
        // kind replaces the previous one of that kind.
        if (message.equals("ALARMSETTING")) {
            msg = msg(isLangIndo, sharedPref.getString("_nama"));
            channelID = "speedReminderSetting";
            channel = "speedReminderSetting";
            notifId = 1001;// daily reminder notif id
        } else {
            notifId = 1002;//reminder notif id
            channelID = "speedReminder";
            channel = "speedReminder";
            msg = message;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from API 26; creating one again with an existing id is allowed and keeps
        // the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelID,
                    channel,
                    NotificationManager.IMPORTANCE_HIGH);

            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.ic_notif_id)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(titleDate)
                .setAutoCancel(true)
                .setContentText(msg);
        // The tap opens the given intent through a task stack; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent, so the latest intent's extras replace
        // earlier ones.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                intent.getExtras()
        );
        builder.setContentIntent(resultPendingIntent);

        if (manager != null) {
            manager.notify(notifId, builder.build());
        }
    }

    /**
     * type "ALARMSETTING" swaps msg for the daily greeting. The text is spoken once the TTS engine
     * reports it is ready, and after it is done or fails the daily alarm is armed again; since
     * setDailyReminder moves a passed time to tomorrow, this is what makes the one-shot daily
     * alarm repeat.
     */
    public void callReminder(String msg, String soundNotif, String type) {
        String name = sharedPref.getString("_nama");
        if (type.equals("ALARMSETTING")) {
            msg = msg(isLangIndo, name);
        }
        // msg is reassigned above, so an unchanged copy is needed for the anonymous listener to
        // capture.
        String finalMessage = msg;
        reminderTTS = new TTS(context.getApplicationContext(), langMan.getLocale(), new TTS.OnTTSListener() {
            @Override
            public void onInitSuccess() {
                reminderTTS.callText(finalMessage, soundNotif);
            }


            @Override
            public void onStart() {

            }

            @Override
            public void onDone() {
                if (type.equals("ALARMSETTING")) {
                    setDailyReminder(context, sharedPref.getString("reminderdailytime"));
                }
            }

            @Override
            public void onError() {
                if (type.equals("ALARMSETTING")) {
                    setDailyReminder(context, sharedPref.getString("reminderdailytime"));
                }
            }
        });
    }

    // daily greeting spoken and shown for the daily reminder
    private String msg(boolean isIndo, String name) {
        // name comes from "_nama" in preferences in both callers and is inserted as stored.
        if (isIndo) {
            return "Selamat " + ToWord.timeToWord(isIndo) + " " + name + ". Apakah jadwal anda hari ini?";
        }
        return "Good " + ToWord.timeToWord(isIndo) + " " + name + ". What's your schedule today?";
    }
}

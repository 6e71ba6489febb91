package com.weldevik.speedid.speedTask;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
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
import com.weldevik.speedid.utils.time.StaticTime;
import com.weldevik.speedid.utils.tts.TTS;
import com.weldevik.speedid.utils.tts.ToWord;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task list of speedTask.MainActivity, the same logic as speedReminder.TimeReminder for tasks:
 * the list is kept under "tasklist" in SharedPref as [{time:"yyyy-MM-dd HH:mm", message, repeat}],
 * only the earliest task has an alarm (action ALARMCALL to TaskReceiver, extras msg, time, repeat),
 * and the daily wake-up alarm (action ALARMSETTING) uses the prefs reminderdaily/reminderdailytime.
 * A repeating task moves on by one day when its time has passed; a one-off task is then dropped.
 */
public class TaskTimeClass {
    private static final int REQ_PENDINGINTENT_DAILY = 2134;
    private static final int REQ_PENDINGINTENT_TASK = 2001;
    private static final String TASK_LIST = "tasklist";
    private TTS taskTTS;
    private final Context context;
    private final SharedPref sharedPref;
    private final LanguageManager langMan;
    private final boolean isLangIndo;
    private JSONArray taskList = new JSONArray();

    public TaskTimeClass(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPref = new SharedPref(this.context);
        this.langMan = new LanguageManager(this.context);
        isLangIndo = langMan.getLanguage().equals("in");
        loadList();
    }

    private void loadList() {
        try {
            taskList = sharedPref.isContain(TASK_LIST) ? new JSONArray(sharedPref.getString(TASK_LIST)) : new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 13+ asks for the notification permission when it is missing and returns false.
     */
    public static boolean checkPermission(Activity activity) {
        return TaskClass2.checkNotifPermitted(activity);
    }

    public void initTTS() {
        String message = isLangIndo ? "speed ai di siap!" : "speed I D ready!";
        callReminder(message, null, "");
    }

    /**
     * Reloads the stored list, then brings it up to date (past tasks), re-arms and saves it.
     */
    public JSONArray getList() {
        loadList();
        updateList();
        return taskList;
    }

    /**
     * A task is refused when another one, one-off or repeating, is already set for the same HH:mm.
     */
    public boolean isValidAddRecord(String dateTime, boolean repeat) {
        String time = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.TIME_ONLY, dateTime);
        for (int i = 0; i < taskList.length(); i++) {
            JSONObject item = taskList.optJSONObject(i);
            if (item != null && StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.TIME_ONLY,
                    item.optString("time")).equals(time)) {
                Toast.makeText(context, "Time already exist!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the one-off tasks whose time is now or earlier and moves the repeating ones on by whole
     * days until they lie ahead.
     */
    public void checkValidDate() {
        long now = Calendar.getInstance().getTimeInMillis();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < taskList.length(); i++) {
            JSONObject item = taskList.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Date date = StaticTime.stringToDate(item.optString("time"), StaticTime.DEFAULT_DATE_FORMAT);
            if (date == null) {
                continue;
            }
            Calendar cal = StaticTime.dateToCalendar(date);
            if (cal.getTimeInMillis() <= now) {
                if (!item.optBoolean("repeat")) {
                    continue;
                }
                while (cal.getTimeInMillis() <= now) {
                    cal.add(Calendar.DATE, 1);
                }
                try {
                    item.put("time", StaticTime.calendarToDateString(cal, StaticTime.DEFAULT_DATE_FORMAT));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            kept.put(item);
        }
        taskList = kept;
    }

    /**
     * Removes the task at this list position. With cancel, the alarm armed for the list is
     * cancelled first; the next task is armed again either way.
     */
    public void deleteListItemId(int position, boolean cancel) {
        if (position < 0 || position >= taskList.length()) {
            return;
        }
        if (cancel) {
            cancelTask(context);
        }
        taskList.remove(position);
        updateList();
    }

    public void addRecordReminder(String time, String message, boolean repeat) {
        try {
            taskList.put(new JSONObject().put("time", time).put("message", message).put("repeat", repeat));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateList();
    }

    /**
     * Every change ends here: bring up to date, sort by time, arm the first task, save.
     */
    private void updateList() {
        checkValidDate();
        if (taskList.length() > 0) {
            taskList = ComparatorHelper.getSortJSONArray(taskList, "time", 1);
            JSONObject first = taskList.optJSONObject(0);
            if (first != null) {
                setAlarm(context, first.optString("message"), first.optString("time"), first.optBoolean("repeat"));
            }
        } else {
            cancelTask(context);
        }
        sharedPref.setString(TASK_LIST, taskList.toString());
    }

    /**
     * The daily alarm first, then the next task.
     */
    public void getNextAlarm() {
        if (sharedPref.getBoolean("reminderdaily")) {
            setDailyReminder(context, sharedPref.getString("reminderdailytime"));
        }
        updateList();
    }

    /**
     * A task alarm went off (TaskReceiver, ALARMCALL): the list moves on (a repeating task to the
     * next day, a one-off task is dropped), the next task is armed, and the task is shown and
     * spoken.
     */
    public void serviceCallAlarm(String time, String message, boolean repeat) {
        loadList();
        for (int i = 0; i < taskList.length(); i++) {
            JSONObject item = taskList.optJSONObject(i);
            if (item != null && item.optString("time").equals(time) && item.optString("message").equals(message)) {
                if (repeat) {
                    Calendar cal = StaticTime.dateToCalendar(StaticTime.stringToDate(time, StaticTime.DEFAULT_DATE_FORMAT));
                    cal.add(Calendar.DATE, 1);
                    try {
                        item.put("time", StaticTime.calendarToDateString(cal, StaticTime.DEFAULT_DATE_FORMAT));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    taskList.remove(i);
                }
                break;
            }
        }
        updateList();
        Intent intent = new Intent(context, MainActivity.class);
        showNotif("SpeedTask", message, intent);
        callReminder(message, "bmring", "ALARMCALL");
    }

    public void cancelDaily(Context context) {
        Intent intent = new Intent(context, TaskReceiver.class);
        intent.setAction("ALARMSETTING");
        PendingIntent pending = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_DAILY, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && pending != null) {
            alarmManager.cancel(pending);
        }
        if (pending != null) {
            pending.cancel();
        }
    }

    /**
     * Arms the daily alarm at "HH:mm": today, or tomorrow when that time has passed. It fires
     * once; TaskReceiver arms it again for the next day.
     */
    public static void setDailyReminder(Context context, String time) {
        Date date = StaticTime.stringToDate(time, StaticTime.TIME_ONLY);
        if (date == null) {
            Log.e("TaskTimeClass", "no daily time set");
            return;
        }
        Calendar calendar = StaticTime.dateToCalendar(date);
        StaticTime.updateCurrentDate(calendar);
        if (calendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, TaskReceiver.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("ALARMSETTING");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_DAILY, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        setExact(context, calendar.getTimeInMillis(), pendingIntent);
    }

    private static void cancelTask(Context context) {
        Intent intent = new Intent(context, TaskReceiver.class);
        intent.setAction("ALARMCALL");
        PendingIntent pending = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_TASK, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && pending != null) {
            alarmManager.cancel(pending);
        }
        if (pending != null) {
            pending.cancel();
        }
    }

    /**
     * One task alarm at a time: the fixed request code replaces the previous one.
     */
    private static void setAlarm(Context context, String message, String datetime, boolean repeat) {
        Date date = StaticTime.stringToDate(datetime, StaticTime.DEFAULT_DATE_FORMAT);
        if (date == null || date.getTime() <= System.currentTimeMillis()) {
            return;
        }
        Intent intent = new Intent(context, TaskReceiver.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("ALARMCALL");
        intent.putExtra("msg", message);
        intent.putExtra("time", datetime);
        intent.putExtra("repeat", repeat);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_PENDINGINTENT_TASK, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        setExact(context, date.getTime(), pendingIntent);
    }

    private static void setExact(Context context, long timeMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Toast.makeText(context, "Your device not support SpeedTask", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("TaskTimeClass", "alarm at " + StaticTime.dateToString(new Date(timeMillis), StaticTime.DEFAULT_DATE_FORMAT));
        // Without the exact-alarm permission (Android 12+) the alarm is set inexact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        }
    }

    /**
     * The message "ALARMSETTING" marks the daily wake-up, shown with a greeting instead.
     */
    public void showNotif(String title, String message, Intent intent) {
        String msg;
        int notifId;
        String channelID;
        if (message.equals("ALARMSETTING")) {
            msg = greeting(sharedPref.getString("_nama"));
            channelID = "speedTaskSetting";
            notifId = 1003;
        } else {
            msg = message;
            channelID = "speedTask";
            notifId = 1004;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.ic_notif_id)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(msg);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (manager != null) {
            manager.notify(notifId, builder.build());
        }
    }

    /**
     * Speaks the message (for "ALARMSETTING" the daily greeting) after the sound; the daily alarm
     * is armed again once it is done.
     */
    public void callReminder(String msg, final String soundNotif, final String type) {
        final String finalMessage = type.equals("ALARMSETTING") ? greeting(sharedPref.getString("_nama")) : msg;
        taskTTS = new TTS(context, langMan.getLocale(), new TTS.OnTTSListener() {
            @Override
            public void onInitSuccess() {
                taskTTS.callText(finalMessage, soundNotif);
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

    private String greeting(String name) {
        if (isLangIndo) {
            return "Selamat " + ToWord.timeToWord(true) + " " + name + ". Apakah jadwal anda hari ini?";
        }
        return "Good " + ToWord.timeToWord(false) + " " + name + ". What's your schedule today?";
    }
}

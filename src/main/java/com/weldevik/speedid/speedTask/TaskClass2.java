/*
 * Keeps a list of alarm entries as a JSONArray saved in SharedPref under alarm_list, and arms
 * AlarmManager broadcasts to TaskClass1 for them, next to static helpers for notification,
 * exact-alarm, battery and component settings. Most changes go through validityCheck2, which moves
 * past repeating entries forward by a day and can drop past one-shot entries. They then go through
 * sortList, which sorts on time, arms the next entry through setTimeNext and queues a deferred
 * save. Building an instance loads the stored list and runs that same pass, so each new instance
 * re-arms the next alarm.
 */
package com.weldevik.speedid.speedTask;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.json.ComparatorHelper;
import com.weldevik.speedid.utils.json.StaticJson;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskClass2 {
    /**
     * Preferences key under which setPendingIntentExtraParam stores its value.
     */
    private final String EXTRA_PARAM = "intent_extra";
    /**
     * Backing store for both the alarm list and the extra parameter; built from the context passed
     * to the constructor.
     */
    SharedPref sharedPref;
    /**
     * Holds the caller's callback on Android 12 and 13 while the exact-alarm settings screen is
     * open; it is only stored here, not called.
     */
    public OnPermissionResult listenerExact;
    /**
     * Application context, so scheduling and receiver registration do not hold on to a calling
     * Activity.
     */
    private final Context context;
    /**
     * When true, checkRequestExactAlarm skips opening the settings screen and reports the
     * permission result straight away.
     */
    public static boolean FORCE_ALARM_EMULATOR_ENABLE = false;
    /**
     * Request code that cancelTask falls back to when it is asked to cancel code 0.
     */
    public static final int REQ_PENDINGINTENT_REMINDER = 2021;
    private static final int REQUEST_CODE_PERMISSION = 123;
    public static int TRIGERRED_TIME = 2;
    /**
     * Intent action for each armed alarm, and the type_alarm value that deleteAllItemAlarm and
     * getNextTime filter on.
     */
    public static String TYPE_ALARM_EXACT = "ALARMCALL";
    /**
     * Intent action for the check broadcasts armed by setTriggerTime and checkTrigger2, all on
     * request code 0.
     */
    public static String TYPE_ALARM_TRIGGERED = "ALARMTRIGGER";
    /**
     * Last value given to setPendingIntentExtraParam, kept next to the stored preference.
     */
    private String ADD_EXTRA_INTENT_PARAM = null;
    /**
     * Receiver registered on Android 14 and later to hear exact-alarm permission changes; on each
     * new request the old one is unregistered and then replaced.
     */
    private BroadcastReceiver receiverTask = null;
    /**
     * When true, past one-shot entries are deleted on each pass and setTimeNext arms the entry at
     * index 0. When false, past one-shot entries stay and setTimeNext scans for the first entry
     * that is not before now.
     */
    boolean REMOVE_HISTORY = true;
    /**
     * Preferences key holding the serialized alarm list.
     */
    private static final String ALARM_LIST = "alarm_list";
    /**
     * Leading digit of every request code built by getCodeAlarm.
     */
    private static final String CODE_PENDING_INTENT_IDX = "2";
    /**
     * In-memory list. Each entry has time, message, language, repeat, id, type_alarm and
     * time_sort, plus create for repeating entries and extra when one is given.
     */
    private JSONArray alarmList;

    /**
     * Callback that checkRequestExactAlarm invokes right away when exact alarms need no request.
     */
    public interface OnPermissionResult {
        void onPermissionResult();
    }

    public interface OnReceive {
        void onReceive(int i, Intent intent);
    }


    /**
     * Exposes the receiver registered by checkRequestExactAlarm so a caller can unregister it; it
     * stays null until the Android 14+ path has run.
     */
    public BroadcastReceiver getReceiver() {
        return this.receiverTask;
    }

    /**
     * Saves the value to preferences under EXTRA_PARAM and also keeps it in memory.
     */
    public void setPendingIntentExtraParam(String paramsExtra) {
        this.sharedPref.setString(EXTRA_PARAM, paramsExtra);
        this.ADD_EXTRA_INTENT_PARAM = paramsExtra;
    }

    /**
     * Loads the stored list, or starts empty when no key exists. It then runs getNextAlarm2, so
     * past entries are rolled or dropped and the next alarm is re-armed as soon as an instance is
     * built.
     */
    public TaskClass2(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPref = new SharedPref(context);
        try {
            if (this.alarmList == null) {
                if (this.sharedPref.isContain(ALARM_LIST)) {
                    this.alarmList = new JSONArray(this.sharedPref.getString(ALARM_LIST));
                } else {
                    this.alarmList = new JSONArray();
                }
            }
            getNextAlarm2();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms one alarm through setAlarm1. With REMOVE_HISTORY set it takes the entry at index 0 of
     * the sorted list; otherwise it takes the first entry whose time is not before now, and arms
     * nothing if every entry is past. The request code comes from the time, so re-arming the same
     * entry replaces its PendingIntent rather than adding one.
     */
    private void setTimeNext() {
        try {
            int i = 0;
            if (this.REMOVE_HISTORY) {
                JSONObject json = this.alarmList.getJSONObject(0);
                String time = json.getString("time");
                String msg = json.optString("message", "");
                boolean repeat = json.getBoolean("repeat");
                String ID = json.optString("id", "");
                String lang = json.optString("language", "default");
                String extra = json.optString("extra", "");
                // The extra string is parsed as JSON, and ai and btn_stop are copied into a Bundle
                // only when it holds an ai key. If btn_stop is missing next to ai, a JSONException
                // is raised and caught below, and nothing is armed.
                if (!extra.equals("") && new JSONObject(json.getString("extra")).has("ai")) {
                    Bundle bundle = new Bundle();
                    JSONObject json2 = new JSONObject(json.getString("extra"));
                    bundle.putString("ai", json2.getString("ai"));
                    bundle.putString("btn_stop", json2.getString("btn_stop"));
                    setAlarm1(this.context, time, lang, msg, repeat, ID, bundle);
                    return;
                }
                setAlarm1(this.context, time, lang, msg, repeat, ID, null);
                return;
            }
            String nowTime = StaticTime.getCurrentDateTime();
            while (true) {
                if (i >= this.alarmList.length()) {
                    break;
                }
                JSONObject json3 = this.alarmList.getJSONObject(i);
                String time2 = json3.getString("time");
                // The first entry that fails the before-now test is armed, and later entries are
                // not examined.
                if (!StaticTime.timeIsBefore2(time2, nowTime, StaticTime.DEFAULT_DATE_FORMAT)) {
                    String msg2 = json3.optString("message", "");
                    boolean repeat2 = json3.getBoolean("repeat");
                    String ID2 = json3.optString("id", "");
                    String lang2 = json3.optString("language", "default");
                    String extra2 = json3.optString("extra", "");
                    if (!extra2.equals("") && new JSONObject(json3.getString("extra")).has("ai")) {
                        Bundle bundle = new Bundle();
                        JSONObject json4 = new JSONObject(json3.getString("extra"));
                        bundle.putString("ai", json4.getString("ai"));
                        bundle.putString("btn_stop", json4.getString("btn_stop"));
                        setAlarm1(this.context, time2, lang2, msg2, repeat2, ID2, bundle);
                        return;
                    }
                    setAlarm1(this.context, time2, lang2, msg2, repeat2, ID2, null);
                    break;
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces TaskClass1 into the enabled state; DONT_KILL_APP keeps the running process alive
     * while the package manager applies the change.
     */
    public static void setComponentStatus(Context context) {
        ComponentName receiver = new ComponentName(context, TaskClass1.class);
        context.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Returns false below Android 12, where canScheduleExactAlarms does not exist; from 12 on it
     * mirrors AlarmManager.canScheduleExactAlarms.
     */
    public static boolean isEnabledExactAlarm(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.canScheduleExactAlarms()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * On Android 13 and later without the grant it starts the runtime request and returns false at
     * once, before the user answers. context must be an Activity on that path, or the cast throws
     * ClassCastException. Below 13 it returns true.
     */
    public static boolean checkNotifPermitted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            return false;
        }
        return true;
    }


    /**
     * Chooses between calling listener now and sending the user to the exact-alarm settings
     * screen. The screen opens only on Android 12 and later when the app cannot schedule exact
     * alarms, does not hold SCHEDULE_EXACT_ALARM, and FORCE_ALARM_EMULATOR_ENABLE is false. In
     * every other case listener runs immediately.
     */
    public void checkRequestExactAlarm(OnPermissionResult listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isEnabledExactAlarm(this.context)) {
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.SCHEDULE_EXACT_ALARM) != PackageManager.PERMISSION_GRANTED && !FORCE_ALARM_EMULATOR_ENABLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Unregisters any previous receiver first, so repeated calls keep at most one
                    // registration; an IllegalArgumentException for a registration that is already
                    // gone is only logged.
                    if (this.receiverTask != null) {
                        try {
                            this.context.unregisterReceiver(this.receiverTask);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    // On Android 14 and later the listener is neither called nor stored; a new
                    // TaskClass1 instance hears the permission-state-changed broadcast instead.
                    this.receiverTask = new TaskClass1();
                    this.context.registerReceiver(this.receiverTask, new IntentFilter("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"));
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    // NEW_TASK is required because startActivity is called on the application
                    // context, not on an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + this.context.getPackageName()));
                    this.context.startActivity(intent);
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The listener waits in listenerExact for the permission result; the system
                    // settings screen is opened for the user.
                    this.listenerExact = listener;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + this.context.getPackageName()));
                    this.context.startActivity(intent);
                    return;
                } else {
                    return;
                }
            }
            // Reached when the permission is already granted or forced on, even though
            // canScheduleExactAlarms reported false.
            listener.onPermissionResult();
        } else {
            listener.onPermissionResult();
        }
    }

    /**
     * Check-only counterpart of checkNotifPermitted: true below Android 13, otherwise true only
     * when POST_NOTIFICATIONS is granted, and it never prompts.
     */
    public static boolean isNotifPermitted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Prompts only on Android 13 and later, where context must be an Activity; the result arrives
     * in that Activity's permission callback with request code 0.
     */
    public static void requestPermissionPostNotif(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    /**
     * Keeps only the entries whose id equals ID and cancels the alarm of every other entry. It
     * then drops past one-shot entries regardless of REMOVE_HISTORY and saves. An entry without an
     * id raises JSONException, which is rethrown as RuntimeException rather than logged.
     */
    public void resetListTaskExclude(String ID) {
        try {
            if (this.alarmList == null) {
                if (this.sharedPref.isContain(ALARM_LIST)) {
                    this.alarmList = new JSONArray(this.sharedPref.getString(ALARM_LIST));
                } else {
                    this.alarmList = new JSONArray();
                }
            }
            if (this.alarmList.length() > 0) {
                for (int i = 0; i < this.alarmList.length(); i++) {
                    JSONObject json = this.alarmList.getJSONObject(i);
                    if (!json.getString("id").equals(ID)) {
                        // Each item whose id differs from ID is removed, with cancelling. The list
                        // may shrink and re-sort while this loop runs.
                        deleteItemAlarm(i, true);
                        // The index steps back because each removal shifts the following entry
                        // into slot i.
                        i--;
                    }
                }
            }
            validityCheck2(true);
            saveData();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rolls and cleans the list, re-sorts it, re-arms the next alarm and returns the live array,
     * not a copy, so changes the caller makes to it alter this instance's list. It returns null
     * only if reloading the stored JSON fails.
     */
    public JSONArray getList() {
        try {
            if (this.alarmList == null) {
                if (this.sharedPref.isContain(ALARM_LIST)) {
                    this.alarmList = new JSONArray(this.sharedPref.getString(ALARM_LIST));
                } else {
                    this.alarmList = new JSONArray();
                }
            }
            validityCheck2(this.REMOVE_HISTORY);
            sortList();
            return this.alarmList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empty input returns null rather than an empty array. The list is copied by serializing and
     * reparsing, so sorting never touches the caller's array. orderBy names the key, and orderType
     * is passed on to ComparatorHelper unchanged. A failed copy also yields null.
     */
    public static JSONArray sortRender(JSONArray alarmList, final String orderBy, final int orderType) {
        if (alarmList.length() <= 0) {
            return null;
        }
        try {
            return ComparatorHelper.getSortJSONArray(new JSONArray(alarmList.toString()), orderBy, orderType);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Runs the same refresh as getList, then builds a new array holding every entry whose id
     * differs from excludeID. The array is new, but its entries are the same JSONObject instances
     * as in the list, so editing one edits the stored entry.
     */
    public JSONArray getListRender(String excludeID) {
        JSONArray outer;
        try {
            if (this.alarmList == null) {
                if (this.sharedPref.isContain(ALARM_LIST)) {
                    this.alarmList = new JSONArray(this.sharedPref.getString(ALARM_LIST));
                } else {
                    this.alarmList = new JSONArray();
                }
            }
            validityCheck2(this.REMOVE_HISTORY);
            sortList();
            outer = new JSONArray();
            for (int o = 0; o < this.alarmList.length(); o++) {
                if (!this.alarmList.getJSONObject(o).getString("id").equals(excludeID)) {
                    outer.put(this.alarmList.getJSONObject(o));
                }
            }
            return outer;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches on the exact time string. A null or empty ID matches any entry at that time;
     * otherwise the id must match too. Each entry is reparsed from text, and an entry that fails
     * to parse or lacks a key is skipped.
     */
    public boolean isExistTask3(String timeToSet, String ID) {
        if (this.alarmList.length() > 0) {
            for (int o = 0; o < this.alarmList.length(); o++) {
                try {
                    JSONObject json = new JSONObject(this.alarmList.get(o).toString());
                    String time = json.getString("time");
                    if (ID == null || ID.isEmpty()) {
                        if (time.equals(timeToSet)) {
                            return true;
                        }
                    } else if (time.equals(timeToSet) && ID.equals(json.getString("id"))) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Compares against time_sort, which holds only the time of day, so an entry on any date at
     * that clock time counts as a match.
     */
    public boolean isExistTime(String timeToSet) {
        if (this.alarmList.length() > 0) {
            for (int oD = 0; oD < this.alarmList.length(); oD++) {
                try {
                    JSONObject json = new JSONObject(this.alarmList.get(oD).toString());
                    String time = json.getString("time_sort");
                    if (time.equals(timeToSet)) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * ID must be non-null, since equals is called on it; entries without an id are skipped.
     */
    public boolean isExistTask3(String ID) {
        if (this.alarmList.length() > 0) {
            for (int oD = 0; oD < this.alarmList.length(); oD++) {
                try {
                    if (ID.equals(new JSONObject(this.alarmList.get(oD).toString()).getString("id"))) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Arms a TYPE_ALARM_TRIGGERED broadcast five minutes before the given date-time. For example,
     * 08:00 fires at 07:55, and 00:03 fires at 23:58 on the previous day because Calendar.add
     * carries back across the date.
     */
    public static void setTriggerTime(Context context, String minuteTriggerBefor) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TaskClass1.class);
        intent.setAction(TYPE_ALARM_TRIGGERED).setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 0 and this action, or
        // creates it when none exists yet.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = StaticTime.dateToCalendar(StaticTime.stringToDate(minuteTriggerBefor, StaticTime.DEFAULT_DATE_FORMAT));
        calendar.add(Calendar.MINUTE, -5);
        // This call and setAlarmClock below use the same PendingIntent, and AlarmManager keeps one
        // alarm per PendingIntent, so on Android 5 and later the alarm-clock entry is the one that
        // stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        AlarmManager.AlarmClockInfo alarmClockInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        }
    }

    /**
     * Schedules the same way as the String overload, but the passed Calendar is shifted five
     * minutes back in place, so the caller's object changes. A null time does nothing.
     */
    public static void setTriggerTime(Context context, Calendar time) {
        if (time == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TaskClass1.class);
        intent.setAction(TYPE_ALARM_TRIGGERED).setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        time.add(Calendar.MINUTE, -5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        }
        AlarmManager.AlarmClockInfo alarmClockInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmClockInfo = new AlarmManager.AlarmClockInfo(time.getTimeInMillis(), pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        }
    }

    /**
     * Arms a repeating TYPE_ALARM_TRIGGERED broadcast that first fires two minutes from now and
     * then every 120000 ms, which is every two minutes. It shares request code 0 and the action
     * with setTriggerTime, so whichever of them runs last replaces the other's alarm.
     */
    public static void checkTrigger2(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TaskClass1.class);
        intent.setAction(TYPE_ALARM_TRIGGERED).setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 2);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 120000, pendingIntent);
    }


    /**
     * The intent is ignored; the call only re-runs the roll, clean, sort and arm pass.
     */
    public void callBackReceiver(Intent intentCallBack) {
        getNextAlarm2();
    }


    /**
     * Moves the entry with this ID forward one day and then runs the same pass; an unknown ID only
     * runs the pass.
     */
    public void callBackReceiver(String ID, Intent intentCallBack) {
        int i = getPos(ID);
        if (i >= 0) {
            updateItemDay(i);
        }
        getNextAlarm2();
    }

    /**
     * Rewrites the time of the first entry with this ID and re-sorts, which also re-arms and
     * saves; later entries that share the ID stay unchanged.
     */
    private void updateItemTimeMinuteTester(String ID, String newDateTime) {
        for (int o = 0; o < this.alarmList.length(); o++) {
            try {
                if (this.alarmList.getJSONObject(o).getString("id").equals(ID)) {
                    this.alarmList.getJSONObject(o).put("time", newDateTime);
                    sortList();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds one calendar day to the entry at idx, so a 07:30 time stays 07:30 on the next date. It
     * then re-sorts, so afterwards idx may point at another entry.
     */
    public void updateItemDay(int idx) {
        try {
            Calendar currentCalendar = StaticTime.dateToCalendar(StaticTime.stringToDate(this.alarmList.getJSONObject(idx).getString("time"), StaticTime.DEFAULT_DATE_FORMAT));
            currentCalendar.add(Calendar.DATE, 1);
            String newTime = StaticTime.calendarToDateString(currentCalendar, StaticTime.DEFAULT_DATE_FORMAT);
            this.alarmList.getJSONObject(idx).put("time", newTime);
            sortList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private String updateNewDayItem(String currentFormatDate) {
        return updateNewDayItem(currentFormatDate, 0, 0, 0);
    }


    /**
     * Adds one day, then any non-zero hour, minute and second offsets. For example, 07:30 with
     * addMin 15 gives 07:45 on the next date, and negative offsets move the time earlier. The
     * result is formatted back with DEFAULT_DATE_FORMAT.
     */
    private String updateNewDayItem(String currentFormatDate, int addHours, int addMin, int addSec) {
        Calendar currentCalendar = StaticTime.dateToCalendar(StaticTime.stringToDate(currentFormatDate, StaticTime.DEFAULT_DATE_FORMAT));
        currentCalendar.add(Calendar.DATE, 1);
        if (addHours != 0) {
            currentCalendar.add(Calendar.HOUR_OF_DAY, addHours);
        }
        if (addMin != 0) {
            currentCalendar.add(Calendar.MINUTE, addMin);
        }
        if (addSec != 0) {
            currentCalendar.add(Calendar.SECOND, addSec);
        }
        return StaticTime.calendarToDateString(currentCalendar, StaticTime.DEFAULT_DATE_FORMAT);
    }

    /**
     * Handles each entry whose time is before now. Each one gets time_sort when it is missing. A
     * repeating entry gets create when it is missing, and its time moves one day forward. A
     * one-shot entry is deleted, with its alarm cancelled, when autoDeleteNonRepeat is true, and
     * is left as is otherwise.
     */
    private void validityCheck2(boolean autoDeleteNonRepeat) {
        if (this.alarmList.length() > 0) {
            String nowTime = StaticTime.getCurrentDateTime();
            int idx = 0;
            while (idx < this.alarmList.length()) {
                try {
                    JSONObject itemJson = this.alarmList.getJSONObject(idx);
                    String timeItem = itemJson.getString("time");
                    if (StaticTime.timeIsBefore2(timeItem, nowTime, StaticTime.DEFAULT_DATE_FORMAT)) {
                        if (!this.alarmList.getJSONObject(idx).has("time_sort")) {
                            this.alarmList.getJSONObject(idx).put("time_sort", StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.TIME_ONLY, timeItem));
                        }
                        boolean isRepeating = itemJson.getBoolean("repeat");
                        if (isRepeating && !itemJson.has("create")) {
                            this.alarmList.getJSONObject(idx).put("create", StaticTime.getCurrentDateTime());
                        }
                        if (isRepeating) {
                            this.alarmList.getJSONObject(idx).put("time", updateNewDayItem(timeItem));
                        } else if (autoDeleteNonRepeat) {
                            deleteItemAlarm(idx, true);
                        }
                        // With autoDeleteNonRepeat true the index is held, so the same slot is
                        // checked again. A repeating entry several days old keeps moving one day
                        // per round until it is no longer past, and after a deletion the entry
                        // that slid into the slot gets checked. With it false, a repeating entry
                        // moves only one day per call.
                        if (autoDeleteNonRepeat) {
                            idx--;
                        }
                    }
                    idx++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * JSONArray.remove exists only from Android 4.4, so StaticJson.remove is used below that. The
     * re-sort afterwards also re-arms the next alarm and queues a save.
     */
    private void removeRecord(int idx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.alarmList.remove(idx);
        } else {
            StaticJson.remove(idx, this.alarmList);
        }
        sortList();
    }

    /**
     * Returns the first index whose time string equals time exactly and whose repeat flag matches,
     * or -1 when there is none.
     */
    public int getPos(String time, boolean repeat) {
        for (int o = 0; o < this.alarmList.length(); o++) {
            try {
                String timeItem = this.alarmList.getJSONObject(o).getString("time");
                boolean repeatItem = this.alarmList.getJSONObject(o).getBoolean("repeat");
                if (timeItem.equals(time) && repeatItem == repeat) {
                    return o;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the first index with this id, or -1 for an empty list or no match; entries without
     * an id are skipped.
     */
    public int getPos(String ID) {
        if (this.alarmList.length() <= 0) {
            return -1;
        }
        for (int o = 0; o < this.alarmList.length(); o++) {
            try {
                if (this.alarmList.getJSONObject(o).getString("id").equals(ID)) {
                    return o;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Removes every TYPE_ALARM_EXACT entry with this id and cancels its alarm; entries of other
     * types with the same id stay. Stepping o back covers the shift after each removal.
     */
    public void deleteAllItemAlarm(String ID) {
        if (this.alarmList.length() > 0) {
            for (int o = 0; o < this.alarmList.length(); o++) {
                try {
                    JSONObject jsonObject = this.alarmList.getJSONObject(o);
                    if (jsonObject.getString("id").equals(ID) && jsonObject.getString("type_alarm").equals(TYPE_ALARM_EXACT)) {
                        deleteItemAlarm(o, true);
                        o--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels the PendingIntent whose request code is derived from the entry's time, then removes
     * the entry even if reading that entry failed. index must be in range; an empty list returns
     * early.
     */
    void deleteItemAlarm(int index, boolean cancelTask) {
        if (this.alarmList.length() <= 0) {
            return;
        }
        if (cancelTask) {
            try {
                JSONObject jsonObject = this.alarmList.getJSONObject(index);
                cancelTask(this.context, getCodeAlarm(jsonObject.getString("time")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        removeRecord(index);
    }

    /**
     * Removes the entry at index without cancelling its alarm.
     */
    void deleteAllItemAlarm(int index) {
        deleteItemAlarm(index, false);
    }

    /**
     * Matching ignores case: id maps to language in with region ID, eng maps to Locale.US, and any
     * other value maps to the device default. languageCode must be non-null.
     */
    public static Locale getLocale(String languageCode) {
        Locale locale;
        String langLower = languageCode.toLowerCase();
        if (langLower.equals("id")) {
            locale = new Locale("in", "ID");
        } else if (langLower.equals("eng")) {
            locale = Locale.US;
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Adds an exact-type entry with the default language and no extra.
     */
    public void newTask(String timeFormated, String message, String ID, boolean repeat) {
        newTask(timeFormated, message, null, repeat, ID, TYPE_ALARM_EXACT, null);
    }


    /**
     * Adds an entry with an empty id and the given alarm type.
     */
    public void newTask(String timeFormated, String message, boolean repeat, String typeAlarm) {
        newTask(timeFormated, message, null, repeat, "", typeAlarm, null);
    }

    public void newTask(String timeFormated, String message, String lang, String ID, boolean repeat) {
        newTask(timeFormated, message, lang, repeat, ID, TYPE_ALARM_EXACT, null);
    }


    /**
     * Adds an entry without checking for duplicates, then runs the roll and clean pass. So a past
     * time given here moves a day ahead when repeat is true, or is dropped at once when repeat is
     * false and REMOVE_HISTORY is set. The re-sort then re-arms the next alarm and queues a save.
     */
    public void newTask(String timeFormated, String message, String lang, boolean repeat, String ID, String typeAlarm, String extra) {
        // time_sort keeps only the clock time, which isExistTime and getDateCreate match against.
        String timeOnly = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.TIME_ONLY, timeFormated);
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("time", timeFormated).put("message", message)
                    .put("language", lang == null ? "default" : lang)
                    .put("repeat", repeat)
                    .put("id", ID).put("type_alarm", typeAlarm).put("time_sort", timeOnly);
            if (repeat) {
                jsonObject.put("create", StaticTime.getCurrentDateTime());
            }
            // extra is stored as a string; setTimeNext later parses it as JSON and uses it only
            // when it has an ai key.
            if (extra != null) {
                jsonObject.put("extra", extra);
            }
            this.alarmList.put(jsonObject);
            validityCheck2(this.REMOVE_HISTORY);
            sortList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list is replaced by a new array and nothing is armed. Any other list is sorted on
     * time with order type 1, and the next alarm is armed. The save is queued in both cases.
     */
    private void sortList() {
        if (this.alarmList.length() > 0) {
            this.alarmList = ComparatorHelper.getSortJSONArray(this.alarmList, "time", 1);
            setTimeNext();
        } else {
            this.alarmList = new JSONArray();
        }
        saveData();
    }

    /**
     * Returns the create stamp of the first repeating entry whose time_sort and message match. It
     * returns null when nothing matches, or when it reaches an entry with a missing key, since the
     * loop stops there instead of skipping it.
     */
    public static String getDateCreate(JSONArray arr, String time, String message) {
        int i = 0;
        while (i < arr.length()) {
            try {
                JSONObject json = arr.getJSONObject(i);
                boolean repeat = json.getBoolean("repeat");
                if (repeat && json.getString("time_sort").equals(time) && json.getString("message").equals(message)) {
                    return json.getString("create");
                }
                i++;
            } catch (JSONException e) {
                break;
            }
        }
        return null;
    }


    /**
     * Writes through DelayHandler rather than at once. The list is read when nextEvent runs, so
     * several calls before then store its latest state, and the write is skipped when the text
     * already equals the stored value.
     */
    private void saveData() {
        new DelayHandler(new DelayHandler.OnDelayHandler() {
            @Override
            public void nextEvent() {
                if (!TaskClass2.this.alarmList.toString().equals(TaskClass2.this.sharedPref.getString(ALARM_LIST))) {
                    TaskClass2.this.sharedPref.setString(ALARM_LIST, TaskClass2.this.alarmList.toString());
                }
            }
        });
    }

    /**
     * An empty list returns without arming or saving anything.
     */
    public void getNextAlarm2() {
        if (this.alarmList.length() <= 0) {
            return;
        }
        validityCheck2(this.REMOVE_HISTORY);
        sortList();
    }

    /**
     * Arms every exact-type entry whose time equals dt through setAlarm2. Entries with the same
     * time all map to one request code, so the last one armed replaces the others.
     */
    private void getNextTime(String dt) {
        for (int i = 0; i < this.alarmList.length(); i++) {
            try {
                JSONObject json = this.alarmList.getJSONObject(i);
                String time = json.getString("time");
                if (time.equals(dt) && json.getString("type_alarm").equals(TYPE_ALARM_EXACT)) {
                    String msg = json.optString("message", "");
                    boolean repeat = json.getBoolean("repeat");
                    String ID = json.optString("id", "");
                    // The type_alarm check above already required TYPE_ALARM_EXACT, so this always
                    // passes that value.
                    String typeAlarm = json.has("type_alarm") ? json.getString("type_alarm") : TYPE_ALARM_TRIGGERED;
                    setAlarm2(this.context, msg, time, repeat, ID, typeAlarm);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Request code: prefix followed by the date-time digits without the year.
    private static int getCodeAlarm(String dt) {
        // For a yyyy-MM-dd HH:mm time the separators vanish, leaving twelve digits. substring(4)
        // drops the four year digits, and the prefix 2 goes in front. So a time in month 12, day
        // 31 at 23:59 gives 212312359, well below Integer.MAX_VALUE.
        return Integer.parseInt(CODE_PENDING_INTENT_IDX + dt.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "").substring(4));
    }

    /**
     * A code of 0 selects REQ_PENDINGINTENT_REMINDER in the overload below.
     */
    private static void cancelTask(Context context) {
        cancelTask(context, 0);
    }

    /**
     * PendingIntent matching ignores extras, so an intent with only the TYPE_ALARM_EXACT action
     * and TaskClass1 as target finds the one armed by setAlarm1 or setAlarm2 with the same code.
     * With FLAG_UPDATE_CURRENT a missing one is created, then cancelled along with any alarm that
     * uses it.
     */
    private static void cancelTask(Context context, int code) {
        Intent alarmInt = new Intent(context, TaskClass1.class);
        alarmInt.setAction(TYPE_ALARM_EXACT);
        PendingIntent pending = PendingIntent.getBroadcast(context, (code == 0 ? REQ_PENDINGINTENT_REMINDER : code), alarmInt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager thisAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pending != null) {
            pending.cancel();
        }
        if (!(thisAlarm == null || pending == null)) {
            thisAlarm.cancel(pending);
        }
    }

    /**
     * Sends one TYPE_ALARM_EXACT broadcast to TaskClass1 right away, without AlarmManager. It
     * carries fixed sample extras and a uid_code built the same way as for armed alarms.
     */
    public static void sendBroadcastSample(Context context) {
        Log.e("test", "test");
        Intent alarmInt = new Intent(context.getApplicationContext(), TaskClass1.class);
        alarmInt.setAction(TYPE_ALARM_EXACT);
        alarmInt.putExtra("repeat", false);
        alarmInt.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alarmInt.putExtra("msg", "Test pesan notifikasi");
        alarmInt.putExtra("language", "id");
        alarmInt.putExtra("time", "2025-03-01 11:00");
        alarmInt.putExtra("id", "");
        alarmInt.putExtra("uid_code", getCodeAlarm("2025-03-01 11:00"));
        context.sendBroadcast(alarmInt);
    }

    /**
     * Arms a wall-clock alarm through setAlarmClock, which the system shows as an upcoming alarm;
     * below Android 5 nothing is armed. The request code comes from dt, so arming the same time
     * again replaces the earlier extras through FLAG_UPDATE_CURRENT. data, when given, travels
     * under the extra key.
     */
    private static void setAlarm1(Context context, String dt, String lang, String message, boolean repeatDaily, String ID, Bundle data) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Calendar calendarInput = StaticTime.dateToCalendar(StaticTime.stringToDate(dt, StaticTime.DEFAULT_DATE_FORMAT));
        Intent intent = new Intent(context, TaskClass1.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(TYPE_ALARM_EXACT);
        intent.putExtra("msg", message);
        intent.putExtra("repeat", repeatDaily);
        intent.putExtra("language", lang);
        intent.putExtra("time", dt);
        intent.putExtra("id", ID);
        intent.putExtra("uid_code", getCodeAlarm(dt));
        if (data != null) {
            intent.putExtra("extra", data);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getCodeAlarm(dt), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager.AlarmClockInfo alarmClockInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmClockInfo = new AlarmManager.AlarmClockInfo(calendarInput.getTimeInMillis(), pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        }
    }


    /**
     * Does the same as setAlarm1, but without the extra Bundle.
     */
    private static void setAlarm0(Context context, String dt, String lang, String message, boolean repeatDaily, String ID) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Calendar calendarInput = StaticTime.dateToCalendar(StaticTime.stringToDate(dt, StaticTime.DEFAULT_DATE_FORMAT));
        Intent intent = new Intent(context, TaskClass1.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(TYPE_ALARM_EXACT);
        intent.putExtra("msg", message);
        intent.putExtra("repeat", repeatDaily);
        intent.putExtra("language", lang);
        intent.putExtra("time", dt);
        intent.putExtra("id", ID);
        intent.putExtra("uid_code", getCodeAlarm(dt));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getCodeAlarm(dt), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager.AlarmClockInfo alarmClockInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmClockInfo = new AlarmManager.AlarmClockInfo(calendarInput.getTimeInMillis(), pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        }
    }

    /**
     * Overload that passes no extra intent.
     */
    private static void setAlarm2(Context context, String message, String dt, boolean repeatDaily, String ID, String typeAlarm) {
        setAlarm2(context, message, dt, repeatDaily, ID, typeAlarm, null);
    }


    /**
     * Returns without arming when dt is not later than now. The method used depends on the Android
     * version: setAlarmClock from 12, setExactAndAllowWhileIdle from 6, setExact from 4.4, and
     * plain set below that.
     */
    private static void setAlarm2(Context context, String message, String dt, boolean repeat, String ID, String typeAlarm, Intent extraIntent) {
        Calendar calendarInput = StaticTime.dateToCalendar(StaticTime.stringToDate(dt, StaticTime.DEFAULT_DATE_FORMAT));
        if (calendarInput.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, TaskClass1.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // A typeAlarm that matches neither constant leaves the intent without an action.
        if (typeAlarm.equals(TYPE_ALARM_EXACT)) {
            intent.setAction(TYPE_ALARM_EXACT);
        } else if (typeAlarm.equals(TYPE_ALARM_TRIGGERED)) {
            intent.setAction(TYPE_ALARM_TRIGGERED);
        }
        intent.putExtra("msg", message);
        intent.putExtra("repeat", repeat);
        intent.putExtra("time", dt);
        intent.putExtra("id", ID);
        intent.putExtra("type_alarm", typeAlarm);
        // Every extra in extraIntent is cast to Bundle, so extraIntent may carry only Bundle
        // values; any other type throws ClassCastException.
        if (!(extraIntent == null || extraIntent.getExtras() == null)) {
            Bundle bundle = extraIntent.getExtras();
            for (String key : bundle.keySet()) {
                intent.putExtra(key, (Bundle) bundle.get(key));
            }
        }
        int codeAlarm = getCodeAlarm(dt);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, codeAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendarInput.getTimeInMillis(), pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarInput.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarInput.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarInput.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * If the app is already exempt, this opens the general battery-optimization list; otherwise it
     * asks for an exemption for this package. Both actions exist only from Android 6.
     */
    public static void openBatterySetting(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
        }
        context.startActivity(intent);
    }

    /**
     * Android below 6 has no battery optimization, so this reports true there.
     */
    public static boolean checkIgnoringBattery(Context context) {
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return pm.isIgnoringBatteryOptimizations(packageName);
        }
        return true;
    }

    /**
     * Returns true only for an explicit ENABLED setting; a component left in its default state
     * reports false even when its manifest enables it.
     */
    public static boolean isAutostartEnabled(Context context, Class<?> cls) {
        ComponentName receiver = new ComponentName(context, cls);
        return context.getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Plain holder whose fields mirror the id, repeat, time and message keys of a list entry.
     */
    public static class ObjectTask {
        public String ID = "";
        public boolean repeat = false;
        public String time = "";
        public String message = "";
    }
}

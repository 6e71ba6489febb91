/*
 * Static helpers that convert between strings, Date and Calendar with SimpleDateFormat patterns,
 * compare two time strings, set or shift the time fields of a Calendar, and show a 24-hour time
 * picker. The parsing helpers catch ParseException and return null, zero or an empty string
 * instead, so callers have to check for those values. Each call builds its own SimpleDateFormat,
 * so no formatter is shared between calls or threads. The pattern constants below can be passed as
 * the format arguments.
 */
package com.weldevik.speedid.utils.time;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StaticTime {


    /**
     * Returns a new Calendar in the default time zone holding the same instant as d; setTime
     * replaces the millisecond value set just before it, and a null d makes setTime throw.
     */
    public static Calendar dateToCalendar(Date d){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.setTime(d);
        return c;
    }

    /**
     * Parses both strings with the same pattern and returns whole days from date1 to date2,
     * truncated toward zero by TimeUnit: with "yyyy-MM-dd HH:mm", date2 36 hours after date1 gives
     * 1, and 36 hours before gives -1. A parse failure is printed and 0 is returned, the same
     * value as for two times on the same day.
     */
    public static long getDateDifference(String format, String date1, String date2) {
        long differenceDates = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            Date dateObj2 = dateFormat.parse(date2);
            Date dateObj1 = dateFormat.parse(date1);
            differenceDates = dateObj2.getTime() - dateObj1.getTime();
            //converting milliseconds into days
            differenceDates = TimeUnit.DAYS.convert(differenceDates, TimeUnit.MILLISECONDS);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return differenceDates;
    }

    /**
     * Returns null when the text does not match the pattern; only ParseException is caught, so
     * other failures propagate to the caller.
     */
    public static Date stringToDate(String string, String format) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            date = formatter.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Patterns for the format parameters; DATE_TIME_FORMAT quotes T and Z as literal characters,
     * so such text is read and written in the device time zone, not as UTC.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    public static String DEFAULT_DATE_FORMAT0 = "yyyy-MM-dd";
    public static String DEFAULT_DATE_FORMAT2 = "dd-MM-yyyy";
    public static String DATE_TIME_FORMAT2 = "dd-MM-yyyy'T'HH:mm";
    public static String TIME_ONLY = "HH:mm";

    /**
     * Parses the text before the first colon, so "08:30" gives 8; text without a colon is parsed
     * whole, and a non-number throws NumberFormatException.
     */
    public static int getHour(String hour) {

        String[] time = hour.split(":");
        return Integer.parseInt(time[0]);
    }

    /**
     * Needs at least one colon: "08:30" gives 30, while "08" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getMinute(String min) {
        String[] time = min.split(":");
        return Integer.parseInt(time[1]);
    }

    /**
     * Needs two colons: "08:30:15" gives 15, while HH:mm text such as "08:30" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getSecond(String sec) {
        String[] time = sec.split(":");
        return Integer.parseInt(time[2]);
    }

    /**
     * Strictly earlier: both strings are parsed with the same pattern and their epoch milliseconds
     * compared. Unparseable input returns false, so false does not prove the first time is later.
     */
    public static boolean timeIsBefore(String date1, String date2, String format) {
        Date d1 = stringToDate(date1, format);
        Date d2 = stringToDate(date2, format);
        if (d1 == null || d2 == null) return false;
        Calendar c1 = dateToCalendar(d1);
        Calendar c2 = dateToCalendar(d2);
        return c1.getTimeInMillis() < c2.getTimeInMillis();
    }

    /**
     * Same as timeIsBefore, but equal instants also return true, e.g. "10:00" against "10:00" with
     * TIME_ONLY.
     */
    public static boolean timeIsBefore2(String date1, String date2, String format) {
        Date d1 = stringToDate(date1, format);
        Date d2 = stringToDate(date2, format);
        if (d1 == null || d2 == null) return false;
        Calendar c1 = dateToCalendar(d1);
        Calendar c2 = dateToCalendar(d2);
        return c1.getTimeInMillis() <= c2.getTimeInMillis();
    }

    /**
     * Copies today's year, month and day into calendar and leaves its hour, minute and second as
     * they were; combine with updateCalendarTime to build a time on the current day.
     */
    public static void updateCurrentDate(Calendar calendar) {
        Date date = new Date();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(date);
        calendar.set(currentTime.get(Calendar.YEAR),currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DATE));
    }

    /**
     * Sets absolute 24-hour fields in place and leaves milliseconds alone. With the lenient
     * default, out-of-range values carry over, so minute 75 becomes 15 minutes past the next hour.
     */
    public static void updateCalendarTime(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
    }

    /**
     * Same as updateCalendarTime, but returns the same mutated instance so calls can be chained.
     */
    public static Calendar updateCalendarTime2(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar;
    }

    /**
     * Shifts by relative amounts with Calendar.add and carries into larger fields: adding 0 hours,
     * 90 minutes and 0 seconds to 10:45 gives 12:15. Negative values move backwards, and the
     * passed instance is changed and returned.
     */
    public static Calendar addCalendarTime(Calendar calendar, int hour, int minute, int second) {
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.MINUTE, minute);
        calendar.add(Calendar.SECOND, second);
        return calendar;
    }


    /**
     * Identical to updateCalendarTime2: it sets the fields rather than adding to them.
     */
    public static Calendar updateCalendar(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar;
    }

    /**
     * Current device time as text in DEFAULT_DATE_FORMAT, in the default time zone.
     */
    public static String getCurrentDateTime() {

        Date d = new Date();
        SimpleDateFormat sformat = new SimpleDateFormat(StaticTime.DEFAULT_DATE_FORMAT);
        String st = sformat.format(d);
        return st;
    }

    public static String dateToString(Date today, String format) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(today);
    }

    /**
     * Formats the Calendar's instant with a formatter in the default time zone, not in the
     * Calendar's own zone.
     */
    public static String calendarToDateString(Calendar today, String format) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(today.getTime());
    }

    /**
     * Shows a 24-hour picker preset to the current hour and minute, and on confirm formats today's
     * date with the picked hour and minute using format. When futureTime is set, a choice earlier
     * than the moment the dialog opened shows a toast and leaves tv unchanged. listener still
     * receives the text in both cases.
     */
    public static void openTimeDialog(Context context, final TextView tv, final String format , final boolean futureTime, TimeDialogListener listener) {
        Calendar mcurrentTime = Calendar.getInstance();
        // Captured when the dialog opens, so futureTime is checked against that moment, not
        // against the moment of confirmation.
        final Calendar now = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);




        TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Only hour and minute are replaced; seconds and milliseconds come from the
                // confirmation moment, so choosing the minute the dialog opened in normally passes
                // the >= check.
                Calendar datetime = Calendar.getInstance();

                datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                datetime.set(Calendar.MINUTE, selectedMinute);

                Date date = datetime.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                String strDate = formatter.format(date);

                if (futureTime) {
                    if (datetime.getTimeInMillis() >= now.getTimeInMillis()) {
                        if (tv != null) {
                            tv.setText(strDate);
                        }

                    } else {
                        Toast.makeText(context.getApplicationContext(), "Invalid Time", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (tv != null) {
                        tv.setText(strDate);
                    }
                }
                if (listener != null) {
                    listener.onPick(strDate);
                }


            }
        }, hour, minute, true);
        mTimePicker.show();

    }

    public interface TimeDialogListener {
        void onPick(String result);
    }

    /**
     * Rewrites a date string from one pattern into another, both in the default locale; e.g. text
     * in DEFAULT_DATE_FORMAT0 can be turned into DEFAULT_DATE_FORMAT2, which puts the day first.
     * On ParseException the message is logged and an empty string is returned.
     */
    public static String formatDateFromString(String inputFormat, String outputFormat, String inputDate) {
        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {
            Log.e("err", e.getMessage());
        }

        return outputDate;

    }


}

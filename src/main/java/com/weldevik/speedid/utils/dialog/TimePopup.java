/*
 * Static date and time picker helpers that show a dialog immediately and pass the formatted result
 * to an optional TextView and listener. dateSelect2TxView works like DateSelect2TxView, but uses
 * -1 sentinels for the start date and reports both the Calendar and its formatted string.
 * timePicker2TxView presets from -1 sentinels, reports "HH:mm" text, and reports cancellation
 * separately. Each overload only fills in defaults for the fullest variant.
 */
package com.weldevik.speedid.utils.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePopup {
    
    public static void dateSelect2TxView(Context context, TextView tvDateOfBirth, int limit) {
            dateSelect2TxView(context, tvDateOfBirth, null, limit, null);
    }
    
    /**
     * limit 2 sets no bounds, so any date can be picked.
     */
    public static void dateSelect2TxView(Context context, TextView tvDateOfBirth) {
        dateSelect2TxView(context, tvDateOfBirth, null, 2, null);
    }

    public static void dateSelect2TxView(Context context, TextView tvDateOfBirth, String dateFormat, int limit) {
        dateSelect2TxView(context, tvDateOfBirth, dateFormat, limit, null);
    }
    public static void dateSelect2TxView(Context context, TextView tvDateOfBirth, String dateFormat, int limit, OnDateSelected listener) {
        dateSelect2TxView(context, tvDateOfBirth, dateFormat, limit,false, -1, -1, -1, listener);
    }
    
    /**
     * day, month and year of -1 each fall back to today's value independently. month is
     * zero-based, so 0 means January, not the default. limit works as in DateSelect2TxView: -1
     * allows past dates only, 1 today onward, 0 today only, and other values are unbounded.
     */
    public static void dateSelect2TxView(Context context, TextView tvDateOfBirth, String dateFormat, int limit, boolean isAuto, int day, int month, int year, OnDateSelected listener) {
        // Create a new instance of DatePickerDialog
        Calendar c = Calendar.getInstance();
        if(year==-1) year = c.get(Calendar.YEAR);
        if(month==-1) month = c.get(Calendar.MONTH);
        if(day==-1) day = c.get(Calendar.DATE);

        Log.e("_day",""+day);

        String format=dateFormat!=null?dateFormat:"yyyy-MM-dd";
        DatePickerDialog dpd=new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        Calendar calendar = Calendar.getInstance();
                        // Only the date fields change, so the Calendar keeps the current time of
                        // day. The same formatted text goes to both the TextView and the listener.
                        calendar.set(selectedYear, selectedMonth, selectedDay);

                        String formatedString = new SimpleDateFormat(format).format(calendar.getTime());
                        if(tvDateOfBirth!=null)
                            tvDateOfBirth.setText(formatedString);
                        if(listener!=null){
                            listener.onSet(calendar, formatedString);
                        }
                    }
                }, year, month,day);
        if(limit==0||limit==-1)
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        if(limit==0||limit==1)
            dpd.getDatePicker().setMinDate(c.getTimeInMillis());

        // isAuto clicks the first touchable view inside the picker before showing it.
        if(isAuto){
            View tv=dpd.getDatePicker().getTouchables().get(0);
            tv.performClick();
        }
        dpd.show();
    }

    public static void timePicker2TxView(Context context, String message, TextView tvUpdate, boolean is24Hour, OnTimeSelected listener) {
        timePicker2TxView(context, message, tvUpdate, is24Hour,-1, -1, listener, null);
    }

    public static void timePicker2TxView(Context context, String message, TextView tvUpdate, boolean is24Hour, int hourOfDay, int minute, OnTimeSelected listener) {
        timePicker2TxView(context, message, tvUpdate, is24Hour,hourOfDay, minute, listener, null);
    }

    public static void timePicker2TxView(Context context, String message, TextView tvUpdate, boolean is24Hour, OnTimeSelected listener, OnTimeCancel listenerCancel) {
        timePicker2TxView(context, message, tvUpdate, is24Hour,-1, -1, listener, listenerCancel);
    }
    
    /**
     * hourOfDay of -1 and minute of -1 each fall back to the current time independently; is24Hour
     * only changes how the picker displays hours.
     */
    public static void timePicker2TxView(Context context, String message, TextView tvUpdate, boolean is24Hour, int hourOfDay, int minute, OnTimeSelected listener, OnTimeCancel listenerCancel) {
        Calendar calendar = Calendar.getInstance();
        if(hourOfDay==-1) hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        if(minute==-1) minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePicker = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hours_, int minute_) {
                        // Example: hours 7 and minutes 3 become "07:03". The reported text is in
                        // 24-hour form even when the picker shows AM/PM.
                        String h=hours_<10?"0"+hours_:String.valueOf(hours_);
                        String m=minute_<10?"0"+minute_:String.valueOf(minute_);
                        String formated=h+":"+m;
                        if(tvUpdate!=null)
                            tvUpdate.setText(formated);
                        
                        if(listener!=null) listener.onSet(view, formated);
                    }
                }, hourOfDay, minute, is24Hour);
        // A null message falls back to "Select Time :", which is set as the dialog's message
        // rather than its title.
        timePicker.setMessage(message==null?"Select Time :":message);
        // Runs on a back press or outside tap; choosing a time does not call it.
        timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listenerCancel!=null)
                    listenerCancel.onCancel();
            }
        });
        timePicker.show();
    }
    
    
    /**
     * formatedString is the same text written to the TextView, in the pattern passed in or in
     * "yyyy-MM-dd".
     */
    public interface OnDateSelected{
        void onSet(Calendar calendar,String formatedString);
    }

    public interface OnTimeSelected{
        void onSet(TimePicker view, String time24h);
    }

    public interface OnDuration{
        void onDuration(String duration);
    }

    public interface OnTimeCancel {
        void onCancel();
    }




}

/*
 * Opens a date picker as soon as an instance is constructed and writes the chosen date into the
 * given TextView in a SimpleDateFormat pattern, optionally passing the Calendar to OnDateSelected.
 * The shorter constructors fill in theme 0, no title, no initial date, no auto-click and a null
 * listener before reaching the full constructor. The object keeps no fields; the dialog and its
 * listener carry all the state.
 */
package com.weldevik.speedid.utils.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldevik.speedid.utils.time.StaticTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateSelect2TxView {
    
    public DateSelect2TxView(Context context, TextView tvDateOfBirth, String dateFormat, int limit, boolean isAuto, OnDateSelected listener) {
        this(context, 0, null, tvDateOfBirth, dateFormat, null, limit, isAuto, listener);
    }
    
    public DateSelect2TxView(Context context, TextView tvDateOfBirth, String dateFormat, int limit) {
            this(context, tvDateOfBirth, dateFormat, limit, null);
    }
    
    public DateSelect2TxView(Context context, TextView tvDateOfBirth, int limit) {
            this(context, tvDateOfBirth, null, limit, null);
    }
    
    public DateSelect2TxView(Context context, int theme, String title, TextView tvDateOfBirth, String dateFormat, int limit, boolean isAuto, OnDateSelected listener) {
        this(context, theme, title, tvDateOfBirth, dateFormat, null, limit, isAuto, listener);
    }
    
    /**
     * limit 2 matches neither limit test, so every date can be selected.
     */
    public DateSelect2TxView(Context context, TextView tvDateOfBirth) {
        this(context, tvDateOfBirth, null, 2, null);
    }

    public DateSelect2TxView(Context context, TextView tvDateOfBirth, String dateFormat, int limit, OnDateSelected listener) {
        this(context, 0, null, tvDateOfBirth, dateFormat, null, limit, false, listener);
    }
    /**
     * dateFormat is used as the SimpleDateFormat pattern for the output, and null means
     * "yyyy-MM-dd". initDate is parsed with StaticTime.DEFAULT_DATE_FORMAT0, and null means today.
     */
    public DateSelect2TxView(Context context, int theme, String title, TextView tvDateOfBirth, String dateFormat, String initDate, int limit, boolean isAuto, OnDateSelected listener) {
        // Create a new instance of DatePickerDialog
        Calendar c = Calendar.getInstance();
        // month is zero-based, as in Calendar.MONTH, which is also what DatePickerDialog expects,
        // so no adjustment is made.
        int year, month, day;
        if(initDate!=null){
            Calendar calInitDate = StaticTime.dateToCalendar(StaticTime.stringToDate(initDate,StaticTime.DEFAULT_DATE_FORMAT0));
            year = calInitDate.get(Calendar.YEAR);
            month = calInitDate.get(Calendar.MONTH);
            day = calInitDate.get(Calendar.DAY_OF_MONTH);
        }else{
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DATE);
        }

        Log.e("y m d", year+"-"+month+"-"+day);

        String format=dateFormat!=null?dateFormat:"yyyy-MM-dd";
        DatePickerDialog dpd=new DatePickerDialog(context, theme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        Calendar calendar = Calendar.getInstance();
                        // set changes only the date fields, so the Calendar keeps the current time
                        // of day.
                        calendar.set(selectedYear, selectedMonth, selectedDay);

                        // With the default pattern, selectedMonth 2 and selectedDay 5 end the text
                        // in "-03-05", because the pattern's MM is one-based.
                        String formatedString = new SimpleDateFormat(format).format(calendar.getTime());
                        tvDateOfBirth.setText(formatedString);
                        if(listener!=null){
                            listener.onSet(calendar);
                        }
                    }
                }, year, month,day);
        if(title!=null) dpd.setTitle(title);
        else dpd.setTitle("Please select date");
        // limit -1 caps the picker at now, allowing only past dates. limit 1 sets the floor at
        // now, allowing today onward. limit 0 does both, so only today can be picked, and any
        // other value sets no bound.
        if(limit==0||limit==-1)
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        if(limit==0||limit==1)
            dpd.getDatePicker().setMinDate(c.getTimeInMillis());

        // isAuto clicks the first touchable view inside the picker before it is shown; which view
        // that is depends on the picker's layout.
        if(isAuto) {
            View tv = dpd.getDatePicker().getTouchables().get(0);
            tv.performClick();
        }
        dpd.show();
    }
    
    /**
     * Called after the TextView has been updated, with the Calendar holding the picked date.
     */
    public interface OnDateSelected{
        void onSet(Calendar calendar);
    }
    
}

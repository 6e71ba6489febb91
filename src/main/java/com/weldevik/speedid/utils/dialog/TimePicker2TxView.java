/*
 * Opens a time picker preset to the current time as soon as an instance is constructed, and writes
 * the choice into the TextView as zero-padded 24-hour "HH:mm". The picker displays 12-hour mode,
 * but selectedHour still arrives as 0-23.
 */
package com.weldevik.speedid.utils.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePicker2TxView {
    
    public TimePicker2TxView(Context context,TextView tvTime){
        this(context, 0, tvTime);
    }
    
    public TimePicker2TxView(Context context, int theme, TextView tvTime) {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        
        TimePickerDialog timePicker = new TimePickerDialog(context, theme,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        // Example: 9:05 PM arrives as 21 and 5 and is written as "21:05".
                        String h=selectedHour<10?"0"+selectedHour:String.valueOf(selectedHour);
                        String m=selectedMinute<10?"0"+selectedMinute:String.valueOf(selectedMinute);
                        tvTime.setText(h+":"+m);
                    }
                }, hourOfDay, minute, false);
        timePicker.setTitle("Select Time :");
        timePicker.show();
    }
    
}

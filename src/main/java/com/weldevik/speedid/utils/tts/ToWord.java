/*
 * Converts a month number or an hour into English or Indonesian words, such as a month name or a
 * time-of-day greeting word.
 */
package com.weldevik.speedid.utils.tts;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ToWord
{
    public static String monthToWord(int month, boolean idn)
    {
        String[] enWord={"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        String[] idnWord={"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};
        // Valid months are 1 to 12; 0 or 13 throws ArrayIndexOutOfBoundsException. For example, 3
        // with idn true gives "Maret".
        return idn?idnWord[month-1]:enWord[month-1];
    }
    
    public static String timeToWord(boolean idn)
    {
        return timeToWord(idn, null);
    }
    
    /**
     * A null hour means the current hour in 24-hour "HH" form. A non-numeric string throws
     * NumberFormatException from parseInt.
     */
    public static String timeToWord(boolean idn, String hour){
        if (hour == null) {
            Calendar cal=Calendar.getInstance();
            hour = (new SimpleDateFormat("HH")).format(cal.getTime());
        }

        int _hour = Integer.parseInt(hour);
        // Hours 0 to 5 and values outside 0 to 23 match no range below and keep this default. For
        // example, "03" gives "morning", while "14" gives "afternoon" or "siang".
        String result=idn?"pagi":"morning";
        if(_hour>5 && _hour<=10){
            result=idn?"pagi":"morning";
        }
        else if(_hour<=12 && _hour>10)
        {
            // In English, hours 11 and 12 still give "morning", while Indonesian already switches
            // to "siang".
            result=idn?"siang":"morning";
        }
        else if(_hour<=15 && _hour>12){
            result=idn?"siang":"afternoon";
        }
        else if(_hour<=18 && _hour>15){
            result=idn?"sore":"afternoon";
        }
        else if(_hour<=20 && _hour>18){
            result=idn?"petang":"evening";
        }
        else if(_hour<=23 && _hour>20){
            result=idn?"malam":"night";
        }
        return result;
    }
}

/*
 * Keeps an ordered JSON array of records, optionally persisted in SharedPref under a
 * "<name>_LIST_SEQUENCE" key that is loaded in the constructor and rewritten by save() after most
 * edits. addItem stamps each record with an "index" built from today's date and a per-instance
 * counter, can skip content duplicates, and then re-sorts the whole array through
 * ComparatorHelper. Lookup and removal go by position, by the "index" value, or by a substring
 * match on any key.
 */
package com.weldevik.speedid.utils.arrays;

import android.content.Context;
import android.util.Log;

import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.json.ComparatorHelper;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSequencer
{
    Context context;
    private JSONArray jsaSequence;
    SharedPref sp;
    String SQ_NAME = "", ID_SEQ_DATE = "";
    int ID_SEQ = 0;
    public ListSequencer(Context context) {
        this(context, "");
    }
    /**
     * An empty name gives an in-memory list: sp stays null and SQ_NAME stays empty, which is what
     * makes save() skip storage. If the stored text does not parse as a JSON array, the list
     * starts empty instead of failing.
     */
    public ListSequencer(Context context, String sq_name)
    {

        this.context = context;

        try
        {
            if(sq_name.equals(""))
            {
                this.jsaSequence = new JSONArray();
                SQ_NAME = "";
            }
            else {
                sp = new SharedPref(context);
                SQ_NAME = sq_name+"_LIST_SEQUENCE";
                this.jsaSequence = new JSONArray(sp.getString(SQ_NAME));
            }
        }
        catch (JSONException e) {
            jsaSequence = new JSONArray();
        }


    }

    public void removeItem(int index) {
        if(jsaSequence.length() > index) {
            jsaSequence.remove(index);
        }
        if(!SQ_NAME.isEmpty()) {
            save();
        }
    }

    /**
     * Removes only the first record whose "index" equals the argument; a record without an "index"
     * key makes getString throw, which is rethrown unchecked.
     */
    public void removeItem(String index) {
        if (jsaSequence.length() > 0) {
            for(int i = 0; i < jsaSequence.length(); i++) {
                try {
                    if(jsaSequence.getJSONObject(i).getString("index").equals(index)){
                        jsaSequence.remove(i);
                        break;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        save();
    }

    /**
     * Unlike removeItem(int), this saves only when an element was actually removed and save_now is
     * true.
     */
    public void removeItem(int index, boolean save_now) {
        if(jsaSequence.length() > index) {
            jsaSequence.remove(index);
            if(save_now){
                save();
            }
        }
        
    }
    
    /**
     * Matches by substring, so containsItem "" matches the first record that has the key at all;
     * returns -1 when nothing matches.
     */
    public int findItem(String key, String containsItem) throws JSONException {
        if(jsaSequence.length() > 0) {
            for(int i = 0; i < jsaSequence.length(); i++) {
                if(jsaSequence.getJSONObject(i).has(key) && jsaSequence.getJSONObject(i).getString(key).contains(containsItem)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void itemRemover(String key, String containsItem) throws JSONException {
        if(jsaSequence.length() > 0) {
            for(int i = 0; i < jsaSequence.length(); i++) {
                if(jsaSequence.getJSONObject(i).has(key) && jsaSequence.getJSONObject(i).getString(key).contains(containsItem)) {
                    jsaSequence.remove(i);
                    // Stepping back re-checks slot i, which now holds the element shifted down by
                    // remove; without it adjacent matches would be skipped. No save happens here,
                    // so storage changes only on a later saving call.
                    i--;
                }
            }
        }
    }

    public void addItem(JSONObject jo, boolean prevent_duplicate)
    {
        addItem(jo, prevent_duplicate, "");
    }

    public void addItem(JSONObject jo, boolean prevent_duplicate, String time_key)
    {
        if(!prevent_duplicate || !isExistItem(jo))
        {
            try {
                // put returns the same object, so the caller's JSONObject itself gains the "index"
                // field.
                jsaSequence.put(jo.put("index", getID()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        if(jsaSequence.length() > 1)
        {
            if(!time_key.isEmpty())
             jsaSequence = ComparatorHelper.getSortJSONArray(jsaSequence, 1, time_key, "index", 1, false);
            else
            jsaSequence = ComparatorHelper.getSortJSONArray(jsaSequence, 1, "index", 1, false);
        }

        save();
    }

    public String getFirstItem() {
        if(jsaSequence.length() > 0) {
            try {
                return jsaSequence.getJSONObject(0).toString();
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public String getLastItem() {
        if(jsaSequence.length() > 0) {
            try {
                return jsaSequence.getJSONObject(jsaSequence.length() - 1).toString();
            } catch (JSONException e) {
                return null;
            }
        }
       return null;
    }

    public String getListSequence()
    {
        return jsaSequence.toString();
    }

    /**
     * Returns the live array; edits made through it are not saved until another call here triggers
     * save().
     */
    public JSONArray getList()
    {
        return jsaSequence;
    }

    private void save()
    {
        if(!SQ_NAME.isEmpty())
        {
            // Writes only when the text differs from what is stored, avoiding needless SharedPref
            // writes.
            if(!sp.getString(SQ_NAME).equals(jsaSequence.toString()))
            {
                Log.e("save", jsaSequence.toString());
                sp.setString(SQ_NAME, jsaSequence.toString());
            }

        }

    }


    private boolean isExistItem(JSONObject newObject)
    {

        if(jsaSequence.length() > 0) {
            for(int i = 0; i < jsaSequence.length(); i++) {
                try {

                    // Works on a copy so the stored record keeps its "index"; the comparison is by
                    // serialized text, so the same fields in a different key order count as
                    // different. A parse error counts as a duplicate.
                    JSONObject tempJo = new JSONObject(jsaSequence.getJSONObject(i).toString());
                    tempJo.remove("index");

                    if(tempJo.toString().equals(newObject.toString())) {
                        return true;
                    }
                } catch (JSONException e) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getID()
    {
        Calendar calendar = Calendar.getInstance();



        // ID_SEQ_DATE starts empty, so the first call yields "<date>_0" and later calls on the
        // same date give "<date>_1", "<date>_2"; on a new date the counter is reused without
        // incrementing. The counter lives only in this instance.
        if(ID_SEQ_DATE.equals(StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT)))
        {
            ID_SEQ++;
        }


        ID_SEQ_DATE = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT);
        return ID_SEQ_DATE + "_" + ID_SEQ;
    }
}

/*
 * Static helpers that convert between JSON arrays or objects and Java arrays, lists and maps, plus
 * one that inserts into a JSONArray at a position.
 */
package com.weldevik.speedid.utils.arrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticArray
{
    public static String[] JSONArrayStr2StringArray(String jsaStr)
    {
        try {
            JSONArray jsa = new JSONArray(jsaStr);
            // join writes each value in JSON form, so string values keep their quotes, and any
            // element containing a comma is split into several entries. Returns null if the text
            // is not a JSON array.
            return jsa.join(",").split(",");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }

    public static String[] getStringArray(ArrayList<String> arrStr) {

        // declaring and initializing String Array
        String strArr[];

        // Converting ArrayList to String[]
        Object[] objArray = arrStr.toArray();
        strArr = Arrays.copyOf(objArray, objArray.length, String[].class);

        return strArr;
    }

    /**
     * Shifts elements up from the end and then writes jo at id, mutating and returning mainArray;
     * for length 3 and id 1 it copies 2→3, 1→2, then puts jo at 1. Returns null if a JSON call
     * fails.
     */
    public static JSONArray addToPosJSArray(JSONArray mainArray, int id, JSONObject jo)
    {
        try {

            // shift all array data
            for(int i = mainArray.length(); i > id; i--) {
                mainArray.put(i, mainArray.get(i - 1));
            }

            // set object to position array
            mainArray.put(id, jo);


            return mainArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<String> getArrayList(String[] strings) {

        ArrayList<String> aLn = new ArrayList<>(Arrays.asList(strings));

        return aLn;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        // A JSONObject.NULL input gives an empty map rather than recursing.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recurses through nested objects and arrays, turning them into maps and lists; other values,
     * including JSONObject.NULL, are stored unchanged.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

}

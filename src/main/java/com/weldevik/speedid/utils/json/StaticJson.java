package com.weldevik.speedid.utils.json;

import org.json.JSONArray;

/**
 * JSONArray helpers that also work where JSONArray.remove is missing (before API 19).
 */
public class StaticJson {

    /** A new array holding every item of source except the one at index (all of them when index is out of range). */
    public static JSONArray remove(int index, JSONArray source) {
        JSONArray result = new JSONArray();
        if (source == null) return result;
        for (int i = 0; i < source.length(); i++) {
            if (i != index) result.put(source.opt(i));
        }
        return result;
    }
}

/*
 * Sorts org.json arrays of JSONObjects by one field, optionally with a second field as
 * tie-breaker, and returns a new JSONArray without changing the input. The getSortJSONArray
 * overloads build a comparator with getComparator and pass it to sort, or to sortFrom when a
 * leading run of elements must stay in place. The comparator reads the field as lowercase text, as
 * an int or as a decimal, chosen by typeData 1, 2 or 3. Descending order comes from reversing the
 * list after an ascending sort.
 */
package com.weldevik.speedid.utils.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComparatorHelper {
    /**
     * Keeps the elements before fromIndex in their original order and sorts only the tail.
     * Example: [h, c, a, b] with fromIndex 1 and a text comparator gives [h, a, b, c]; with
     * isReverse it gives [h, c, b, a].
     */
    public static JSONArray sortFrom(JSONArray jsonArr, int fromIndex, Comparator comparator, boolean isReverse) {
        List mTempList = new ArrayList(jsonArr.length());
        for (int i = fromIndex; i < jsonArr.length(); i++) {
            mTempList.add(jsonArr.opt(i));
        }
        // The list holds only the tail, so sorting it cannot move the leading elements.
        Collections.sort(mTempList, comparator);
        JSONArray mNew = new JSONArray();
        for (int i = 0; i < fromIndex; i++) {
            mNew.put(jsonArr.opt(i));
        }
        // Reversing after a stable sort also flips the order of elements the comparator calls
        // equal.
        if (isReverse)
            Collections.reverse(mTempList);
        for (Object jsonValue : mTempList) {
            mNew.put(jsonValue);
        }
        return mNew;
    }

    /**
     * Sorts the whole array; isReverse true gives descending order.
     */
    public static JSONArray sort(JSONArray jsonArr, Comparator comparator, boolean isReverse) {
        List mTempList = new ArrayList(jsonArr.length());
        for (int i = 0; i < jsonArr.length(); i++) {
            mTempList.add(jsonArr.opt(i));
        }
        Collections.sort(mTempList, comparator);
        if (isReverse)
            Collections.reverse(mTempList);
        JSONArray mNew = new JSONArray();
        for (Object jsonValue : mTempList) {
            mNew.put(jsonValue);
        }
        return mNew;
    }

    public static JSONArray getSortJSONArray(JSONArray jsonArray, int dataPosition, String sortCol, int typeData) {
        // A dataPosition of 0 means no leading elements are kept aside, so the whole array goes
        // through sort.
        if (dataPosition == 0) {
            return ComparatorHelper.sort(jsonArray, ComparatorHelper.getComparator(sortCol, typeData), false);
        } else {
            return ComparatorHelper.sortFrom(jsonArray, dataPosition, ComparatorHelper.getComparator(sortCol, typeData), false);
        }
    }

    public static JSONArray getSortJSONArray(JSONArray jsonArray, int dataPosition, String sortCol, int typeData, boolean isReverse) {
        if (dataPosition == 0) {
            return ComparatorHelper.sort(jsonArray, ComparatorHelper.getComparator(sortCol, typeData), isReverse);
        } else {
            return ComparatorHelper.sortFrom(jsonArray, dataPosition, ComparatorHelper.getComparator(sortCol, typeData),isReverse);
        }
    }

    public static JSONArray getSortJSONArray(JSONArray jsonArray, int dataPosition, String sortCol, String sortColElse, int typeData, boolean isReverse) {
        if (dataPosition == 0) {
            return ComparatorHelper.sort(jsonArray, ComparatorHelper.getComparator(sortCol,sortColElse, typeData), isReverse);
        } else {
            return ComparatorHelper.sortFrom(jsonArray, dataPosition, ComparatorHelper.getComparator(sortCol,sortColElse, typeData),isReverse);
        }
    }


    public static JSONArray getSortJSONArray(JSONArray jsonArray, String sortCol, int typeData) {
            return ComparatorHelper.sort(jsonArray, ComparatorHelper.getComparator(sortCol, typeData), false);
    }


    public static JSONArray getSortJSONArray(JSONArray jsonArray, String sortCol, String sortColElse, int typeData) {
        return ComparatorHelper.sort(jsonArray, ComparatorHelper.getComparator(sortCol,sortColElse, typeData), false);
    }

    /**
     * An empty tie-breaker column turns off the secondary comparison in the text case.
     */
    public static Comparator getComparator(String sortCol, int typeData) {
        return getComparator(sortCol,"", typeData);
    }

    /**
     * typeData selects how sortCol is read; any other value compares everything as equal, and
     * because Collections.sort is stable the order then stays as it was.
     */
    public static Comparator getComparator(String sortCol,String sortColElse, int typeData) {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // An element that is not a JSONObject makes the cast throw; the exception is
                // printed and the pair counts as equal.
                try {
                    JSONObject json1 = (JSONObject) o1;
                    JSONObject json2 = (JSONObject) o2;
                    switch (typeData) {
                        case 1:
                            // Missing keys read as empty text, and lowercasing makes the order
                            // case-insensitive, so "apple" and "Apple" tie and fall through to
                            // sortColElse when one is given.
                            int mc = json1.optString(sortCol, "").toLowerCase().compareTo(json2.optString(sortCol, "").toLowerCase());
                            if ((mc == 0) && !sortColElse.equals("")){
                                return json1.optString(sortColElse, "").toLowerCase().compareTo(json2.optString(sortColElse, "").toLowerCase());
                            }
                            return mc;
                        case 2:
                            // optInt yields 0 for a missing or non-numeric value, so such objects
                            // sort among the zeros.
                            int mIdOne = json1.optInt(sortCol);
                            int mIdTwo = json2.optInt(sortCol);
                            if (mIdOne > mIdTwo) {
                                return 1;
                            } else if (mIdOne < mIdTwo) {
                                return -1;
                            }
                        case 3:
                            String mGetOne = json1.optString(sortCol, "");
                            String mGetTwo = json2.optString(sortCol, "");
                            // in case of ,
                            mGetOne = mGetOne.replace(",", ".");
                            mGetTwo = mGetTwo.replace(",", ".");
                            // After the replace, "1,5" parses as 1.5. A missing key or non-numeric
                            // text counts as NaN, which sorts after every number.
                            double mVal1 = parseDecimal(mGetOne);
                            double mVal2 = parseDecimal(mGetTwo);
                            return Double.compare(mVal1, mVal2);
                        default:
                            return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    /**
     * Turns text into a double and maps unparseable input to NaN instead of throwing, so one bad
     * value cannot abort the whole sort.
     */
    private static double parseDecimal(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}

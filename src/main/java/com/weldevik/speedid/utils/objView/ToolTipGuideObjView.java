/*
 * Runs a step-by-step highlight guide built from a JSON array of entries, each naming an activity
 * class and a view id. The constructor loads the saved remaining steps for guideName from
 * SharedPref if that key exists, otherwise it parses the data passed in. showNextHighlight looks
 * up only the head entry's view in the current activity and hands it to HilightObjView with its
 * text. completeCurHighLight drops the head once it has been shown and writes the rest back as
 * JSON. This lets the guide resume where it stopped.
 */
package com.weldevik.speedid.utils.objView;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolTipGuideObjView {
    Context context;
    SharedPref sharedPref;

    HilightObjView hilightObj;
    String guideName;

    List<GuideObject> listGuide;

    public ToolTipGuideObjView(Context context, String keyGuide, String data){
        this.context = context;
        this.guideName = keyGuide;
        sharedPref = new SharedPref(context, SharedPref.SHAREPREF_SPEEDQ);
        listGuide =new ArrayList<>();
        hilightObj = new HilightObjView(context);

        // The saved list wins over the data argument, so steps already completed are not shown
        // again.
        if(sharedPref.isContain(guideName))
            loadData(null);
        else
            populateGuide(data, null);

    }

    private void loadData(OnData onData) {
        String dataLoad = sharedPref.getString(guideName);
        populateGuide(dataLoad, onData);
    }

    /**
     * The list is reset first, so a missing "class" or "objView" key stops parsing, and the list
     * keeps only the entries parsed before that one.
     */
    public void populateGuide(String jsonData, OnData onData) {
        try {
            listGuide = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonData);
            if(jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json= jsonArray.getJSONObject(i);
                    GuideObject item =  new GuideObject();
                    item.CLASS_NAME = json.getString("class");
                    item.OBJ_NAME = json.getString("objView");
                    if(json.has("resString"))
                        item.RES_TOOLTIP = json.getString("resString");
                    if(json.has("text"))
                        item.TOOLTIP_INFO = json.getString("text");
                    listGuide.add(item);
                }
                // onData fires only for a non-empty array, so an empty guide gives no callback.
                if(onData != null) onData.onData("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showNextHighlight() {
        showNextHighlight("TOP");
    }

    public void showNextHighlight(String GuidePos) {
        if(listGuide.size() <= 0) return;

        new DelayHandler(500, new DelayHandler.OnDelayHandler() {
            @Override
            public void nextEvent() {
                // Only the head entry is used. It resolves only when the context's class matches
                // CLASS_NAME and the id exists in that activity's layout.
                View obj = getView(listGuide.get(0).CLASS_NAME, listGuide.get(0).OBJ_NAME);
                if(obj != null) {
                    listGuide.get(0).IS_SHOW = true;
                    // A non-empty resource name takes precedence over the plain text.
                    hilightObj.add(
                            obj,
                            !listGuide.get(0).RES_TOOLTIP.equals("") ?
                                    getStringResName(listGuide.get(0).RES_TOOLTIP) : listGuide.get(0).TOOLTIP_INFO,
                            GuidePos);
                }
            }
        });
    }

    /**
     * Compares only the head entry. It returns false for an empty list or a mismatch, and returns
     * IS_SHOW on a match, so a step counts as current only after it has been highlighted.
     */
    public boolean isCurGuide(String CLASS_NAME, String OBJ_NAME) {
        for(int i = 0; i < listGuide.size(); i ++) {
            if(listGuide.get(0).CLASS_NAME.equals(CLASS_NAME) && listGuide.get(0).OBJ_NAME.equals(OBJ_NAME) )
                return listGuide.get(0).IS_SHOW;
        }
        return false;
    }

    public void completeCurHighLight(String CLASS_NAME, String OBJ_NAME) {
        if(listGuide.size() > 0 && isCurGuide(CLASS_NAME, OBJ_NAME)){
            // The list is written back right away, so a restart resumes from the next step.
            listGuide.remove(0);
            saveToLocal(toStr());
        }
    }

    /**
     * Writes the same keys that populateGuide reads and omits empty fields, which come back as ""
     * on reload: one entry for class Main and objView btn gives [{"class":"Main",
     * "objView":"btn"}].
     */
    private String toStr(){
        if(listGuide.size() <= 0) return "[]";
        StringBuilder json = new StringBuilder("[");
        for(int i = 0; i < listGuide.size(); i++){
            String json_resString = !listGuide.get(i).RES_TOOLTIP.equals("") ?
                    ", \"resString\":" + JSONObject.quote(listGuide.get(i).RES_TOOLTIP) : "";
            String json_text = !listGuide.get(i).TOOLTIP_INFO.equals("") ?
                    ", \"text\":" + JSONObject.quote(listGuide.get(i).TOOLTIP_INFO) : "";
            json.append("{\"class\":").append(JSONObject.quote(listGuide.get(i).CLASS_NAME)).append(", \"objView\":")
                    .append(JSONObject.quote(listGuide.get(i).OBJ_NAME))
                    .append(json_resString).append(json_text).append("}");
            if(i != listGuide.size() -1) json.append(", ");
        }
        json.append("]");
        return json.toString();
    }

    public void saveToLocal(String jsonData){
        sharedPref.setString(guideName, jsonData);
    }

    public boolean isCurClass(String className){
         String currentActivity = context.getClass().getSimpleName();
        if(currentActivity.equals(className)) return true;
        else return false;
    }

    /**
     * Requires that the context is an Activity and that resID is a view id.
     */
    public boolean objViewISExist(String className, int resID) {
        return isCurClass(className) && ((Activity) context).findViewById(resID) != null;
    }

    /**
     * resName must name an existing string resource, since getIdentifier returns 0 when the name
     * is not found.
     */
    public String getStringResName(String resName){
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        String str = context.getString(id);
        return str;
    }

    public static String getResFromId(Context cxt, int id){
        return cxt.getResources().getResourceEntryName(id);
    }

    /**
     * Returns null when another activity is current or when the named id is not in this layout.
     */
    public View getView(String className, String obj) {
        if(isCurClass(className)) {
            int idView = context.getResources().getIdentifier(obj, "id", context.getPackageName());
            return ((Activity) context).findViewById(idView);
        }
        return null;
    }

    public static class GuideObject {
        /**
         * The fields default to "" rather than null, so the equals("") checks in toStr and
         * showNextHighlight are safe on entries missing optional keys.
         */
        public String CLASS_NAME = "";
        public String OBJ_NAME = "";
        public String TOOLTIP_INFO = "";
        public String RES_TOOLTIP = "";
        public boolean IS_SHOW = false;
    }

    public interface OnData{
        void onData(String data);
        void onError(String error);
    }
}

/*
 * Holds one news item's fields as public mutable values and turns them into a JSONObject keyed by
 * the same names.
 */
package com.weldevik.speedid.speedNews.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel {
    public String newsId;
    public boolean isLoading = false;
    public String isLike;
    public int read;
    public String date;
    public int like;
    public int isRespond;
    public String responds;
    public String status;
    public String newsTitle;
    public String newsDes;
    public String newsImg;
    public String newsTag;
    public String newsType;

    /**
     * Copies each field except isLoading and newsType. A JSONException is swallowed and whatever
     * was built so far is returned; a null string field leaves its key out, because org.json's put
     * removes the key for a null value.
     */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("newsId", newsId);
            obj.put("isLike", isLike);
            obj.put("read", read);
            obj.put("date", date);
            obj.put("like", like);
            obj.put("isRespond", isRespond);
            obj.put("responds", responds);
            obj.put("status", status);
            obj.put("newsTitle", newsTitle);
            obj.put("newsDes", newsDes);
            obj.put("newsImg", newsImg);
            obj.put("newsTag", newsTag);
        } catch (JSONException e) {
        }
        return obj;
    }

}

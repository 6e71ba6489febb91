/*
 * Holds one meter report as plain fields and converts it to and from a flat JSON string so it can
 * travel between activities as an Intent extra. The parsing constructor reads the keys that
 * toStringJs writes, while the empty constructor serves MainActivity both for filling fields from
 * the server response and as a blank placeholder row.
 */
package com.weldevik.speedid.speedMeter;

import org.json.JSONException;
import org.json.JSONObject;

class ItemRecordModel {
    String BULAN;
    String TAHUN;
    String GAMBAR;
    String TANGGAL;
    String TANGGAL_FORMAT;
    int STATUS;
    int RATING;
    String SARAN;
    String laporId;
    String pelangganId;
    String URL_GAMBAR;
    String METER;
    String STATUS_TEXT;
    boolean isREMOVEABLE;
    String KATEGORI;
    String text_kategori;
    String text_kategori_eng;



    ItemRecordModel(String jsonStr) {
        // Fields are read in order; a missing or mistyped key throws, is printed, and leaves that
        // field and every later one at its default of null, 0 or false.
        try {
            JSONObject obj = new JSONObject(jsonStr);

            pelangganId = obj.getString("pelangganId");
            BULAN = obj.getString("BULAN");
            TAHUN = obj.getString("TAHUN");
            TANGGAL = obj.getString("TANGGAL");
            TANGGAL_FORMAT = obj.getString("TANGGAL_FORMAT");
            STATUS = obj.getInt("STATUS");
            RATING = obj.getInt("RATING");
            SARAN = obj.getString("SARAN");
            laporId = obj.getString("laporId");
            GAMBAR = obj.getString("GAMBAR");
            URL_GAMBAR = obj.getString("URL_GAMBAR");
            STATUS_TEXT = obj.getString("STATUS_TEXT");
            isREMOVEABLE = obj.getBoolean("isREMOVEABLE");
            METER = obj.getString("METER");
            KATEGORI = obj.getString("KATEGORI");
            text_kategori = obj.getString("text_kategori");
            text_kategori_eng = obj.getString("text_kategori_eng");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ItemRecordModel() {
    }

    String toStringJs() {
        // STATUS, RATING and isREMOVEABLE are written as quoted strings, e.g. "RATING":"4";
        // org.json's getInt and getBoolean accept such strings, so the constructor still reads
        // them back.
        String pattern = "{\"BULAN\":\""+esc(BULAN)+"\"" +
                ",\"TAHUN\":\""+esc(TAHUN)+"\"" +
                ",\"TANGGAL\":\""+esc(TANGGAL)+"\"" +
                ",\"TANGGAL_FORMAT\":\""+esc(TANGGAL_FORMAT)+"\"" +
                ",\"STATUS\":\""+STATUS+"\"" +
                ",\"SARAN\":\""+esc(SARAN)+"\"" +
                ",\"RATING\":\""+RATING+"\"" +
                ",\"laporId\":\""+esc(laporId)+"\"" +
                ",\"pelangganId\":\""+esc(pelangganId)+"\"" +
                ",\"METER\":\""+esc(METER)+"\"" +
                ",\"GAMBAR\":\""+esc(GAMBAR)+"\"" +
                ",\"URL_GAMBAR\":\""+esc(URL_GAMBAR)+"\"" +
                ",\"STATUS_TEXT\":\""+esc(STATUS_TEXT)+"\"" +
                ",\"isREMOVEABLE\":\""+isREMOVEABLE+"\"" +
                ", \"KATEGORI\":\""+esc(KATEGORI)+"\"" +
                ", \"text_kategori\":\""+esc(text_kategori)+"\"" +
                ", \"text_kategori_eng\":\""+esc(text_kategori_eng)+"\"}";

        return  pattern;
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters and wraps the result in
     * quotes, which are cut off because the pattern supplies its own. A null field becomes the
     * text null, so it parses back as the string "null".
     */
    private static String esc(String s) {
        if (s == null) return "null";
        String q = JSONObject.quote(s);
        return q.substring(1, q.length() - 1);
    }
}

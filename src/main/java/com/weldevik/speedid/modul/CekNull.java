package com.weldevik.speedid.modul;

/**
 * Null-safe string helpers for values from the server and from input fields.
 */
public class CekNull {

    /** Server value: null or the text "null" becomes "". */
    public String cekNullString(String value) {
        if (value == null || value.equals("null")) return "";
        return value;
    }

    /** Input value: null becomes "", otherwise trimmed. */
    public String cekString(String value) {
        if (value == null) return "";
        return value.trim();
    }
}

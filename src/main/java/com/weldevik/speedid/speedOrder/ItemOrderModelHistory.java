/*
 * Holds one past order as parsed from the history response, mostly as raw strings.
 */
package com.weldevik.speedid.speedOrder;

public class ItemOrderModelHistory {
    String id;
    String kode;
    String permasalahan;
    String keterangan;
    String waktu;
    String waktu_format;
    String lat;
    String longt;
    int status;
    String status_text;
}

/*
 * Package-private record of one SOS entry; the history adapter reads only waktu_format,
 * permasalahan and status_text.
 */
package com.weldevik.speedid.speedSOS;

public class ItemSOSModel {
    String id;
    String kode;
    String permasalahan;
    String lat;
    String longt;
    int status;
    String keterangan;
    String waktu;
    String waktu_format;
    String status_text;
}

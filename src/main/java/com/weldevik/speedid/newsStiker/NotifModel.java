package com.weldevik.speedid.newsStiker;

/**
 * Holds one notification's fields, read directly by NewsStickerAdapter when binding a row.
 */
public class NotifModel {
    int status;
    int appCode;
    int destinationApp;
    String date;
    String title;
    String message;
    String pengirim;
    String idPengirim;
    String id;
    public boolean callAble = false;
}

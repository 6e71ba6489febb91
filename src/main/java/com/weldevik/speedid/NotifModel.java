/*
 * Plain holder for one notification's fields, filled from server JSON.
 */
package com.weldevik.speedid;

public class NotifModel {
    int appCode, status,destinationApp;
    String title, message, id, idPengirim, pengirim, date;
}

/*
 * Data for one history row: id and text fields, plus two image string arrays.
 */
package com.weldevik.speedid.speedQ.adapter;

public class UserObject {
    public String id,ket,tgl,counter;
    public String[] imgs,imgs2;
}

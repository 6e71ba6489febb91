/*
 * Holds one catalogue item from the item list response and its position.
 */
package com.weldevik.speedid.speedOrder;

public class ItemOrderModel {

    String id;
    String nama;
    String harga;
    String status;
    int index;

}

/*
 * Carries one booking as shown in a list: restaurant, code, creation time, barcode image,
 * discount, phone, total and delivery details. Every field is fixed at construction except the
 * delivery status, which has the only setter. A list entry can therefore have its status updated
 * in place while the rest stays as loaded.
 */
package com.weldevik.speedid.speedSales.model;

import android.graphics.Bitmap;

public class ListBooking {
    private final String id_booking,id_resto, phone, total, delivery_date, delivery_time, delivery_address;
    /**
     * These four fields are package-private rather than private, so classes in this package can
     * read them directly as well as through the getters.
     */
    final String name_resto, code, created, metode_booking;
    /**
     * The barcode is held as an already-built Bitmap; this class neither creates nor recycles it.
     */
    private final Bitmap barcode;
    private final int disc;
    String delivery_status;

    /**
     * The restaurant-name argument is resto_name but is stored in name_resto. Callers must pass
     * the fourteen arguments in this exact order, because most are Strings and a swapped pair
     * still compiles.
     */
    public ListBooking(
                        String id_booking,
                        String id_resto,
                        String resto_name,
                        String code, String created,
                        Bitmap barcode, int disc,
                        String phone, String total,
                        String metode_booking, String delivery_date,
                        String delivery_time, String delivery_address,
                        String delivery_status
                        ) {

        this.id_booking = id_booking;
        this.id_resto = id_resto;
        this.name_resto = resto_name;
        this.code = code;
        this.created = created;
        this.barcode = barcode;
        this.disc = disc;
        this.phone = phone;
        this.total = total;
        this.metode_booking = metode_booking;
        this.delivery_date = delivery_date;
        this.delivery_time = delivery_time;
        this.delivery_address = delivery_address;
        this.delivery_status = delivery_status;
    }

    public String getDeliveryStatus() {
        return delivery_status;
    }

    public void setDeliveryStatus(String delivery_status) {
        this.delivery_status = delivery_status;
    }

    public String getId_booking() {
        return id_booking;
    }

    public String getId_resto() {
        return id_resto;
    }

    public String getNameResto() {
        return name_resto;
    }

    public String getCode() {
        return code;
    }

    public String getCreated() {
        return created;
    }

    public Bitmap getBarcode() {
        return barcode;
    }

    public int getDisc() {
        return disc;
    }

    public String getTotal() {
        return total;
    }

    public String getPhone() {
        return phone;
    }

    public String getMetode_booking() {
        return metode_booking;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public String getDelivery_address() {
        return delivery_address;
    }
}

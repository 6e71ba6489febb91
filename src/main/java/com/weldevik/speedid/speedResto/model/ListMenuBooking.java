/*
 * Read-only line of a placed booking: one ordered menu item with its price, promo price, quantity,
 * note and status. All fields are final and set by the constructor. Prices and subtotal are
 * doubles, and subtotal is stored as passed rather than computed. For qty 2 at price 15000, the
 * caller itself must pass 30000 if that is the intended total.
 */
package com.weldevik.speedid.speedResto.model;

public class ListMenuBooking{

    final String note, tgl_akhir_promo, name, path_photo, status_promo,
            status, description;
    final  int qty;
    final double price, price_promo, subtotal ;

    /**
     * Argument order does not follow field order: promoPrice is stored in price_promo, and
     * path_photo sits between the prices and status_promo.
     */
    public ListMenuBooking(String name, double price, double promoPrice, String path_photo, String status_promo,
                           String tgl_akhir_promo, int qty, String note, double subtotal, String status, String description) {

        this.name = name;
        this.price = price;
        this.price_promo = promoPrice;
        this.path_photo = path_photo;
        this.status_promo = status_promo;
        this.tgl_akhir_promo = tgl_akhir_promo;
        this.qty = qty;
        this.note = note;
        this.subtotal = subtotal;
        this.status = status;
        this.description = description;
    }

    public int getQty() {
        return qty;
    }

    public double getPrice_promo() {
        return price_promo;
    }

    public double getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }


    public String getTgl_akhir_promo() {
        return tgl_akhir_promo;
    }

    public String getName() {
        return name;
    }

    public String getPath_photo() { return path_photo; }

    public double getSubtotal() {
        return subtotal;
    }

    public String getStatus_promo() {
        return status_promo;
    }


    public String getStatus() {
        return status;
    }
}

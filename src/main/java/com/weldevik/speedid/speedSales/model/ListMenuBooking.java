/*
 * Holds one menu line of a booking: name, prices, photo path, promo status, quantity, note, status
 * and description. Prices are doubles here rather than ints. Only name, photo path and quantity
 * can change after construction; the other fields are final.
 */
package com.weldevik.speedid.speedSales.model;

public class ListMenuBooking {
    public final String status_promo, note, status, description;
    public String name, path_photo;
    public final double price_promo, price;
    public int qty;

    /**
     * All fields are public, so the getters and setters below are an alternative to direct access,
     * not the only way in.
     */
    public ListMenuBooking(String  menu_name,
                           double  price,
                           double  price_promo,
                           String  path_photo,
                           String  status_promo,
                           int  qty,
                           String  note,
                           String  status,
                           String  description){
        this.name = menu_name;
        this.price = price;
        this.price_promo = price_promo;
        this.path_photo = path_photo;
        this.status_promo = status_promo;
        this.qty = qty;
        this.note = note;
        this.status = status;
        this.description = description;
    }

    public String getPathPhoto() {
        return path_photo;
    }

    public void setPathPhoto(String pathPhoto) {
        this.path_photo = pathPhoto;
    }

    public String getMenuName() {
        return name;
    }

    public void setMenuName(String menuName) {
        this.name = menuName;
    }
    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

}

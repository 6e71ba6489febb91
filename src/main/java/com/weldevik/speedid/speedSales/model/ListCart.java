/*
 * Represents one cart line: a menu item, its quantity, a note, and both the normal and promo
 * prices. Each price is held twice, as a display String and as an int. The constructor sets each
 * copy from a separate argument, so nothing here keeps the two in step, and a setter changes only
 * one copy.
 */
package com.weldevik.speedid.speedSales.model;

public class ListCart  {
    public String id_menu;

    /**
     * The argument named price goes to priceS and price_i goes to priceI; price_promo_s and
     * price_promo_i are split the same way. Most parameters are Strings, so passing them out of
     * order still compiles.
     */
    public ListCart(String id_menu, String menuName, String price, int price_i, int qty, String pathPhoto, String note, int price_promo_i, String price_promo_s, String status_promo, String tgl_akhir_promo, String description) {
        this.id_menu = id_menu;
        this.menuName = menuName;
        this.priceS = price;
        this.priceI = price_i;
        this.qty = qty;
        this.pathPhoto = pathPhoto;
        this.note = note;
        this.price_promo_i = price_promo_i;
        this.price_promo_s = price_promo_s;
        this.status_promo = status_promo;
        this.tgl_akhir_promo = tgl_akhir_promo;
        this.description = description;
    }

    String menuName,pathPhoto,note,tgl_akhir_promo,description;
    /**
     * These fields are public, so callers can read and write them without the accessors. qty is
     * public too, even though setQty exists.
     */
    public String priceS,price_promo_s,status_promo;
    int priceI,price_promo_i;
    public int qty;

    public String getPathPhoto() {
        return pathPhoto;
    }

    public void setPathPhoto(String pathPhoto) {
        this.pathPhoto = pathPhoto;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
    public String getPriceS() {
        return priceS;
    }

    public void setPriceS(String priceS) {
        this.priceS = priceS;
    }

    public int getPriceI() {
        return priceI;
    }

    public void setPriceI(int priceI) {
        this.priceI = priceI;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    public int getPromoPrice_i() {
        return price_promo_i;
    }

    public void setPromoPrice_i(int price_promo_i) {
        this.price_promo_i = price_promo_i;
    }

    public String getPromoPrice_s() {
        return price_promo_s;
    }

    public void setPromoPrice_s(String price_promo_s) {
        this.price_promo_s = price_promo_s;
    }

    public String getStatusPromo() {
        return status_promo;
    }

    public void setStatus_promo(String status_promo) {
        this.status_promo = status_promo;
    }

    public String getTglAkhirPromo() {
        return tgl_akhir_promo;
    }

    public void setTgl_akhir_promo(String tgl_akhir_promo) {
        this.tgl_akhir_promo = tgl_akhir_promo;
    }

    /**
     * Description has no setter, so outside this package it can only be given through the
     * constructor.
     */
    public String getDescription() {
        return description;
    }
}

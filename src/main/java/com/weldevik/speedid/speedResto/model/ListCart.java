/*
 * Mutable line of a shopping cart: one menu item with quantity, note and promo data, created once
 * and then edited through setters as the order changes. The price is held twice, as display string
 * priceS and number priceI, and the promo price likewise. Each setter changes only its own field,
 * so a caller that updates one form must update the other to keep them consistent.
 */
package com.weldevik.speedid.speedResto.model;

public class ListCart {

    /**
     * id_menu and description are fixed at construction; every other field can be replaced later.
     */
    final String description, id_menu;
    String pathPhoto, menuName,
            priceS;
    int  qty, priceI, price_promo_i;
    String note, price_promo_s,
            status_promo,
            tgl_akhir_promo;

    /**
     * Parameter order mixes the string and int forms (priceS before priceI, but price_promo_i
     * before price_promo_s), so same-typed arguments passed in the wrong slot are not caught by
     * the compiler.
     */
    public ListCart(String id_menu, String menuName, String priceS, int priceI, int qty, String pathPhoto, String note,
                    int price_promo_i, String price_promo_s, String status_promo,
                    String tgl_akhir_promo, String description) {

        this.id_menu = id_menu;
        this.menuName = menuName;
        this.priceS = priceS;
        this.priceI = priceI;
        this.qty = qty;
        this.pathPhoto = pathPhoto;
        this.note = note;
        this.price_promo_i = price_promo_i;
        this.price_promo_s = price_promo_s;
        this.status_promo = status_promo;
        this.tgl_akhir_promo = tgl_akhir_promo;
        this.description = description;
    }

    public String getId_menu() {
        return id_menu;
    }

    public String getPathPhoto() {
        return pathPhoto;
    }

    public void setPathPhoto(String photo) {
        this.pathPhoto = photo;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String name) {
        this.menuName = name;
    }


    public int getQty() {
        return qty;
    }

    /**
     * Stores qty as given; zero or negative values are not rejected here.
     */
    public void setQty(int qty) {
        this.qty = qty;
    }


    public String getPriceS() {
        return priceS;
    }

    public void setPriceS(String price) {
        this.priceS = price;
    }

    public int getPriceI() {
        return priceI;
    }

    public void setPriceI(int price) {
        this.priceI = price;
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

    public void setPromoPrice_i(int price) {
        this.price_promo_i = price;
    }

    public String getStatusPromo() {
        return status_promo;
    }

    public void setStatus_promo(String status) {
        this.status_promo = status;
    }


    /**
     * tgl_akhir_promo can be changed but has no getter in this class.
     */
    public void setTgl_akhir_promo(String tgl_akhir){
        this.tgl_akhir_promo = tgl_akhir;
    }

    public String getDescription() {
        return description;
    }
}

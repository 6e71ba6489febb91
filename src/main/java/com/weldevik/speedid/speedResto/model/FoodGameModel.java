/*
 * Immutable record of one menu item offered with a promotion, together with its restaurant and
 * promo schedule. It is built in one constructor call and then only read. Promo start and end
 * dates and times are kept as raw strings, so any comparison against the current time happens in
 * callers. Prices are ints here, not the strings used by BookingModel.
 */
package com.weldevik.speedid.speedResto.model;

public class FoodGameModel {

    /**
     * status, description, category and status_promo have no getter here, so code outside this
     * package cannot read them.
     */
    final String id_menu, name_resto, name, pathPhoto, tgl_awal_promo, tgl_akhir_promo, waktu_awal_promo,
            waktu_akhir_promo, status, description, note_promo, id_promo, category, status_promo, id_resto;
    final int price, price_promo;

    /**
     * Argument order differs from the field declaration: id_resto comes second, and the two int
     * prices sit between description and note_promo. Swapping two String arguments still compiles
     * and stores values in the wrong fields.
     */
    public FoodGameModel(String id_menu, String id_resto,String name_resto, String name, String pathPhoto, String status_promo,
                         String category,
                         String tgl_awal_promo, String tgl_akhir_promo, String waktu_awal_promo, String waktu_akhir_promo,
                         String status, String description,int price,  int price_promo, String note_promo, String id_promo){
        this.id_menu = id_menu;
        this.id_resto = id_resto;
        this.name_resto = name_resto;
        this.name = name;

        this.price_promo = price_promo;

        this.pathPhoto = pathPhoto;
        this.category = category;
        this.status_promo = status_promo;
        this.tgl_awal_promo = tgl_awal_promo;
        this.tgl_akhir_promo = tgl_akhir_promo;
        this.waktu_awal_promo = waktu_awal_promo;
        this.waktu_akhir_promo = waktu_akhir_promo;
        this.status = status;
        this.description = description;
        this.price = price;
        this.note_promo = note_promo;
        this.id_promo = id_promo;
    }


    public String getId_menu() {
        return id_menu;
    }

    public String getId_resto() {
        return id_resto;
    }



    public String getName_resto() {
        return name_resto;
    }

    public String getName() {
        return name;
    }

    public String getPathPhoto() {
        return pathPhoto;
    }

    public String getId_promo() {
        return id_promo;
    }

    public String getTgl_awal_promo() {
        return tgl_awal_promo;
    }

    public String getTgl_akhir_promo() {
        return tgl_akhir_promo;
    }

    public String getWaktu_awal_promo() {
        return waktu_awal_promo;
    }

    public String getWaktu_akhir_promo() {
        return waktu_akhir_promo;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Returns price_promo as given; nothing checks that it is lower than price.
     */
    public int getPromoPrice() {
        return price_promo;
    }

    public String getNote_promo() {
        return note_promo;
    }
}

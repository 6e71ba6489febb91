/*
 * Immutable record of one menu item as listed for a restaurant, with restaurant name, prices, cost
 * of goods and a promo window split into start and end dates and times. Every field is final and
 * set once by the constructor. Getters expose most fields, but category, status and description
 * have none and are reachable only as package-private fields.
 */
package com.weldevik.speedid.speedSales.model;

public class ListFoodGame {
    final String  id_menu, id_resto, name_resto, name,pathPhoto, category, status_promo, tgl_awal_promo,
            tgl_akhir_promo, waktu_awal_promo, waktu_akhir_promo, status, description, note_promo;

    /**
     * Prices and cost of goods are whole ints with no scale applied.
     */
    final int  price, price_promo, price_of_good;

    /**
     * The argument order differs from the field order: status_promo comes before category, and
     * price_of_good comes last, after note_promo. Most arguments are Strings, so a swapped pair
     * still compiles.
     */
    public ListFoodGame(
            String id_menu,
            String id_resto,
            String name_resto,
            String name,
            String pathPhoto,
            String status_promo,
            String category,
            String tgl_awal_promo,
            String tgl_akhir_promo,
            String waktu_awal_promo,
            String waktu_akhir_promo,
            String status,
            String description,
            int price,
            int price_promo,
            String note_promo,
            int price_of_good){
        this.id_menu = id_menu;
        this.id_resto = id_resto;
        this.name_resto = name_resto;
        this.name = name;
        this.price_promo = price_promo;
        this.pathPhoto = pathPhoto;
        this.category = category;
        this.status_promo=status_promo;
        this.tgl_awal_promo=tgl_awal_promo;
        this.tgl_akhir_promo=tgl_akhir_promo;
        this.waktu_awal_promo=waktu_awal_promo;
        this.waktu_akhir_promo=waktu_akhir_promo;
        this.status=status;
        this.description=description;
        this.price=price;
        this.note_promo=note_promo;
        this.price_of_good=price_of_good;
    }

    /**
     * Unlike the other accessors this one has no get prefix, so callers must use this exact name.
     */
    public int price_of_good() {
        return price_of_good;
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

    public String getStatusPromo() {
        return status_promo;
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

    public int getPromoPrice() {
        return price_promo;
    }

    public String getNote_promo() {
        return note_promo;
    }


}

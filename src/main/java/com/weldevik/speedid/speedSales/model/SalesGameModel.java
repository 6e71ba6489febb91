/*
 * Holds one menu item with its promo id, restaurant, prices, cost of goods and promo start and end
 * dates and times. Unlike ListFoodGame, its fields are not final. cost_of_good is set through its
 * own setter after construction rather than through the constructor, and every value the
 * constructor takes has a getter.
 */
package com.weldevik.speedid.speedSales.model;

public class SalesGameModel {
    /**
     * Package-private like the other fields, so classes in this package can read or change them
     * directly.
     */
    String id_promo;
    String  id_menu, id_resto, name_resto, name,pathPhoto, category, status_promo, tgl_awal_promo,
            tgl_akhir_promo, waktu_awal_promo, waktu_akhir_promo, status, description, note_promo;

    /**
     * cost_of_good stays zero until setCost_of_good is called, because the constructor does not
     * take it.
     */
    int price, price_promo,cost_of_good;

    /**
     * This is an int here, while ItemModel keeps cost_of_good as a String, so moving a value
     * between them needs parsing.
     */
    public void setCost_of_good(int cost_of_good) {
        this.cost_of_good = cost_of_good;
    }

    public int getCost_of_good() {
        return cost_of_good;
    }

    /**
     * status_promo comes before category in the arguments, and id_promo comes last. Most arguments
     * are Strings, so a swapped pair still compiles.
     */
    public SalesGameModel(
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
            String id_promo){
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

    public String getCategory() {
        return category;
    }

    public String getStatusPromo() {
        return status_promo;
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

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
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

/*
 * Immutable search result for one shop: its id, name, address, phone and photo path, all public
 * final and set once by the constructor. Address and phone have no getter and are read as fields.
 */
package com.weldevik.speedid.speedSales.model;

public class ListSearchShop {
    public final String id_resto, address, phone, name, path_photo;

    public ListSearchShop(String id_resto, String name, String address, String phone, String path_photo){
        this.id_resto = id_resto;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.path_photo = path_photo;
    }

    public String getId_resto() {
        return id_resto;
    }

    public String getName() {
        return name;
    }

    public String getPathPhoto() {
        return path_photo;
    }
}

/*
 * Immutable holder for one search row. Its five string fields are set once by the constructor from
 * the matching JSON keys and are read back by getters.
 */
package com.weldevik.speedid.speedResto.model;

/**
 * One resto found by the add-resto search (getListSearchResto.php).
 */
public class ListSearchMyResto {
    private final String id_resto, name, address, phone, path_photo;

    /**
     * The parameter order must match the caller's JSON reads: id, name, address, phone, photo
     * path.
     */
    public ListSearchMyResto(String id_resto, String name, String address, String phone, String path_photo) {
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

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPathPhoto() {
        return path_photo;
    }
}

/*
 * Restaurant account record whose public fields callers read and write directly. addMyResto fills
 * the six fields a restaurant listing needs.
 */
package com.weldevik.speedid.speedResto.model;

/**
 * For Restaurant
 */
public class UserModel {
    public String dateCreated, isNotifOn, id, name, type, address, phone,
            email, dateUpdate, pathLogo, keyword, pathPhoto, isAllowEdit, ig, fb;
    public int disc;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves every other field as it was; on a fresh instance those stay null.
     */
    public void addMyResto(String id, String name, String address, String phone, String pathPhoto, int disc){
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.pathPhoto = pathPhoto;
        this.disc = disc;
    }


}

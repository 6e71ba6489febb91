/*
 * Holds a shop's id, name, address, phone, photo path and discount. addMyResto fills those six
 * public fields at once, while the email, social, logo, flag and date fields stay null because
 * nothing here sets them.
 */
package com.weldevik.speedid.speedSales.model;

public class ShopModel {
    public String id, pathPhoto, name, phone, address;
    public int disc;
    String email, fb, ig, pathLogo, isNotifOn, isAllowEdit ,dateCreated, dateUpdate, keyword;


    public void addMyResto (String id, String name, String address,
                            String phone, String path_photo,
                            int disc) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.pathPhoto = path_photo;
        this.disc = disc;
    }

}

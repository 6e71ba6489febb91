/*
 * A plain data holder with no logic of its own: some values are public fields that callers read
 * and write directly, and the rest are private fields reached through getter and setter pairs.
 * Nothing is checked or converted on the way in or out, so whatever a caller stores is returned
 * unchanged.
 */
package com.weldevik.speedid.speedQ.adapter;

import com.weldevik.speedid.utils.HorizontalPhotoViewer;

import java.util.ArrayList;

public class CounterObject {
    /**
     * These String fields have no initializer, so each stays null until something assigns it; code
     * reading them must handle null, unlike the group below.
     */
    public String ALLOW_BOOKING;
    public String DAY_LIMIT;
    public String STATUS_ON;
    public String ALLOW_OPT_DAY_CHANGE;
    public String TIME_ESTIMATION;
    public String OFFICE_ID;
    public String OFFICE_TYPE;

    /**
     * This group starts with non-null defaults (0, false or an empty string), so reads before any
     * assignment give those values rather than null.
     */
    public int         STATIC_TYPE_BAYAR = 0;
    public boolean      STATUS_PAID = false;
    public String       PAID_INFO = "";
    public String       PAID_INFO_ENG = "";
    public int         PAID_PRICE = 0;
    public String       PAID_PRICE_HTML = "";
    public int         PAID_SPECIAL_PRICE = 0;
    public String       PAID_SPECIAL_PRICE_HTML = "";

    public boolean      STATUS_REVIEW = false;
    public String       REVIEW_INFO = "";
    public String       REVIEW_INFO_ENG = "";
    public String       URL_CUSTOM_FORM = "";
    public boolean      BOOKING_DATE_EVENT = false;

    /**
     * Starts as an empty list, so callers can add to it or loop over it without a null check; the
     * public field hands out the same list object to every reader.
     */
    public ArrayList<HorizontalPhotoViewer.ItemPhoto> IMG_LIST = new ArrayList<>();

    /**
     * The value stored here is reached only through getWA and setWA, while showWAContact is a
     * separate public flag; setting one does not change the other.
     */
    private String waContact;
    public boolean showWAContact;

    public String getWA() {
        return waContact;
    }

    public void setWA(String waContact) {
        this.waContact = waContact;
    }

    /**
     * Defaults to false until setShowQCount is called.
     */
    private boolean showQCount;

    public boolean getShowQCount() {
        return showQCount;
    }

    public void setShowQCount(boolean showQCount) {
        this.showQCount = showQCount;
    }

    /**
     * This int and the two below default to 0 when never set.
     */
    private int reserveCount;

    public int getReserveCount() {
        return reserveCount;
    }

    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    private int reserveSts;

    public int getReserveSts() {
        return reserveSts;
    }

    public void setReserveSts(int reserveSts) {
        this.reserveSts = reserveSts;
    }

    private int formRegistration;

    public int getFormRegistration() {
        return formRegistration;
    }

    public void setFormRegistration(int formRegistration) {
        this.formRegistration = formRegistration;
    }

    /**
     * Package-private, so only code in this package can read or assign COLOR; initial also has
     * public accessors below.
     */
    int COLOR;

    String initial;

    private String addPhoto;

    public String getAddPhoto() {
        return addPhoto;
    }

    public void setAddPhoto(String addPhoto) {
        this.addPhoto = addPhoto;
    }

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    /**
     * Each remaining String property is a bare getter and setter pair that defaults to null.
     */
    private String batas;

    public String getBatas() {
        return batas;
    }

    public void setBatas(String batas) {
        this.batas = batas;
    }

    private String hasOptDay;

    public String getHasOptDay() {
        return hasOptDay;
    }

    public void setHasOptDay(String hasOptDay) {
        this.hasOptDay = hasOptDay;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String nama;

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    private String rating;

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    private String person;

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private String logo;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}

/*
 * Mutable record for one parking entry, filled field by field through setters. The history
 * adapters read it for display, and toString turns it into a JSON-shaped string that
 * AdapterHistory hands to the ticket screen. Only getharga maps null to ""; every other getter
 * returns the stored value, which may be null.
 */
package com.weldevik.speedid.speedParking.DataParkir;

public class ParkirObjek {
    private String in, out, typeVehicle, harga, namaKendaraan, SPOT, img;
    /**
     * Public, default to empty strings and have no accessors; they appear only in toString, under
     * "site" and "type_paid".
     */
    public String SITE = "", PAID_TYPE = "";

    private String plat;
    private String id;
    private String code;

    public String getNamaKendaraan() {
        return namaKendaraan;
    }

    public void setNamaKendaraan(String namaKendaraan) {
        this.namaKendaraan = namaKendaraan;
    }

    public String getSPOT() {
        return SPOT;
    }

    public void setSPOT(String SPOT) {
        this.SPOT = SPOT;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getplat() {
        return plat;
    }

    public void setplat(String plat) {
        this.plat = plat;
    }

    /**
     * Maps null to "" so callers always get a non-null string.
     */
    public String getharga() {
        if (harga == null) {
            return "";
        } else {
            return harga;
        }
    }

    public void setharga(String harga) {
        this.harga = harga;
    }

    public String getin() {
        return in;
    }

    public void setin(String in) {
        this.in = in;
    }

    public String getout() {
        return out;
    }

    public void setout(String out) {
        this.out = out;
    }

    public String gettype() {
        return typeVehicle;
    }

    public void settype(String typeVehicle) {
        this.typeVehicle = typeVehicle;
    }

    @Override
    public String toString() {
        // Built by concatenation, so a null field is written as the text "null" inside quotes. It
        // reads the raw harga field, so an unset price appears here as "null" even though getharga
        // returns "".
        return "{\"namaKendaraan\":\"" + namaKendaraan + "\", " +
                "\"img\":\"" + img + "\", " +
                "\"spot\":\"" + SPOT + "\", " +
                "\"site\":\"" + SITE + "\", " +
                "\"in\":\"" + in + "\", " +
                "\"out\":\"" + out + "\", " +
                "\"plat\":\"" + plat + "\", " +
                "\"harga\":\"" + harga + "\", " +
                "\"type_vehicle\":\"" + typeVehicle + "\", " +
                "\"type_paid\":\"" + PAID_TYPE + "\", " +
                "\"id\":\"" + id + "\", " +
                "\"code\":\"" + code + "\"}";
    }
}

/*
 * Plain data holder for one parking spot, filled through setters and read by the spot search
 * adapters. The jml and isi counts are kept as strings because AdapterSearchSpot checks them for
 * "" and the text "null" before parsing. The prices, jukir and totalPendapatan are boxed Integers
 * that stay null until set, while MARKER_INDEX is a primitive that starts at 0.
 */
package com.weldevik.speedid.speedParking.spot;

public class AdapterSpot {
    private String ID, Office;
    private String alamat;
    /**
     * AdapterSearchSpot subtracts isiMobil and isiMotor from jmlMobil and jmlMotor. Each must hold
     * digits, "" or "null", or parsing there fails.
     */
    private String isiMobil;
    private String isiMotor;
    private String lokasi;
    private String namaJukir;
    private String namaSpot;
    private String jmlMobil;
    private String jmlMotor;
    /**
     * Held as text; neither search adapter parses it.
     */
    private String jamMotor, jamMobil, progMobil, progMotor, progresive;
    /**
     * Boxed, so the getters can return null, and unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer hargaMobil;
    private Integer hargaMotor;
    private Integer jukir;
    private Integer totalPendapatan;
    /**
     * A primitive int, so an unset value reads as 0, which is indistinguishable from a real index
     * of 0.
     */
    private int MARKER_INDEX;

    public void setProgresive(String progresive) {
        this.progresive = progresive;
    }

    public String getProgresive() {
        return progresive;
    }

    public String getJamMotor() {
        return jamMotor;
    }

    public void setJamMotor(String jamMotor) {
        this.jamMotor = jamMotor;
    }

    public String getJamMobil() {
        return jamMobil;
    }

    public void setJamMobil(String jamMobil) {
        this.jamMobil = jamMobil;
    }

    public String getProgMobil() {
        return progMobil;
    }

    public void setProgMobil(String progMobil) {
        this.progMobil = progMobil;
    }

    public String getProgMotor() {
        return progMotor;
    }

    public void setProgMotor(String progMotor) {
        this.progMotor = progMotor;
    }

    public Integer getTotalPendapatan() {
        return totalPendapatan;
    }

    public void setTotalPendapatan(Integer totalPendapatan) {
        this.totalPendapatan = totalPendapatan;
    }

    public int getMARKER_INDEX() {
        return MARKER_INDEX;
    }

    public void setMARKER_INDEX(int MARKER_INDEX) {
        this.MARKER_INDEX = MARKER_INDEX;
    }

    public String getID() {
        return ID;
    }

    public void setOffice(String office) {
        Office = office;
    }

    public String getOffice() {
        return Office;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returns null until set. AdapterSearchSpot calls equals on the result, so any spot bound
     * there needs alamat set, even if only to "".
     */
    public String getAlamat() {
        return alamat;
    }

    public String getIsiMobil() {
        return isiMobil;
    }

    public String getIsiMotor() {
        return isiMotor;
    }

    public void setIsiMobil(String isiMobil) {
        this.isiMobil = isiMobil;
    }

    public void setIsiMotor(String isiMotor) {
        this.isiMotor = isiMotor;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getLokasi() {
        return lokasi;
    }

    public void setLokasi(String lokasi) {
        this.lokasi = lokasi;
    }

    public String getNamaJukir() {
        return namaJukir;
    }

    public void setNamaJukir(String namaJukir) {
        this.namaJukir = namaJukir;
    }

    public String getNamaSpot() {
        return namaSpot;
    }

    public void setNamaSpot(String namaSpot) {
        this.namaSpot = namaSpot;
    }

    public Integer getJukir() {
        return jukir;
    }

    public void setJukir(Integer jukir) {
        this.jukir = jukir;
    }

    public String getJmlMotor() {
        return jmlMotor;
    }

    public void setJmlMotor(String jmlMotor) {
        this.jmlMotor = jmlMotor;
    }

    /**
     * The same rule covers getJmlMobil, getJmlMotor, getIsiMobil and getIsiMotor:
     * AdapterSearchSpot calls equals on each of them, so all four must be set before binding.
     */
    public String getJmlMobil() {
        return jmlMobil;
    }

    public void setJmlMobil(String jmlMobil) {
        this.jmlMobil = jmlMobil;
    }

    public Integer getHargaMotor() {
        return hargaMotor;
    }

    public void setHargaMotor(Integer hargaMotor) {
        this.hargaMotor = hargaMotor;
    }

    public Integer getHargaMobil() {
        return hargaMobil;
    }

    public void setHargaMobil(Integer hargaMobil) {
        this.hargaMobil = hargaMobil;
    }
}

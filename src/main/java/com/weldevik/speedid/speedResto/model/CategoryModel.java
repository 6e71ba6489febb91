package com.weldevik.speedid.speedResto.model;

/**
 * One menu category of a resto: the id and name from getKategori.php, and its visibility status.
 */
public class CategoryModel {
    private String name;
    private int catId;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

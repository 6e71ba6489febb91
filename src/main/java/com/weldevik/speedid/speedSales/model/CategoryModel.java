/*
 * Plain holder that pairs a category's display name with its numeric id, set and read through its
 * getters and setters.
 */
package com.weldevik.speedid.speedSales.model;

/**
 * One item category of a shop, from getCategory.php.
 */
public class CategoryModel {
    private String name;
    private int catId;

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
}

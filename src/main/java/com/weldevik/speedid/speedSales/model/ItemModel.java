/*
 * Holds one menu item's data as a mutable bean: regular and promotional prices, promo window,
 * display state and photo path. Each field has its own getter and setter, and addMenu2 fills every
 * field except cost_of_good, which only its setter sets. Prices are plain ints, while dates, times
 * and statuses stay unparsed strings, so callers do any comparison or formatting.
 */
package com.weldevik.speedid.speedSales.model;

public class ItemModel {
    private int menuId;
    /**
     * These strings are stored exactly as given. Nothing here parses or checks the promo dates and
     * times or limits the status values.
     */
    private String description, name,status, category,promoStatus,promoId,datePromoStart,datePromoEnd,timePromoStart,timePromoEnd,printStatus,pathPhoto,cost_of_good;
    /**
     * Prices are whole ints with no currency or scale applied. promoPrice sits beside price rather
     * than replacing it, so the caller chooses which one applies.
     */
    private int price, promoPrice;

    public String getCost_of_good() {
        return cost_of_good;
    }

    public void setCost_of_good(String cost_of_good) {
        this.cost_of_good = cost_of_good;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(int promoPrice) {
        this.promoPrice = promoPrice;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPromoStatus() {
        return promoStatus;
    }

    public void setPromoStatus(String promoStatus) {
        this.promoStatus = promoStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public String getDatePromoStart() {
        return datePromoStart;
    }

    public void setDatePromoStart(String datePromoStart) {
        this.datePromoStart = datePromoStart;
    }

    public String getDatePromoEnd() {
        return datePromoEnd;
    }

    public void setDatePromoEnd(String datePromoEnd) {
        this.datePromoEnd = datePromoEnd;
    }

    public String getTimePromoStart() {
        return timePromoStart;
    }

    public void setTimePromoStart(String timePromoStart) {
        this.timePromoStart = timePromoStart;
    }

    public String getTimePromoEnd() {
        return timePromoEnd;
    }

    public void setTimePromoEnd(String timePromoEnd) {
        this.timePromoEnd = timePromoEnd;
    }

    public String getPathPhoto() {
        return pathPhoto;
    }

    public void setPathPhoto(String pathPhoto) {
        this.pathPhoto = pathPhoto;
    }

    /**
     * Overwrites every field but cost_of_good in one call. The id arrives as a string and is
     * converted here; the other values are copied as passed.
     */
    public void addMenu2(
            String id, String name,int price,
            String pathPhoto,int promoPrice, String promoStatus,
            String datePromoStart, String datePromoEnd, String timePromoStart,
            String timePromoEnd, String status, String description,
            String printstatus, String promoId, String category)
    {
        // Integer.parseInt runs before any assignment. An id such as "12" becomes 12, but a null,
        // empty or non-numeric id like "12a" throws NumberFormatException and leaves the object
        // unchanged.
        this.menuId = Integer.parseInt(id);
        this.name = name;
        this.price = price;
        this.promoPrice = promoPrice;
        this.pathPhoto = pathPhoto;
        this.category = category;
        this.promoStatus = promoStatus;
        this.status = status;
        this.description = description;
        // The parameter is spelled printstatus, all lower case, and is stored in printStatus.
        this.printStatus = printstatus;
        this.datePromoStart = datePromoStart;
        this.datePromoEnd = datePromoEnd;
        this.timePromoStart = timePromoStart;
        this.timePromoEnd = timePromoEnd;
        this.promoId = promoId;

    }
}

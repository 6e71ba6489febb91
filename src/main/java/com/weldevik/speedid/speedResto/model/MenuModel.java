/*
 * Mutable bean for one restaurant menu item with its promotion schedule and print status. An
 * instance starts empty and is filled either field by field through the setters or all at once
 * through addMenu2; every field has a matching getter and setter. Unset String fields stay null
 * and unset int fields stay 0, so a reader cannot tell a zero price from one never set.
 */
package com.weldevik.speedid.speedResto.model;

public class MenuModel {
    String name, description, pathPhoto, category, status, printStatus, datePromoStart, datePromoEnd,
            timePromoStart, timePromoEnd, promoId, promoStatus;
    /**
     * menuId is numeric here, while the other models keep id_menu as a string.
     */
    int menuId, price, promoPrice;

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public String getPromoId() {
        return promoId;
    }

    public int getPrice() { return price;}

    public int getPromoPrice() { return promoPrice;}

    public String getCategory() {
        return category;
    }

    public String getPromoStatus() {
        return promoStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    public String getDatePromoStart() {
        return datePromoStart;
    }

    public String getDatePromoEnd() {
        return datePromoEnd;
    }

    public String getTimePromoStart() {
        return timePromoStart;
    }

    public String getTimePromoEnd() {
        return timePromoEnd;
    }

    public String getPathPhoto() { return pathPhoto; }

    public MenuModel(){

    }

    public void setMenuId(int id){ this.menuId = id;}
    public void setName(String name){
        this.name = name;
    }
    public void setPromoId(String promoId){
        this.promoId = promoId;
    }
    public void setPromoStatus(String status){
        this.promoStatus = status;
    }
    public void setPrice(int price){
        this.price = price;
    }
    public void setPromoPrice(int promoPrice){
        this.promoPrice = promoPrice;
    }
    public void setCategory(String category){
        this.category = category;
    }
    public void setDatePromoEnd( String dateEnd){
        this.datePromoEnd = dateEnd;
    }
    public void setPathPhoto(String path){
        this.pathPhoto = path;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public void setDatePromoStart(String dateStart){
        this.datePromoStart = dateStart;
    }
    public void setTimePromoStart(String timeStart){
        this.timePromoStart = timeStart;
    }
    public void setTimePromoEnd(String timeEnd){
        this.timePromoEnd = timeEnd;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public void setPrintStatus(String printStatus){
        this.printStatus = printStatus;
    }


    /**
     * Converts the textual id with Integer.parseInt before any field is touched. A null or
     * non-numeric id therefore throws NumberFormatException and leaves the object unchanged, while
     * "42" becomes menuId 42. Stored prices come from the int arguments pricei and promoPricei.
     */
    public void addMenu2(String id, String name, String price, int pricei, String path, int promoPricei,
                         String promoPrice, String promoStatus, String datePromoS, String datePromoE, String timePromoS,
                         String timePromoE, String status, String description, String printStatus, String promoId, String category){

        this.menuId = Integer.parseInt(id);
        this.name = name;
        this.price = pricei;
        this.promoPrice = promoPricei;
        this.pathPhoto = path;
        this.category = category;
        this.promoStatus = promoStatus;
        this.status = status;
        this.description = description;
        this.printStatus = printStatus;
        this.datePromoStart = datePromoS;
        this.datePromoEnd = datePromoE;
        this.timePromoStart = timePromoS;
        this.timePromoEnd = timePromoE;
        this.promoId = promoId;



    }
}

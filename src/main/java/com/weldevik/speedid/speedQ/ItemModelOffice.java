/*
 * Holds one office entry in public mutable fields, most with plain getters and setters, and turns
 * it into JSON object text through toStr. Every value written, the boolean and int ones included,
 * comes out as a quoted string. Each text field passes through esc first, so quotes, backslashes
 * and control characters in the data cannot break the output.
 */
package com.weldevik.speedid.speedQ;

public class ItemModelOffice {

    /**
     * des, img1 to img5 and COLOR have no accessor methods, so other code reads and sets them
     * directly through these public fields.
     */
    public String id,nama,alamat,des,jenis;
    /**
     * Coordinates are kept as text, and toStr writes them as quoted strings rather than JSON
     * numbers.
     */
    public String lat,lngt,favorite;
    public String rating;
    public int COLOR;
    public String img1,img2,img3,img4,img5;
    public int formRegistration;
    public boolean showQcount;

    public boolean getShowQcount() {
        return showQcount;
    }
    public void setShowQcount(boolean showQcount) {
        this.showQcount = showQcount;
    }


    public String getFavorite() {
        return favorite;
    }
    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }



    public String getLat() {
        return lat;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }


    public String getLngt() {
        return lngt;
    }
    public void setLngt(String lngt) {
        this.lngt = lngt;
    }



    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }
    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getAlamat() {
        return alamat;
    }
    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getJenis() {
        return jenis;
    }
    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public String getRating(){
        return rating;
    }
    public void setRating(String rating){
        this.rating = rating;
    }

    public int getFormRegistration() {
        return formRegistration;
    }
    public void setFormRegistration(int formRegistration) {
        this.formRegistration = formRegistration;
    }

    /**
     * Builds the text by concatenation in a fixed key order, and only the last pair has no
     * trailing comma, so the object stays well formed. For example, showQcount false and
     * formRegistration 3 come out as "showQcount":"false" and "formRegistration":"3".
     */
    public String toStr() {
        String data="{";
        data+="\"showQcount\":\""+showQcount+"\",";
        data+="\"favorite\":\""+esc(favorite)+"\",";
        data+="\"lat\":\""+esc(lat)+"\",";
        data+="\"lngt\":\""+esc(lngt)+"\",";
        data+="\"id\":\""+esc(id)+"\",";
        data+="\"nama\":\""+esc(nama)+"\",";
        data+="\"alamat\":\""+esc(alamat)+"\",";
        data+="\"des\":\""+esc(des)+"\",";
        data+="\"jenis\":\""+esc(jenis)+"\",";
        data+="\"rating\":\""+esc(rating)+"\",";
        data+="\"img1\":\""+esc(img1)+"\",";
        data+="\"img2\":\""+esc(img2)+"\",";
        data+="\"img3\":\""+esc(img3)+"\",";
        data+="\"img4\":\""+esc(img4)+"\",";
        data+="\"img5\":\""+esc(img5)+"\",";
        data+="\"formRegistration\":\""+formRegistration+"\"";
        data+="}";
        return data;
    }

    /**
     * A null field becomes the four letters null, which toStr then wraps in quotes, so it reads
     * the same as the text null. A quote or backslash gets a backslash put before it. Any
     * character below 0x20 becomes a backslash-u escape with four hex digits, so a newline (0x0a)
     * becomes backslash u000a. All other characters pass through unchanged.
     */
    private static String esc(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

}

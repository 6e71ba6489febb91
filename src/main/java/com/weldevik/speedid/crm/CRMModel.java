/*
 * Holds one CRM message as parsed from the server feed and can write it back out as a flat JSON
 * object. toJSONString runs each text field through esc so quotes and control characters cannot
 * break the output, and writes every value as a JSON string, including the two int fields.
 */
package com.weldevik.speedid.crm;

public class CRMModel {
    public String crmId;
    public String tanggal;
    public String crmTitle;
    public String crmDes;
    public String crmImg;
    public String stsLike;

    public String liked;

    public int likes;

    public String views;

    public String view;
    public String statusView;

    public String siteId;

    public String siteName;

    public String jenis;

    public int stsVote;

    public String stsREADED;

    public String date;

    public boolean isLoading = false;

    /**
     * Builds the object by string concatenation in a fixed key order. liked and isLoading are not
     * written, and likes and stsVote are quoted, so likes of 3 comes out as "likes":"3".
     */
    public String toJSONString(){
        String data = "{";
        data += "\"crmId\":\""+ esc(this.crmId) +"\",";
        data += "\"tanggal\":\""+ esc(this.tanggal) +"\",";
        data += "\"crmTitle\":\""+ esc(this.crmTitle) +"\",";
        data += "\"crmDes\":\""+ esc(this.crmDes) +"\",";
        data += "\"crmImg\":\""+ esc(this.crmImg) +"\",";
        data += "\"stsLike\":\""+ esc(this.stsLike) +"\",";
        data += "\"view\":\""+ esc(this.view) +"\",";
        data += "\"views\":\""+ esc(this.views) +"\",";
        data += "\"statusView\":\""+ esc(this.statusView) +"\",";
        data += "\"likes\":\""+ this.likes +"\",";
        data += "\"siteName\":\""+ esc(this.siteName) +"\",";
        data += "\"siteId\":\""+ esc(this.siteId) +"\",";
        data += "\"jenis\":\""+ esc(this.jenis) +"\",";
        data += "\"stsVote\":\""+ this.stsVote +"\",";
        data += "\"stsREADED\":\""+ esc(this.stsREADED) +"\",";
        data += "\"date\":\""+ esc(this.date) +"\"";
        data += "}";
        return data;
    }

    private static String esc(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.toString();
    }
}

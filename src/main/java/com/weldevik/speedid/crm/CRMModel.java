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
     * Every value is written as a quoted string, including the numeric likes and stsVote, and a
     * null field becomes the text "null". The liked and isLoading fields are never written.
     */
    public String toJSONString(){
        String data = "{";
        data += "\"crmId\":\""+ this.crmId +"\",";
        data += "\"tanggal\":\""+ this.tanggal +"\",";
        data += "\"crmTitle\":\""+ this.crmTitle +"\",";
        data += "\"crmDes\":\""+ this.crmDes +"\",";
        data += "\"crmImg\":\""+ this.crmImg +"\",";
        data += "\"stsLike\":\""+ this.stsLike +"\",";
        data += "\"view\":\""+ this.view +"\",";
        data += "\"views\":\""+ this.views +"\",";
        data += "\"statusView\":\""+ this.statusView +"\",";
        data += "\"likes\":\""+ this.likes +"\",";
        data += "\"siteName\":\""+ this.siteName +"\",";
        data += "\"siteId\":\""+ this.siteId +"\",";
        data += "\"jenis\":\""+ this.jenis +"\",";
        data += "\"stsVote\":\""+ this.stsVote +"\",";
        data += "\"stsREADED\":\""+ this.stsREADED +"\",";
        data += "\"date\":\""+ this.date +"\"";
        data += "}";
        return data;
    }
}

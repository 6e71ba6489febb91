/*
 * Plain data holder for one report, with only a no-argument constructor; every field is a public
 * String that stays null until assigned directly, including five separate image fields.
 */
package com.weldevik.speedid.speedReport.model;

public class ReportModel {
    public String id;
    public String statusName;
    public String statusCode;
    public String date;
    public String rating;
    public String des;
    public String img1;
    public String img2;
    public String img3;
    public String img4;
    public String img5;
    public String adrress;
    public String lat;
    public String lang;
    public String title;
    public String read;
    public String idUser;
    public String fromName;
    public String fromImg;
    public String like;
    public String isLike;
    public String waktu_submit;

    public ReportModel() {
    }
}

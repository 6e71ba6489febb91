/*
 * Holds one bookable date's data as strings set by its caller and read by BookingDateAdapter, plus
 * public fields for open state, minimum days ahead, title and payment.
 */
package com.weldevik.speedid.speedQ.adapter;

public class BookingDateObject {

    private String hari;
    private String buka;
    private String tutup;
    /**
     * The date text; the adapter splits it on "-" and compares it with today in yyyy-MM-dd form.
     */
    private String tgl;
    /**
     * Capacity and queue are numeric text; the adapter treats capacity "0" as no limit and parses
     * both when a row is clicked.
     */
    private String capacity;
    private String queue;
    /**
     * Compared with "0" on today's row to block booking.
     */
    private String allowBooking;
    private String estimationTime;
    private String estimasiInfo;
    public TicketObject.PaymentObject PAYMENT = null;

    /**
     * Defaults to closed, so a date whose flag is never set shows grey with a Closed status.
     */
    public boolean IS_OPEN = false;

    public int DAY_BOOKING_MIN = 0;

    public String TITLE = "";

    public void setEstimasionInfo(String estimasionInfo) {
        this.estimasiInfo = estimasionInfo;
    }

    public String getEstimasionInfo() {
        return estimasiInfo;
    }

    public void setEstimasiTime(String estimasiTime) {
        this.estimationTime = estimasiTime;
    }

    public String getEstimasiTime() {
        return estimationTime;
    }

    public void setAllowBooking(String allowBooking) {
        this.allowBooking = allowBooking;
    }

    public String getAllowBooking() {
        return allowBooking;
    }

    public void setHari(String hari){
        this.hari=hari;
    }

    public String getHari(){
        return hari;
    }

    public void setBuka(String buka){
        this.buka=buka;
    }

    public void setTutup(String tutup){
        this.tutup=tutup;

    }

    public String getBuka() {
        return buka;
    }

    public String getTutup() {
        return tutup;
    }

    public void setTgl(String tgl){
        this.tgl=tgl;
    }

    public void setCapacity(String capaciy){
        this.capacity=capaciy;
    }

    public void setQueue(String queue){
        this.queue=queue;
    }

    public String getTgl() {
        return tgl;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getQueue() {
        return queue;
    }
}

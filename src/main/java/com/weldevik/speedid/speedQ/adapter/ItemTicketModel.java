/*
 * Holds one queue ticket as plain fields with getters and setters, on top of TicketObject.
 * ItemTicketQView reads it while binding: the status code, date, open flag and delay flag choose
 * the row's colours and label. The adapter flips the loud-info flag in place when the bell icon is
 * tapped, so the change lives in the shared list item.
 */
package com.weldevik.speedid.speedQ.adapter;

public class ItemTicketModel extends TicketObject {

    private String idTicket;
    private String initial;
    private String code;
    private String queue;
    private String namaSPot;
    private String namaSite;
    private String noAntre;
    /**
     * Kept as a string code. The adapter shows "0" to "6" as booked, check-in, in process,
     * finished, cancelled, rejected and finished.
     */
    private String status;
    /**
     * The adapter shows only the first five characters, so this value must be at least five
     * characters long.
     */
    private String estimasi;
    /**
     * Compared as text with today's date in yyyy-MM-dd form, so a date written in any other form
     * never counts as today.
     */
    private String tanggal;
    private int idSpot;
    private String keterangan;
    /**
     * Starts false. When it is true on a ticket that is dated today and still active, the adapter
     * makes the estimate blink.
     */
    private boolean isBuka = false;
    private boolean delaySts;
    private int delayTime;
    private String delayInfo;
    private int viewHistoryLevel;
    private int greetingSts;
    private boolean speedIDScan;
    /**
     * Exposed as withCheckOut. When set, a card tap on a ticket with status "1" opens the check-in
     * flow, just as it does for status "0".
     */
    private boolean checkOutSts;
    /**
     * The adapter flips this flag when the bell icon is tapped and sends it to the host as "1" or
     * "0".
     */
    private boolean isLOUD_INFO;
    private int jenisSite;
    /**
     * Holds only the file name; the adapter appends it to a fixed counter-image base path.
     */
    private String img1;
    private String kapasitas;

    public void setLoudInfo(boolean LOUD_INFO){
        this.isLOUD_INFO = LOUD_INFO;
    }

    public boolean isLoudInfo(){
        return isLOUD_INFO;
    }

    public boolean withCheckOut() {
        return checkOutSts;
    }

    public void setWithCheckOut(boolean withCheckOut) {
        this.checkOutSts = withCheckOut;
    }

    public int getGreetingSts() {
        return greetingSts;
    }

    public void setGreetingSts(int greetingSts) {
        this.greetingSts = greetingSts;
    }

    public boolean isSpeedIDScan() {
        return speedIDScan;
    }

    public void setSpeedIDScan(boolean speedIDScan) {
        this.speedIDScan = speedIDScan;
    }

    public int getViewHistoryLevel() {
        return viewHistoryLevel;
    }

    public void setViewHistoryLevel(int viewHistoryLevel) {
        this.viewHistoryLevel = viewHistoryLevel;
    }

    public String getDelayInfo() {
        return delayInfo;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayInfo(String delayInfo) {
        this.delayInfo = delayInfo;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public boolean getDelaySts() {
        return delaySts;
    }

    public void setDelaySts(boolean delaySts) {
        this.delaySts = delaySts;
    }

    public int getIdSpot() {
        return idSpot;
    }

    public void setIdSpot(int idSpot) {
        this.idSpot = idSpot;
    }

    public int getJenisSite() {
        return jenisSite;
    }

    public void setJenisSite(int jenisSite) {
        this.jenisSite = jenisSite;
    }

    public boolean getIsBuka() {return isBuka;}

    public void setIsbuka(boolean isbuka) {this.isBuka = isbuka;}

    public String getIdTicket() {
        return idTicket;
    }

    public void setIdTicket(String idTicket) {
        this.idTicket = idTicket;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getNamaSPot() {
        return namaSPot;
    }

    public void setNamaSPot(String namaSPot) {
        this.namaSPot = namaSPot;
    }

    public String getNamaSite() {
        return namaSite;
    }

    public void setNamaSite(String namaSite) {
        this.namaSite = namaSite;
    }

    public String getNoAntre() {
        return noAntre;
    }

    public void setNoAntre(String noAntre) {
        this.noAntre = noAntre;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEstimasi() {
        return estimasi;
    }

    public void setEstimasi(String estimasi) {
        this.estimasi = estimasi;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }
}

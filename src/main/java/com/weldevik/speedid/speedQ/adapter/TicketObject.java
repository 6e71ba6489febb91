/*
 * Holds one ticket as the adapters bind it: queue, spot, site, date and status data behind getters
 * and setters, plus public fields that the view holders read directly. Two nested value types
 * carry optional payment and invoice data; their references start null and their strings start
 * empty. Several public int fields start at -1 or 0, and the holders compare them against 0, so
 * these defaults decide how a ticket whose fields were never filled is drawn.
 */
package com.weldevik.speedid.speedQ.adapter;

public class TicketObject  {
    private String idTicket;
    private String initial;
    private String code;
    private String queue;
    private String namaSpot;
    private String namaSite;
    private String noAntre;
    private String status;
    private String estimasi;
    private String tanggal;
    private String keterangan;
    private String img1;
    private int idSpot;
    private boolean checkOutSts;
    private int jenisSite;
    private String kapasitas;
    private boolean isLOUD_INFO;
    private boolean delaySts;
    private String delayInfo;
    private int delayTime;
    /**
     * Defaults to false, so a ticket whose open state is never set shows neither the open/estimate
     * switcher nor the bell in TicketViewHolderStyle1.
     */
    private boolean isBuka = false;
    private boolean speedIDScan;
    private int greetingSts;
    private int viewHistoryLevel;
    /**
     * REVIEWED and PAID start at -1; TicketViewHolderStyle1 treats only 0 as unreviewed or unpaid,
     * so an unset value draws no badge and behaves like reviewed and paid.
     */
    public int REVIEWED = -1;
    public int PAID = -1;
    public boolean isSelfCheckIn = false;
    public int ID_OFFICE = 0;
    public int TICKET_TYPE_DESIGN = 0;
    /**
     * Only URL is read in the shown code, by the tap on an unpaid ticket.
     */
    public static class PaymentObject {
        public String URL = "";
        public String PAYMENT_ID = "";
        public String PAYMENT_AMOUNT = "";
        public String PAYMENT_TOKEN = "";
    }

    /**
     * Must be set before a row with REVIEWED not 0 and PAID 0 is tapped, since that click reads
     * paymentObject.URL without a null check.
     */
    public PaymentObject paymentObject = null;
    public boolean SHOW_CUSTOMER_CONNECT = false;
    public int CUSTOMER_CONNECT_STS = 0;
    /**
     * When SHOW_CUSTOMER_CONNECT is true this sum is shown after the queue, e.g. queue "5" and sum
     * 3 give "5/3".
     */
    public int CUSTOMER_CONNECT_SUM = 0;
    public String JAM_BUKA_TUTUP = "";

    /**
     * STATUS drives the invoice row: "1" shows the paid stamp and "0" adds the Pay menu item.
     */
    public static class InvoiceObject {
        public String ID = "";
        public String AMOUNT = "";
        public String NAME_TO = "";
        public String DUE_DATE = "";
        public String PURPOSE = "";
        public String STATUS = "";
        public String PHONE_OFFICE = "";
        public String NAME_OFFICE = "";
        public String DATE = "";
        public String URL_PAYMENT = "";
    }

    /**
     * TicketInvoiceStyleHolder reads this without a null check, so invoice rows need it set.
     */
    public InvoiceObject invoiceObject = null;
    /**
     * Flipped by the bell icon in TicketViewHolderStyle1, which then sends the new value to the
     * activity as "1" or "0".
     */
    public void setLoudInfo(boolean isLOUD_INFO) {
        this.isLOUD_INFO = isLOUD_INFO;
    }

    public boolean isLoudInfo() {
        return isLOUD_INFO;
    }

    public boolean withCheckOut() {
        return checkOutSts;
    }

    public void setWithCheckOut(boolean checkOutSts) {
        this.checkOutSts = checkOutSts;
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

    public void setSpeedIDScan(boolean virtualSpeedID) {
        this.speedIDScan = virtualSpeedID;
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

    public int getDelayTime() {return delayTime;}

    public void setDelayInfo(String delayInfo) {
        this.delayInfo = delayInfo;
    }

    public void setDelayTime(int delayTime) { this.delayTime = delayTime;}

    public boolean getDelaySts() { return delaySts;}

    public void setDelaySts(boolean delaySts) { this.delaySts = delaySts;}

    public int getIdSpot() { return idSpot;}

    public void setIdSpot(int idSpot) {this.idSpot = idSpot;}

    public int getJenisSite() {return jenisSite;}

    public void setJenisSite(int jenisSite) {this.jenisSite = jenisSite;}

    public boolean getIsBuka() { return isBuka;}

    public void setIsbuka(boolean isbuka) { this.isBuka = isbuka;}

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

    public String getNamaSpot() {
        return namaSpot;
    }

    public void setNamaSpot(String namaSpot) {
        this.namaSpot = namaSpot;
    }

    public String getNamaSite() {
        return namaSite;
    }

    public void setNamaSite(String namaSite) {
        this.namaSite = namaSite;
    }

    /**
     * Appended directly to the initial to form the shown number, e.g. "A" and "12" give "A12".
     */
    public String getNoAntre() {
        return noAntre;
    }

    public void setNoAntre(String noAntre) {
        this.noAntre = noAntre;
    }

    /**
     * Status "0" on today's date enables blinking and the bell; "1", "2", "3" and "6" count as
     * active for the customer-connect view.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * TicketViewHolderStyle1 shows only the first five characters, so the value must be at least
     * five characters long.
     */
    public String getEstimasi() {
        return estimasi;
    }

    public void setEstimasi(String estimasi) {
        this.estimasi = estimasi;
    }

    /**
     * Compared for exact equality with today's date in yyyy-MM-dd form, so the bell and blinking
     * appear only when it is stored in that form.
     */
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

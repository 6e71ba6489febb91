/*
 * Carries order and booking data between screens and can be passed through an Android Parcel. It
 * is filled in one of three ways: the long constructor sets menu-line and pricing fields,
 * bookConsumenResto sets a customer booking with barcode and delivery details, and
 * bookingHistoryResto sets a past booking's summary. Parcelling writes exactly sixteen strings in
 * a fixed order and reads them back into the same slots, so only those fields survive the trip.
 */
package com.weldevik.speedid.speedSales.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel, calling the Parcel
     * constructor below each time.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    /**
     * Reads back the sixteen strings written by writeToParcel. readStringArray fills the pre-sized
     * array, so its length must match the written count, and each slot index must mirror
     * writeToParcel or values land in the wrong fields.
     */
    public OrderModel(Parcel in){
        String[] data = new String[16];

        in.readStringArray(data);
        menuName= data[0];
        price= data[1];
        qty= data[2];
        pathPhoto= data[3];
        note= data[4];
        promoPrice= data[5];
        statusPromo= data[6];
        datePromoEnd= data[7];
        status= data[8];
        id_menu= data[9];
        taxResto= data[10];
        serviceResto= data[11];
        discBooking= data[12];
        bookingId= data[13];
        description= data[14];
        statusPrint= data[15];

    }

    // KONSUMEN
    public String bookingId, total, code, created, deliveryStatus,
            id_menu, id_promo,
            restoId, restoname, phone;

    public String promoPrice, statusPromo,
            price, note, qty, pathPhoto, description, statusPrint, datePromoEnd, datePromoStart, status;

    public int disc;

    // BOOKING
    public String deliveryDate, deliveryTime, deliveryAddress, bookingMethod;

    /**
     * The barcode is not among the parcelled strings, so a copy rebuilt from a parcel has it null.
     */
    public Bitmap barcode;

    public String taxResto ,serviceResto, discBooking;

    public String menuName;
    public OrderModel(){

    }

    /**
     * Sets exactly the sixteen parcelled fields plus id_promo. writeToParcel does not include
     * id_promo, so it is null after a parcel round trip.
     */
    public OrderModel(String menuName, String price, String qty, String pathPhoto,
                      String note, String promoPrice, String statusPromo, String datePromoEnd,
                      String status, String id_menu,
                      String taxResto, String serviceResto, String discBooking, String bookingId, String description, String statusPrint, String id_promo) {
        this.menuName = menuName;
        this.price = price;
        this.qty = qty;
        this.pathPhoto = pathPhoto;
        this.note = note;
        this.promoPrice = promoPrice;
        this.statusPromo = statusPromo;
        this.datePromoEnd = datePromoEnd;
        this.status = status;
        this.id_menu = id_menu;

        this.taxResto = taxResto;
        this.serviceResto = serviceResto;
        this.discBooking = discBooking;
        this.bookingId = bookingId;

        this.description = description;
        this.statusPrint = statusPrint;
        this.id_promo = id_promo;
    }


    /**
     * Overwrites only the booking fields and keeps any menu-line fields set earlier. Of the fields
     * set here, only bookingId is parcelled.
     */
    public void bookConsumenResto(String id,
                                  String id_resto, String name, String code, String created,
                                  Bitmap barcode, int discountResto, String phone,
                                  String total, String method, String date,
                                  String time, String address, String status) {

        this.bookingId = id;
        this.restoId = id_resto;
        this.restoname = name;

        this.code = code;
        this.created = created;
        this.barcode = barcode;
        this.disc = discountResto;
        this.phone = phone;
        this.total = total;
        this.bookingMethod = method;
        this.deliveryDate = date;
        this.deliveryTime = time;
        this.deliveryAddress = address;
        this.deliveryStatus = status;
    }

    /**
     * Works like bookConsumenResto but skips restaurant id, barcode and discount and also writes
     * pathPhoto. When both are called on one object, the later call's values win in shared fields
     * such as bookingId and code.
     */
    public void bookingHistoryResto(String id, String code, String total, String restoname,
                                    String phone, String cdate, String path_photo,
                                    String method, String date, String time,
                                    String address,
                                    String status){
        this.bookingId = id;
        this.code = code;
        this.total = total;
        this.restoname = restoname;
        this.phone = phone;
        this.pathPhoto = path_photo;
        this.bookingMethod = method;
        this.created = cdate;
        this.deliveryDate = date;
        this.deliveryTime = time;
        this.deliveryAddress = address;
        this.deliveryStatus = status;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


        // The slot order here defines the layout the Parcel constructor reads back. Adding a field
        // means changing both arrays and their size together.
        String[] data =  new  String[16];

        data[0]= this.menuName;
        data[1]= this.price;
        data[2]= this.qty;
        data[3]= this.pathPhoto;
        data[4]= this.note;
        data[5]= this.promoPrice;
        data[6]= this.statusPromo;
        data[7]= this.datePromoEnd;
        data[8]= this.status;
        data[9]= this.id_menu;
        data[10]= this.taxResto;
        data[11]= this.serviceResto;
        data[12]= this.discBooking;
        data[13]= this.bookingId;
        data[14]= this.description;
        data[15]= this.statusPrint;

        dest.writeStringArray(data);
    }
}

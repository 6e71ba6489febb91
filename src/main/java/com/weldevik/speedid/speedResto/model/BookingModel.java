/*
 * Holds one booking record, or one menu line of a booking, and carries it between Android
 * components as a Parcelable. Two groups of public fields are filled by different paths.
 * bookConsumenResto sets the consumer-side booking fields (restaurant, code, barcode, delivery
 * details), while the Parcel constructor and writeToParcel move only sixteen menu and pricing
 * strings. Only bookingId belongs to both groups, so a parcelled copy keeps bookingId but not the
 * barcode, discount, phone, total or delivery fields.
 */
package com.weldevik.speedid.speedResto.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BookingModel implements Parcelable{

    /**
     * Every value, including prices, quantities and tax, is kept as a string, and nothing in this
     * class parses or checks them.
     */
    public String created, code, phone, qty, status, statusPrint, menuName, price,
            promoPrice, statusPromo, taxResto, serviceResto, discBooking, description,
            bookingId, restoname, total, note, bookingMethod, datePromoEnd,
            id_promo, id_menu, datePromoStart, pathPhoto, deliveryDate, deliveryTime, deliveryAddress, deliveryStatus, restoId;
    public int disc;
    public Bitmap barcode;

    /**
     * Leaves every field at its default (null, and disc 0), so callers fill fields directly or
     * through bookConsumenResto.
     */
    public BookingModel(){

    }

    /**
     * Overwrites only the fourteen booking fields it receives; menu fields such as menuName and
     * price keep whatever they already held.
     */
    public void bookConsumenResto(String bookingId, String restoId, String restoName, String code, String dateCreated, Bitmap bitmap, int discount, String phone, String total,
                                  String bookingMethod, String deliveryDate, String deliveryTime, String deliveryAddress, String deliveryStatus){
        this.bookingId = bookingId;
        this.restoId = restoId;
        this.restoname = restoName;
        this.code = code;
        this.created = dateCreated;
        this.barcode = bitmap;
        this.disc = discount;
        this.phone = phone;
        this.total = total;
        this.bookingMethod = bookingMethod;
        this.deliveryDate = deliveryDate;
        this.deliveryTime = deliveryTime;
        this.deliveryAddress = deliveryAddress;
        this.deliveryStatus = deliveryStatus;
    }


    public BookingModel(Parcel in){

        // The length must equal the sixteen entries written by writeToParcel, because
        // readStringArray expects the stored length to match. Index i here maps to position i
        // there; for example, data[13] is bookingId on both sides.
        String[] data = new String[16];

        in.readStringArray(data);
        this.menuName = data[0];
        this.price = data[1];
        this.qty = data[2];
        this.pathPhoto = data[3];
        this.note = data[4];
        this.promoPrice = data[5];
        this.statusPromo = data[6];
        this.datePromoEnd = data[7];
        this.status = data[8];
        this.id_menu = data[9];
        this.taxResto = data[10];
        this.serviceResto = data[11];
        this.discBooking = data[12];
        this.bookingId = data[13];
        this.description = data[14];
        this.statusPrint = data[15];
    }



    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Order must match the one read in BookingModel(Parcel)
        dest.writeStringArray(new String[]{
                this.menuName,
                this.price,
                this.qty,
                this.pathPhoto,
                this.note,
                this.promoPrice,
                this.statusPromo,
                this.datePromoEnd,
                this.status,
                this.id_menu,
                this.taxResto,
                this.serviceResto,
                this.discBooking,
                this.bookingId,
                this.description,
                this.statusPrint
        });
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and each one goes through
     * the Parcel constructor above.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public BookingModel createFromParcel(Parcel in) {
            return new BookingModel(in);
        }

        public BookingModel[] newArray(int size) {
            return new BookingModel[size];
        }
    };
}

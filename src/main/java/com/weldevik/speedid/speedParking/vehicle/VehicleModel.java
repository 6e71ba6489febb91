package com.weldevik.speedid.speedParking.vehicle;

/**
 * One vehicle of the user as list_kendaraan returns it. type "1" is a motorbike, anything else a
 * car; foto is a full URL (foto_url) or a stored file name; code is the vehicle's QR value.
 */
public class VehicleModel {
    public String id, plat, type, nama, code, foto;
}

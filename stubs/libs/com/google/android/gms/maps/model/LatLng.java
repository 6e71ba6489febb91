// Stand-in for Google Maps' LatLng (play-services-maps, com.google.android.gms.maps.model); written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps.model;

/** Latitude clamped to [-90, 90], longitude wrapped to [-180, 180). */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = (-180 <= longitude && longitude < 180) ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}

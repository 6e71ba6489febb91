// Stand-in for Google Maps' CameraPosition (play-services-maps, com.google.android.gms.maps.model); written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

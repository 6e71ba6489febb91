// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, com.google.android.gms.maps), a plain map that keeps camera and markers; written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

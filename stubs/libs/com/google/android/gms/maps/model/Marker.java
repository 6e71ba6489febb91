// Stand-in for Google Maps' Marker (play-services-maps, com.google.android.gms.maps.model); written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Made by GoogleMap.addMarker. */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) {
        if (options.position == null) throw new IllegalArgumentException("no position in MarkerOptions");
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}

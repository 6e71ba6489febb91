// Stand-in for Google Maps' UiSettings (play-services-maps, com.google.android.gms.maps), a plain map that keeps camera and markers; written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps;

/** The plain map has no toolbar and no pan or zoom gestures (a tap is its only gesture), so these change nothing. */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}

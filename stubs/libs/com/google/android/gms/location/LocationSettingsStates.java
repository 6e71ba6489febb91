// Stand-in for fused location's LocationSettingsStates (play-services-location, com.google.android.gms.location), over the platform LocationManager; written from this app's callers, Play services can't be had here.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    private final boolean gpsUsable, networkUsable, networkPresent;

    LocationSettingsStates(boolean gpsUsable, boolean networkUsable, boolean networkPresent) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
        this.networkPresent = networkPresent;
    }

    public boolean isLocationUsable() {
        return gpsUsable || networkUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkUsable;
    }

    public boolean isNetworkLocationPresent() {
        return networkPresent;
    }
}

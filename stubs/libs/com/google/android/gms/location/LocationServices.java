// Stand-in for fused location's LocationServices (play-services-location, com.google.android.gms.location), over the platform LocationManager; written from this app's callers, Play services can't be had here.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}

// Stand-in for fused location's LocationCallback (play-services-location, com.google.android.gms.location), over the platform LocationManager; written from this app's callers, Play services can't be had here.
package com.google.android.gms.location;

public class LocationCallback {

    /** A new fix from the GPS or network provider. */
    public void onLocationResult(LocationResult result) {
    }

    /** Called when location turns on or off: available while the GPS or the network provider is on. */
    public void onLocationAvailability(LocationAvailability availability) {
    }
}

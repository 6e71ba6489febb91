// Stand-in for fused location's LocationSettingsRequest (play-services-location, com.google.android.gms.location), over the platform LocationManager; written from this app's callers, Play services can't be had here.
package com.google.android.gms.location;

/** The settings check asks for any location provider turned on, whatever the requests. */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

// Stand-in for fused location's SettingsClient (play-services-location, com.google.android.gms.location), over the platform LocationManager; written from this app's callers, Play services can't be had here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The settings are met while the GPS or the network provider is on; otherwise the task fails with
 * ApiException SETTINGS_CHANGE_UNAVAILABLE (there is no Play services dialog to turn location on).
 */
public class SettingsClient {

    private final LocationManager lm;

    SettingsClient(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            return Tasks.forException(new ApiException(new Status(
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "Location is turned off")));
        }
        boolean networkPresent = lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(gps, network, networkPresent)));
    }
}

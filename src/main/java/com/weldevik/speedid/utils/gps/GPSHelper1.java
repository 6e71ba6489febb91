/*
 * Gets one high-accuracy location fix for an Activity through the fused location provider. start
 * checks in turn for Play Services, then both location permissions, then the device location
 * settings; a passing check leads to requestLocationUpdates, whose callback removes the updates
 * and reports the first non-null location. A failing check may open the system resolution dialog,
 * so the hosting Activity must forward its onRequestPermissionsResult and onActivityResult calls
 * here for the flow to continue. The settings task listeners share isCheckHandled, and
 * locationRequest is built by the settings check and reused for the updates.
 */
package com.weldevik.speedid.utils.gps;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class GPSHelper1 {
    /**
     * Matched in onActivityResult against the code given to the resolution dialog; it must differ
     * from any other request code the hosting Activity uses.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1100;
    /**
     * Matched in onRequestPermissionsResult against the code given to the permission dialog.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1101;
    Context context;
    GPSListener listener;
    /**
     * Guards the resolution dialog and the settings error so each is raised at most once, because
     * the failure listener and the complete listener both see the same failed check. The success
     * path and onActivityResult also set it; each new settings check clears it.
     */
    boolean isCheckHandled = false;
    /**
     * Stays null until requestLocationUpdates runs, so stop does nothing before the first update
     * request.
     */
    private LocationCallback locationCallback;
    FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Built by checkLocationSettings and reused by requestLocationUpdates, so updates use the same
     * priority and intervals that the settings check validated.
     */
    private LocationRequest locationRequest;

    /**
     * onError receives every failure message; onSuccess receives coordinates from a location
     * update; onGranted is called only after the permission dialog grants every requested
     * permission.
     */
    public interface GPSListener {
        void onError(String message);

        void onSuccess(double latitude, double longitude);

        void onGranted();

    }

    /**
     * Only the fused client is created here. Every path past the Play Services check casts context
     * to Activity, so a non-Activity Context fails with ClassCastException there.
     */
    public GPSHelper1(Context context, GPSListener listener) {
        this.context = context;
        this.listener = listener;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * The order matters: without permission the settings check is skipped, and the permission
     * answer arrives later in onRequestPermissionsResult.
     */
    public void start() {
        if (!isGooglePlayServicesAvailable()) {
            listener.onError("Google Play Services is not available");
        } else if (!isLocationPermissionGranted()) {
            requestLocationPermission();
        } else {
            checkLocationSettings();
        }

    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    private boolean isLocationPermissionGranted() {
        // Both coarse and fine access must be granted; fine alone returns false.
        return ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private String[] permission() {
        return new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    }

    private boolean selfCheckPermission() {
        return ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions((Activity) context,
                permission(),
                REQUEST_LOCATION_PERMISSION);
    }

    private void checkLocationSettings() {
        // Cleared so this new check can raise one resolution dialog or one error, even if an
        // earlier check already set the flag.
        isCheckHandled = false;
        // High accuracy, with updates every 5000 ms and no faster than every 1000 ms.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context)
                .checkLocationSettings(builder.build());

        // Passing the Activity ties this listener to its lifecycle, so Play Services drops it if
        // the Activity stops before the task completes.
        task.addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                // Removes any callback left by an earlier start, so a repeated start does not
                // leave two update streams running.
                stop();
                // The network-location flag is only logged and does not affect the flow.
                boolean check = locationSettingsResponse.getLocationSettingsStates().isNetworkLocationPresent();
                Log.e("onSuccess", "=" + check);
                isCheckHandled = true;
                requestLocationUpdates();

            }
        });

        task.addOnFailureListener((Activity) context, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("onFailure", e.toString());

                // Updates are stopped on any settings failure, so a later retry starts with no
                // callback registered.
                stop();
                if (e instanceof ResolvableApiException) {

                    try {
                        if (!isCheckHandled) {
                            isCheckHandled = true;
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // The dialog's outcome returns through the Activity's onActivityResult
                            // with REQUEST_CHECK_SETTINGS, which must be passed on to
                            // onActivityResult here.
                            resolvable.startResolutionForResult((Activity) context,
                                    REQUEST_CHECK_SETTINGS);
                        }


                    } catch (IntentSender.SendIntentException sendEx) {
                        listener.onError("Failed to resolve location settings: " + sendEx.getMessage());
                    }
                } else if (!isCheckHandled) {
                    isCheckHandled = true;
                    listener.onError("Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                }
            }
        });


        // Unlike the success and failure listeners, this one is not bound to the Activity, so it
        // can fire after the Activity stops.
        task.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                stop();
                listener.onError("Process cancelled");
            }
        });

        // Fires after success and after failure alike, on top of the listeners above. On failure
        // getResult throws the ApiException, and the isCheckHandled guard keeps this branch from
        // opening a second dialog.
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                // On success updates are left running, because the success listener has just
                // started them.
                if (!task.isSuccessful()) {
                    stop();
                }
                Log.e("onComplete", "complete");
                try {
                    // On success this returns the response, whose states are read but not used.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied.
                    LocationSettingsStates state = response.getLocationSettingsStates();


                } catch (ApiException exception) {

                    Log.e("er onComplete", exception.getMessage());
                    switch (exception.getStatusCode()) {

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {

                                if (!isCheckHandled) {
                                    isCheckHandled = true;
                                    // The cast throws ClassCastException if the exception carries
                                    // no resolution; the handler below catches that and reports a
                                    // generic error.
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    resolvable.startResolutionForResult((Activity) context, REQUEST_CHECK_SETTINGS);
                                }


                            } catch (IntentSender.SendIntentException e) {
                                Log.e("er SendIntentException", e.getMessage());
                                listener.onError("Error!");
                            } catch (ClassCastException e) {
                                Log.e("er ClassCastException", e.getMessage());
                                listener.onError("Error!");
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            Log.e("er", "SETTINGS_CHANGE_UNAVAILABLE");
                            if (!isCheckHandled) {
                                isCheckHandled = true;
                                listener.onError("SETTINGS_CHANGE_UNAVAILABLE");
                            }
                            break;

                        default:
                            if (!isCheckHandled) {
                                isCheckHandled = true;
                                listener.onError("unknown error!");
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity Context such as the
     * application context.
     */
    public static void gotoLocationSettings(Context context) {
        Toast.makeText(context, "Please activate location service", Toast.LENGTH_SHORT).show();
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * No task flag is set, so the context passed in should be an Activity.
     */
    public static void gotoAppsSetting(Context context) {

        context.startActivity(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.weldevik.speedid"))
        );
    }


    private void requestLocationUpdates() {

        // A new callback replaces the field on every call; stop runs first in each path that
        // reaches here, so the old callback is removed before it is lost.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Removing updates on the first result makes this a single-shot fix, even when the
                // result holds several locations.
                stop();
                if (locationResult == null) {
                    listener.onError("Location result is null");
                    return;
                }
                if (locationResult.getLocations().isEmpty()) {
                    listener.onError("Location result is null");
                    return;
                }

                // Reports only the first non-null location and then stops scanning; a list holding
                // nothing but nulls reports nothing.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        listener.onSuccess(location.getLatitude(), location.getLongitude());
                        break;
                    }

                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // Unavailability ends the request with an error instead of waiting for a later
                // result.
                if (!locationAvailability.isLocationAvailable()) {
                    stop();
                    listener.onError("Location not available!");
                }

            }
        };
        // Only fine access is checked here, which is the permission the update request needs.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stop();
            listener.onError("Location permission not granted");
            return;
        }
        // The main looper delivers the callbacks on the UI thread, so listener methods can touch
        // views.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

    }

    /**
     * Can be called any number of times; it only removes the current callback, if one exists.
     */
    public void stop() {
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }


    /**
     * A cancelled request arrives with empty arrays and is reported as denied. The settings
     * check is not restarted here; the listener has to call start again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Example: permissions {COARSE, FINE} with grantResults {0, -1} map COARSE to granted and
        // FINE to denied, so the loop below sets isGranted to false and onError is called.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                Log.e("permission", permissions[i] + "=" + grantResults[i]);
                perms.put(permissions[i], grantResults[i]);
            }
            // Starting from the array length makes an empty result count as denied even though the
            // loop below never runs.
            boolean isGranted = grantResults.length > 0;
            for (String p : permissions) {
                // The map value is unboxed for the comparison; every key comes from the same
                // permissions array, so each lookup finds an entry.
                if (perms.get(p) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {

                listener.onGranted();

            } else {
                listener.onError("Permissions denied");
            }

        }
    }

    /**
     * Only the request code and the result are needed; the dialog's intent data is not read.
     */
    public void onActivityResult(int requestCode, int resultCode) {

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            isCheckHandled = true;
            // An accepted dialog starts updates at once with the stored locationRequest, without
            // running a new settings check.
            if (resultCode == RESULT_OK) {

                requestLocationUpdates();
            } else {
                listener.onError("Location settings are not satisfied");
            }
        }
    }
}

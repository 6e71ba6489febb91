/*
 * Gets a location fix through the fused provider and also turns coordinates into addresses with
 * the Geocoding web service. startGPS checks or requests fine location permission, runs a settings
 * check, and then starts updates; the callback waits 1000 ms, reports the newest location in the
 * result, and removes the updates. Two flags coordinate the settings task's listeners with a
 * 15-second timeout, so a check is acted on once and the timeout reports only if no location
 * arrives. The hosting Activity must forward onRequestPermissionsResult, onActivityResult and
 * onResume. location2AddressList and getAddress are static and share no state with the GPS flow.
 */
package com.weldevik.speedid.utils.gps;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.utils.DelayHandler;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSManager {

    /**
     * Request code for the fine-location permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int REQ_PERMISSION_CODE = 101;
    /**
     * Request code for the settings resolution dialog, matched in onActivityResult.
     */
    private static final int REQ_RESULT_CODE = 102;
    /**
     * Compared with each result's location_type in getAddress.
     */
    public static String TYPE_ROOFTOP = "ROOFTOP";
    Context context;
    GPSListener gpsListener;
    FusedLocationProviderClient fusedLocationProviderClient;
    LocationRequest locationRequest;
    LocationCallback locationCallback;
    /**
     * True from the start of a settings check until the first handler settles it. Each handler
     * checks and clears it, so only one of success, failure or complete acts on a
     * given check. onResume reruns the check while it is still set.
     */
    private boolean settingsCheckInProgress = false;
    /** True from a successful settings check until a location update, the timeout or stopGPS settles it. */
    private boolean awaitingLocation = false;
    /**
     * Shared message for settings failures that have no more specific text.
     */
    String errorSettingMessage = "Cannot retrieve GPS status, please retry!";

    /**
     * onAddress receives a non-empty list parsed from the geocode response; onError receives a
     * short reason for any other outcome.
     */
    public interface OnAddress {
        void onAddress(List<AddressObj> objes);

        void onError(String message);
    }

    /**
     * onPermitted fires just before a settings check; onErrorSetting carries settings and
     * availability problems; onError carries permission, cancellation and null-result problems;
     * onProcesses fires just before updates are requested.
     */
    public interface GPSListener {
        void onPermitted();

        void onErrorSetting(String message);

        void onError(String message);

        void onSuccess(double latitude, double longitude);

        void onProcesses();

    }

    public GPSManager(Context context, GPSListener gpsListener) {
        this.context = context;
        this.gpsListener = gpsListener;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        // Built once here and shared by every settings check and update request: high accuracy, 10
        // s interval, 5 s fastest interval.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000) // 10 seconds
                .setFastestInterval(5 * 1000); // 5 seconds
        // A single callback instance is kept for the object's lifetime, so stopGPS can always
        // remove whatever was registered.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Clearing the flags on the first result stops the 15 s timeout from reporting an
                // error afterwards.
                settingsCheckInProgress = false;
                awaitingLocation = false;
                if (locationResult == null) {
                    gpsListener.onError("Location result is null");
                    stopGPS();
                    return;
                }
                // Reporting is deferred by 1000 ms through DelayHandler. Updates keep running
                // during that time and are removed only when a location is reported.
                new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        // An empty location list reports nothing and leaves the updates running,
                        // with the timeout already disarmed.
                        if (!locationResult.getLocations().isEmpty()) {
                            // Takes the last, most recent entry; with three locations it reads
                            // index 2.
                            Location location = locationResult.getLocations().get(locationResult.getLocations().size() - 1);
                            gpsListener.onSuccess(location.getLatitude(), location.getLongitude());
                            stopGPS();
                        }
                    }
                });

            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // Clearing the flag also stops onResume from rerunning the settings check once the
                // provider has reported availability.
                settingsCheckInProgress = false;
                if (!locationAvailability.isLocationAvailable()) {
                    stopGPS();
                    gpsListener.onErrorSetting("GPS not available");
                }
            }
        };
    }

    /**
     * onPermitted is called on every start that already has permission, before the settings
     * outcome is known.
     */
    public void startGPS() {
        if (checkPermissions()) {
            gpsListener.onPermitted();
            Log.e("startGPS", "checkGPSSettings");
            checkGPSSettings();
        } else {
            requestPermissions();
        }
    }

    private boolean checkPermissions() {
        // Only fine location is required, and it is also the only permission requested below.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQ_PERMISSION_CODE);
    }

    /**
     * Only grantResults[0] is read because a single permission is requested; an empty array, as on
     * a cancelled dialog, counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQ_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gpsListener.onPermitted();
                Log.e("onRequestPermRes", "checkGPSSettings");
                checkGPSSettings();
            } else {
                gpsListener.onError("Permission denied");
            }
        }
    }

    // Maps a settings status code to a user-facing error, or starts the resolution dialog when one is possible.
    private void getErrorReturn(final ApiException apiException) {
        Log.e("getErrorReturn", "error code=" + apiException.getStatusCode());
        // Each status code maps to one onErrorSetting message, except resolution-required, which
        // opens a dialog instead.
        switch (apiException.getStatusCode()) {
            case CommonStatusCodes.SERVICE_DISABLED:
                gpsListener.onErrorSetting("Google map API service disable");
                break;
            case CommonStatusCodes.DEVELOPER_ERROR:
                gpsListener.onErrorSetting("Developer error");
                break;
            case CommonStatusCodes.TIMEOUT:
                gpsListener.onErrorSetting("Google map API service timeout");
                break;
            case CommonStatusCodes.API_NOT_CONNECTED:
                gpsListener.onErrorSetting("Google map API not connected");
                break;
            // No dialog can fix these settings, so the error is reported and the system location
            // settings screen is opened.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                gpsListener.onErrorSetting(errorSettingMessage);
                openLocationSettings();
                break;
            // The dialog's answer comes back through onActivityResult with REQ_RESULT_CODE, and
            // that method continues the flow.
            case CommonStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ResolvableApiException resolvableApiException = (ResolvableApiException) apiException;
                    resolvableApiException.startResolutionForResult((Activity) context, REQ_RESULT_CODE);
                    Log.e("status 6 message:", "=" + resolvableApiException.getStatus().getStatusMessage());


                } catch (IntentSender.SendIntentException e) {
                    gpsListener.onErrorSetting(errorSettingMessage);
                }

                break;
            case CommonStatusCodes.NETWORK_ERROR:
                gpsListener.onErrorSetting("Network error");
                break;
            // Any code not listed above, including the synthetic status built by the timeout, ends
            // here.
            default:
                gpsListener.onErrorSetting("location not found!");
                break;
        }
    }

    private void checkGPSSettings() {
        // Set before any listener is attached, so whichever handler runs first finds the check
        // still open.
        settingsCheckInProgress = true;
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context)
                .checkLocationSettings(builder.build());
        // A cancelled check reports onError, not onErrorSetting.
        task.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                stopGPS();
                gpsListener.onError("GPS cancelled!");
            }
        });
        // These listeners are not bound to an Activity and run on the main thread, which is where
        // the flags are read and written.
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.e("taskGPS", "onSuccess");
                // Acts only if no other handler has settled this check. Setting awaitingLocation
                // arms the timeout scheduled in onComplete.
                if (settingsCheckInProgress) {
                    settingsCheckInProgress = false;
                    awaitingLocation = true;
                    startLocationUpdates();
                }


            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("taskGPS", "onFailure");
                // Runs even when the flag was already cleared, so updates are always removed after
                // a failed check.
                stopGPS();
                if (settingsCheckInProgress) {
                    settingsCheckInProgress = false;
                    // The cast assumes the settings client fails with an ApiException.
                    ApiException api = (ApiException) e;
                    Log.e("onFailure", "ApiException statusCode =" + api.getStatusCode());

                    getErrorReturn(api);
                }

            }
        });

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                // On success the timeout is scheduled and the method returns early, skipping the
                // stopGPS at the end so the updates just started keep running.
                if (task.isSuccessful() && task.isComplete()) {
                    // Give up if no location update arrives within 15 seconds.
                    new DelayHandler(15 * 1000, new DelayHandler.OnDelayHandler() {
                        @Override
                        public void nextEvent() {
                            // Reports only if no location result has arrived and stopGPS has not
                            // run during the 15 seconds.
                            if (awaitingLocation) {
                                Log.e("taskGPS", "force stopGPS something error");
                                stopGPS();
                                // Wraps a status in an ApiException so the timeout goes through
                                // the same message mapping as real failures.
                                ApiException exception = new ApiException(new Status(1000));
                                getErrorReturn(exception);
                            }

                        }
                    });
                    return;
                }
                Log.e("taskGPS", "!isSuccessful");

                // On failure, onFailure and this handler each test and clear the flag, so only the
                // first one to run reports the error.
                if (settingsCheckInProgress) {
                    settingsCheckInProgress = false;
                    try {
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                        LocationSettingsStates states = response.getLocationSettingsStates();


                    } catch (ApiException e) {
                        Log.e("onComplete", "ApiException statusCode =" + e.getStatusCode());
                        getErrorReturn(e);

                    }
                }
                // Reached only on an unsuccessful task, so any registered updates are removed.
                stopGPS();
            }
        });
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The data intent is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_RESULT_CODE) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            Log.e("data", String.valueOf(data));
            // An accepted dialog starts updates directly without setting awaitingLocation, so the
            // 15-second timeout does not cover this path.
            if (resultCode == RESULT_OK) {
                Log.e("onActivityResult", "code 6");
                startLocationUpdates();

            } else {
                gpsListener.onErrorSetting(errorSettingMessage);

            }
        }
    }

    /**
     * Reruns the check only while no handler has settled the current one, for example when the
     * Activity resumes before the settings task has reported.
     */
    public void onResume() {
        if (settingsCheckInProgress) {
            Log.e("onResume", "checkGPSSettings");
            checkGPSSettings();
        }
    }

    /**
     * Re-checks fine permission, since it can be revoked between the settings check and this call.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            gpsListener.onError("location permission denied");
            return;
        }
        gpsListener.onProcesses();
        // Callbacks are delivered on the calling thread's looper; the callers here run on the main
        // thread.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Clearing awaitingLocation turns any pending timeout into a no-op.
     */
    public void stopGPS() {
        awaitingLocation = false;
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Sends a GET request to the Geocoding web service with the coordinates and the given key, and
     * parses each entry of results into an AddressObj.
     */
    public static void location2AddressList(Context context, double lat, double lng, String apikey, OnAddress listenAddress) {
        String URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&key=" + apikey;
        StringRequestMethod stringRequestMethod = new StringRequestMethod(context, URL, "GET");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {

                // A denial is detected by a plain text search before any JSON parsing and is
                // reported with a fixed message.
                if (response.contains("REQUEST_DENIED")) {
                    listenAddress.onError("This IP, site or mobile application is not authorized to use this API key. Request received from IP address 203.0.113.148, with empty referer");
                    return;
                }


                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    List<AddressObj> list = new ArrayList<>();
                    // The status must be OK, compared without case; any other status, such as
                    // ZERO_RESULTS, is reported as no result.
                    if ("OK".equalsIgnoreCase(jsonResponse.getString("status"))) {

                        JSONArray JSONArrayResults = jsonResponse.getJSONArray("results");
                        if (JSONArrayResults.length() > 0) {

                            for (int i = 0; i < JSONArrayResults.length(); i++) {
                                JSONObject obj = JSONArrayResults.getJSONObject(i);
                                AddressObj addressObj = new AddressObj();
                                addressObj.AddressName = obj.optString("formatted_address");
                                // optString yields an empty string when location_type is missing,
                                // but missing geometry, location, lat, lng or place_id throws
                                // JSONException. That abandons the whole list and reports no data.
                                addressObj.typeLocation = obj.getJSONObject("geometry").optString("location_type");
                                JSONObject locationobj = obj.getJSONObject("geometry").getJSONObject("location");
                                addressObj.latitude = locationobj.getDouble("lat");
                                addressObj.longitude = locationobj.getDouble("lng");
                                addressObj.placeID = obj.getString("place_id");
                                list.add(addressObj);
                            }

                            // With a non-empty results array, every entry parses or the whole call
                            // fails, so the list here always has the array's length.
                            if (listenAddress != null && list.size() > 0) {
                                listenAddress.onAddress(list);

                            }
                        } else {
                            if (listenAddress != null) {
                                listenAddress.onError("no data!");
                            }
                        }
                    } else {
                        if (listenAddress != null) {
                            listenAddress.onError("no result!");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listenAddress != null) {
                        listenAddress.onError("no data!");
                    }

                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if (listenAddress != null) {
                    listenAddress.onError("error connection!");
                }

            }
        });
        stringRequestMethod.call();
    }

    /**
     * Defaults of empty strings and 0.0 stay in place only for fields the parser does not set.
     */
    public static class AddressObj {
        public String AddressName = "";
        public double latitude = 0.0;
        public double longitude = 0.0;
        public String typeLocation = "";
        public String placeID = "";
    }

    /**
     * Returns the first entry whose typeLocation is ROOFTOP, otherwise the first entry; types
     * [APPROXIMATE, ROOFTOP] return index 1. An empty list throws at get(0).
     */
    public static AddressObj getAddress(List<AddressObj> addressObjList) {

        for (int i = 0; i < addressObjList.size(); i++) {
            if (addressObjList.get(i).typeLocation.equals(TYPE_ROOFTOP)) {
                return addressObjList.get(i);
            }
        }

        return addressObjList.get(0);
    }
}

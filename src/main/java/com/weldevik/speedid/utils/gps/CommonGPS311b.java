/*
 * Gets a single device location for an activity, either from a platform LocationManager provider
 * or from the fused location client, after checking runtime permission, network connectivity, Play
 * services and the system location settings. isPermittedAllService runs those checks in order and
 * answers through an OnData listener. The host activity must forward onRequestPermissionsResult
 * and onActivityResult here so that a permission answer or a settings-dialog result resumes the
 * flow. getLocation either starts a LocationManager listener with a timeout or hands off to
 * runFuseLocation, which checks settings and then requests fused updates that it removes after the
 * first fix. Fields such as isTimeOut, locationListener, cbFuse, locListener and listenData carry
 * state between these asynchronous callbacks, so overlapping requests on one instance overwrite
 * each other.
 */
package com.weldevik.speedid.utils.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.connection.InternetConnection;
import com.weldevik.speedid.utils.dialog.CommonPopup;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class CommonGPS311b {

    /**
     * Request code for the settings-resolution dialog opened by a normal fused request;
     * onActivityResult resumes fused updates with locListener when it comes back with RESULT_OK.
     */
    public static final int LOCATION_FUSE_REQCODE = 1213;
    public static final int GOOGLE_PLAY_SERVICE_REQCODE = 1214;
    /**
     * Shared by the runtime permission request and the check-mode settings dialog, so both
     * onRequestPermissionsResult and onActivityResult test for it.
     */
    private static final int CHECK_ALL_REQ_CODE = 1200;
    /**
     * Stays null until isPermittedAllService fills it with the fine and coarse permissions in that
     * order; onRequestPermissionsResult relies on that order when it reads grantResults.
     */
    String[] permission = null;

    private final Context context;
    /**
     * Reassigned by getLocation and runProviderCheck before use, and read by
     * removeLocationListener to unregister the platform listener.
     */
    LocationManager lm;

    /**
     * Sets up the default criteria and fused request before any location call, because the
     * settings checks and getBestProvider read those fields. The context is cast to Activity for
     * dialogs and permission requests, so it has to be an activity on those paths.
     */
    public CommonGPS311b(Context context) {
        this.context = context;
        setDefaultCriteria();
        setDefaultFuseRequest();
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Set to true by runFuseLocation and never reset in this class, so once the fused path has
     * run, every later getLocation call on the instance goes straight to the fused path.
     */
    boolean isFuseLocation = false;

    /**
     * Has no caller in this class; permission answers are routed through OnData instead.
     */
    public interface OnCheckPermission {
        void onGranted(int[] grantResults);

        void onReject();
    }

    /**
     * onTimeOut carries the last known platform location after a timeout, or null from the
     * provider check; onError carries a short reason string.
     */
    public interface OnLocationListener {
        void onLocationResult(Location location);

        void onTimeOut(Location location);

        void onError(String error);
    }

    /**
     * onData gets either an availability text or the marker "IS_PERMITTED_ALL" after the settings
     * dialog is accepted. onCancel is used only when the user closes the permission-denied popup.
     */
    public interface OnData {
        void onData(String data);

        void onCancel();

        void onError(String error);
    }

    /**
     * Optional sink that mirrors the Log output, so callers can show progress; every use checks it
     * for null first.
     */
    public interface LogInterFace {
        void onLog(String msg);
    }

    public void setLog(LogInterFace logInterFace) {
        this.logInterFace = logInterFace;
    }

    //fuse
    LocationRequest fuseLocationRequest;
    /**
     * Used by getBestProvider; it asks for medium accuracy and sets no speed or vertical
     * requirement.
     */
    Criteria criteria;

    /**
     * Holds at most one platform listener at a time; removeLocationListener unregisters it and
     * clears it so that a repeated removal does nothing.
     */
    private LocationListener locationListener = null;
    /**
     * Listener waiting on a settings dialog or provider check; onActivityResult passes it to
     * getUpdateFuseLocation when the fused dialog returns.
     */
    private OnLocationListener locListener = null;

    //default gps/ default network
    public boolean isGPS = false;

    /**
     * Receiver for the check flow; it is replaced on each isPermittedAllService call and later
     * answered from onRequestPermissionsResult and onActivityResult.
     */
    OnData listenData = null;
    /**
     * First-wins flag between a platform fix and the delayed timeout: whichever of the two sets it
     * first reports, and the other does nothing.
     */
    boolean isTimeOut = false;
    LogInterFace logInterFace = null;
    /**
     * The most recent fused callback; getLastLocationFuse uses it to stop any running fused
     * updates once a last location has been delivered.
     */
    LocationCallback cbFuse = null;

    /**
     * Same setup as the single-argument constructor, but it also stores the OnData receiver used
     * by the permission and settings callbacks.
     */
    public CommonGPS311b(Context context, OnData onData) {
        this.context = context;
        listenData = onData;
        setDefaultCriteria();
        setDefaultFuseRequest();
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The interval and fastest interval are both 1200 ms. The same object feeds the settings
     * checks and the fused update request, and getUpdateFuseLocation later adds an expiration to
     * it.
     */
    public void setDefaultFuseRequest() {
        fuseLocationRequest = LocationRequest.create().setInterval(1200).setFastestInterval(1200);
    }

    /**
     * Called from both constructors; calling it again replaces any criteria set before.
     */
    public void setDefaultCriteria() {
        criteria = new Criteria();
        criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the platform's
     * repair dialog if the error is user-resolvable, or a toast if not, and returns false, so
     * callers only need to stop.
     */
    public boolean isGooglePlayServices() {
        boolean isAvailable;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(context);

        if (code != ConnectionResult.SUCCESS) {
            isAvailable = false;
            if (api.isUserResolvableError(code)) {
                // Needs an Activity context; the dialog result arrives in the activity under
                // GOOGLE_PLAY_SERVICE_REQCODE, which this class does not handle.
                api.getErrorDialog(((Activity) context), code, GOOGLE_PLAY_SERVICE_REQCODE).show();
            } else {
                Toast.makeText(context, "Google API not Available!", Toast.LENGTH_LONG).show();
            }
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }


    /**
     * Has no caller in this class; it reports the global location switch through
     * LocationManagerCompat.
     */
    private static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(lm);
    }

    /**
     * Success answers onData. Status 6 opens the resolution dialog, and the answer arrives through
     * onActivityResult as "IS_PERMITTED_ALL". Other status codes answer onError.
     */
    private void checkLocationSetting(final OnData listener) {
        // Reached only when the fused client says location is not available. The settings check
        // uses the shared fuseLocationRequest, so that request's interval is what the settings are
        // tested against.
        Log.e("check--", "----checkLocationSetting----");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(fuseLocationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                Log.e("onComplete", "checkLocationSetting");
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // Success means the current settings already satisfy the request; the caller
                    // gets a fixed text rather than the settings states.
                    listener.onData("location permission available");
                } catch (ApiException exception) {
                    Log.e("runFuseLocation", ":" + exception.getMessage());
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Call startResolutionForResult to display a request dialog
                                // to the user with the options that fixes the
                                // the problems in location settings.
                                Log.e("CHECK_ALL_REQ_CODE", "true");
                                // The dialog's outcome returns through the activity;
                                // onActivityResult answers listenData, not this listener, so the
                                // two are the same only when the call came from
                                // isPermittedAllService.
                                resolvable.startResolutionForResult((Activity) context, CHECK_ALL_REQ_CODE);
                            } catch (IntentSender.SendIntentException |
                                    ClassCastException ignored) {
                                if (listener != null) {
                                    listener.onError("location settings resolution failed");
                                }
                            }
                            break;
                        default:
                            if (listener != null) {
                                listener.onError("location settings unavailable");
                            }
                            break;
                    }
                }
            }
        });
        // A failed task reaches this listener as well as the complete listener. For a failure that
        // is not resolvable, the caller has already had onError and the system location settings
        // screen opens too.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("addOnFailureListener", "er " + e.getMessage());
                if (!(e instanceof ResolvableApiException)) {
                    CommonGPS311b.gotoLocationSettings(context);
                }
            }
        });
    }

    /**
     * Asks the fused client whether a location can be had now. If yes, onData gets the text
     * "true". If not, it falls through to checkLocationSetting so that the user can be asked to
     * change settings.
     */
    private void getLocationAvailability(final OnData listener) {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        Task<LocationAvailability> taskAvailability = mFusedLocationClient.getLocationAvailability();
        taskAvailability.addOnCompleteListener(new OnCompleteListener<LocationAvailability>() {
            @Override
            public void onComplete(@NonNull Task<LocationAvailability> task) {
                // An unsuccessful task is reported only by the failure listener below, so
                // returning here avoids a second callback.
                if (!task.isSuccessful()) {
                    return;
                }
                // The check fails only when neither fine nor coarse permission is held; either one
                // is enough to go on.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("error", "permission : not all granted");
                    if (logInterFace != null) {
                        logInterFace.onLog("permission : not all granted");
                    }
                    if (listener != null) {
                        listener.onError("permission : not all granted");
                    }
                } else {
                    LocationAvailability info = task.getResult();
                    boolean isAvailable = info.isLocationAvailable();
                    if (isAvailable) {
                        Log.e("LocationAvailability", "LocationServices.getFusedLocationProviderClient getLocationAvailability: " + isAvailable);
                        if (logInterFace != null) {
                            logInterFace.onLog("LocationAvailability :" + isAvailable);
                        }
                        if (listener != null) {
                            listener.onData("" + isAvailable);
                        }

                    } else {
                        Log.e("fuse not req", "isLocationAvailable: " + isAvailable);
                        if (logInterFace != null) {
                            logInterFace.onLog("fuse taskAvailability false");
                        }
                        // The same listener is handed on, so the settings result or error reaches
                        // the original caller.
                        checkLocationSetting(listener);
                    }
                }
            }
        });
        taskAvailability.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("error", "taskAvailability :" + e.getMessage());
                if (logInterFace != null) {
                    logInterFace.onLog("fuse location availability Failure");
                }
                if (listener != null) {
                    listener.onError("fuse location availability Failure");
                }

            }
        });
    }

    /**
     * Entry point of the check flow: permission, then internet, then Play services, then fused
     * availability, each stopping at the first failure. Without permission it only starts the
     * system request; the flow continues in onRequestPermissionsResult once the activity forwards
     * the answer.
     */
    public void isPermittedAllService(OnData onCheckPermission) {
        // Stored before any branch, because the asynchronous answers in onRequestPermissionsResult
        // and onActivityResult read the field, not the parameter.
        listenData = onCheckPermission;
        permission = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), permission, CHECK_ALL_REQ_CODE);
            return;
        }

        // Runs only once permission is held, so a device without permission is asked for it before
        // the connectivity error can show.
        if (!InternetConnection.isNetworkAvailable(context)) {
            if (logInterFace != null) {
                logInterFace.onLog("No internet connection!");
            }
            if (onCheckPermission != null) {
                onCheckPermission.onError("No internet connection!");
            }
            return;
        }
        // isGooglePlayServices has already shown its own dialog or toast; this adds a toast and
        // reports the error to the caller.
        if (!isGooglePlayServices()) {
            Toast.makeText(context, "googlePlay services unavailable", Toast.LENGTH_SHORT).show();
            onCheckPermission.onError("googlePlay services unavailable");
            return;
        }
        //check activate
        getLocationAvailability(listenData);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the settings screen from a non-activity context as
     * well.
     */
    public static void gotoLocationSettings(Context context) {
        Toast.makeText(context, "Please activate location service", Toast.LENGTH_SHORT).show();
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the app-details settings page for a fixed package name; the permission-denied popup
     * uses it.
     */
    public static void gotoAppsSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.weldevik.speedid")));
    }

    /**
     * Convenience overload for activities that forward the result without their own listener; it
     * uses listenData from the last isPermittedAllService call.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, listenData);
    }

    /**
     * Clearing the field after removal means a listener that already delivered its fix and a later
     * timeout can both call this without harm.
     */
    public void removeLocationListener() {
        if (locationListener != null) {
            lm.removeUpdates(locationListener);
        }
        locationListener = null;
    }

    /**
     * Lists all provider names whether or not they are enabled, because getAllProviders does not
     * filter.
     */
    public static List<String> getProviders(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.getAllProviders();
    }

    //mock location
    public void getLocationDummy(int timeOutDrive, float minDist, boolean isGPS, final OnLocationListener listener) {
        // Always returns a location at latitude 0 and longitude 0 at once; the timeout, distance
        // and isGPS arguments are ignored.
        Location loc = new Location("");
        loc.setLatitude(0);
        loc.setLongitude(0);
        listener.onLocationResult(loc);
    }

    /**
     * Reports through exactly one of the listener's three callbacks in the normal case. The
     * platform path reports a fix, a timeout with the last known location, or an error, and it
     * switches to fused when the timeout finds no last location.
     */
    public void getLocation(int timeOutDrive, float minDist, boolean isGPS, final OnLocationListener listener) {
        Log.e("getLocation", "!!!!! isGPS:" + isGPS + ", isFuseLocation:" + isFuseLocation);
        if (!InternetConnection.isNetworkAvailable(context)) {
            if (logInterFace != null) {
                logInterFace.onLog("no internet connection!");
            }
            listener.onError("no internet connection!");
            return;
        }
        // Stored in a field because runProviderCheck reads isGPS to choose between GPS and
        // network.
        this.isGPS = isGPS;
        isTimeOut = false;
        // Distance floor in metres: for example, minDist 2 is raised to 5 before it reaches
        // requestLocationUpdates, while 20 is kept.
        if (minDist < 5) {
            minDist = 5;
        }
        // Single-element array so that the anonymous timeout callback below can assign to it.
        final Location[] lastLoc = {null};
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The false argument lets getBestProvider return a provider that is currently disabled;
        // the enabled check comes later through isProviderEnable.
        String provider = lm.getBestProvider(criteria, false);
        Log.e("getBestProvider", provider);
        if (logInterFace != null) {
            logInterFace.onLog("getBestProvider: " + provider);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (logInterFace != null) {
                logInterFace.onLog("Permission Denied!");
            }
            listener.onError("Permission Denied!");
            return;
        }
        // Only the provider matching isGPS can count as enabled. For example, isGPS false with
        // network on gives isGPSEnabled false, isNetworkEnabled true and isProviderEnable true.
        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && isGPS;
        boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !isGPS;
        boolean isProviderEnable = isGPS ? isGPSEnabled : isNetworkEnabled;

        // The platform listener path is used only when isFuseLocation is still false, the best
        // provider has a name other than "fused", GPS or network, and the chosen provider is
        // enabled. Every other case goes to fused updates without the check mode.
        if (lm == null || isFuseLocation || provider == null || provider.equals("fused") || provider
                .equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER) || !isProviderEnable) {
            Log.e("runFuseLocation", "check:" + false);
            if (logInterFace != null) {
                logInterFace.onLog("runFuseLocation check:" + false);
            }
            runFuseLocation(false, listener);
            return;
        }
        Log.e("eeer", "eeeeeeer");
        //Gps location setting
        removeLocationListener();
        // Delivers the first non-mock fix once and then unregisters itself. A mock fix becomes an
        // onError call and also unregisters.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                // Mock-provider fixes are rejected before the isTimeOut check, so a mock fix that
                // arrives after a timeout still calls onError.
                if (loc.isFromMockProvider()) {
                    listener.onError("Fake GPS detected!");
                    removeLocationListener();
                    return;
                }
                // Setting isTimeOut here stops the delayed timeout callback from also reporting.
                if (listener != null && !isTimeOut) {
                    isTimeOut = true;
                    Log.e("location:", loc.getLatitude() + ", " + loc.getLongitude());
                    listener.onLocationResult(loc);
                    removeLocationListener();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("onStatusChanged", "onStatusChanged");
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        Log.e("provider", "status OUT_OF_SERVICE");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        Log.e("provider", "status TEMPORARILY_UNAVAILABLE");
                        break;
                    case LocationProvider.AVAILABLE:
                        Log.e("provider", "status AVAILABLE");
                        break;
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("onProviderEnabled", provider);
            }

            // Each provider-disabled event sends onError and opens location settings, even after a
            // result has already been delivered.
            @Override
            public void onProviderDisabled(String provider) {
                Log.e("onProviderDisabled", "onProviderDisabled");
                Toast.makeText(context, "Please activate GPS location setting", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onError("no location services");
                }
                gotoLocationSettings(context);
            }
        };
        // Minimum time between updates is 3000 ms, and the distance is the floored minDist. If
        // neither branch matches, no updates are requested and only the timeout below can answer.
        if (isGPS && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("getLocation", "gps provider");
            if (logInterFace != null) {
                logInterFace.onLog("getting location gps provider...");
            }
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, minDist, locationListener);
        } else if (!isGPS && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.e("getLocation", "network provider");
            if (logInterFace != null) {
                logInterFace.onLog("getting location network provider...");
            }
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, minDist, locationListener);
        }
        // A timeOutDrive of zero or less schedules no timeout, so the caller hears back only when
        // a fix or an error arrives.
        if (timeOutDrive > 0) {
            final String finalProvider = provider;
            new DelayHandler(timeOutDrive, new DelayHandler.OnDelayHandler() {
                @Override
                public void nextEvent() {
                    // Does nothing if a fix already set isTimeOut. Otherwise it claims the flag
                    // first, so a late fix is then ignored.
                    if (listener != null && !isTimeOut) {
                        Log.e("timeout getLocation", "true");
                        isTimeOut = true;
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            listener.onError("permission denied!");
                            Toast.makeText(context, "permission denied!", Toast.LENGTH_SHORT).show();
                            removeLocationListener();
                            return;
                        }
                        // Reads the last known location of the provider picked by getBestProvider,
                        // which need not be the provider the updates were requested from.
                        lastLoc[0] = lm.getLastKnownLocation(finalProvider);
                        if (lastLoc[0] != null) {
                            if (lastLoc[0].isFromMockProvider()) {
                                listener.onError("Fake GPS detected!");
                                removeLocationListener();
                                return;
                            }
                            if (logInterFace != null) {
                                logInterFace.onLog("timeout " + (lastLoc[0] != null ? lastLoc[0].getLatitude() : "null") + ", " +
                                        (lastLoc[0] != null ? lastLoc[0].getLongitude() : "null"));
                            }
                            listener.onTimeOut(lastLoc[0]);
                            removeLocationListener();
                        } else {
                            // With no cached location the request is retried through fused
                            // updates, so the same listener can still get onLocationResult after
                            // the timeout.
                            Log.e("switch to fuse", "true");
                            removeLocationListener();
                            runFuseLocation(false, listener);
                        }
                    }
                }
            });
        }
    }

    /**
     * Has no caller in this class. It delivers the fused client's cached location, rejects mock
     * locations, and stops any fused updates still running under cbFuse.
     */
    private void getLastLocationFuse(final OnLocationListener listener) {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        Task<Location> task = mFusedLocationClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    if (logInterFace != null) {
                        logInterFace.onLog("Task.getLastLocation():" + location.getLatitude() + ", " + location.getLongitude());
                    }
                    if (location.isFromMockProvider()) {
                        listener.onError("Fake GPS Detected!");
                        if (cbFuse != null) {
                            mFusedLocationClient.removeLocationUpdates(cbFuse);
                        }
                        return;
                    }
                    listener.onLocationResult(location);
                    if (cbFuse != null) {
                        mFusedLocationClient.removeLocationUpdates(cbFuse);
                    }
                } else {
                    // A successful task with no cached location is reported as an error rather
                    // than as a null result.
                    listener.onError("null location");
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (logInterFace != null) {
                    logInterFace.onLog("Task.error" + e.getMessage());
                }
                Log.e("eer task", e.getMessage());
                listener.onError("failure last location");
            }
        });
    }

    /*
     * request fused location updates
     * */
    private void getUpdateFuseLocation(final boolean isCheck, final OnLocationListener listener) {
        Log.e("getUpdateFuseLocation", "!!!");
        if (logInterFace != null) {
            logInterFace.onLog("getUpdateFuseLocation!");
        }
        // Returns without any callback when there is no listener, so a null locListener from
        // onActivityResult ends the flow quietly.
        if (listener == null) {
            Log.e("listener", "null");
            return;
        }

        final FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Each call replaces cbFuse. Each path inside removes this callback after one result or
        // error, which turns the repeating request into a single-shot one.
        cbFuse = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                Log.e("fLocationCallback", "onLocationAvailability:" + locationAvailability.isLocationAvailable());
                // Availability can change while updates run; a false report ends the request with
                // onError and removes the callback.
                if (!locationAvailability.isLocationAvailable()) {
                    if (logInterFace != null) {
                        logInterFace.onLog("location service not available");
                    }
                    listener.onError("location service not available");
                    mFusedLocationClient.removeLocationUpdates(this);
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e("mFusedLocationClient", "LocationCallback");
                if (logInterFace != null) {
                    logInterFace.onLog("Fused LocationCallback !");
                }
                // Takes the newest entry of the batch. getLastLocation is tried below only when
                // that entry is null.
                Location location = locationResult.getLocations().get(locationResult.getLocations().size() - 1);
                if (location != null) {
                    if (location.isFromMockProvider()) {
                        listener.onError("Fake GPS detected!");
                        mFusedLocationClient.removeLocationUpdates(this);
                        return;
                    }
                    if (logInterFace != null) {
                        logInterFace.onLog("Fused Location result: " + location.getLatitude() + ", " + location.getLongitude());
                    }
                    Log.e("location fuse", location.getLatitude() + ", " + location.getLongitude());
                    listener.onLocationResult(location);
                    mFusedLocationClient.removeLocationUpdates(this);
                    return;
                }
                location = locationResult.getLastLocation();
                if (location != null) {
                    if (location.isFromMockProvider()) {
                        listener.onError("Fake GPS detected!");
                        mFusedLocationClient.removeLocationUpdates(this);
                        return;
                    }
                    if (logInterFace != null) {
                        logInterFace.onLog("Fused lastLocation result:" + location.getLatitude() + ", " + location.getLongitude());
                    }
                    Log.e("location fuse", location.getLatitude() + ", " + location.getLongitude());
                    listener.onLocationResult(location);
                    mFusedLocationClient.removeLocationUpdates(this);
                    return;
                }
                // Reached when both are null; the callback stays registered, so a later batch can
                // still answer until the request's expiration.
                listener.onError("location null");
            }
        };
        // A final copy is needed so the anonymous completion listener can pass this exact callback
        // to requestLocationUpdates.
        final LocationCallback callback = cbFuse;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            listener.onError("permission denied!");
            return;
        }
        // Availability is checked again here because this method is also entered straight from
        // onActivityResult, without runFuseLocation's settings check.
        Task<LocationAvailability> taskAvailability = mFusedLocationClient.getLocationAvailability();
        taskAvailability.addOnCompleteListener(new OnCompleteListener<LocationAvailability>() {
            @Override
            public void onComplete(@NonNull Task<LocationAvailability> task) {
                // An unsuccessful task is left to the failure listener below; a permission loss at
                // this point ends with no callback at all.
                if (!task.isSuccessful()) {
                    return;
                }
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LocationAvailability info = task.getResult();
                boolean isAvailable = info.isLocationAvailable();
                if (isAvailable) {
                    // In check mode the caller only wants to know that a fused location is
                    // available, so onLocationResult gets null and no updates are requested.
                    if (isCheck) {
                        listener.onLocationResult(null);
                        return;
                    }
                    if (logInterFace != null) {
                        logInterFace.onLog("fuse reqLocationUpdates.... ischeck:" + isCheck);
                    }
                    Log.e("fuse reqLocationUpdates", "isLocationAvailable: " + isAvailable);
                    // The expiration of 20000 ms is set on the shared request object, so the
                    // settings checks that run later also use a request that carries it.
                    fuseLocationRequest.setExpirationDuration(20000);
                    // Looper.myLooper() is the looper of the thread running this completion
                    // listener, and the callbacks are delivered on it.
                    mFusedLocationClient.requestLocationUpdates(fuseLocationRequest, callback, Looper.myLooper());
                } else {
                    // When the fused provider reports no location, the listener gets an error
                    // from this path.
                    Log.e("fuse not req", "isLocationAvailable: " + isAvailable);
                    listener.onError("location service not available");
                }
            }
        });
        // Runs for an unsuccessful availability task; the complete listener above returns without
        // reporting in that case.
        taskAvailability.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("error", "taskAvailability :" + e.getMessage());
                listener.onError("fuse location availability Failure");
            }
        });
    }

    public boolean isFuseLocation() {
        return isFuseLocation;
    }

    /**
     * Sets isFuseLocation first, so later getLocation calls skip the platform path even if this
     * attempt fails. It then checks settings against fuseLocationRequest and either goes on to
     * getUpdateFuseLocation or opens the resolution dialog.
     */
    private void runFuseLocation(final boolean isCheck, final OnLocationListener listener) {
        Log.e("run fuse", "isCheck:" + isCheck);
        if (logInterFace != null) {
            logInterFace.onLog("runFuseLocation , isCheck:" + isCheck);
        }
        isFuseLocation = true;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            listener.onError("Please activate gps permission!");
            return;
        }
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(fuseLocationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // The usable flags are only logged; the flow goes on to getUpdateFuseLocation
                    // whatever their values are.
                    LocationSettingsStates settingsStates = response.getLocationSettingsStates();
                    Log.e("SettingsStates", "isLocationUsable: " + settingsStates.isLocationUsable());
                    if (logInterFace != null) {
                        logInterFace.onLog("SettingsStates isLocationUsable " + settingsStates.isLocationUsable());
                    }
                    Log.e("SettingsStates", "isNetworkLocationUsable: " + settingsStates.isNetworkLocationUsable());
                    if (logInterFace != null) {
                        logInterFace.onLog("SettingsStates isNetworkLocationUsable " + settingsStates.isNetworkLocationUsable());
                    }
                    getUpdateFuseLocation(isCheck, listener);
                } catch (ApiException exception) {
                    Log.e("runFuseLocation", ":" + exception.getMessage());
                    // Only status 6 opens a dialog. Any other settings error is reported to the
                    // listener.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Call startResolutionForResult to display a request dialog
                                // to the user with the options that fixes the
                                // the problems in location settings.
                                if (isCheck) {
                                    Log.e("CHECK_ALL_REQ_CODE", "true");
                                    // In check mode the dialog result is answered through
                                    // listenData as "IS_PERMITTED_ALL", not through the location
                                    // listener passed here.
                                    resolvable.startResolutionForResult((Activity) context, CHECK_ALL_REQ_CODE);
                                } else {
                                    Log.e("LOCATION_FUSE_REQCODE", "true");
                                    // Kept so that onActivityResult can restart fused updates for
                                    // the same caller once the user accepts the dialog.
                                    locListener = listener;
                                    resolvable.startResolutionForResult((Activity) context, LOCATION_FUSE_REQCODE);
                                }
                            } catch (IntentSender.SendIntentException |
                                    ClassCastException ignored) {
                                listener.onError("location settings resolution failed");
                            }
                            break;
                        default:
                            listener.onError("location settings unavailable");
                            break;
                    }
                }
            }
        });
        // A failed task reaches both the complete and the failure listener. The location settings
        // screen opens only for failures that have no resolution dialog.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("addOnFailureListener", "er " + e.getMessage());
                if (!(e instanceof ResolvableApiException)) {
                    CommonGPS311b.gotoLocationSettings(context);
                }
            }
        });
    }


    /**
     * Has no caller in this class. It tests whether a provider can produce a fix within about one
     * DelayHandler tick of 1000, passing "fused" providers to runFuseLocation in check mode and
     * the others to a platform listener.
     */
    private void runProviderCheck(final OnLocationListener listener) {
        Log.e("run runProviderCheck", "true");
        if (!InternetConnection.isNetworkAvailable(context)) {
            if (logInterFace != null) {
                logInterFace.onLog("No internet connection!");
            }
            if (listener != null) {
                listener.onError("No internet connection!");
            }
            return;
        }
        // Assigned without removing the previous listener first, so any older registration is no
        // longer reachable through the field.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                if (loc.isFromMockProvider()) {
                    listener.onError("Fake GPS detected!");
                    removeLocationListener();
                    return;
                }
                if (listener != null && !isTimeOut) {
                    isTimeOut = true;
                    listener.onLocationResult(loc);
                    removeLocationListener();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("onStatusChanged", "onStatusChanged");
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        Log.e("provider", "status OUT_OF_SERVICE");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        Log.e("provider", "status TEMPORARILY_UNAVAILABLE");
                        break;
                    case LocationProvider.AVAILABLE:
                        Log.e("provider", "status AVAILABLE");
                        break;
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("onProviderEnabled", provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.e("onProviderDisabled", "onProviderDisabled");
                Toast.makeText(context, "Please activate GPS location setting", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onError("no location services");
                }
                gotoLocationSettings(context);
            }
        };
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            if (logInterFace != null) {
                logInterFace.onLog("runProviderCheck LocationManager null");
            }
            Log.e("lm", "null");
            locListener.onError("lm null");
            return;
        } else {
            if (logInterFace != null) {
                logInterFace.onLog("runProviderCheck LocationManager not null");
            }
        }
        // Reset after the listener is built but before updates are requested, so this check's own
        // fix or timeout is the first to claim it.
        isTimeOut = false;
        locListener = listener;
        // As in getLocation, false allows a disabled provider to be returned, and a null name
        // stops with onError.
        String providerName = lm.getBestProvider(criteria, false);
        try {
            Log.e("providerName", "name:" + providerName);
            if (logInterFace != null) {
                logInterFace.onLog("runProviderCheck providerName: " + providerName);
            }
            if (providerName == null) {
                if (logInterFace != null) {
                    logInterFace.onLog("runProviderCheck providerName null");
                }
                listener.onError("runProviderCheck providerName: null");
                return;
            }
            // A "fused" best provider needs Play services and is checked in check mode, so success
            // reaches the listener as onLocationResult with null.
            if (providerName.equals("fused")) {
                if (!isGooglePlayServices()) {
                    Toast.makeText(context, "googlePlay services unavailable", Toast.LENGTH_SHORT).show();
                    listener.onError("googlePlay services unavailable");
                    return;
                }
                runFuseLocation(true, listener);
                return;
            }
        } catch (IllegalArgumentException | SecurityException er) {
            Log.e("er", er.getMessage());
            if (listener != null) {
                listener.onError(er.getMessage());
            }
        }
        // Also reached after a caught exception, because the catch block does not return;
        // providerName is non-null at that point unless getBestProvider threw.
        if (providerName != null) {
            if (isGPS) {
                Log.e("check gps provider", "true");
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Requests updates every 1000 ms with a 500 metre distance, so the first fix is
                // what matters here and the timeout ends the check.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, locationListener);
            } else {
                Log.e("check network provider", "true");
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 500, locationListener);
            }
            // Reports onTimeOut with null if no fix has claimed isTimeOut by the time nextEvent
            // runs, and then unregisters the listener.
            new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                @Override
                public void nextEvent() {
                    //timeout except for fuse location
                    if (listener != null && !isTimeOut) {
                        Log.e("timeout check", "true");
                        isTimeOut = true;
                        listener.onTimeOut(null);
                        removeLocationListener();
                    }
                }
            });
        }
    }

    //on activity result apply of check all
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK resumes a flow; a cancelled dialog under either code leaves the waiting
        // listener with no callback.
        if (requestCode == LOCATION_FUSE_REQCODE && resultCode == Activity.RESULT_OK) {
            Log.e("onActivityResult", "CommomGPS LOCATION_FUSE_REQCODE");
            getUpdateFuseLocation(false, locListener);
        } else if (requestCode == CHECK_ALL_REQ_CODE && resultCode == Activity.RESULT_OK) {
            // Answers whoever last called isPermittedAllService, including when the dialog was
            // opened by runFuseLocation in check mode.
            if (listenData != null) {
                Log.e("onActivityResult", "CommomGPS CHECK_ALL_REQ_CODE");
                listenData.onData("IS_PERMITTED_ALL");
            }
        }
    }

    //call from activity
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults, final OnData listener) {
        // Other request codes are ignored, so the activity can forward every permission result
        // here.
        if (requestCode == CHECK_ALL_REQ_CODE) {
            // Either grant is enough: for example, {DENIED, GRANTED} grants coarse only and still
            // goes on to the availability check, because the array was built fine first and coarse
            // second.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                getLocationAvailability(listener);
            } else {
                // A refused request shows a popup that offers the app settings page. Closing it
                // reports onCancel, and onOther does nothing.
                CommonPopup.simplePopup2(context, 0, context.getString(R.string.loc_not_permitted), "SETTING", context.getString(R.string.close), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        CommonGPS311b.gotoAppsSetting(context);
                    }


                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onOther() {

                    }
                });
            }
        }
    }
}

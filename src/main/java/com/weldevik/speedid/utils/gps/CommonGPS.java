/*
 * Wraps the Android LocationManager to check and request location permission, handle the
 * permission result, and fetch a single location fix from either the GPS or the network provider
 * with an optional timeout. The constructor and the instance permission handler store the best
 * provider's last known location in loc, which getLocation hands to the timeout callback when no
 * fresh fix arrives. getLocation registers one listener at a time; whichever comes first, the
 * first fix or the timeout, sets a shared flag, calls back once and unregisters the listener. When
 * permission is missing, the request casts the context to Activity, and the grant or denial
 * arrives later only if the Activity forwards its onRequestPermissionsResult here with
 * LOCATION_REQCODE.
 */
package com.weldevik.speedid.utils.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.dialog.CommonPopup;

public class CommonGPS {
    private final Context context;
    private LocationManager lm;
    private LocationListener locationListener;

    private String provider;
    /**
     * Records whether the most recent getLocation call asked for the GPS provider (true) or the
     * network provider (false).
     */
    public boolean isGPS = false;
    /**
     * Last known or most recently received location; stays null until the platform returns one,
     * and is passed as-is to onTimeOut.
     */
    private Location loc = null;

    public CommonGPS(Context context) {
        this.context = context;
        locationListener = null;
        lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            if(isPermitted()) {
                // Empty Criteria with enabledOnly false lets the platform pick any provider,
                // including a disabled one, so the last known location read next may be null or
                // old.
                provider = lm.getBestProvider(new Criteria(), false);
                if (provider != null) {
                    loc = lm.getLastKnownLocation(provider);
                    if (loc != null) {
                        Log.e("LastKnownLocation", loc.getLatitude() + ", " + loc.getLongitude());
                    }
                }
            }
        } else {
            Log.e("LocationManager", "null");
        }
    }

    /**
     * Request code sent with the permission request; both onRequestPermissionsResult variants
     * ignore results carrying any other code.
     */
    private static final int LOCATION_REQCODE = 1211;

    /**
     * Returns true when either fine or coarse location is already granted; otherwise it asks for
     * both and returns false at once, before the user answers. The context has to be an Activity
     * in that case, or the cast throws ClassCastException.
     */
    public static boolean isPermitted(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_REQCODE);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check as the static version, using the context held by this instance.
     */
    public boolean isPermitted() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_REQCODE);

            return false;
        } else {
            return true;
        }
    }

    public static void gotoLocationSettings(Context context) {
        Toast.makeText(context, "Please activate location service", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public static void gotoAppsSetting(Context context) {
        // Opens this app's system details page, where the user can grant location permission by
        // hand after denying the prompt.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.weldevik.speedid"));
        context.startActivity(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes no callback, so a grant only refreshes provider and loc.
        onRequestPermissionsResult(requestCode, permissions, grantResults, null);
    }

    public interface OnCheckPermission {
        void onReject();
        void onGranted(int[] grantResults);
    }

    public static void onRequestPermissionsResult(Context context, int requestCode
            , String[] permissions
            , int[] grantResults
            , OnCheckPermission onCheckPermission) {
        if (requestCode == LOCATION_REQCODE) {
            // Only the first result is checked, which is fine location because isPermitted puts it
            // first in the request array. A denial of fine location therefore takes the denial
            // branch even if coarse was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Location permission:", "enabled!");
                // Check if location can be access or not
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (onCheckPermission != null) {
                        onCheckPermission.onReject();
                    }
                    return;
                }

                if (onCheckPermission != null) {
                    onCheckPermission.onGranted(grantResults);
                }
            } else {
                Log.e("Location permission:", "disabled!");
                // On denial the popup gives two ways out: SETTING opens the app settings without
                // calling onReject, and the close button calls onReject.
                CommonPopup.simplePopup2(context, "eng", 0
                        , context.getString(R.string.loc_not_permitted)
                        , "SETTING", context.getString(R.string.close)
                        , new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                gotoAppsSetting(context);
                            }

                            @Override
                            public void onCancel() {
                                if (onCheckPermission != null) {
                                    onCheckPermission.onReject();
                                }
                            }
                        });
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode
            , String[] permissions
            , int[] grantResults
            , OnCheckPermission onCheckPermission) {
        if (requestCode == LOCATION_REQCODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Location permission:", "enabled!");
                // Check if location can be access or not
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (onCheckPermission != null) {
                        onCheckPermission.onReject();
                    }
                    return;
                }

                // The constructor may have skipped the provider lookup because permission was
                // missing then, so it is resolved here once permission is granted.
                if (lm != null && provider == null) {
                    provider = lm.getBestProvider(new Criteria(), false);
                }
                if (lm != null && provider != null) {
                    // Refreshing loc here means a later timeout in getLocation can still report a
                    // position taken right after the grant.
                    loc = lm.getLastKnownLocation(provider);
                    if (loc != null) {
                        Log.e("LastKnownLocation", loc.getLatitude() + ", " + loc.getLongitude());
                    }
                }
                
                if (onCheckPermission != null) {
                    onCheckPermission.onGranted(grantResults);
                }
            } else {
                Log.e("Location permission:", "disabled!");
                CommonPopup.simplePopup2(context, "eng", 0
                        , context.getString(R.string.loc_not_permitted)
                        , "SETTING", context.getString(R.string.close)
                        , new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                gotoAppsSetting(CommonGPS.this.context);
                            }

                            @Override
                            public void onCancel() {
                                if (onCheckPermission != null) {
                                    onCheckPermission.onReject();
                                }
                            }
                        });
            }
        }
    }

    public interface OnLocationListener {
        void onLocationResult(Location location);
        void onTimeOut(Location location);
    }

    public void removeLocationListener() {
        // Called from both the fix and the timeout paths in getLocation, so the listener is
        // unregistered exactly once per request that finishes.
        lm.removeUpdates(locationListener);
        locationListener = null;
    }

    public void getLocationNetwork(int maxTime, float minDispatchDistance, final OnLocationListener listener) {
        getLocation(maxTime, minDispatchDistance, false, listener);
    }

    public void getLocationGPS(int maxTime, float minDispatchDistance, final OnLocationListener listener) {
        getLocation(maxTime, minDispatchDistance, true, listener);
    }

    /**
     * Starts a one-shot location request on the provider chosen by isGps.
     * listener.onLocationResult gets the first fix, or listener.onTimeOut gets loc when maxTime
     * expires first; if maxTime is 0 or less, no timeout is scheduled.
     */
    public void getLocation(int maxTime, float minDispatchDistance, boolean isGps, final OnLocationListener listener) {
        if (!isPermitted()) {
            Toast.makeText(context, "Please activate GPS", Toast.LENGTH_SHORT).show();
            return;
        }
        isGPS = isGps;

        // One-element array so the anonymous listener and the delay callback can share and change
        // the same flag; once it is set, the later of the two does nothing.
        final boolean[] isTimeOut = {false};
        // Negative distances are clamped to 0, so every movement counts toward an update.
        if (minDispatchDistance < 0) minDispatchDistance = 0;
        if (lm == null) {
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        boolean isGPSEnabled = (lm != null) && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isGPSDenied = (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        // Gives up only when GPS was asked for, the GPS provider is off, and fine permission is
        // denied; a disabled GPS with permission still goes on to register.
        if (!isGPSEnabled && isGPSDenied && isGps) {
            Toast.makeText(context, "No access for location, please activate GPS.", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isNETEnabled = (lm != null) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isNETDenied = (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        if (!isNETEnabled && isNETDenied && !isGps) {
            Toast.makeText(context, "No access for location, please activate Network.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Opens location settings if either provider is off, even the one not requested, and then
        // carries on registering the listener anyway.
        if (!isGPSEnabled || !isNETEnabled) {
            gotoLocationSettings(context);
        }

        // Removes any listener left from an earlier call so that only one request feeds callbacks
        // at a time.
        if (locationListener != null && lm != null) {
            lm.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the requested provider.
                if (listener != null) {
                    // A fix that arrives after the timeout or after an earlier fix is dropped, so
                    // the caller gets one callback per request.
                    if (isTimeOut[0]) return;
                    isTimeOut[0] = true;

                    Log.e("location:", location.getLatitude() + ", " + location.getLongitude());
                    loc = location;
                    listener.onLocationResult(loc);
                    removeLocationListener();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("onStatusChanged", "onStatusChanged");
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        Log.e("onStatusChanged", "OUT_OF_SERVICE");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        Log.e("onStatusChanged", "TEMPORARILY_UNAVAILABLE");
                        break;
                    case LocationProvider.AVAILABLE:
                        Log.e("onStatusChanged", "AVAILABLE");
                        break;
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("onProviderEnabled", "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.e("onProviderDisabled", "onProviderDisabled");
                Toast.makeText(CommonGPS.this.context, "Please activate GPS location setting", Toast.LENGTH_SHORT).show();
                gotoLocationSettings(CommonGPS.this.context);
            }
        };

        // isPermitted runs again here and may prompt once more; without permission the method
        // returns before any listener is registered with the platform.
        if (!isPermitted() && isGps) {
            Toast.makeText(context, "Please Activate GPS first", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isPermitted() && !isGps) {
            Toast.makeText(context, "Network is not available", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Register the listener with the Location Manager to receive location updates
            if (isGps && (lm != null)) {
                // A minimum time of 0 asks for updates as often as the provider sends them, since
                // only the first one is used.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, minDispatchDistance, locationListener);
            } else if (!isGps && (lm != null)) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, minDispatchDistance, locationListener);
            }
            // The timeout callback reports whatever loc holds, which may be the last known
            // location from construction, from a permission grant, or null.
            if (maxTime > 0) {
                new DelayHandler(maxTime, new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        if (listener != null) {
                            if (isTimeOut[0]) return;
                            isTimeOut[0] = true;

                            listener.onTimeOut(loc);
                            removeLocationListener();
                        }
                    }
                });
            }
        } catch (SecurityException ex) {
            Log.e("HU-GPS", "No permission to access Location");
            if (listener != null && !isTimeOut[0]) {
                isTimeOut[0] = true;
                listener.onTimeOut(loc);
            }
        }
    }
}

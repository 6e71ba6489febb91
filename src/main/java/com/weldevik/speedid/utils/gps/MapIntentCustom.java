package com.weldevik.speedid.utils.gps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * Address lookup of a coordinate (platform Geocoder) and Google Maps shortcuts.
 */
public class MapIntentCustom {

    private static final String MAPS_PACKAGE = "com.google.android.apps.maps";

    /** The address at lat/lng, or null when it is unknown or the text is no number. */
    public static Address getAddress(Context context, String lat, String lng) {
        try {
            return getAddress(context, Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** The address at lat/lng, or null when none is found or no geocoder is available. */
    @SuppressWarnings("deprecation")
    public static Address getAddress(Context context, double lat, double lng) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (list != null && !list.isEmpty()) return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo(MAPS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens Google Maps with a pin at lat/lng labelled with query (a map search when the coordinate is blank). */
    public static void getPinnedLocation(Activity activity, String lat, String lng, String query) {
        String label = query == null ? "" : query;
        Uri uri;
        if (lat == null || lng == null || lat.trim().isEmpty() || lng.trim().isEmpty()) {
            uri = Uri.parse("geo:0,0?q=" + Uri.encode(label, "+"));
        } else {
            String pos = lat.trim() + "," + lng.trim();
            uri = Uri.parse("geo:" + pos + "?q=" + pos + "(" + Uri.encode(label, "+") + ")");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(MAPS_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            installGoogleMaps(activity);
        }
    }

    /** Opens the store page of Google Maps. */
    public static void installGoogleMaps(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAPS_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MAPS_PACKAGE)));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}

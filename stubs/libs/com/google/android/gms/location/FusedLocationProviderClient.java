// Stand-in for fused location's FusedLocationProviderClient (play-services-location, com.google.android.gms.location), over the platform LocationManager; written from this app's callers, Play services can't be had here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Locations come from the platform LocationManager's GPS and network providers (a test or the
 * device stand-in sets them there). requestLocationUpdates first hands over the newest last known
 * fix, as a device that keeps reporting its position would, then each new fix, on the given Looper.
 * Registrations are kept per LocationCallback, so any client can remove them.
 */
public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final Map<LocationCallback, Registration> REGISTRATIONS = new HashMap<>();

    private final LocationManager lm;

    FusedLocationProviderClient(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(lastKnown());
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<LocationAvailability> getLocationAvailability() {
        return Tasks.forResult(new LocationAvailability(anyEnabled(lm)));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null) looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Registration reg = new Registration(lm, callback, new Handler(looper));
        final Location last;
        try {
            for (String provider : PROVIDERS) {
                if (lm.getAllProviders().contains(provider)) {
                    // Only the interval reaches the platform, as a minimum time with no minimum
                    // distance, and both providers are asked whatever the request's priority; the
                    // fused provider instead chooses its sources by priority and honours the
                    // fastest interval.
                    lm.requestLocationUpdates(provider, request.interval, 0f, reg, looper);
                }
            }
            last = lastKnown();
        } catch (SecurityException e) {
            lm.removeUpdates(reg);
            return Tasks.forException(e);
        }
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(callback, reg);
        }
        if (last != null) {
            reg.handler.post(new Runnable() {
                @Override
                public void run() {
                    reg.onLocationChanged(last);
                }
            });
        }
        if (request.expirationDuration != Long.MAX_VALUE) {
            final LocationCallback cb = callback;
            reg.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (REGISTRATIONS) {
                        if (REGISTRATIONS.get(cb) != reg) return;
                    }
                    removeLocationUpdates(cb);
                }
            }, request.expirationDuration);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration reg;
        synchronized (REGISTRATIONS) {
            reg = REGISTRATIONS.remove(callback);
        }
        if (reg != null) {
            reg.active = false;
            reg.lm.removeUpdates(reg);
        }
        return Tasks.forResult(null);
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : PROVIDERS) {
            if (!lm.getAllProviders().contains(provider)) continue;
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    private static boolean anyEnabled(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static final class Registration implements LocationListener {
        final LocationManager lm;
        final LocationCallback callback;
        final Handler handler;
        volatile boolean active = true;
        private boolean available;

        Registration(LocationManager lm, LocationCallback callback, Handler handler) {
            this.lm = lm;
            this.callback = callback;
            this.handler = handler;
            available = anyEnabled(lm);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active) callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            availabilityChanged();
        }

        @Override
        public void onProviderDisabled(String provider) {
            availabilityChanged();
        }

        private void availabilityChanged() {
            boolean now = anyEnabled(lm);
            if (!active || now == available) return;
            available = now;
            callback.onLocationAvailability(new LocationAvailability(now));
        }
    }
}

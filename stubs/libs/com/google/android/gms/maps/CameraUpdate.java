// Stand-in for Google Maps' CameraUpdate (play-services-maps, com.google.android.gms.maps), a plain map that keeps camera and markers; written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Made by CameraUpdateFactory; GoogleMap applies it to its camera. */
public final class CameraUpdate {

    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            float z = Float.isNaN(zoom) ? current.zoom : zoom;
            return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z)));
        }
        double x1 = PlainMapView.worldX(bounds.southwest.longitude);
        double x2 = PlainMapView.worldX(bounds.northeast.longitude);
        if (x2 < x1) x2 += 1;
        double y1 = PlainMapView.worldY(bounds.northeast.latitude);
        double y2 = PlainMapView.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(PlainMapView.latitude((y1 + y2) / 2), PlainMapView.longitude((x1 + x2) / 2));
        float z = current.zoom;
        // With a zero-size view or too much padding, this stub centres the bounds and keeps the
        // zoom; Google Maps throws IllegalStateException for a map not yet laid out.
        if (width > 2 * padding && height > 2 * padding) {
            double tile = 256 * density;
            double zx = Math.log((width - 2 * padding) / (tile * Math.max(x2 - x1, 1e-12))) / Math.log(2);
            double zy = Math.log((height - 2 * padding) / (tile * Math.max(y2 - y1, 1e-12))) / Math.log(2);
            z = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
        }
        return new CameraPosition(centre, z);
    }
}

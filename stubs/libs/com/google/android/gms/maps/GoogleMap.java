// Stand-in for Google Maps' GoogleMap (play-services-maps, com.google.android.gms.maps), a plain map that keeps camera and markers; written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and the markers of a PlainMapView. A camera change calls the move-started, move
 * and idle listeners (and an animation's callback) on the main thread after the change. A tap on a
 * marker calls the marker-click listener, and unless it returns true shows the marker's info window
 * and centres the marker; a tap elsewhere closes the info window and calls the map-click listener
 * with the tapped point. A tap on the info window calls the info-window-click listener.
 */
public class GoogleMap {

    final PlainMapView view;
    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    Marker infoMarker;
    View infoWindow;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(PlainMapView view) {
        this.view = view;
        view.map = this;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, 0, null);
    }

    /**
     * Google Maps animates over a default duration, but this stub jumps the camera at once, so
     * getCameraPosition already returns the new target.
     */
    public final void animateCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, 0, null);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The camera still jumps at once, and only the listeners and onFinish wait durationMs.
        // This stub never calls onCancel, whereas Google Maps calls it when another camera move
        // interrupts the animation.
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, durationMs, callback);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final void clear() {
        hideInfoWindow();
        markers.clear();
        view.invalidate();
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow(): the adapter's window or contents, else title and snippet. */
    public final void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) window = frame(contents);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = frame(text);
        }
        if (window == null) return;
        detach(window);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoMarker = marker;
        infoWindow = window;
        // The info window stays a live child view, so its inner views could handle touches; Google
        // Maps draws the window as a static image and only reports clicks on the window as a
        // whole.
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void tap(float x, float y) {
        Marker hit = null;
        float best = 24 * view.density;
        for (Marker m : markers) {
            PointF p = view.toPoint(m.getPosition());
            float d = (float) Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                hit = m;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                showInfoWindow(hit);
                move(CameraUpdateFactory.newLatLng(hit.getPosition()), OnCameraMoveStartedListener.REASON_API_ANIMATION, 0, null);
            }
            return;
        }
        hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(view.fromPoint(x, y));
    }

    private void move(CameraUpdate update, final int reason, int durationMs, final CancelableCallback callback) {
        camera = update.apply(camera, view.getWidth(), view.getHeight(), view.density);
        view.cameraChanged();
        // Move-started, move and idle each fire once, together, after the change; Google Maps
        // calls onCameraMove repeatedly while the camera is moving.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                if (callback != null) callback.onFinish();
            }
        }, durationMs);
    }

    private void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        infoMarker = null;
    }

    private View frame(View contents) {
        detach(contents);
        FrameLayout frame = new FrameLayout(view.getContext());
        int pad = Math.round(8 * view.density);
        frame.setPadding(pad, pad, pad, pad);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents);
        return frame;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}

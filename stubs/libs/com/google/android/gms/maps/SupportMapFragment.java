// Stand-in for Google Maps' SupportMapFragment (play-services-maps, com.google.android.gms.maps), a plain map that keeps camera and markers; written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Shows the plain map; getMapAsync calls back on the main thread once the map's view exists. */
public class SupportMapFragment extends Fragment {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext());
        map = new GoogleMap(view);
        deliver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null) deliver();
    }

    private void deliver() {
        final GoogleMap m = map;
        for (final OnMapReadyCallback callback : pending) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(m);
                }
            });
        }
        pending.clear();
    }
}

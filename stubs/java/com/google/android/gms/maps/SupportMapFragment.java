// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK): an androidx
// Fragment whose view is the plain map view of GoogleMap. getMapAsync hands the map to the
// callback once the view exists (at once if it already does).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        } else {
            pending.add(callback);
        }
    }
}

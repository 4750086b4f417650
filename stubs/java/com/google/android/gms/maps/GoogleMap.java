// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK). The map is a plain view
// (no tiles): it keeps its markers and camera and shows the markers' titles and snippets as text
// in that view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float zoom;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
        show();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        for (MarkerOptions m : markers) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(m.getTitle() == null ? "" : m.getTitle());
            if (m.getSnippet() != null) {
                sb.append('\n').append(m.getSnippet());
            }
        }
        if (cameraTarget != null) {
            sb.append('\n').append(cameraTarget);
        }
        view.setText(sb);
    }
}

// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Needs no prior initialization, unlike the real factory.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}

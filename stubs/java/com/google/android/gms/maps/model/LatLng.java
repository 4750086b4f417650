// Stand-in for com.google.android.gms.maps.model.LatLng (Google Maps SDK): a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        double lng = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        // Here 180 stays 180; the real class wraps it to -180.
        this.longitude = longitude == 180.0 ? 180.0 : lng;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}

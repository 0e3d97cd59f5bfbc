// Stand-in for Google Maps (play-services-maps), which draws nothing without the Google Play services app: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}

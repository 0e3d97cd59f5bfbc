// Stand-in for Google Maps (play-services-maps), which draws nothing without the Google Play services app: a camera change; a null target keeps the current one.
package com.google.android.gms.maps;

public final class CameraUpdate {

    final com.google.android.gms.maps.model.LatLng target;
    final float zoom;

    CameraUpdate(com.google.android.gms.maps.model.LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

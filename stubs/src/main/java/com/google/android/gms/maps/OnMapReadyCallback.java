// Stand-in for Google Maps (play-services-maps), which draws nothing without the Google Play services app: told when a SupportMapFragment's map exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

// Stand-in for the fused location provider (play-services-location), which answers only through the Google Play services app: a client that reads the device's position from Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known fix: GPS first, then network, else null. Without the location permission it throws SecurityException. */
    public Task<Location> getLastLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return Tasks.forResult(location);
    }

    /** This client never subscribes anyone to updates, so there is nothing to remove. */
    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        return Tasks.forResult(null);
    }
}

// Stand-in for the fused location provider (play-services-location), which answers only through the Google Play services app: the type of a receiver of updates; the app only declares one.
package com.google.android.gms.location;

public abstract class LocationCallback {
}

// Stand-in for the Places SDK (com.google.android.libraries.places), which needs Google Play services: the place fields a picker can return.
package com.google.android.libraries.places.api.model;

public abstract class Place {

    public enum Field { ID, NAME, LAT_LNG }
}

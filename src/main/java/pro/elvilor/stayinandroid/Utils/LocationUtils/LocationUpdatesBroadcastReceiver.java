/*
 * Turns a broadcast batch of fused location results into lines of "(latitude, longitude)" text and
 * saves them in the default shared preferences, replacing whatever batch was stored before; Utils
 * reads the value back under the same key.
 */
package pro.elvilor.stayinandroid.Utils.LocationUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.LocationResult;

/**
 * Receives location updates and stores them as text under Utils.KEY_LOCATION_UPDATES_RESULT.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.locationupdatespendingintent.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent or one with another action returns early, so the stored text stays as
        // it was.
        if (intent == null || !ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            return;
        }
        LocationResult result = LocationResult.extractResult(intent);
        // extractResult gives null when the intent carries no location result.
        if (result == null) {
            return;
        }
        // Two fixes give "(1.5, 2.5)\n(3.0, 4.0)\n"; trim drops the final newline, and an empty
        // batch stores "".
        StringBuilder text = new StringBuilder();
        for (Location location : result.getLocations()) {
            text.append("(").append(location.getLatitude()).append(", ")
                    .append(location.getLongitude()).append(")\n");
        }
        // apply writes asynchronously, so a reader right after may still see the old batch.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Utils.KEY_LOCATION_UPDATES_RESULT, text.toString().trim())
                .apply();
    }
}

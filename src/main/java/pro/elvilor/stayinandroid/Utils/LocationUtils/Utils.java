/*
 * Reads back location-update state from the default shared preferences; the keys are
 * package-private so the receiver in this package writes under the same names.
 */
package pro.elvilor.stayinandroid.Utils.LocationUtils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Location update state kept in the default shared preferences, where HomeActivity listens for it.
 */
public class Utils {

    static final String KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested";
    static final String KEY_LOCATION_UPDATES_RESULT = "location-update-result";

    /**
     * False when the key was never written.
     */
    public static boolean getRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LOCATION_UPDATES_REQUESTED, false);
    }

    /**
     * Empty string until a batch has been stored.
     */
    public static String getLocationUpdatesResult(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LOCATION_UPDATES_RESULT, "");
    }
}

/*
 * Callback for a tapped location and its position.
 */
package pro.elvilor.stayinandroid.Utils;

import pro.elvilor.stayinandroid.Models.LocationModel;

public interface LocationClickListener {
    void onLocationClicked(LocationModel locationModel, int position);
}

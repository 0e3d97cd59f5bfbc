/*
 * Callback for a tapped pending order, flagged when it is on delivery.
 */
package pro.elvilor.stayinandroid.Utils;

import pro.elvilor.stayinandroid.Models.NewApiModels.PendingOrdersResponse;

public interface OrderClickListener {
    void onOrderClicked(PendingOrdersResponse.Order order, boolean isOnDelivery);
}

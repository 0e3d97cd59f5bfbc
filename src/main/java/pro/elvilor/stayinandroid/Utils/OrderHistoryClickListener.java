/*
 * Callback passing the tapped Order model.
 */
package pro.elvilor.stayinandroid.Utils;

import pro.elvilor.stayinandroid.Models.NewApiModels.Order;

public interface OrderHistoryClickListener {
    void onOrderClicked(Order order);
}

/*
 * A callback that hands the tapped payment method to its listener.
 */
package pro.elvilor.stayinandroid.Utils;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetPaymentsResponse;

public interface CardClickListener {
    void onCardClicked(GetPaymentsResponse.Payment payment);
}

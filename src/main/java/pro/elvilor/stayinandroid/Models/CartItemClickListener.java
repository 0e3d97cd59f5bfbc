/*
 * Callbacks for a cart row: a tap on an order item, and a plus or minus step that passes the
 * quantity and price views.
 */
package pro.elvilor.stayinandroid.Models;

import android.widget.TextView;

import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;

public interface CartItemClickListener {
    void onItemClicked(GetOrderResponse.Item orderItem, int position);
    void onPlusMinusItem(TextView qtyTxt, TextView priceTxt, Boolean plus, GetOrderResponse.Item item, int position);
}

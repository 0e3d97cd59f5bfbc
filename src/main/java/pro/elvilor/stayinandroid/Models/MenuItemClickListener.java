/*
 * Callbacks from menu cells: a card tap with its cart tick image, and quantity steps, where the V2
 * step also passes the deal price view.
 */
package pro.elvilor.stayinandroid.Models;

import android.widget.ImageView;
import android.widget.TextView;

public interface MenuItemClickListener {
    void onItemClicked(int position, ImageView cartImage);
    void onPlusMinusItem(TextView qtyTxt, TextView priceTxt, Boolean plus, int position);
    void onPlusMinusItemV2(TextView qtyTxt, TextView priceTxt, TextView dealTxt, Boolean plus, int position);
}

/*
 * Callbacks the business cells use to report a tap on a card or on its favourite heart, with the
 * position and bound item.
 */
package pro.elvilor.stayinandroid.Models;

import android.widget.ImageView;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;

public interface BusinessItemClickListener {
    void onBusinessItemClicked(int position, BusinessModel item);
    void onBusinessFavoriteClicked(int position, ImageView favIcon, BusinessModel item);
}

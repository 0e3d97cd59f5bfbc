/*
 * Prices and displays one MenuItemModel on a menu order card for the stay dates held by App. The
 * constructor copies the check-in and check-out strings from App and casts the
 * BusinessDetailsActivity to MenuItemClickListener. Each bind parses the two dates, turns their
 * difference into whole days and multiplies the item's total price by that count. It then shows
 * the amount, a deal price beside the struck-through amount, or an inquiry text. Card taps and
 * plus and minus taps go back to the activity with the bound position and the views it needs to
 * update the row in place.
 */
package pro.elvilor.stayinandroid.Models;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pro.elvilor.stayinandroid.Activities.BusinessDetailsActivity;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.App;

public class CategoryCell extends SimpleCell<MenuItemModel, CategoryCell.ViewHolder> {

    /**
     * Copied once in the constructor, so a later change of dates in App only reaches cells built
     * afterwards.
     */
    String checkInDate = "", checkOutDate = "";
    MenuItemClickListener menuItemClickListener;
    Context mContext;

    public CategoryCell(@NonNull MenuItemModel item, BusinessDetailsActivity context) {
        super(item);
        checkInDate = ((App) context.getApplication()).getCheckInDate();
        checkOutDate = ((App) context.getApplication()).getCheckOutDate();
        this.mContext = context;
        // Throws ClassCastException unless the activity implements MenuItemClickListener.
        menuItemClickListener = (MenuItemClickListener) context;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.menu_order_card;
    }

    @NonNull
    @Override
    protected CategoryCell.ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new CategoryCell.ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(@NonNull CategoryCell.ViewHolder holder, int position, @NonNull Context context, Object payload) {

        // Both stored dates must match this pattern and are read in the device's default zone;
        // rounding to whole days absorbs the hour gained or lost across a daylight-saving change.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date checkIn = null;
        Date checkOut = null;

        try {
            checkIn = simpleDateFormat.parse(checkInDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            checkOut = simpleDateFormat.parse(checkOutDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Difference in milliseconds. It is negative if check-out is before check-in, and 0 while a
        // date is missing or unreadable.
        long difference = checkIn == null || checkOut == null ? 0 : checkOut.getTime() - checkIn.getTime();

        // Price is charged per day of the stay
        int days = (int) Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));

        // Rounded to whole days, so 14:00 to 12:00 two days later (46 hours) counts as 2 days, and a
        // total of 100.0 becomes 200.0. A stay under half a day gives 0 days and a zero price.
        Double priceToPay = getItem().getTotalPrice() * days;

        // Shows the product's currency, a space and the Double's text, such as 200.0; the steps
        // below may overwrite it.
        holder.priceTxt.setText(getItem().getProduct().getCurrency() + " " + priceToPay);

        // A zero price, including a stay under half a day or without dates, replaces the amount
        // with an inquiry text and hides the quantity controls.
        if(priceToPay == 0) {
            holder.priceTxt.setText("Call to inquire price");
            holder.qtyLabelTxt.setVisibility(View.GONE);
            holder.qtyLinearLayout.setVisibility(View.GONE);
        } else {
            // A check-out before check-in gives a negative day count and a negative price, which
            // lands here and keeps the quantity controls visible.
            holder.qtyLabelTxt.setVisibility(View.VISIBLE);
            holder.qtyLinearLayout.setVisibility(View.VISIBLE);
        }

        // A deal ID of zero or one character means no deal; anything longer enters the deal
        // branch.
        if(getItem().getProduct().getDealID().length() > 1) {

            // Starts at the undiscounted price and stays there for any deal type other than 1 or
            // 2.
            Double dealPrice = getItem().getTotalPrice() * days;

            // Deal type 1 is a percentage discount, type 2 a fixed price per day
            if (getItem().getProduct().getDeal().getType() == 1) {
                Double disc = getItem().getProduct().getDeal().getValue() / 100.0;
                // With a total of 50.0, 3 days and a value of 20, this gives 150.0 - 30.0 = 120.0.
                dealPrice = (getItem().getTotalPrice() * days) - ((getItem().getTotalPrice() * days) * disc);
            }else if (getItem().getProduct().getDeal().getType() == 2) {
                // This ignores the item's total: a value of 40 over 3 days gives 120.0.
                dealPrice = getItem().getProduct().getDeal().getValue() * days;
            }

            holder.dealTxt.setVisibility(View.VISIBLE);
            // The struck-through text keeps the undiscounted amount beside the deal price.
            holder.dealTxt.setText(getItem().getProduct().getCurrency() + " " + (getItem().getTotalPrice() * days));
            holder.dealTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            holder.priceTxt.setText(getItem().getProduct().getCurrency() + " " + dealPrice);
            // A nonzero deal price does not show the quantity controls again, so they stay hidden
            // when the undiscounted price was zero.
            if(dealPrice == 0) {
                holder.priceTxt.setText("Call to Inquire");
                holder.dealTxt.setText("");
                holder.qtyLabelTxt.setVisibility(View.GONE);
                holder.qtyLinearLayout.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE keeps the deal text's space in the layout, unlike GONE.
            holder.dealTxt.setVisibility(View.INVISIBLE);
        }

        holder.titleTxt.setText(getItem().getProduct().getName());
        holder.descTxt.setText(getItem().getProduct().getDescription());
        RequestOptions options = new RequestOptions();
        options.centerCrop();

        Glide.with(mContext)
                .load(getItem().getProduct().getPic())
                .apply(options)
                .into(holder.img);

        // Appending an empty string turns the int quantity into text; setText with a bare int
        // would look it up as a resource id.
        holder.qtyTxt.setText(getItem().getTotalQty() + "");

        // The in-cart tick is set both ways, so a recycled row never keeps a previous item's
        // state.
        if(getItem().isAddedToCart()) {
            holder.addedToCart.setVisibility(View.VISIBLE);
        } else {
            holder.addedToCart.setVisibility(View.GONE);
        }

        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemClickListener.onItemClicked(position, holder.addedToCart);
            }
        });

        holder.minusQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks a minus step and true a plus step; the three text views let the
                // activity rewrite quantity and prices without a rebind.
                menuItemClickListener.onPlusMinusItemV2(holder.qtyTxt, holder.priceTxt, holder.dealTxt, false, position);
            }
        });

        holder.plusQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItemClickListener.onPlusMinusItemV2(holder.qtyTxt, holder.priceTxt, holder.dealTxt, true, position);
            }
        });

        // The remove button is always hidden in this cell.
        holder.removeItemCart.setVisibility(View.GONE);
    }

    public static class ViewHolder extends SimpleViewHolder {
        TextView titleTxt, descTxt, priceTxt, qtyTxt, qtyLabelTxt, dealTxt;
        ImageView  img, addedToCart;
        ImageButton plusQty, minusQty, removeItemCart;
        LinearLayout qtyLinearLayout;
        CardView cardView;
        ConstraintLayout constraintLayout;

        ViewHolder(View itemView) {
            super(itemView);

            addedToCart = itemView.findViewById(R.id.added_to_cart_image);
            removeItemCart = itemView.findViewById(R.id.remove_item_cart);
            constraintLayout = itemView.findViewById(R.id.menuCardConstraintLayout);
            cardView = itemView.findViewById(R.id.card_view_menu);
            plusQty = itemView.findViewById(R.id.addMenuQtyImageButton);
            minusQty = itemView.findViewById(R.id.minusMenuQtyImageButton);
            titleTxt = itemView.findViewById(R.id.menuCardTitle);
            descTxt = itemView.findViewById(R.id.menuCardDescription);
            img = itemView.findViewById(R.id.menuCardImage);
            priceTxt = itemView.findViewById(R.id.menuCardPrice);
            qtyTxt = itemView.findViewById(R.id.menuOrderQuantityTextView);
            qtyLabelTxt = itemView.findViewById(R.id.textViewQty);
            qtyLinearLayout = itemView.findViewById(R.id.qtyLinearLayout);
            dealTxt = itemView.findViewById(R.id.menuCardDealPrice);
        }
    }
}

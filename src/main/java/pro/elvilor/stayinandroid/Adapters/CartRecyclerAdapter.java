/*
 * Shows the items of an order as cart cards in a RecyclerView, one card per GetOrderResponse.Item.
 * onCreateViewHolder inflates the card layout, and the ViewHolder looks up its child views once.
 * onBindViewHolder then fills those views from the item at the position and wires the plus, minus
 * and remove buttons to the CartItemClickListener given at construction. The adapter only reads
 * the list it was given; it never adds or removes items itself.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaychang.srv.SimpleViewHolder;

import java.util.List;

import pro.elvilor.stayinandroid.Models.CartItemClickListener;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;
import pro.elvilor.stayinandroid.R;

public class CartRecyclerAdapter extends RecyclerView.Adapter<CartRecyclerAdapter.ViewHolder> {



    /**
     * Items in display order; position n in the RecyclerView shows mDataset.get(n).
     */
    private List<GetOrderResponse.Item> mDataset;
    public Context mContext;
    private String centerId;
    boolean isOnDelivery;
    /**
     * Receives the plus, minus and remove taps from every card, so it must be non-null before any
     * of those buttons is pressed.
     */
    CartItemClickListener cartItemClickListener;


    public static class ViewHolder extends SimpleViewHolder {
        CardView cardView;
        ImageView img;
        ImageButton removeItemCart;
        TextView priceTxt;
        TextView titleTxt;
        TextView descTxt;
        TextView qtyTxt;
        ConstraintLayout constraintLayout;
        ImageButton plusQty;
        ImageButton minusQty;



        /**
         * Each child view is looked up once per holder, so binding does not search the view tree
         * again each time the holder is recycled.
         */
        ViewHolder(View itemView) {
            super(itemView);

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

        }

    }


    // Provide a suitable constructor (depends on the kind of mDataset)
    public CartRecyclerAdapter(List<GetOrderResponse.Item> dataSet, Context context, CartItemClickListener cartItemClickListener) {
        mDataset = dataSet;
        mContext = context;
        this.cartItemClickListener = cartItemClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_order_card, parent, false);
        Log.e("HomeOnDemandFragment"," Recyclerview CreateViewHolderCalled");

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the anonymous click listeners below can capture the item bound to this
        // holder.
        final GetOrderResponse.Item cartModelSample = mDataset.get(position);

        holder.titleTxt.setText(cartModelSample.getProduct().getName());
        holder.descTxt.setText(cartModelSample.getProduct().getDescription());
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        Glide.with(mContext).load(cartModelSample.getProduct().getPic()).apply(requestOptions).into(holder.img);
        // The price reads currency, a space, then cost; currency "USD" and cost 12.5 give "USD
        // 12.5".
        holder.priceTxt.setText(cartModelSample.getCurrency() + " " + cartModelSample.getCost());
        // Concatenating with an empty string yields text, so a numeric quantity is shown as digits
        // rather than being taken by setText(int) as a string resource id.
        holder.qtyTxt.setText(""+cartModelSample.getQuantity());
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.minusQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the quantity and price views so the listener can rewrite them in place;
                // false marks a decrement, and position is the index at bind time.
                cartItemClickListener.onPlusMinusItem(holder.qtyTxt, holder.priceTxt, false, cartModelSample,position);
            }
        });
        holder.plusQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call with true, marking an increment.
                cartItemClickListener.onPlusMinusItem(holder.qtyTxt, holder.priceTxt, true, cartModelSample, position);
            }
        });
        holder.removeItemCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button reports the item and its bind-time position through
                // onItemClicked.
                cartItemClickListener.onItemClicked(cartModelSample, position);
            }
        });


    }

    // Return the size of your mDataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Size of the caller's list, so the layout manager binds positions 0 to size - 1.
        return mDataset.size();
    }

}

/*
 * Lists pending orders as pickup/delivery cards in a RecyclerView, showing each order's customer
 * name, address line and status text. onBindViewHolder builds these strings from the
 * PendingOrdersResponse.Order at the position and makes the card's layout clickable. A tap hands
 * the order and the adapter's isOnDelivery flag to the OrderClickListener, so one listener can
 * serve adapters built with either flag value.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.elvilor.stayinandroid.Models.NewApiModels.PendingOrdersResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.OrderClickListener;
import pro.elvilor.stayinandroid.Utils.OrderStatusProvider;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.ViewHolder> {

    private List<PendingOrdersResponse.Order> mDataset;
    public Context mContext;
    private String centerId;
    boolean isOnDelivery;
    /**
     * Receives card taps; it must be non-null by the time any card is tapped.
     */
    OrderClickListener orderClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ConstraintLayout mPickupConstratintLayout;
        TextView mCardCustomerAddressTextView;
        TextView mCardCustomerNameTextView;
        TextView mCardCustomerStatusTextView;
        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            // text_pickup holds the status text and vehicle_type holds the address line, as bound
            // below.
            mCardCustomerStatusTextView = mView.findViewById(R.id.text_pickup);
            mCardCustomerNameTextView = mView.findViewById(R.id.text_client_name);
            mCardCustomerAddressTextView = mView.findViewById(R.id.vehicle_type);
            mPickupConstratintLayout = mView.findViewById(R.id.constraint_layout_pickup);

        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public HomeRecyclerViewAdapter(List<PendingOrdersResponse.Order> dataSet, Context context, Boolean isOnDelivery, OrderClickListener orderClickListener) {
        mDataset = dataSet;
        mContext = context;
        // Unboxing the Boolean means a null argument throws NullPointerException here.
        this.isOnDelivery = isOnDelivery;
        this.orderClickListener = orderClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public HomeRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pickup_delivery_card, parent, false);
        Log.e("HomeOnDemandFragment"," Recyclerview CreateViewHolderCalled");

        HomeRecyclerViewAdapter.ViewHolder vh = new HomeRecyclerViewAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final HomeRecyclerViewAdapter.ViewHolder holder, int position) {
        final PendingOrdersResponse.Order driverTaskModelSample = mDataset.get(position);
        // The name is the first name, a space, then the last name; getCustomer() must be non-null.
        holder.mCardCustomerNameTextView.setText(String.format("%s %s", driverTaskModelSample.getCustomer().getFirstname(), driverTaskModelSample.getCustomer().getLastname()));
        String addressText;
         // The literal "undefined" drops the address part: with address A, street S and city C the
         // line is "S, C" in that case and "A, S, C" otherwise. A null getAddress() throws here,
         // because equals is called on it.
         if (driverTaskModelSample.getAddress().equals("undefined")){
             addressText = String.format("%s, %s", driverTaskModelSample.getStreet(), driverTaskModelSample.getCity());
         }
         else{
             addressText = String.format("%s, %s, %s", driverTaskModelSample.getAddress(), driverTaskModelSample.getStreet(),driverTaskModelSample.getCity());
         }
        holder.mCardCustomerAddressTextView.setText(addressText);
        // The status text is whatever OrderStatusProvider.getOrderStatus returns for the order's
        // status value.
        holder.mCardCustomerStatusTextView.setText(OrderStatusProvider.getOrderStatus(driverTaskModelSample.getStatus()));
        holder.mPickupConstratintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isOnDelivery is the value fixed at construction, the same for every card of this
                // adapter.
                orderClickListener.onOrderClicked(driverTaskModelSample, isOnDelivery);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}

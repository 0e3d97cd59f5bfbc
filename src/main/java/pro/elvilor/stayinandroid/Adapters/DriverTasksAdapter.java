/*
 * Supplies pickup/delivery cards to a RecyclerView, one card per PendingOrdersResponse.Order in
 * the list. onCreateViewHolder inflates the pickup_delivery_card layout, and the ViewHolder caches
 * the customer name, quantity, description, image and payee views it finds there. The constructor
 * stores the order list, an isOnDelivery flag and an OrderClickListener for later use.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.elvilor.stayinandroid.Models.NewApiModels.PendingOrdersResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.OrderClickListener;

public class DriverTasksAdapter extends RecyclerView.Adapter<DriverTasksAdapter.ViewHolder> {

    private List<PendingOrdersResponse.Order> mDataset;
    public Context mContext;
    private String centerId;
    boolean isOnDelivery;
    OrderClickListener orderClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mCardCustomerDescTextView;
        TextView mCardCustomerQtyTextView;
        TextView mCardCustomerNameTextView;
        ImageView mCardCustomerImageView;
        ConstraintLayout payeeInfoConstraintLayout;
        /**
         * findViewById returns null for any id the inflated layout lacks, so these fields depend
         * on pickup_delivery_card containing all five views.
         */
        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            mCardCustomerNameTextView = mView.findViewById(R.id.customerName);
            mCardCustomerQtyTextView = mView.findViewById(R.id.customerQty);
            mCardCustomerDescTextView = mView.findViewById(R.id.customerDescription);
            mCardCustomerImageView = mView.findViewById(R.id.customerImage);
            payeeInfoConstraintLayout = mView.findViewById(R.id.payeeInfoConstraintLayout);

        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public DriverTasksAdapter(List<PendingOrdersResponse.Order> dataSet, Context context, Boolean isOnDelivery, OrderClickListener orderClickListener) {
        mDataset = dataSet;
        mContext = context;
        // The Boolean argument is unboxed into a primitive field, so passing null throws
        // NullPointerException at construction.
        this.isOnDelivery = isOnDelivery;
        this.orderClickListener = orderClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DriverTasksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so its layout parameters apply, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pickup_delivery_card, parent, false);
        Log.e("HomeOnDemandFragment"," Recyclerview CreateViewHolderCalled");

        DriverTasksAdapter.ViewHolder vh = new DriverTasksAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DriverTasksAdapter.ViewHolder holder, int position) {
        final PendingOrdersResponse.Order driverTaskModelSample = mDataset.get(position);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Size of the caller's list, read directly each time the layout manager asks.
        return mDataset.size();
    }
}

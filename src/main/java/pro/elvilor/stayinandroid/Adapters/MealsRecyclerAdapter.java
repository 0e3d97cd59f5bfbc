/*
 * Shows a list of order items as cards: each row inflates the home order card layout and fills it
 * with the item's product name, description, quantity and currency-prefixed cost. The adapter
 * keeps the list it was given and reads it on every bind, so whoever owns that list must notify
 * RecyclerView after changing it.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;
import pro.elvilor.stayinandroid.R;

public class MealsRecyclerAdapter extends RecyclerView.Adapter<MealsRecyclerAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View mView;

        public TextView mCardTitleTextView;

        public TextView mCardDescTextView;

        public TextView mCardQtyTextView;

        public TextView mCardAmountTextView;

        public CardView mCardView;

        @Override
        public void onClick(View v){

        }


        /**
         * Looks up each card view once, so later binds only set text and never search the layout
         * again.
         */
        public ViewHolder(View v) {
            super(v);
            mView = v;
            mCardTitleTextView = v.findViewById(R.id.homeOrderCardTitle);
            mCardDescTextView = v.findViewById(R.id.homeOrderCardDescription);
            mCardQtyTextView = v.findViewById(R.id.homeOrderCardQty);
            mCardAmountTextView = v.findViewById(R.id.homeOrderCardAmount);
            mCardView = v.findViewById(R.id.card_view);
        }
    }

    private List<GetOrderResponse.Item> mDataset;
    public Context mContext;

    /**
     * Only the bind switch reads these constants; onCreateViewHolder ignores the view type it is
     * given.
     */
    private static final int ITEM_VIEW_TYPE_SECTION_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_SECTION_ITEM = 1;

    public MealsRecyclerAdapter(List<GetOrderResponse.Item> myDataset, Context context) {
        mDataset = myDataset;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Every view type falls to the default branch, so all rows use the same card layout;
        // attachToRoot is false because RecyclerView attaches the view itself.
        switch (viewType) {
            default:

                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.home_order_card, parent, false);

                    Log.e("HomeOnDemandFragment" , " Recyclerview CreateViewHolderCalled");

        }


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The switch value is the constant ITEM_VIEW_TYPE_SECTION_HEADER, which never equals
        // ITEM_VIEW_TYPE_SECTION_ITEM, so binding always runs the default branch.
        switch (ITEM_VIEW_TYPE_SECTION_HEADER) {
            case ITEM_VIEW_TYPE_SECTION_ITEM:
                //implement a similar section for Section Header
            default:
                // Position indexes straight into the stored list, so it must lie between 0 and
                // size minus 1, as reported by getItemCount.
                final GetOrderResponse.Item scheduledOrderModel = mDataset.get(position);


                holder.mCardTitleTextView.setText(scheduledOrderModel.getProduct().getName());
                holder.mCardDescTextView.setText(scheduledOrderModel.getProduct().getDescription());
                // A quantity of 3 shows as "qty: 3"; the amount line joins currency and cost with
                // a single space.
                holder.mCardQtyTextView.setText("qty: "+scheduledOrderModel.getQuantity());
                holder.mCardAmountTextView.setText(scheduledOrderModel.getCurrency() + " " + scheduledOrderModel.getCost());



                break;



        }
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }


}

/*
 * Lists the user's saved payment methods as selectable cards, each showing either Cash or the card
 * brand with its last four digits, plus a radio icon that is checked for the method whose on flag
 * is 1. The hosting PaymentsActivity serves as both the context for loading drawables and the
 * listener that receives a tapped payment, so choosing a method is handled there.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.elvilor.stayinandroid.Activities.PaymentsActivity;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetPaymentsResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.CardClickListener;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;

        public ImageView mPaymentSelection;

        public FrameLayout mPaymentLinearLayout;

        public TextView mPaymentEndingTextView;



        public ViewHolder(View v) {
            super(v);
            mView = v;
            mPaymentLinearLayout = v.findViewById(R.id.payments_linearlayout_card);
            mPaymentSelection = v.findViewById(R.id.payments_check);
            mPaymentEndingTextView = v.findViewById(R.id.payments_ending_num);
        }
    }

    private List<GetPaymentsResponse.Payment> mDataset;
    private Context mContext;
    private CardClickListener mCardClickListener;

    /**
     * Taking PaymentsActivity rather than a plain Context lets one argument fill both fields,
     * which requires the activity to implement CardClickListener; the loop only logs each entry's
     * cash flag.
     */
    public PaymentsAdapter(List<GetPaymentsResponse.Payment> myDataset, PaymentsActivity context) {
        mDataset = myDataset;
        mContext = context;
        mCardClickListener = context;

        for (int i = 0; i< mDataset.size(); i++){
            Log.e("PaymentsAdapter", "data " + mDataset.get(i).getIsCash());
        }
    }

    @Override
    public PaymentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payments_card, parent, false);

        Log.e("PaymentAdapter" , " Recyclerview CreateViewHolderCalled");

        return new PaymentsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentsAdapter.ViewHolder holder, int position) {
        final GetPaymentsResponse.Payment paymentModel = mDataset.get(position);

        Log.e("PaymentsAdapter", "data Viewholder " + paymentModel.getIsCash());

        // A flag of 1 means cash and 0 a card; any other value leaves the text untouched, so a
        // recycled card can keep the previous row's label.
        if (paymentModel.getIsCash() == 1){
            holder.mPaymentEndingTextView.setText("Cash");
        }
        else if (paymentModel.getIsCash() == 0){
            Log.e("NotCash", "size "+ paymentModel.getLast4());
            // A card reads as brand, the word "ending" and the last four digits, for example
            // "<brand> ending 1234".
            holder.mPaymentEndingTextView.setText(paymentModel.getCardType() + " ending "+ paymentModel.getLast4());
        }

        // Both branches set the icon, so a recycled holder never keeps a stale selection mark.
        if (paymentModel.getIsOn() == 1){
            holder.mPaymentSelection.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_radio_button_checked_blue_24dp));
        }
        else{
            holder.mPaymentSelection.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp));
        }

        Log.e("Inside OnBindViewHolder", "success");

        // The click target is the card's frame layout, not the whole item view.
        holder.mPaymentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCardClickListener.onCardClicked(paymentModel);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}

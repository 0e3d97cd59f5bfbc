/*
 * Shows the user's past bookings and orders as cards with booking number, cost, a
 * business-and-location line, scheduled date, night count and a colored status label. Bind derives
 * the date and night count from the schedule and end timestamps, builds the location from
 * whichever of address, street and city exist, and maps the numeric status, together with the
 * order type, to a label and background drawable. Tapping a card passes its order to the history
 * click listener supplied by the host.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pro.elvilor.stayinandroid.Models.NewApiModels.Order;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.OrderHistoryClickListener;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;

        public TextView mMyOrderTitleTextView;

        public TextView mMyOrderDateTextView;

        public TextView mMyOrderStatusTextView;

        public TextView mMyOrderQtyTextView;

        public TextView mMyOrderDescriptionTextView;

        public TextView mMyOrderAmountTextView;

        public ConstraintLayout mConstraintLayout;

        public CardView mCardView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mConstraintLayout = v.findViewById(R.id.orderDetailCardConstraintLayout);
            mMyOrderTitleTextView = v.findViewById(R.id.orderDetailCardTitle);
            mMyOrderDateTextView = v.findViewById(R.id.orderDetailCardDate);
            mMyOrderDescriptionTextView = v.findViewById(R.id.orderDetailCardDescription);
            mMyOrderAmountTextView = v.findViewById(R.id.orderDetailCardCost);
            mMyOrderQtyTextView = v.findViewById(R.id.orderDetailCardQty);
            mCardView = v.findViewById(R.id.orderCardView);
            mMyOrderStatusTextView = v.findViewById(R.id.orderDetailCardStatus);
        }
    }

    private List<Order> mDataset;
    private Context mContext;

    /**
     * Receives the Order behind a tapped card; Android calls click handlers on the main thread, so
     * this listener runs there too.
     */
    private OrderHistoryClickListener orderHistoryClickListener;

    public MyOrderAdapter(List<Order> myDataset, Context context, OrderHistoryClickListener listener) {
        mDataset = myDataset;
        mContext = context;
        this.orderHistoryClickListener = listener;
    }

    @Override
    public MyOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_detail_card, parent, false);

        Log.e("MyOrderAdapter" , " Recyclerview CreateViewHolderCalled");

        return new MyOrderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyOrderAdapter.ViewHolder holder, int position) {

        // Position comes from RecyclerView and indexes straight into the list kept from the
        // constructor.
        final Order myOrderModel = mDataset.get(position);

        String stringDate = myOrderModel.getSchedule();

        // Schedule and end are both read with this GMT formatter, so the night count does not
        // depend on the device zone; only the displayed date is converted to local time.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = null;
        try {
            // A missing schedule leaves d null, as an unreadable one does.
            d = stringDate == null ? null : f.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateFormat targetFormat = new SimpleDateFormat("E dMMMyyyy", Locale.ENGLISH);
        targetFormat.setTimeZone(TimeZone.getDefault());

        // Holds end minus start in milliseconds once both dates are known.
        long diff = 0;

        // Number of nights between schedule and end; stays 1 if either date is missing
        int result = 1;

        // Rounded to whole days, so a check-out at 12:00 two days after a 14:00 check-in (46 hours)
        // gives 2 nights, as does 48 hours.
        try {
            Date endDate = null;
            try {
                endDate = f.parse(myOrderModel.getEnd());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Any failure here, such as a missing or unreadable end or start, throws out to the
            // outer catch and keeps result at 1.
            diff = endDate.getTime() - d.getTime();
            // Divides by the 86,400,000 ms in a day and rounds: a 2-hour stay gives round(0.083) =
            // 0, shown as "nights: 0", and an end before the start gives a negative count.
            result = (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
        } catch (Exception e) {
        }

        // Only exactly 1 takes the singular label; 0 and negative counts use the plural "nights".
        if (result == 1){
            holder.mMyOrderQtyTextView.setText("night: "+String.valueOf(result));
        }
        else {
            holder.mMyOrderQtyTextView.setText("nights: "+String.valueOf(result));
        }

        // The title is the order id after "Booking #", as in "Booking #42".
        holder.mMyOrderTitleTextView.setText("Booking #" + myOrderModel.getId());
        holder.mMyOrderAmountTextView.setText(myOrderModel.getCurrency() + " " + myOrderModel.getCost());

        // Every path through this block sets the description: the else branch is reached only when
        // address and street are both null, so its street check always passes there.
        if (myOrderModel.getAddress() != null || myOrderModel.getStreet() != null){
            // No address, or the literal string "undefined" from the server, leaves only street and
            // city after the business name.
            if (myOrderModel.getAddress() == null || myOrderModel.getAddress().equals("undefined")){
                holder.mMyOrderDescriptionTextView.setText(myOrderModel.getBusiness().getName() + " @ " + myOrderModel.getStreet() + ", " + myOrderModel.getCity());
            }
            else{
                // Full form is business name, " @ ", then address, street and city separated by
                // commas.
                holder.mMyOrderDescriptionTextView.setText(
                        myOrderModel.getBusiness().getName() + " @ " + myOrderModel.getAddress() + ", "+ myOrderModel.getStreet() + ", " + myOrderModel.getCity());
            }
        }
        else if(myOrderModel.getStreet() == null){
            holder.mMyOrderDescriptionTextView.setText("location not available");
        }
        holder.mMyOrderAmountTextView.setText(myOrderModel.getCurrency() + " " + myOrderModel.getCost());
        // An unparsed schedule shows an empty date, so a recycled card never keeps the previous
        // row's date.
        holder.mMyOrderDateTextView.setText(d == null ? "" : targetFormat.format(d));


        // The listener is replaced on every bind so a recycled card reports the order it now
        // displays.
        holder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("Card Clicked" , "success");
                orderHistoryClickListener.onOrderClicked(myOrderModel);
            }
        });

        Log.e("Inside OnBindViewHolder", "success");

        // Type 1 selects delivery wording (Pick up, Picked up, On delivery, Delivered). Any other
        // non-null type selects stay wording (Accepted, Checked In, Checked Out). Codes 0 to 6 set
        // no label when type is null, and a code that sets no background keeps the layout's, also in
        // a recycled holder.
        holder.mMyOrderStatusTextView.setText("");
        holder.mMyOrderStatusTextView.setBackgroundResource(R.drawable.status_default_drawable);
        // Statuses 7 to 10 all show Cancelled and 11 shows Refunded, both on the cancel drawable
        // and whatever the type; 12 shows "Not proceeded" and any value outside 0 to 12 shows
        // "Invalid", both on the default drawable.
        switch (myOrderModel.getStatus()){
            case 0:
            case 1:

                // Statuses 0 and 1 show "Processing" for every non-null type, on the pickup
                // drawable.
                if (myOrderModel.getType() != null){
                    if (myOrderModel.getType() == 1){
                        holder.mMyOrderStatusTextView.setText("Processing");
                    }
                    else{
                        holder.mMyOrderStatusTextView.setText("Processing");
                    }
                    holder.mMyOrderStatusTextView.setBackgroundResource(R.drawable.pickup_deliver_drawable);
                }
                break;
            case 2:

                // Status 2 changes only the text and keeps the default drawable set before the
                // switch.
                if (myOrderModel.getType() != null){
                    if (myOrderModel.getType() == 1){
                        holder.mMyOrderStatusTextView.setText("Pending");
                    }
                    else{
                        holder.mMyOrderStatusTextView.setText("Pending");
                    }
                }
                break;
            case 3:

                // Statuses 3 and 4 set text only; a type other than 1 shows "Accepted" for both.
                if (myOrderModel.getType() != null){
                    if (myOrderModel.getType() == 1){
                        holder.mMyOrderStatusTextView.setText("Pick up");
                    }
                    else{
                        holder.mMyOrderStatusTextView.setText("Accepted");
                    }
                }
                break;
            case 4:

                if (myOrderModel.getType() != null){
                    if (myOrderModel.getType() == 1){
                        holder.mMyOrderStatusTextView.setText("Picked up");
                    }
                    else{
                        holder.mMyOrderStatusTextView.setText("Accepted");
                    }
                }
                break;
            case 5:

                if (myOrderModel.getType() != null){
                    // Statuses 5 and 6 share the on-delivery drawable, so only the text tells
                    // delivery from stay.
                    if (myOrderModel.getType() == 1){
                        holder.mMyOrderStatusTextView.setText("On delivery");
                    }
                    else{
                        holder.mMyOrderStatusTextView.setText("Checked In");
                    }
                    holder.mMyOrderStatusTextView.setBackgroundResource(R.drawable.ondelivery_drawable);
                }
                break;
            case 6:

                if (myOrderModel.getType() != null){
                    if (myOrderModel.getType() == 1){
                        holder.mMyOrderStatusTextView.setText("Delivered");
                    }
                    else{
                        holder.mMyOrderStatusTextView.setText("Checked Out");
                    }

                    holder.mMyOrderStatusTextView.setBackgroundResource(R.drawable.ondelivery_drawable);
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:

                holder.mMyOrderStatusTextView.setText("Cancelled");
                holder.mMyOrderStatusTextView.setBackgroundResource(R.drawable.cancel_status_drawable);
                break;
            case 11:

                holder.mMyOrderStatusTextView.setText("Refunded");
                holder.mMyOrderStatusTextView.setBackgroundResource(R.drawable.cancel_status_drawable);
                break;
            case 12:

                holder.mMyOrderStatusTextView.setText("Not proceeded");
                break;

            default:
                holder.mMyOrderStatusTextView.setText("Invalid");
                break;
        }


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}

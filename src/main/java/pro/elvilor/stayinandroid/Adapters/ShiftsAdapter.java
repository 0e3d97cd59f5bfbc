/*
 * Lists a driver's completed shifts as cards showing the start date, how many orders were
 * delivered and the shift duration. Bind parses the start timestamp and reformats it for display,
 * while the order count and duration are shown exactly as the shift supplies them.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.annotation.SuppressLint;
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

import pro.elvilor.stayinandroid.Models.NewApiModels.DriverShiftsResponse;
import pro.elvilor.stayinandroid.R;

public class ShiftsAdapter extends RecyclerView.Adapter<ShiftsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;

        public TextView mShiftTitleTextView;

        public TextView mShifDateTextView;

        public TextView mShiftHoursTextView;

        public ConstraintLayout mConstraintLayout;

        public CardView mCardView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mConstraintLayout = v.findViewById(R.id.shiftCardConstraintLayout);
            mShiftTitleTextView = v.findViewById(R.id.vehicle_type);
            mShifDateTextView = v.findViewById(R.id.shiftCardDate);
            mCardView = v.findViewById(R.id.shiftCardView);
            mShiftHoursTextView = v.findViewById(R.id.shiftCardHours);
        }
    }

    private List<DriverShiftsResponse.Shift> mDataset;
    private Context mContext;



    public ShiftsAdapter(List<DriverShiftsResponse.Shift> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
    }

    @Override
    public ShiftsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shift_card, parent, false);

        Log.e("ShiftAdapter" , " Recyclerview CreateViewHolderCalled");


        return new ShiftsAdapter.ViewHolder(view);
    }

    /**
     * Silences Android lint's warnings about calls above the minimum API level inside this method.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(ShiftsAdapter.ViewHolder holder, int position) {


        final DriverShiftsResponse.Shift shiftModel = mDataset.get(position);

        String stringDate = shiftModel.getStarted();

        // No time zone is set on either formatter, so both use the device default and the
        // displayed day matches the stored one.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A missing start, or one in another format, leaves d null and the card shows no date.
        Date d = null;
        try {
            if (stringDate != null) d = f.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Output is an abbreviated weekday, the full month name, the day, a comma and the
        // four-digit year, always with English names.
        DateFormat targetFormat = new SimpleDateFormat("E MMMM d, yyyy", Locale.ENGLISH);
        String shownDate = d != null ? targetFormat.format(d) : "";
        // Also writes the formatted date to standard output, which Android sends to logcat.
        System.out.println(shownDate);

        holder.mShifDateTextView.setText(shownDate);

        // The count from getOrders is inserted as given between "Delivered" and "orders".
        holder.mShiftTitleTextView.setText("Delivered " + shiftModel.getOrders() + " orders");

        // Duration is displayed as provided, with no formatting in this adapter.
        holder.mShiftHoursTextView.setText(shiftModel.getDuration());

        Log.e("Inside OnBindViewHolder", "success");

        // Tapping a card only writes a log line; this adapter takes no click listener.
        holder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("Card Clicked" , "success");

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}

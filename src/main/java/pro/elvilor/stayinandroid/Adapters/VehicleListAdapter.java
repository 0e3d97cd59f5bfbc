/*
 * Binds a list of vehicles to cards in a RecyclerView, one card per list entry. onCreateViewHolder
 * inflates vehicle_card, and the ViewHolder looks up its child views once. onBindViewHolder then
 * fills those cached views from the entry at the position and loads the vehicle picture by URL
 * with Glide. The adapter keeps the list reference it was given, so the item count follows that
 * list's current size.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import pro.elvilor.stayinandroid.Models.VehicleModel;
import pro.elvilor.stayinandroid.R;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.ViewHolder> {
    private Context mContext;
    private List<VehicleModel> mDataset;

    public VehicleListAdapter(List<VehicleModel> mDataset, Context mContext) {
        this.mDataset = mDataset;
        this.mContext = mContext;
    }

    @Override
    public VehicleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false lets the card take layout params from the RecyclerView
        // without attaching it; the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_card, parent, false);
        Log.e("ShiftAdapter", " Recyclerview CreateViewHolderCalled");
        return new ViewHolder(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VehicleModel vehicleModel = mDataset.get(position);
        // The Glide request is tied to the context passed to the constructor, and the image is
        // loaded into the holder's cached view.
        Glide.with(mContext).load(vehicleModel.getImageUrl()).into(holder.mVehicleImageView);
        holder.mVehicleRegistration.setText(vehicleModel.getRegistration());
        // Builds a single line from three fields separated by spaces; for example, year 2015, make
        // "Ford" and model "Focus" give "2015 Ford Focus".
        holder.mVehicleTypeText.setText(vehicleModel.getYear() + " " + vehicleModel.getMake() + " " + vehicleModel.getModel());
        Log.e("Inside OnBindViewHolder", "success");

        holder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Card Clicked", "success");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Static, so holders carry no adapter reference; each holder finds its views once and
     * rebinding reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ConstraintLayout mConstraintLayout;
        public TextView mVehicleTypeText;
        public TextView mVehicleRegistration;
        public CardView mCardView;
        public ImageView mVehicleImageView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mConstraintLayout = v.findViewById(R.id.vehicleCardConstraintLayout);
            mVehicleTypeText = mView.findViewById(R.id.vehicle_type);
            mVehicleRegistration = mView.findViewById(R.id.vehicle_registration);
            mCardView = mView.findViewById(R.id.vehicleCardView);
            mVehicleImageView = mView.findViewById(R.id.vehicle_image);
        }
    }
}

/*
 * Feeds location suggestions to a filterable view, one row per LocationModel showing its address.
 * A private copy of the full list stays fixed while each filter pass replaces the adapter's own
 * list. performFiltering picks case-insensitive substring matches from the copy, and
 * publishResults clears the shown list and adds those matches back. Rows at shown positions 0 and
 * 1 carry icons, and a tap reports the tapped model and its index in the full list to the
 * LocationClickListener.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import pro.elvilor.stayinandroid.Activities.PurchaseActivity;
import pro.elvilor.stayinandroid.Models.LocationModel;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.LocationClickListener;

public class LocationArrayAdapter extends ArrayAdapter<LocationModel> {
    private LayoutInflater layoutInflater;
    /**
     * ArrayAdapter keeps the list passed to its constructor as its backing list, which clear() in
     * publishResults empties; this separate copy is what filtering reads and what gets restored.
     */
    private List<LocationModel> mAddresses;
    private LocationClickListener locationClickListener;


    /**
     * The listener is typed as PurchaseActivity here and stored as a LocationClickListener.
     */
    public LocationArrayAdapter(Context context, int textViewResourceId, List<LocationModel> addresses, PurchaseActivity locationClickListener) {
        super(context, textViewResourceId, addresses);
        mAddresses = new ArrayList<>(addresses.size());
        mAddresses.addAll(addresses);
        layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.locationClickListener = locationClickListener;
        // Reads the first entry, so an empty list throws IndexOutOfBoundsException at
        // construction.
        Log.e("LocationArrayAdapter","init "+ addresses.get(0));
    }

    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        View view = convertView;
        // Reuses the recycled row when one is passed in, and inflates a new one only when
        // convertView is null.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.location_search_card, null);
        }
        String address = getItem(position).getAddress();

        ImageView imageView = view.findViewById(R.id.current_location_image);
        // The icon is hidden first so that a recycled row which showed an icon at position 0 or 1
        // does not keep it at another position.
        imageView.setVisibility(View.GONE);
        LinearLayout linearLayout = view.findViewById(R.id.locationLinearLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem runs at tap time, so after a new filter result it returns whatever sits
                // at this position then; the listener gets its place in the full list, where the
                // two fixed entries are 0 and 1.
                locationClickListener.onLocationClicked(getItem(position),mAddresses.indexOf(getItem(position)));
            }
        });

        TextView textView = view.findViewById(R.id.location_search_text);

        // Set its parameters
        textView.setText(address);
        if(position == 0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.current_location_black);
        }
        else if(position == 1){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_location_searching_black_24dp);
        }


        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Supplies the text placed in the input when a suggestion is chosen, which is the
            // model's address.
            LocationModel currentBuilding = (LocationModel) resultValue;
            return currentBuilding.getAddress();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint leaves no values, which publishResults treats as showing the full
            // list; text that matches nothing gives an empty list.
            if (constraint != null) {

                List<LocationModel> suggestions = new ArrayList<>();
                   for (LocationModel model : mAddresses){
                       // Case-insensitive substring test: the constraint "ab" matches any address
                       // containing "AB", "Ab" or "ab".
                       if (model.getAddress().toLowerCase().contains(constraint.toString().toLowerCase())){
                           suggestions.add(model);
                       }
                   }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            clear();

            if (results != null && results.values != null) {
               // The cast holds because the only values performFiltering stores are ArrayLists.
               ArrayList<LocationModel> mPlaces = (ArrayList<LocationModel>) results.values;
                // we have filtered results
                Log.e("LocationArrayAdapter","publish "+mPlaces.size());
                addAll(mPlaces);
            } else {
                // no filter, add entire original list back in
                Log.e("LocationArrayAdapter","publish -No Filter"+ mAddresses.get(0));
                addAll(mAddresses);
            }
            // Filter runs publishResults on the UI thread, so the list view can be told to redraw
            // from here.
            notifyDataSetChanged();
        }
    };
}

/*
 * Backs a navigation drawer list with an array of NavigationDrawerModel, showing each entry's name
 * in a row inflated from the given layout resource.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pro.elvilor.stayinandroid.Models.NavigationDrawerModel;
import pro.elvilor.stayinandroid.R;

public class DrawerItemCustomAdapter extends ArrayAdapter<NavigationDrawerModel> {

    Context mContext;
    int layoutResourceId;
    NavigationDrawerModel data[] = null;

    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, NavigationDrawerModel[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast requires the adapter to be built with an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A new row is inflated on every call, and convertView is not reused.
        View rowView= inflater.inflate(layoutResourceId, parent, false);
        TextView textName = rowView.findViewById(R.id.textViewName);
        textName.setText(data[position].name);

        return rowView;
    }
}

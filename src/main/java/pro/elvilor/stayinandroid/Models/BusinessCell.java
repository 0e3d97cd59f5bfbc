/*
 * Binds one BusinessModel to a business card row: name, a space-joined address, centre-cropped
 * cover and logo images loaded with Glide, a star rating and a favourite heart. The constructor
 * casts the given HomeActivity to BusinessItemClickListener and keeps it as the Glide context, so
 * every image load and every tap in the row goes through that activity. Card and heart taps are
 * passed on with the bound position and item, and the cell itself changes no data.
 */
package pro.elvilor.stayinandroid.Models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;

import pro.elvilor.stayinandroid.Activities.HomeActivity;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.R;

public class BusinessCell extends SimpleCell<BusinessModel, BusinessCell.ViewHolder> {

    BusinessItemClickListener businessItemClickListener;
    MenuItemClickListener menuItemClickListener;
    Context mContext;

    public BusinessCell(@NonNull BusinessModel item, HomeActivity context) {
        super(item);
        this.mContext = context;
        // Throws ClassCastException at construction unless the activity implements
        // BusinessItemClickListener.
        businessItemClickListener = (BusinessItemClickListener) context;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.business_card;
    }

    @NonNull
    @Override
    protected BusinessCell.ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new BusinessCell.ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(@NonNull BusinessCell.ViewHolder holder, int position, @NonNull Context context, Object payload) {
        holder.titleTxt.setText(getItem().getName());
        // String concatenation turns a null part into the text null, and an empty part leaves a
        // double space.
        holder.addressTxt.setText(getItem().getAddress() + " " + getItem().getStreet() + " " + getItem().getCity() + " " + getItem().getCountry());

        // One centre-crop options object serves both image loads below.
        RequestOptions options = new RequestOptions();
        options.centerCrop();

        Glide.with(mContext)
                .load(getItem().getCover())
                .apply(options)
                .into(holder.coverIMG);

        Glide.with(mContext)
                .load(getItem().getLogo())
                .apply(options)
                .into(holder.logoIMG);

        // Tapping the card body reports the position given to this bind together with the bound
        // item.
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                businessItemClickListener.onBusinessItemClicked(position, getItem());
            }
        });

        // intValue drops any fraction, so a rating of 4.7 shows 4 stars, and a null rating throws
        // NullPointerException here.
        holder.ratingBar.setRating(getItem().getRating().intValue());

        // Only the value 1 counts as favourite; 0 or any other value shows the white heart.
        if(getItem().getIsFavorite() == 1) {
            holder.favoriteIMG.setImageResource(R.drawable.heart_icon_filled);
        } else {
            holder.favoriteIMG.setImageResource(R.drawable.heart_white);
        }

        holder.favoriteIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart view is handed over so the listener can swap its icon without a
                // rebind.
                businessItemClickListener.onBusinessFavoriteClicked(position, holder.favoriteIMG, getItem());
            }
        });
    }

    /**
     * Looks up each child of the business_card layout once by id; the bind step only reads these
     * fields.
     */
    public static class ViewHolder extends SimpleViewHolder {
        TextView titleTxt, addressTxt;
        ImageView coverIMG, logoIMG, favoriteIMG;
        RatingBar ratingBar;
        CardView cardView;
        ConstraintLayout constraintLayout;

        ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.business_card_menu);
            titleTxt = itemView.findViewById(R.id.businessCardName);
            addressTxt = itemView.findViewById(R.id.businessCardAddress);
            logoIMG = itemView.findViewById(R.id.businessCardLogo);
            coverIMG = itemView.findViewById(R.id.businessCardImage);
            ratingBar = itemView.findViewById(R.id.ratingBarCard);
            favoriteIMG = itemView.findViewById(R.id.favoriteIcon);
            constraintLayout = itemView.findViewById(R.id.businessCardConstraintLayout);
        }
    }
}

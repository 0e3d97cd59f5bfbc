/*
 * Fills a business card row in the favourites list from one BusinessModel, with the same fields,
 * images, rating and heart handling as the home list's cell, but built for FavoritesActivity. The
 * constructor casts that activity to BusinessItemClickListener and uses it as the Glide context.
 * Taps on the card and on the heart are forwarded with the position of this bind and the bound
 * item, and the cell itself changes nothing.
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

import pro.elvilor.stayinandroid.Activities.FavoritesActivity;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.R;

public class BusinessCell2 extends SimpleCell<BusinessModel, BusinessCell2.ViewHolder> {

    BusinessItemClickListener businessItemClickListener;
    MenuItemClickListener menuItemClickListener;
    Context mContext;

    public BusinessCell2(@NonNull BusinessModel item, FavoritesActivity context) {
        super(item);
        this.mContext = context;
        // Fails with ClassCastException unless FavoritesActivity implements
        // BusinessItemClickListener.
        businessItemClickListener = (BusinessItemClickListener) context;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.business_card;
    }

    @NonNull
    @Override
    protected BusinessCell2.ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new BusinessCell2.ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(@NonNull BusinessCell2.ViewHolder holder, int position, @NonNull Context context, Object payload) {
        holder.titleTxt.setText(getItem().getName());
        // Parts are joined with single spaces, and a null part prints as null.
        holder.addressTxt.setText(getItem().getAddress() + " " + getItem().getStreet() + " " + getItem().getCity() + " " + getItem().getCountry());

        // Centre crop is applied to both the cover and the logo.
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

        // The position is captured from this bind, not looked up at tap time.
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                businessItemClickListener.onBusinessItemClicked(position, getItem());
            }
        });

        // intValue truncates, so 3.9 shows as 3 stars.
        holder.ratingBar.setRating(getItem().getRating().intValue());

        // A favourite flag of exactly 1 shows the filled heart and any other value the white one,
        // so a recycled row always gets one of the two icons set.
        if(getItem().getIsFavorite() == 1) {
            holder.favoriteIMG.setImageResource(R.drawable.heart_icon_filled);
        } else {
            holder.favoriteIMG.setImageResource(R.drawable.heart_white);
        }

        holder.favoriteIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the heart view so the listener can change its icon in place.
                businessItemClickListener.onBusinessFavoriteClicked(position, holder.favoriteIMG, getItem());
            }
        });
    }

    /**
     * Same view lookups as the home list's holder, resolved once when the row view is created.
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
            favoriteIMG = itemView.findViewById(R.id.favoriteIcon);
            ratingBar = itemView.findViewById(R.id.ratingBarCard);
            constraintLayout = itemView.findViewById(R.id.businessCardConstraintLayout);
        }
    }
}

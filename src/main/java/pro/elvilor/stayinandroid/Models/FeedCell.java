/*
 * Fills a feed card from one FeedItemModel: an attachment area chosen by file type, the poster's
 * name chosen by post type, the creation time converted from GMT to the device's time zone, and
 * the like count with a heart icon. The constructor casts the FeedActvity to FeedItemClickListner
 * and uses it as the Glide context. Taps on the picture, the file button and the heart are
 * forwarded with the bound position. The heart tap also passes the views it can update.
 */
package pro.elvilor.stayinandroid.Models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pro.elvilor.stayinandroid.Activities.FeedActvity;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.FeedItemModel;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.FeedItemClickListner;

public class FeedCell extends SimpleCell<FeedItemModel, FeedCell.ViewHolder> {

    FeedItemClickListner feedItemClickListener;
    Context mContext;

    public FeedCell(@NonNull FeedItemModel item, FeedActvity context) {
        super(item);
        this.mContext = context;
        // Throws ClassCastException unless the activity implements FeedItemClickListner.
        feedItemClickListener = (FeedItemClickListner) context;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.feed_card;
    }

    @NonNull
    @Override
    protected FeedCell.ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new FeedCell.ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(@NonNull FeedCell.ViewHolder holder, int position, @NonNull Context context, Object payload) {

        // File type 2 loads the link as a centre-cropped image, 9 shows neither image nor button,
        // and any other value hides the image and shows the file button.
        if(getItem().getFileType() == 2) {
            holder.img.setVisibility(View.VISIBLE);
            holder.buttonTxt.setVisibility(View.GONE);

            RequestOptions options = new RequestOptions();
            options.centerCrop();

            Glide.with(mContext)
                    .load(getItem().getLink())
                    .apply(options)
                    .into(holder.img);
        } else if(getItem().getFileType() == 9) {
            holder.img.setVisibility(View.GONE);
            holder.buttonTxt.setVisibility(View.GONE);
        } else {
            holder.img.setVisibility(View.GONE);
            holder.buttonTxt.setVisibility(View.VISIBLE);
        }

        // Type 1 takes the first and last name from getBuser. Type 4 takes the client's username
        // or, when it is empty, the client's full name. Any other type leaves the title blank.
        String name = "";

        if(getItem().getType() == 1) {
            name = getItem().getBuser().getFirstname() + " " + getItem().getBuser().getLastname();
        } else if(getItem().getType() == 4) {
            if(getItem().getClient().getUsername().length() == 0) {
                name = getItem().getClient().getFirstname() + " " + getItem().getClient().getLastname();
            } else {
                name = getItem().getClient().getUsername();
            }
        }

        holder.titleTxt.setText(name);

        String currentString = getItem().getCreated();

        // The stored time is read as GMT and shown in the device zone, so 12:00:00 GMT appears as
        // 2:00 PM on a device two hours ahead.
        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fromUser.setTimeZone(TimeZone.getTimeZone("GMT") );
        Date d = null;

        try {
            d = fromUser.parse(currentString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Locale.ENGLISH keeps the AM and PM markers in English whatever the device language.
        SimpleDateFormat myFormat = new SimpleDateFormat("h:mm a dd/MM/yyyy", Locale.ENGLISH);
        myFormat.setTimeZone(TimeZone.getDefault());
        String currentDate = myFormat.format(d);

        holder.descTxt.setText(getItem().getContent());
        holder.dateTxt.setText(currentDate);
        // Appending an empty string makes the count plain text rather than a resource id.
        holder.heartCountText.setText(getItem().getLikes() + "");

        // Any positive value counts as liked; zero or below shows the black heart.
        if(getItem().getIsLiked() > 0) {
            holder.heartButton.setImageResource(R.drawable.heart_blue);
        } else {
            holder.heartButton.setImageResource(R.drawable.heart_black);
        }

        // Listeners are attached even to a hidden image or button, and a GONE view receives no
        // taps.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedItemClickListener.onPictureClicked(position, holder.img);
            }
        });

        holder.buttonTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedItemClickListener.onFileClicked(position);
            }
        });

        holder.heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart and count views are handed over so the listener can update the icon
                // and number without a rebind.
                feedItemClickListener.onLikeClicked(position, holder.heartButton, holder.heartCountText);
            }
        });
    }

    /**
     * The date shown on the card goes into the view with id feedCardCat.
     */
    public static class ViewHolder extends SimpleViewHolder {
        TextView titleTxt, descTxt, dateTxt, heartCountText, buttonTxt;
        ImageView  img, heartButton;
        CardView cardView;
        ConstraintLayout constraintLayout;

        ViewHolder(View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.feedCardConstraintLayout);
            cardView = itemView.findViewById(R.id.card_view_menu);
            titleTxt = itemView.findViewById(R.id.feedCardTitle);
            descTxt = itemView.findViewById(R.id.feedCardDescription);
            dateTxt = itemView.findViewById(R.id.feedCardCat);
            img = itemView.findViewById(R.id.feedCardImage);
            heartButton = itemView.findViewById(R.id.likeButton);
            heartCountText = itemView.findViewById(R.id.likeCountText);
            buttonTxt = itemView.findViewById(R.id.feed_card_button);
        }
    }
}

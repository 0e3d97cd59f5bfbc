/*
 * Lists messages from businesses as cards showing the sender's name, its logo, the message text
 * and the creation date. On each bind the stored timestamp is read as GMT and rewritten in the
 * device's time zone, the logo is loaded with Glide, and a tap on the card hands the message to
 * the listener given at construction, so the host screen decides what happens next.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pro.elvilor.stayinandroid.Models.MessageModel;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.MessageClickListener;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {



    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mMessageText;

        public TextView mTimeText;

        public TextView mBusinessNameText;

        public ImageView mLogoIMG;

        public ConstraintLayout mConstraintLayout;

        public View mView;

        public CardView mCardView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mConstraintLayout = v.findViewById(R.id.messageCardConstraintLayout);
            mBusinessNameText = v.findViewById(R.id.messageCardName);
            mTimeText = v.findViewById(R.id.messageCardDate);
            mMessageText = v.findViewById(R.id.messageCardContent);
            mCardView = v.findViewById(R.id.message_card_menu);
            mLogoIMG = v.findViewById(R.id.messageCardLogo);
        }

    }

    private List<MessageModel> mDataset;
    private Context mContext;

    private MessageClickListener messageClickListener;

    /**
     * The list, context and listener are kept as given; Glide image loads are tied to the context,
     * and the listener receives every card tap.
     */
    public MessageListAdapter(List<MessageModel> myDataset, Context context, MessageClickListener listener) {
        mDataset = myDataset;
        mContext = context;
        this.messageClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.message_card, parent, false);

        return new MessageListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageListAdapter.ViewHolder holder, int position) {
        final MessageModel msgModel = mDataset.get(position);


        String stringDate = msgModel.getCreated();

        // Parsing in GMT and formatting in the default zone shifts the time to the device's zone,
        // so near midnight the shown day can differ from the stored one.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A missing date, or one in another format, leaves d null and the row shows no date.
        Date d = null;
        try {
            if (stringDate != null) d = f.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Output is an abbreviated weekday, then the day, month abbreviation and four-digit year
        // with no spaces between them, always with English names whatever the device language.
        DateFormat targetFormat = new SimpleDateFormat("E dMMMyyyy", Locale.ENGLISH);
        targetFormat.setTimeZone(TimeZone.getDefault());

        holder.mTimeText.setText(d != null ? targetFormat.format(d) : "");
        holder.mBusinessNameText.setText(msgModel.getBusiness().getName());
        holder.mMessageText.setText(msgModel.getMessage());

        RequestOptions options = new RequestOptions();
        // Center-crop scales the logo to fill the image view and cuts off whatever overflows.
        options.centerCrop();

        Glide.with(mContext).load(msgModel.getBusiness().getLogo()).apply(options).into(holder.mLogoIMG);



        // A fresh listener is set on each bind, so a recycled card reports the message it now
        // shows, not the one it showed before.
        holder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                messageClickListener.onMessageClick(msgModel);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}

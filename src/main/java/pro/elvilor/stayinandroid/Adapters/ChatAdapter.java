/*
 * Renders chat messages in a RecyclerView, using one chat card per row that holds both a left and
 * a right bubble. onBindViewHolder picks the side from the message's sender: the value 1 shows the
 * right bubble with the customer's profile image, and any other value shows the left bubble with
 * the business logo. Images load through Glide with centre cropping into the ImageView for that
 * side.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pro.elvilor.stayinandroid.Models.MessageModel;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.MessageClickListener;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {


    /**
     * Messages in display order; the adapter only reads this list.
     */
    private List<MessageModel> mDataset;
    private Context mContext;

    /**
     * Holds both bubble sets of one card, so binding only switches visibility instead of inflating
     * a different layout for each sender.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ConstraintLayout mConstraintLayout;
        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;

        public TextView mMessageText;
        public TextView mMessageText2;

        public CardView mCardView;
        public ImageView mLogoIMG;
        public ImageView mLogoIMG2;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;

            mConstraintLayout = mView.findViewById(R.id.chatCardConstraintLayout);
            mMessageText = mView.findViewById(R.id.chatCardContent);
            mMessageText2 = mView.findViewById(R.id.chatCardContent2);
            mCardView = mView.findViewById(R.id.chat_card_menu);
            mLogoIMG = mView.findViewById(R.id.chatCardLogo);
            mLogoIMG2 = mView.findViewById(R.id.chatCardLogo2);
            leftLayout= mView.findViewById(R.id.chatLeftLayout);
            rightLayout = mView.findViewById(R.id.chatRightLayout);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public ChatAdapter(List<MessageModel> dataSet, Context context, MessageClickListener messageClickListener) {
        mDataset = dataSet;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_card, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MessageModel messageModel = mDataset.get(position);
        String dateInString = messageModel.getCreated();
        DateFormat utcSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcSdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        // A null created time skips parsing, and a malformed one only prints the stack trace, so
        // binding goes on either way.
        try {
            if (dateInString != null) utcSdf.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E dMMMyyyy", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // Each branch sets the visibility of both layouts because holders are recycled; a holder
        // last bound to a sender-1 message would otherwise keep its right bubble visible when
        // reused for a business message.
        if(messageModel.getSender()==1){
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            // getCustomer() must be non-null for sender-1 messages, or this line throws
            // NullPointerException.
            Glide.with(mContext).load(messageModel.getCustomer().getProfileimg()).apply(requestOptions).into(holder.mLogoIMG2);
            holder.mMessageText2.setText(messageModel.getMessage());
        }
        else{
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            // Likewise, getBusiness() must be non-null for every other sender value.
            Glide.with(mContext).load(messageModel.getBusiness().getLogo()).apply(requestOptions).into(holder.mLogoIMG);
            holder.mMessageText.setText(messageModel.getMessage());
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Size of the caller's list, read fresh on each call.
        return mDataset.size();
    }
}

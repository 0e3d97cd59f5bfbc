/*
 * Feeds an image slider with pictures that Glide loads into each slide, with an optional cover
 * image URL placed ahead of the gallery list. getCount and onBindViewHolder share one offset rule:
 * when the cover string is non-empty, slide 0 shows the cover and slide n shows gallery item n-1;
 * otherwise slides map straight onto the list. Each slide is a slider_card layout whose image view
 * gets a center-cropped load.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GalleryModel;
import pro.elvilor.stayinandroid.R;

public class SliderImageAdapter extends
        SliderViewAdapter<SliderImageAdapter.SliderAdapterVH> {

    private Context mContext;
    private List<GalleryModel> mDataset;
    /**
     * A non-empty value adds a cover slide in front; the value must not be null, because length()
     * is called on it.
     */
    private String mCover;

    public SliderImageAdapter(List<GalleryModel> pictures, String cover, Context context) {
        this.mContext = context;
        this.mDataset = pictures;
        this.mCover = cover;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_card, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        // Same test as getCount, so positions and counts agree; for example, a cover plus 3
        // pictures gives 4 slides, and position 2 loads gallery item 1.
        if (mCover.length() > 0) {
            if (position == 0) {
                Glide.with(viewHolder.itemView)
                        .load(mCover)
                        .apply(requestOptions)
                        .into(viewHolder.imageViewBackground);
            }
            else {
                GalleryModel gm = mDataset.get(position - 1);
                Glide.with(viewHolder.itemView)
                        .load(gm.getPic())
                        .apply(requestOptions)
                        .into(viewHolder.imageViewBackground);
            }
        }
        else {
            GalleryModel gm = mDataset.get(position);
            Glide.with(viewHolder.itemView)
                    .load(gm.getPic())
                    .apply(requestOptions)
                    .into(viewHolder.imageViewBackground);
        }
    }

    @Override
    public int getCount() {
        //The cover image, when present, is shown as an extra first slide
        if (mCover.length()>0) {
            // An empty gallery with a cover still gives one slide, the cover, which is also what
            // size() + 1 yields for size 0.
            if (mDataset.size() == 0) {
                return 1;
            }
            return mDataset.size() + 1;
        }
        return mDataset.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        View itemView;
        ImageView imageViewBackground;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.slider_card_image);
            this.itemView = itemView;
        }
    }

}

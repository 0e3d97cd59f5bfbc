/*
 * Feeds an auto image slider with a fixed number of slide cards: the caller sets how many through
 * setCount, and each slide inflates the slider card layout. Binding only attaches a click listener
 * that does nothing.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;

import pro.elvilor.stayinandroid.R;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    /**
     * Starts at 0, so the slider shows no slides until setCount is called; the slider library
     * reads it through getCount.
     */
    private int mCount;

    private Context context;
    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent means the layout parameters on the card's root element are
        // not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_card, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(final SliderAdapterVH viewHolder, int position) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mCount;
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

/*
 * Callbacks for taps on one feed row, found by its position in the list. The like callback gets
 * the heart and count views so it can update them in place.
 */
package pro.elvilor.stayinandroid.Utils;

import android.widget.ImageView;
import android.widget.TextView;

public interface FeedItemClickListner {
    void onPictureClicked(int position, ImageView imageView);
    void onFileClicked(int position);
    void onLikeClicked(int position, ImageView imageViewHeart, TextView textViewLikeCount);
    void onItemClicked(int position);
}

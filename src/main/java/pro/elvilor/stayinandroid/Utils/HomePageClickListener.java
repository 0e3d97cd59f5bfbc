/*
 * A callback for a tap on the home page, passing the isOnDelivery flag.
 */
package pro.elvilor.stayinandroid.Utils;

public interface HomePageClickListener {
    void onPageClicked(boolean isOnDelivery);
}

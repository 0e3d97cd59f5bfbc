/*
 * Pages two HomeFragment instances in a ViewPager, titled On-Delivery and Pickup, and remembers
 * which fragment currently sits at each position. instantiateItem records each fragment as the
 * pager creates or restores it, and destroyItem drops it. getRegisteredFragment therefore returns
 * the live fragment for a position, or null.
 */
package pro.elvilor.stayinandroid.Adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pro.elvilor.stayinandroid.Fragments.HomeFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * getItem and getPageTitle handle only positions 0 and 1, so this count must match them.
     */
    private static int NUM_ITEMS = 2;

    // Maps integer positions of the fragments to strong references to the fragments
    SparseArray<Fragment> registeredFragments = new SparseArray<>();


    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
// Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeFragment.newInstance(0, "Page # 1");
            case 1:
                return HomeFragment.newInstance(1, "Page # 2");
            default:
                return null;
        }
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds rather than
        // calling getItem, so recording here catches both new and restored fragments.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for any position whose fragment is not currently instantiated.
        return registeredFragments.get(position);
    }
    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "On-Delivery";
            case 1:
                return "Pickup";
            default:
                return null;
        }
    }

}

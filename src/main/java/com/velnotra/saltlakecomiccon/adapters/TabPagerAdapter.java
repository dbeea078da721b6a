/*
 * Supplies the seven dashboard pages of a swipeable pager, in order schedule, guests, booths, map,
 * news, event details and pass, with a matching title for each. Fragments are created on demand by
 * getItem and tracked in a position-keyed map while attached, so other code can reach a live page
 * through getRegisteredFragment. Positions in getItem, getPageTitle and getCount must stay aligned
 * when pages are added or reordered.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velnotra.saltlakecomiccon.fragments.EventDetailsFragment;
import com.velnotra.saltlakecomiccon.fragments.ExhibitFragment;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.fragments.TicketFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.MapFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SocialFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Live fragments keyed by page position; entries are added in instantiateItem and removed in
     * destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Here you create your Fragment instance according to the position
        if (position == 0) {
            fragment = new ScheduleFragment();
        } else if (position == 1) {
            fragment = new GuestFragment();
        } else if (position == 2) {
            fragment = new ExhibitFragment();
        } else if (position == 3) {
            fragment = new MapFragment();
        } else if (position == 4) {
            fragment = new SocialFragment();
        } else if (position == 5) {
            fragment = new EventDetailsFragment();
        } else {
            // Position 6, the last page, falls through to the ticket page.
            fragment = new TicketFragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of positions handled in getItem and getPageTitle, 0 through 6.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle = null;

        // Here you provide the page title according to the position
        switch(position) {
            case 0:
                pageTitle = "Schedule";
                break;
            case 1:
                pageTitle = "Guests";
                break;
            case 2:
                pageTitle = "Booths";
                break;
            case 3:
                pageTitle = "Map";
                break;
            case 4:
                pageTitle = "News";
                break;
            case 5:
                pageTitle = "Event Details";
                break;
            case 6:
                pageTitle = "My Pass";
                break;
        }

        // Null for any position outside 0 to 6.
        return pageTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds instead of
        // calling getItem, so registering here records both fresh and restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    // Unregister when the item is inactive
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Returns the fragment for the position (if instantiated)
    public Fragment getRegisteredFragment(int position) {
        // Null when the page at that position is not currently instantiated.
        return registeredFragments.get(position);
    }
}

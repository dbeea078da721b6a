/*
 * Shows the event's featured items as a list on the home screen and opens a detail screen for the
 * tapped one. Rows are built after the ListView's first layout, since each HomeFragmentRow is
 * given the view's width along with an image URL made from the event image root and the item's
 * path. A tap looks up the same DataStore featured list by position and dispatches on the item's
 * type string. With no featured items a single "Welcome" title row is shown instead.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.HomeFragmentRow;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "HOME_FRAGMENT";

    private ListView listView;
    private ListRowAdapter listAdapter;

    /**
     * The arguments bundle is empty; nothing here reads it back.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        listView = (ListView)rootView.findViewById(R.id.homeListView);

        listAdapter = new ListRowAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        //The rows need the ListView's width, so they are set up after its first layout
        listView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so setupListRows runs once, after the width is
                // known; before Jelly Bean only the older removeGlobalOnLayoutListener exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                setupListRows();
            }
        });

        return rootView;
    }

    private void setupListRows() {
        // Each image URL is the root, a slash, then the item's path, so root R and path p give
        // R/p.
        String imageRoot = EventConfiguration.getInstance(getActivity()).getImageRootURL();

        List<FeaturedItem> featuredItems = DataStore.getInstance(getActivity()).getFeaturedItems();
        // A null or empty list falls back to the welcome row, which has no matching featured item.
        if (featuredItems != null && featuredItems.size() > 0) {
            List<ListRow> listRows = new ArrayList<>();

            for (FeaturedItem item : featuredItems) {
                HomeFragmentRow row = new HomeFragmentRow(imageRoot + "/" + item.getImagePath(), listView.getWidth());
                listRows.add(row);
            }
            listAdapter.setRows(listRows);
        } else {
            List<ListRow> listRows = new ArrayList<>();

            TitleRow titleRow = new TitleRow("Welcome");
            listRows.add(titleRow);
            listAdapter.setRows(listRows);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list is read again rather than kept from setup. The size check ignores positions
        // outside it, so tapping the welcome row at position 0 with no items does nothing.
        List<FeaturedItem> featuredItems = DataStore.getInstance(getActivity()).getFeaturedItems();

        if (featuredItems != null && featuredItems.size() > position){
            FeaturedItem item = featuredItems.get(position);

            // Only these three type strings open anything; any other type is ignored.
            if (item.getType().equals("ANNOUNCEMENT")){
                showAnnouncementForItem(item);
            }else if (item.getType().equals("GUEST")){
                showGuestDetailForItem(item);
            }else if (item.getType().equals("SCHEDULE")){
                showScheduleDetailForItem(item);
            }
        }
    }

    /**
     * Announcements pass their title, content and image path directly rather than an ID.
     */
    private void showAnnouncementForItem(FeaturedItem item){
        Intent i = new Intent(getActivity(), FeatureDetailActivity.class);
        i.putExtra("titleText", item.getTitle());
        i.putExtra("content", item.getContent());
        i.putExtra("imagePath", item.getImagePath());
        startActivity(i);
    }

    /**
     * Guest and schedule screens both get getIdForType, under different extra keys.
     */
    private void showGuestDetailForItem(FeaturedItem item){
        Intent i = new Intent(getActivity(), GuestDetailActivity.class);
        i.putExtra("guestID", item.getIdForType());
        startActivity(i);
    }

    private void showScheduleDetailForItem(FeaturedItem featuredItem) {
        Intent i = new Intent(getActivity(), ScheduleItemDetailActivity.class);
        i.putExtra("scheduleItemID", featuredItem.getIdForType());
        startActivity(i);
    }
}

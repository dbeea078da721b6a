/*
 * Shows the DataStore's featured guests as icon rows in a section-indexed list and opens a guest
 * detail screen for the tapped row. onCreateView builds the adapter and calls setupGuestList,
 * which toggles the empty notice and replaces the rows. onItemClick turns a position back into a
 * guest by checking categorizedGuestList, then scheduleItemGuestList, and otherwise reading the
 * featured list from DataStore again. The chosen category survives recreation through
 * onSaveInstanceState and onCreate, and a picker result stored by onActivityResult runs
 * setupGuestList again.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.DashFragment;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class FeaturedGuestFragment extends Fragment implements DashFragment, AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final String TAG = "FEATURED_GUEST_FRAGMENT";
    /**
     * Bundle key under which the chosen guest category is saved and restored.
     */
    public static final String SELECTED_GUEST_CATEGORY = "SELECTED_GUEST_CATEGORY";

    /**
     * Matched in onActivityResult to recognise the category picker's result.
     */
    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;
    private ListView guestListView;
    private TextView guestCategoryName;
    private View guestHeader;
    private String selectedGuestCategory;
    /**
     * Kept as a field so setupGuestList can reach the notice view after onCreateView has returned.
     */
    private View rootView;

    private ListRowAdapter adapter;

    private ScheduleItem scheduleItem;
    private List<Guest> categorizedGuestList;
    private List<Guest> scheduleItemGuestList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_featured_guest, container, false);

        guestListView = (ListView) rootView.findViewById(R.id.guestListView);



        guestHeader = rootView.findViewById(R.id.guestHeader);

        // The section-indexed adapter is held through the ListRowAdapter type; setupListRows
        // replaces all of its rows each time.
        adapter = new SectionIndexedListRowAdapter(getActivity());
        guestListView.setAdapter(adapter);

        guestListView.setOnItemClickListener(this);

        setupGuestList();

        return rootView;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so the category stays null.
        if(savedInstanceState != null)
        {
            selectedGuestCategory = savedInstanceState.getString(SELECTED_GUEST_CATEGORY);;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_GUEST_CATEGORY,selectedGuestCategory);
    }

    public void setupGuestList()
    {
        // Returns without touching views or DataStore while the fragment is not attached, when
        // getActivity can be null, for example if this runs from a late result callback.
        if (!isAdded())
        {
            return;
        }

        // Rows are rebuilt only while no schedule-item guest list is set; otherwise the current
        // rows stay.
        if(scheduleItemGuestList == null)
        {
            List<Guest> guestList = DataStore.getInstance(getActivity()).getFeaturedGuests();
            // The notice and the rows come from the same list. An empty list, or none before the
            // data has loaded, therefore gives no rows and a visible notice.
            if(guestList == null || guestList.size() < 1)
            {
                rootView.findViewById(R.id.noFeaturedGuestNotification).setVisibility(View.VISIBLE);
            }
            else
            {
                rootView.findViewById(R.id.noFeaturedGuestNotification).setVisibility(View.GONE);
            }


            // Scrolling by zero pixels stops any fling in progress before the rows are swapped.
            guestListView.smoothScrollBy(0, 0);


            setupListRows(guestList);
        }

    }


    private void setupListRows(List<Guest> guestList)
    {
        List<ListRow> listRows = new ArrayList<ListRow>();
        // A null or empty list yields no rows, which clears the adapter instead of leaving old
        // rows.
        if (guestList != null && guestList.size() > 0)
        {
            for (Guest guest : guestList)
            {
                GuestIconRow row = new GuestIconRow(guest);
                listRows.add(row);
            }
        }

        adapter.setRows(listRows);

    }


    /**
     * Keeps, in input order, each guest whose categories contain selectedGuestCategory; guests
     * with null categories are dropped. guestList must not be null, since the loop reads it
     * directly.
     */
    private List<Guest> getCategorizedGuestList(List<Guest> guestList)
    {
        List<Guest> newList = new ArrayList<Guest>();
        for(Guest g : guestList)
        {
            if(g.getCategories() != null && g.getCategories().contains(selectedGuestCategory) )
            {
                newList.add(g);
            }
        }
        return newList;
    }


    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id)
    {

        Guest g;
        // The checks follow the list the rows were built from; with both lists null, position 2
        // picks the third featured guest from DataStore.
        if (categorizedGuestList != null)
        {
            g = categorizedGuestList.get(position);
        }
        else if(scheduleItemGuestList == null)
        {
            g = DataStore.getInstance(getActivity()).getFeaturedGuests().get(position);
        }
        else
        {
            g = scheduleItemGuestList.get(position);
        }

        if (g != null)
        {
            Intent intent = new Intent(getActivity(), GuestDetailActivity.class);
            intent.putExtra("guestID", g.getId());
            startActivity(intent);
        }




    }

    @Override
    public void selectedEventChanged()
    {
    }

    @Override
    public void dashboardActivityLoadedData()
    {


    }

    @Override
    public void onClick(View view)
    {
        // Only a tap on the header view opens the picker, and only when no schedule item is set.
        if(view == guestHeader)
        {
            if(scheduleItem != null)
            {
                //DO nothing can't change guest list for a schedule item
            }
            else
            {
                showCategoryPicker();
            }
        }

    }

    private void showCategoryPicker()
    {
        // The picker receives the DataStore's guest categories and the current selection under the
        // GUEST_CATEGORY key.
        Intent intent = PickerActivity.getIntent(getActivity(), "GUEST_CATEGORY", "Select a Guest Category", DataStore.getInstance(getActivity()).getGuestCategories(), selectedGuestCategory);
        intent.putExtra("PICKER_TYPE","guest");
        startActivityForResult(intent,REQUEST_CODE_SELECT_CATEGORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes leave the category unchanged.
        if(requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == Activity.RESULT_OK)
        {
            selectedGuestCategory = data.getStringExtra("SELECTED_VALUE");

            // A null or empty result skips the refresh but has already replaced
            // selectedGuestCategory.
            if(selectedGuestCategory != null && !selectedGuestCategory.equals(""))
            {
                setupGuestList();
            }


        }

    }
}

/*
 * Lists guests as icon rows: every guest, only those in one chosen category, or only those
 * attached to a schedule item whose ID arrives in the arguments, and opens a guest detail screen
 * for the tapped row. onCreate settles the category from saved state, then the arguments, then
 * "All Guests". onCreateView loads a schedule item's guests when one is named and then calls
 * setupGuestList, which filters by category only while no schedule-item list is set. Tapping the
 * header starts a category picker whose result comes back through onActivityResult to
 * setupGuestList, and onItemClick resolves positions against whichever list built the rows.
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

public class GuestFragment extends Fragment implements DashFragment, AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final String TAG = "GUEST_FRAGMENT";
    /**
     * Bundle key under which the chosen category is saved and restored.
     */
    public static final String SELECTED_GUEST_CATEGORY = "SELECTED_GUEST_CATEGORY";

    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;
    private ListView guestListView;
    private TextView guestCategoryName;
    private View guestHeader;
    /**
     * "All Guests" means no filter; any other value must equal an entry in a guest's categories to
     * keep that guest.
     */
    private String selectedGuestCategory;

    private ListRowAdapter adapter;

    /**
     * Set only when the arguments name a schedule item that the DataStore finds; while set, the
     * header does not open the picker.
     */
    private ScheduleItem scheduleItem;
    private List<Guest> categorizedGuestList;
    /**
     * Once non-null, setupGuestList leaves the rows alone, so the schedule item's guests stay
     * shown.
     */
    private List<Guest> scheduleItemGuestList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_guest, container, false);

        guestListView = (ListView) rootView.findViewById(R.id.guestListView);


        guestCategoryName = (TextView) rootView.findViewById(R.id.guestCategoryName);
        guestHeader = rootView.findViewById(R.id.guestHeader);

        adapter = new SectionIndexedListRowAdapter(getActivity());


        String scheduleItemID = null;
        if(getArguments() != null)
        {
            scheduleItemID = getArguments().getString("scheduleItemID");
        }

        if (scheduleItemID != null)
        {
            DataStore dataStore = DataStore.getInstance(getActivity());
            scheduleItem = dataStore.findScheduleItemByID(scheduleItemID);
            if (scheduleItem != null)
            {
                scheduleItemGuestList = dataStore.getGuestList(scheduleItem);
                // Rows are filled before the adapter is attached below; setupGuestList then skips
                // its own rebuild while this list is non-null.
                setupListRows(scheduleItemGuestList);
                // Hides the category button because a schedule item's guest list cannot be
                // filtered.
                rootView.findViewById(R.id.guestCategoryButton).setVisibility(View.GONE);
            }

        }


        guestListView.setAdapter(adapter);
        guestListView.setOnItemClickListener(this);

        setupGuestList();

        // Without this listener onClick never runs and the category picker cannot open.
        guestHeader.setOnClickListener(this);

        return rootView;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String selectedCategory = null;
        if (getArguments() != null)
        {
            selectedCategory = getArguments().getString("selectedGuestCategory");
        }
        // Saved state wins over the argument, which wins over the default; saved "Artists" with
        // argument "Writers" gives "Artists".
        if (savedInstanceState != null)
        {
            selectedGuestCategory = savedInstanceState.getString(SELECTED_GUEST_CATEGORY);
        }
        if (selectedGuestCategory == null)
        {
            selectedGuestCategory = selectedCategory;
        }

        if (selectedGuestCategory == null)
        {
            selectedGuestCategory = "All Guests";
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_GUEST_CATEGORY, selectedGuestCategory);
    }

    public void setupGuestList()
    {
        if (!isAdded())
        {
            return;
        }

        if(scheduleItemGuestList == null)
        {
            List<Guest> guestList = DataStore.getInstance(getActivity()).getGuests();

            // Any other category filters: "Artists" shows "ARTISTS" as the heading and keeps only
            // guests whose categories contain "Artists". The else branch also turns a null
            // category into "All Guests" and clears categorizedGuestList so onItemClick indexes
            // the full list.
            if (selectedGuestCategory != null && !selectedGuestCategory.equals("All Guests"))
            {
                guestCategoryName.setText(selectedGuestCategory.toUpperCase());
                // The filtered copy is kept in a field because onItemClick must index the same
                // list the rows came from.
                categorizedGuestList = getCategorizedGuestList(guestList);
                guestList = categorizedGuestList;
            }
            else
            {
                selectedGuestCategory = "All Guests";
                guestCategoryName.setText(selectedGuestCategory.toUpperCase());
                categorizedGuestList = null;
            }
            guestListView.smoothScrollBy(0, 0);


            setupListRows(guestList);
        }

    }


    private void setupListRows(List<Guest> guestList)
    {
        List<ListRow> listRows = new ArrayList<ListRow>();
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
     * with null categories are dropped. guestList must not be null.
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
        // The order matters: the filtered list wins, then the full DataStore list when no schedule
        // item is shown, then the schedule item's guests.
        if (categorizedGuestList != null)
        {
            g = categorizedGuestList.get(position);
        }
        else if(scheduleItemGuestList == null)
        {
            // Reads the full list from DataStore again, so positions match the rows only while
            // that list is unchanged.
            g = DataStore.getInstance(getActivity()).getGuests().get(position);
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
        Intent intent = PickerActivity.getIntent(getActivity(), "GUEST_CATEGORY", "Select a Guest Category", DataStore.getInstance(getActivity()).getGuestCategories(), selectedGuestCategory);
        intent.putExtra("PICKER_TYPE","guest");
        startActivityForResult(intent,REQUEST_CODE_SELECT_CATEGORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes leave the category as it was.
        if(requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == Activity.RESULT_OK)
        {
            selectedGuestCategory = data.getStringExtra("SELECTED_VALUE");
            // A null or empty result skips the refresh but still replaces the selection; the next
            // setupGuestList call turns a null into "All Guests".
            if(selectedGuestCategory != null && !selectedGuestCategory.equals(""))
            {
                setupGuestList();
            }


        }

    }
}

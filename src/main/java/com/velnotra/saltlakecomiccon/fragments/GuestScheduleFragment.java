/*
 * Shows the schedule items of one guest, whose ID arrives in the fragment arguments, and lets the
 * user open an item, see it on a map, or add it to or remove it from their own schedule.
 * onCreateView loads the guest's items from DataStore once into guestSchedule; setupSchedule
 * rebuilds the rows from that list at creation, on each resume and after a removal. Adding goes
 * through a reminder picker started for a result, and onActivityResult turns the choice into
 * minutes, or 0 on cancel, before calling addScheduleItemToMySchedule from the parent class.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuestScheduleFragment extends AddToScheduleFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Matched in onActivityResult to recognise the reminder picker's result.
     */
    public static final int REQUEST_CODE_SELECT_TIME = 9003;


    private ListRowAdapter scheduleAdapter;
    private ListView scheduleListView;
    private View rootView;

    /**
     * Stays null when no guest matches the ID, which leaves the list empty and makes onItemClick
     * unusable.
     */
    private List<ScheduleItem> guestSchedule;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_guest_schedule, container, false);
        scheduleListView = (ListView) rootView.findViewById(R.id.scheduleListView);
        scheduleAdapter = new ListRowAdapter(getActivity());
        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setOnItemClickListener(this);

        String  guestID = null;
        if (getArguments() != null)
        {
            guestID = getArguments().getString("guestID");
        }

        DataStore dataStore = DataStore.getInstance(getActivity());

        // The ID is null when no arguments are given; if no guest is found, guestSchedule stays
        // null.
        Guest guest = dataStore.findGuestByID(guestID);
        if (guest != null)
        {
            guestSchedule = dataStore.getGuestScheduleItems(guest);
            setupSchedule();
        }

        scheduleListView.setFastScrollEnabled(false);

        return rootView;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rows are rebuilt on every resume, including after returning from a screen this fragment
        // started.
        setupSchedule();
    }


    @Override
    protected void setupSchedule()
    {
        List<ListRow> scheduleRows = new ArrayList<ListRow>();

        // No schedule is loaded when the guest could not be found
        if (guestSchedule != null)
        {
            for (ScheduleItem scheduleItem : guestSchedule)
            {
                // This fragment listens to each row's clicks; onClick acts only on views whose tag
                // holds a ScheduleItem.
                ScheduleItemRow row = new ScheduleItemRow(scheduleItem, true);
                row.setClickListener(this);
                scheduleRows.add(row);


            }
        }

        scheduleAdapter.setRows(scheduleRows);


    }

    @Override
    public void onClick(View view)
    {
        if(view.getTag() != null && view.getTag() instanceof ScheduleItem)
        {
            if (view.getId() == R.id.showOnMapText)
            {
                showMapForItem((ScheduleItem)view.getTag());
            }

            else if (view.getId() == R.id.addRemoveText)
            {
                ScheduleItem scheduleItem = (ScheduleItem) view.getTag();
                // Toggles membership: an item already in the schedule is removed at once and the
                // rows rebuilt, otherwise the reminder picker runs before the item is added.
                if (DataStore.getInstance(getActivity()).isItemInMySchedule(scheduleItem))
                {
                    DataStore.getInstance(getActivity()).removeItemFromMySchedule(scheduleItem, getActivity(), true);
                    setupSchedule();
                }
                else
                {
                    showAlertTimePicker(scheduleItem);
                }
            }
            
        }

    }

    private void showAlertTimePicker(ScheduleItem scheduleItem)
    {
        // The item is passed into the picker so onActivityResult can read it back from the
        // result's TAG extra.
        Intent intent = PickerActivity.getIntent(getActivity(), scheduleItem, "Would you like to be reminded?", "No Thanks", Utils.getReminderTimes(), "10 Minutes Before");
        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME);
    }

    private void showMapForItem(ScheduleItem scheduleItem)
    {
        // The map screen receives the item's coordinates and map ID as extras.
        double x = scheduleItem.getX();
        double y = scheduleItem.getY();

        Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
        intent.putExtra("xMark",x);
        intent.putExtra("yMark",y);
        intent.putExtra("map_id", scheduleItem.getMapId());
        startActivity(intent);



    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_CODE_SELECT_TIME)
        {
            // Both outcomes add the item: OK uses the chosen reminder converted to minutes, while
            // a cancel adds it with 0 minutes.
            if (resultCode == Activity.RESULT_OK)
            {
                String reminderTimeString = data.getStringExtra("SELECTED_VALUE");
                int minutesBefore = Utils.reminderTimeToMinutes(reminderTimeString);
                ScheduleItem scheduleItem = (ScheduleItem) data.getSerializableExtra("TAG");
                addScheduleItemToMySchedule(scheduleItem,minutesBefore);

            }
            else if(resultCode == Activity.RESULT_CANCELED)
            {
                ScheduleItem scheduleItem = (ScheduleItem)data.getSerializableExtra("TAG");
                addScheduleItemToMySchedule(scheduleItem,0);
            }

        }


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Position indexes guestSchedule directly, matching the order in which setupSchedule added
        // the rows.
        ScheduleItem scheduleItem = guestSchedule.get(position);
        Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
        intent.putExtra("scheduleItemID", scheduleItem.getID());
        startActivity(intent);
    }

}

/*
 * Base for fragments that let the user put schedule items on their own schedule with a reminder
 * lead time; each subclass redraws through setupSchedule after a change.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

public abstract class AddToScheduleFragment extends Fragment {
    protected void addScheduleItemToMySchedule(ScheduleItem item, int minutesBefore) {
        // Set before the store toggles the item, so an added item carries its reminder offset.
        item.setMinutesToNotify(minutesBefore);
        DataStore.getInstance(getActivity()).addOrRemoveItemInMySchedule(item, getActivity());
        setupSchedule();
    }

    protected abstract void setupSchedule();
}

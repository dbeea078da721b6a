/*
 * Builds the settings screen, which shows one tappable blurb per configured event and a toggle for
 * push notifications. Tapping a blurb either makes that event the selected one and tells the
 * DashboardActivity, or shows a notice when the event has no data URL. Switching the toggle off
 * while any saved schedule item has a notification lead time asks for confirmation first. Every
 * other toggle change is stored in EventConfiguration and push setup is rerun through Utils. The
 * toggle is reloaded from the stored flag on each resume.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.EventInfoBlurb;

import java.util.List;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private LinearLayout eventInformationContainer;
    private ToggleButton pushToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The root shares onClick with the blurbs, and onClick ignores any view that is not an
        // EventInfoBlurb, so a tap on the background does nothing.
        rootView.setOnClickListener(this);

        eventInformationContainer = (LinearLayout) rootView.findViewById(R.id.eventInformationContainer);
        pushToggle = (ToggleButton) rootView.findViewById(R.id.pushToggle);

        List<EventInformation> events = EventConfiguration.getInstance(getActivity()).getEventList();

        // A null or empty event list leaves the container without blurbs.
        if (events != null && events.size() > 0) {
            for (EventInformation eventInfo : events) {
                EventInfoBlurb blurb = new EventInfoBlurb(getActivity());
                blurb.useWithEvent(getActivity(), eventInfo);
                // All blurbs use this one listener, which tells them apart by the event ID each
                // carries.
                blurb.setOnClickListener(this);
                eventInformationContainer.addView(blurb);
            }
        }

        pushToggle.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // CompoundButton calls onCheckedChanged only when this changes the state, so a resume that
        // matches the current state does nothing.
        pushToggle.setChecked(EventConfiguration.getInstance(getActivity()).isPushEnabled());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a switch to off with alerts pending asks first. Switching on, or off with no
        // alerts, goes straight to the else branch. While the dialog is open, the toggle already
        // shows off.
        if (!isChecked && hasAlerts()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Warning")
                    .setMessage("This will disable your scheduled item notifications!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This stores the flag before rerunning push setup, in the same order
                            // as the else branch.
                            EventConfiguration.getInstance(getActivity()).setPushEnabled(getActivity(), false);
                            Utils.setupPushNotifications(getActivity());
                        }
                    })
                    .setNegativeButton("No, Keep Alerts", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Setting the toggle back to on calls onCheckedChanged with true,
                            // which takes the else branch and stores push as enabled again.
                            pushToggle.setChecked(true);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Dismissed with neither button: the alerts are kept, as with "No".
                            pushToggle.setChecked(true);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            EventConfiguration.getInstance(getActivity()).setPushEnabled(getActivity(), isChecked);
            Utils.setupPushNotifications(getActivity());
        }
    }

    /**
     * Returns true as soon as any item on any saved day has a lead time above zero. For example,
     * items with 0 and 15 minutes give true at the 15. A null or empty schedule, or days with no
     * items, give false.
     */
    private boolean hasAlerts() {
        List<ScheduleDay> mySchedule = DataStore.getInstance(getActivity()).getMySchedule();
        if (mySchedule != null && mySchedule.size() > 0) {
            for (ScheduleDay day : mySchedule) {
                List<ScheduleItem> items = day.getItems();
                if (items != null && items.size() > 0) {
                    for (ScheduleItem item : items) {
                        if (item.getMinutesToNotify() > 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof EventInfoBlurb) {
            EventInfoBlurb blurb = (EventInfoBlurb) v;
            String eventID = blurb.getEventID();
            EventInformation info = EventConfiguration.getInstance(getActivity()).getEventByEventID(eventID);
            // A null data URL is what marks an event as not active.
            if (info.getDataURL() != null) {
                // The new ID is stored first, and then the activity is told the selection changed.
                EventConfiguration.getInstance(getActivity()).setSelectedEventID(eventID);
                ((DashboardActivity) getActivity()).selectedEventChanged();
            } else {
                showInactiveEventNotice();
            }
        }
    }

    private void showInactiveEventNotice() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle("Sorry");
        // The notice cannot be cancelled, so it closes only through OK, whose handler does nothing
        // beyond that.
        adb.setMessage("That event is not currently active")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = adb.create();
        alert.show();
    }
}

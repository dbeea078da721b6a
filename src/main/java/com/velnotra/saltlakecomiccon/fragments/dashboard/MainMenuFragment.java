/*
 * Dashboard menu with buttons to each section and a short list of the user's upcoming schedule
 * items. On resume, and whenever the hosting DashboardActivity reports an event change or finished
 * data load through the DashFragment callbacks, it recomputes which of three states to show and
 * refills the upcoming items. Button images and colors are found by resource name with the
 * selected event ID as suffix. Some buttons first check DataStore or the selected event and show a
 * Toast instead of launching when nothing is available. The fragment casts its activity to
 * DashboardActivity, so it must be hosted by one.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ExhibitFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FAQFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.GuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.SocialFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.TicketFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.ScheduleItemBlurbView;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener, DashFragment {

    public static final String TAG = "Dashboard";

    private View socialButton;
    private View guestButton;
    private View scheduleButton;
    private View ticketsButton;
    private View exhibitorsButton;
    private View policiesButton;
    private View mapButton;

    /**
     * setupDashboard switches these two containers to show the menu, the error view, or neither.
     */
    private View dashContainer;
    private View errorContainer;

    private TextView myScheduleText;
    private TextView emptyScheduleText;
    private LinearLayout upcomingItemsContainer;

    /**
     * Its click asks DashboardActivity to reload data.
     */
    private Button reloadButton;

    private ImageView guestImage;
    private ImageView exhibitImage;
    private ImageView socialImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        dashContainer = rootView.findViewById(R.id.dashContainer);
        errorContainer = rootView.findViewById(R.id.errorContainer);

        guestButton = rootView.findViewById(R.id.button_guests);
        scheduleButton = rootView.findViewById(R.id.button_schedule);
        ticketsButton = rootView.findViewById(R.id.button_tickets);
        exhibitorsButton = rootView.findViewById(R.id.button_exhibitors);
        socialButton = rootView.findViewById(R.id.button_social);
        policiesButton = rootView.findViewById(R.id.button_policies);
        mapButton = rootView.findViewById(R.id.button_map);

        myScheduleText = (TextView)rootView.findViewById(R.id.myScheduleText);
        emptyScheduleText = (TextView)rootView.findViewById(R.id.emptyScheduleText);
        upcomingItemsContainer = (LinearLayout)rootView.findViewById(R.id.upcomingItemsContainer);


        reloadButton = (Button)rootView.findViewById(R.id.reloadButton);

        guestImage = (ImageView)rootView.findViewById(R.id.guestIcon);
        exhibitImage = (ImageView)rootView.findViewById(R.id.exhibitIcon);
        socialImage = (ImageView)rootView.findViewById(R.id.socialIcon);

        guestButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        ticketsButton.setOnClickListener(this);
        exhibitorsButton.setOnClickListener(this);
        socialButton.setOnClickListener(this);
        policiesButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Refreshes on every resume so data or schedule changes made elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupDashboard();
        setupUpcomingItems();
    }

    /**
     * Three cases: no data and not loading shows the error view; no data while loading hides both
     * containers; any data shows the dashboard whether or not loading is still going on.
     */
    private void setupDashboard(){
        if (!DataStore.getInstance(getActivity()).hasData() && !((DashboardActivity)getActivity()).isLoadingData()){
            dashContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }else if (!DataStore.getInstance(getActivity()).hasData() && ((DashboardActivity)getActivity()).isLoadingData()) {
            dashContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
        }else {
            dashContainer.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);

            Resources resources = getActivity().getResources();
            String eventID = EventConfiguration.getInstance(getActivity()).getSelectedEventID();

            // Names are built from the event ID, so ID x looks up "button_background_guests_x".
            // getIdentifier returns 0 when no such resource exists, which the checks below use to
            // keep the layout's default images.
            int guestBackground = resources.getIdentifier("button_background_guests_" + eventID, "drawable",
                    getActivity().getPackageName());
            int exhibitBackground = resources.getIdentifier("button_background_exhibits_" + eventID, "drawable",
                    getActivity().getPackageName());
            int socialBackground = resources.getIdentifier("button_background_social_" + eventID, "drawable",
                    getActivity().getPackageName());

            int scheduleColor = resources.getIdentifier("dash_button_schedule_" + eventID, "color",
                    getActivity().getPackageName());
            int ticketsColor = resources.getIdentifier("dash_button_tickets_" + eventID, "color",
                    getActivity().getPackageName());
            int policiesColor = resources.getIdentifier("dash_button_policies_" + eventID, "color",
                    getActivity().getPackageName());
            int mapColor = resources.getIdentifier("dash_button_map_" + eventID, "color",
                    getActivity().getPackageName());


            if (guestBackground > 0) {
                guestImage.setImageResource(guestBackground);
            }

            if (exhibitBackground > 0) {
                exhibitImage.setImageResource(exhibitBackground);
            }
            if (socialBackground > 0) {
                socialImage.setImageResource(socialBackground);
            }

            // The colors get no check like the images above, so each event ID needs all four color
            // resources.
            scheduleButton.setBackgroundColor(resources.getColor(scheduleColor));
            ticketsButton.setBackgroundColor(resources.getColor(ticketsColor));
            policiesButton.setBackgroundColor(resources.getColor(policiesColor));
            mapButton.setBackgroundColor(resources.getColor(mapColor));
        }
    }

    /**
     * Clears first because this runs on every resume and callback, and blurbs would otherwise pile
     * up. It asks the store with an argument of 5.
     */
    private void setupUpcomingItems() {
        upcomingItemsContainer.removeAllViews();
        List<ScheduleItem> items = DataStore.getInstance(getActivity()).getMyUpcomingScheduleItems(5);
        if (items != null && items.size() > 0){
            emptyScheduleText.setVisibility(View.GONE);

            for (ScheduleItem item : items){
                ScheduleItemBlurbView blurb = new ScheduleItemBlurbView(getActivity());
                blurb.useWithItem(getActivity(),item, true);
                // Blurbs share this click handler; onClick tells them apart from the buttons by
                // their type.
                blurb.setOnClickListener(this);

                upcomingItemsContainer.addView(blurb);
            }
        }else{
            emptyScheduleText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Buttons are matched by identity against the stored fields; schedule blurbs are matched by
     * class and open the detail for their item ID.
     */
    @Override
    public void onClick(View v) {
        if (v == guestButton){
            showGuests();
        }else if (v == scheduleButton){
            showSchedule();
        }else if (v == ticketsButton){
            showTickets();
        }else if (v == exhibitorsButton){
            showExhibitors();
        }else if (v == socialButton){
            showSocial();
        }else if (v == policiesButton){
            showPolicies();
        }else if (v == mapButton){
            showMap();
        }else if (v instanceof ScheduleItemBlurbView){
            ScheduleItemBlurbView blurb = (ScheduleItemBlurbView)v;
            String itemID = blurb.getScheduleItemID();
            Intent i = new Intent(getActivity(), ScheduleItemDetailActivity.class);
            i.putExtra("scheduleItemID", itemID);
            startActivity(i);
        }else if (v == reloadButton){
            ((DashboardActivity)getActivity()).fragmentRequestedReload();
            // Re-run right after the reload request so the containers follow the activity's
            // loading state at once.
            setupDashboard();
        }
    }

    private void showGuests(){
        Intent intent  = new Intent(getActivity(), GuestFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * A null or empty schedule shows a Toast instead of opening the screen.
     */
    private void showSchedule(){
        if (DataStore.getInstance(getActivity()).getFullSchedule() == null
                || DataStore.getInstance(getActivity()).getFullSchedule().size() == 0){
            Toast.makeText(getActivity(), "Schedule not yet available", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent  = new Intent(getActivity(), ScheduleFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * The selected event decides between the in-app ticket screen and opening its purchase URL
     * with ACTION_VIEW.
     */
    private void showTickets(){
        if (EventConfiguration.getInstance(getActivity()).getSelectedEvent().isAllowTicketLoading()) {
            Intent intent = new Intent(getActivity(), TicketFragmentActivity.class);
            startActivity(intent);
        }else{
            String url = EventConfiguration.getInstance(getActivity()).getPurchaseTicketsURL();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

    }

    private void showExhibitors(){

        if (DataStore.getInstance(getActivity()).getExhibits() == null
                || DataStore.getInstance(getActivity()).getExhibits().size() == 0){
            Toast.makeText(getActivity(), "Exhibitor list not yet available", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent  = new Intent(getActivity(), ExhibitFragmentActivity.class);
        startActivity(intent);
    }

    private void showSocial(){
        Intent intent  = new Intent(getActivity(), SocialFragmentActivity.class);
        startActivity(intent);
    }
    /**
     * The policies screen is backed by the FAQ list and needs it to be non-empty.
     */
    private void showPolicies(){
        if (DataStore.getInstance(getActivity()).getFaqList() == null
                || DataStore.getInstance(getActivity()).getFaqList().size() == 0){
            Toast.makeText(getActivity(), "Policy info not yet available", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent  = new Intent(getActivity(), FAQFragmentActivity.class);
        startActivity(intent);
    }

    private void showMap(){

        // Opens the map only when the selected event says it has one.
        if (EventConfiguration.getInstance(getActivity()).getSelectedEvent().isHasMap()) {
            Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
            startActivity(intent);
        }else{
            Toast.makeText(getActivity(), "Map unavailable", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same refresh as onResume, so the images, colors and upcoming items follow the new event.
     */
    @Override
    public void selectedEventChanged() {
        setupDashboard();
        setupUpcomingItems();
    }

    @Override
    public void dashboardActivityLoadedData() {
        setupDashboard();
        setupUpcomingItems();
    }
}

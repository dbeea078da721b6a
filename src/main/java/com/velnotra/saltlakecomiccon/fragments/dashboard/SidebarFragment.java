/*
 * Shows a sidebar with the user's saved schedule and favorite guests and vendors, plus a search
 * box that filters the full schedule, the guest list and the exhibit list by case-insensitive
 * substring into three tabbed result lists. onCreateView binds views, adapters and listeners.
 * onResume calls setup to rebuild the two personal lists from DataStore. Each edit of the search
 * box refills the three result ArrayLists, and setupScheduleResults turns them into adapter rows
 * in the same order, so the guest and exhibit click handlers can index those lists by row
 * position. Row clicks map positions back to model objects and start the matching detail activity.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.CompactScheduleItemRow;
import com.velnotra.saltlakecomiccon.listrows.text.GuestStripeTextRow;
import com.velnotra.saltlakecomiccon.listrows.text.TitleRow;
import com.velnotra.saltlakecomiccon.listrows.text.VendorStripeTextRow;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SidebarFragment extends Fragment {
    SharedPreferences prefs;

    private ListView myFavoritesList;
    private ListRowAdapter myFavoritesListAdapter;
    private ListView myScheduleList;
    private ListRowAdapter myScheduleListAdapter;
    private ListView scheduleResultsList;
    private ListRowAdapter scheduleResultsListAdapter;
    private ListView guestResultsList;
    private ListRowAdapter guestResultsListAdapter;
    private ListView exhibitResultsList;
    private ListRowAdapter exhibitResultsListAdapter;

    private Button clearButton;
    private Button reloadData;

    TextView myFavoritesLabel;
    TextView myScheduleLabel;

    public TextView searchBox;

    /**
     * Search matches from the latest edit of the search box; cleared at the start of every edit so
     * matches never pile up across keystrokes.
     */
    ArrayList<ScheduleItem> scheduleResults;
    ArrayList<Guest> guestResult;
    ArrayList<Exhibit> exhibitResult;

    LinearLayout searchOptions;

    View rootView;

    /**
     * Set to 1, 2 or 3 when the schedule, guest or exhibit tab is chosen; starts at 1 to match the
     * schedule results list that entering search mode shows first.
     */
    int search_mode = 1;

    Button scheduleTab;
    Button guestTab;
    Button exhibitTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sidebar, container, false);

        myScheduleList = (ListView) rootView.findViewById(R.id.myScheduleList);
        myFavoritesList = (ListView) rootView.findViewById(R.id.myFavoritesList);

        searchOptions = (LinearLayout) rootView.findViewById(R.id.searchOptions);
        scheduleTab = (Button) rootView.findViewById( R.id.search_1);
        guestTab = (Button) rootView.findViewById( R.id.search_2);
        exhibitTab = (Button) rootView.findViewById( R.id.search_3);

        reloadData = (Button) rootView.findViewById( R.id.reloadData);

        scheduleResultsList = (ListView) rootView.findViewById(R.id.mySearchResults);
        guestResultsList = (ListView) rootView.findViewById(R.id.guestSearchResults);
        exhibitResultsList = (ListView) rootView.findViewById(R.id.vendorSearchResults);

        clearButton = (Button)  rootView.findViewById(R.id.clearButton);

        myScheduleLabel = (TextView)  rootView.findViewById(R.id.myScheduleLabel);
        myFavoritesLabel = (TextView)  rootView.findViewById(R.id.myFavoritesLabel);

        searchBox = (TextView)  rootView.findViewById(R.id.searchBox);

        // Created here, before any listener that clears or reads them is registered, so they are
        // never null inside those listeners.
        scheduleResults = new ArrayList<ScheduleItem>();
        guestResult = new ArrayList<Guest>();
        exhibitResult = new ArrayList<Exhibit>();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        //Clear up search
        clearButton.setOnClickListener(new View.OnClickListener() {

            // Hides the keyboard and empties the results, then reset() blanks the box; that
            // setText("") fires afterTextChanged, which takes the empty-term branch and pushes the
            // empty lists into the three adapters.
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                scheduleResults.clear();
                guestResult.clear();
                exhibitResult.clear();

                reset();

            }
        });

        //Schedule Tab
        scheduleTab.setOnClickListener(new View.OnClickListener() {

            // Each tab handler first calls resetButtons, which dims all tabs and hides all three
            // result lists, then highlights its own tab and shows its own list; swapping the order
            // would hide the list just shown.
            @Override
            public void onClick(View v) {

                search_mode = 1;
                resetButtons();

                scheduleTab.setBackgroundColor(Color.parseColor("#333333"));

                scheduleResultsList.setVisibility(View.VISIBLE);
            }
        });

        //Guest Tab
        guestTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_mode = 2;
                resetButtons();

                guestTab.setBackgroundColor(Color.parseColor("#333333"));

                guestResultsList.setVisibility(View.VISIBLE);

            }
        });


        //Exhibit Tab
        exhibitTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_mode = 3;
                resetButtons();

                exhibitTab.setBackgroundColor(Color.parseColor("#333333"));

                exhibitResultsList.setVisibility(View.VISIBLE);

            }
        });

        // Each list gets its own adapter, and its click listener forwards only the row position,
        // so the handlers below must resolve that position against the same rows or lists.
        myFavoritesListAdapter = new ListRowAdapter(getActivity());
        myFavoritesList.setAdapter(myFavoritesListAdapter);
        myFavoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
                favoriteClicked(position);
            }
        });


        myScheduleListAdapter = new ListRowAdapter(getActivity());
        myScheduleList.setAdapter(myScheduleListAdapter);
        myScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
                scheduleItemClicked(position);
            }
        });

        scheduleResultsListAdapter = new ListRowAdapter(getActivity());
        scheduleResultsList.setAdapter(scheduleResultsListAdapter);
        scheduleResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
                scheduleSearchItemClicked(position);
            }
        });

        guestResultsListAdapter = new ListRowAdapter(getActivity());
        guestResultsList.setAdapter(guestResultsListAdapter);

        guestResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                guestSearchItemClicked(position);
            }
        });

        exhibitResultsListAdapter = new ListRowAdapter(getActivity());
        exhibitResultsList.setAdapter(exhibitResultsListAdapter);

        exhibitResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                exhibitSearchItemClicked(position);
            }
        });

        // Tapping the search box swaps the personal view for search mode: labels, personal lists
        // and the reload button are hidden, and the schedule results and the tab bar are shown.
        // Tab highlighting is not changed here.
        rootView.findViewById(R.id.searchBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myScheduleLabel.setVisibility(View.GONE);
                myFavoritesLabel.setVisibility(View.GONE);

                scheduleResultsList.setVisibility(View.VISIBLE);

                myScheduleList.setVisibility(View.GONE);
                myFavoritesList.setVisibility(View.GONE);

                reloadData.setVisibility(View.GONE);

                searchOptions.setVisibility(View.VISIBLE);

            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs after every edit, including the programmatic setText("") in reset().
            @Override
            public void afterTextChanged(Editable s) {

                scheduleResults.clear();
                guestResult.clear();
                exhibitResult.clear();

              // A blank or whitespace-only term skips matching, so setupScheduleResults empties
              // all three result lists while the search view stays on screen.
              if (searchBox.getText().toString().trim().length() == 0) { //Empty Search Term
                  setupScheduleResults(getActivity());
              }
              else {

                  // Typing can start without the click handler having run, so search mode is
                  // entered here too, with the same visibility changes as the searchBox click
                  // handler.
                  if (searchOptions.getVisibility() == View.GONE) {
                      myScheduleLabel.setVisibility(View.GONE);
                      myFavoritesLabel.setVisibility(View.GONE);

                      scheduleResultsList.setVisibility(View.VISIBLE);

                      myScheduleList.setVisibility(View.GONE);
                      myFavoritesList.setVisibility(View.GONE);

                      reloadData.setVisibility(View.GONE);

                      searchOptions.setVisibility(View.VISIBLE);
                  }

                  // Match rule: the lowercased title contains the lowercased term as typed. Only
                  // the emptiness test trims, so "bat" matches "Batman Panel", but " bat" with a
                  // leading space matches only where a space precedes "bat".
                  List<ScheduleDay> schedule_list = DataStore.getInstance(getActivity()).getFullSchedule();
                  if (schedule_list != null && schedule_list.size() > 0) {
                      if (schedule_list != null && schedule_list.size() > 0) {
                          for (ScheduleDay scheduleDay : schedule_list) {
                              Iterator<ScheduleItem> scheduleRowIterator = scheduleDay.getItems().iterator();
                              while (scheduleRowIterator.hasNext()) {
                                  ScheduleItem scheduleRow = scheduleRowIterator.next();
                                  if (scheduleRow.getTitle().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
                                      scheduleResults.add(scheduleRow);
                                  }
                              }
                          }
                      }
                  }

                  // Guests match on getName(), the same text the guest result rows display.
                  List<Guest> guest_list = DataStore.getInstance(getActivity()).getGuests();
                  if (guest_list != null && guest_list.size() > 0) {
                      if (guest_list != null && guest_list.size() > 0) {
                          Iterator<Guest> guestRowIterator = guest_list.iterator();
                          while (guestRowIterator.hasNext()) {
                              Guest guestRow = guestRowIterator.next();
                              if (guestRow.getName().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
                                  guestResult.add(guestRow);
                              }
                          }

                      }
                  }

                  // Exhibits match on getName(), the same value the vendor result rows show.
                  List<Exhibit> exhibit_list = DataStore.getInstance(getActivity()).getExhibits();
                  if (exhibit_list != null && exhibit_list.size() > 0) {
                      if (exhibit_list != null && exhibit_list.size() > 0) {
                          Iterator<Exhibit> exhibitRowIterator = exhibit_list.iterator();
                          while (exhibitRowIterator.hasNext()) {
                              Exhibit exhibitRow = exhibitRowIterator.next();
                              if (exhibitRow.getName().toLowerCase().indexOf(searchBox.getText().toString().toLowerCase()) > -1) {
                                  exhibitResult.add(exhibitRow);
                              }
                          }
                      }
                  }

                  // Rebuilds all three adapters at once, whichever tab is visible.
                  setupScheduleResults(getActivity());

              }
            }

        });



        // If DataStore holds a map image, this tidies the store, recycles the image and drops the
        // reference before closing the host activity. The null check keeps recycle from being
        // called on an image that was never loaded.
        rootView.findViewById(R.id.unload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (DataStore.getInstance(getActivity()).mapImage != null){
                    DataStore.getInstance(getActivity()).cleanup();
                    DataStore.getInstance(getActivity()).mapImage.recycle();
                    DataStore.getInstance(getActivity()).mapImage=null;
                }

                getActivity().finish();
            }
        });

        // Resets the event style data, clears the DataStore and starts LoadShowData with the
        // store's currentEventID to fetch the show again.
        rootView.findViewById(R.id.reloadData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventStyleStore.getInstance(getActivity()).resetStyleData(getActivity());

                DataStore.getInstance(getActivity()).clear();
                Intent intent = LoadShowData.intent(getActivity(), DataStore.getInstance(getActivity()).currentEventID);
                startActivity( intent );
            }
        });

        return rootView;
    }

    /**
     * Shared by the three tab handlers: puts every tab back to the dim color and hides every
     * result list, so the caller only has to turn on its own tab.
     */
    public void resetButtons(){
        scheduleTab.setBackgroundColor(Color.parseColor("#222222"));
        guestTab.setBackgroundColor(Color.parseColor("#222222"));
        exhibitTab.setBackgroundColor(Color.parseColor("#222222"));

        scheduleResultsList.setVisibility(View.GONE);
        guestResultsList.setVisibility(View.GONE);
        exhibitResultsList.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        setup();
    }

    /**
     * Returns to the personal view. The setText("") also fires the TextWatcher, which empties the
     * result adapters.
     */
    public void reset() {

        searchBox.setText("");

        myScheduleLabel.setVisibility(View.VISIBLE);
        myFavoritesLabel.setVisibility(View.VISIBLE);
        reloadData.setVisibility(View.VISIBLE);

        scheduleResultsList.setVisibility(View.GONE);
        guestResultsList.setVisibility(View.GONE);
        exhibitResultsList.setVisibility(View.GONE);

        myScheduleList.setVisibility(View.VISIBLE);
        myFavoritesList.setVisibility(View.VISIBLE);

        searchOptions.setVisibility(View.GONE);

    }

    public void setup() {
        setupMyScheduleList(getActivity());
        setupMyFavoritesList (getActivity());
    }

    /**
     * Builds the rows [Favorite Guests title, guest rows…, Favorite Vendors title, vendor rows…],
     * leaving out any section whose list is null or empty. favoriteClicked depends on this exact
     * layout to map row positions back to list indexes.
     */
    private void setupMyFavoritesList(Activity activity) {

        List<ListRow> listRows = new ArrayList<ListRow>();

        List<Guest> favoriteGuests = DataStore.getInstance(activity).getMyGuests();
        List<Exhibit> favoriteExhibits = DataStore.getInstance(activity).getMyExhibits();

        boolean hasFavorites = false;

        if(favoriteGuests != null && favoriteGuests.size() > 0){
            hasFavorites = true;
            TitleRow titleRow = new TitleRow("Favorite Guests");
            listRows.add(titleRow);
            for (Guest guest : favoriteGuests) {
                // Favorite rows show first and last name joined by a space, while search matches
                // and search rows use getName().
                GuestStripeTextRow row = new GuestStripeTextRow(guest.getFirstName() + " " + guest.getLastName());
                listRows.add(row);
            }
        }

        if(favoriteExhibits != null && favoriteExhibits.size() > 0){
            hasFavorites = true;
            TitleRow titleRow = new TitleRow("Favorite Vendors");
            listRows.add(titleRow);

            for (Exhibit exhibit : favoriteExhibits) {
                VendorStripeTextRow row = new VendorStripeTextRow(exhibit.getName());
                listRows.add(row);
            }
        }


        // When both sections are empty, a single title row is shown. favoriteClicked ignores it
        // because it is neither a guest row nor a vendor row.
        if(!hasFavorites){
            TitleRow titleRow = new TitleRow("No Favorited Items");
            listRows.add(titleRow);
        }

        myFavoritesListAdapter.setRows(listRows);

    }


    /**
     * Adds one date title row per day that has items, followed by that day's items. Days with null
     * or empty item lists are skipped entirely, and a placeholder title appears when no day
     * contributed rows.
     */
    private void setupMyScheduleList(Activity activity) {


        List<ListRow> listRows = new ArrayList<ListRow>();
        // Reads the store through getActivity() rather than the activity parameter.
        List<ScheduleDay> days = DataStore.getInstance(getActivity()).getMySchedule();
        boolean hasItems = false;
        if(days != null && days.size() > 0) {
                for(ScheduleDay day : days) {

                    if(day.getItems() != null && day.getItems().size() > 0) {
                        hasItems = true;
                        TitleRow titleRow = new TitleRow(day.getDateAsString());
                        listRows.add(titleRow);

                        for(ScheduleItem item : day.getItems()) {

                            CompactScheduleItemRow itemRow = new CompactScheduleItemRow( item);
                            listRows.add(itemRow);
                        }

                    }

                }
            }
            if(!hasItems) {
                TitleRow titleRow = new TitleRow("No Items In Your Schedule");
                listRows.add(titleRow);
            }

        myScheduleListAdapter.setRows(listRows);
    }

    /**
     * Converts the three result lists into rows one-to-one, with no title rows, so row position n
     * is index n of the matching result list; the guest and exhibit click handlers rely on this.
     */
    private void setupScheduleResults(Activity activity) {

        List<ListRow> listRows = new ArrayList<ListRow>();
        if(scheduleResults != null && scheduleResults.size() > 0) {
            for(ScheduleItem item : scheduleResults) {
                    CompactScheduleItemRow itemRow = new CompactScheduleItemRow( item);
                    listRows.add(itemRow);
                }
            }


        scheduleResultsListAdapter.setRows(listRows);


        List<ListRow> guestListRows = new ArrayList<ListRow>();
        if(guestResult != null && guestResult.size() > 0) {
            for(Guest item : guestResult) {
                GuestStripeTextRow itemRow = new GuestStripeTextRow(item.getName());
                guestListRows.add(itemRow);
            }
        }

        guestResultsListAdapter.setRows(guestListRows);

        List<ListRow> vendorListRows = new ArrayList<ListRow>();
        if(exhibitResult != null && exhibitResult.size() > 0) {
            for(Exhibit item : exhibitResult) {
                VendorStripeTextRow itemRow = new VendorStripeTextRow(item.getName());
                vendorListRows.add(itemRow);
            }
        }

        exhibitResultsListAdapter.setRows(vendorListRows);

    }

    /**
     * Title rows in the schedule list are not CompactScheduleItemRow, so taps on date headers do
     * nothing. Item rows carry their ScheduleItem directly, so no index arithmetic is needed.
     */
    private void scheduleItemClicked(int position) {
        ListRow listRow = myScheduleListAdapter.getRows().get(position);

        if (listRow instanceof  CompactScheduleItemRow) {
            ScheduleItem item = ((CompactScheduleItemRow)listRow).getItem();

            Intent i = new Intent( getActivity(), ScheduleItemDetailActivity.class );
            i.putExtra("scheduleItemID", item.getID());
            startActivity( i );
        }
    }



    private void scheduleSearchItemClicked(int position) {
        ListRow listRow = scheduleResultsListAdapter.getRows().get(position);

        if (listRow instanceof  CompactScheduleItemRow) {
            ScheduleItem item = ((CompactScheduleItemRow)listRow).getItem();

            Intent i = new Intent( getActivity(), ScheduleItemDetailActivity.class );
            i.putExtra("scheduleItemID", item.getID());
            startActivity( i );
        }
    }


    /**
     * Looks the guest up in guestResult by row position, which works because setupScheduleResults
     * adds exactly one row per guest in list order.
     */
    private void guestSearchItemClicked(int position) {

        Guest guest = guestResult.get(position);

                    Intent i = new Intent( getActivity(), GuestDetailActivity.class );
                    i.putExtra("guestID", guest.getId() );
                    startActivity( i );
                }
    /**
     * Looks the exhibit up in exhibitResult the same way, then passes the Exhibit object itself as
     * the extra, so Exhibit must be Serializable or Parcelable for putExtra to accept it.
     */
    private void exhibitSearchItemClicked(int position) {

        Exhibit exhibit = exhibitResult.get(position);

                    Intent i = new Intent( getActivity(), ExhibitDetailActivity.class );
                    i.putExtra("exhibit", exhibit );
                    startActivity( i );
                }


    /**
     * Maps a row position to a favorite by subtracting header rows. Example with 2 guests and 3
     * exhibits: rows are 0 title, 1–2 guests, 3 title, 4–6 exhibits. Tapping row 2 gives guest
     * index 1. Tapping row 5 gives (5−1−1)−2 = 1, so the second exhibit. With no guests, row 1
     * gives exhibit index 0.
     */
    private void favoriteClicked(int position) {

        // The lists are fetched again at click time, so they must still match the lists the rows
        // were built from at the last setup(), or the computed index points at the wrong entry.
        List<Guest> myGuests = DataStore.getInstance(getActivity()).getMyGuests();
        List<Exhibit> myExhibits = DataStore.getInstance(getActivity()).getMyExhibits();

        ListRow listRow = myFavoritesListAdapter.getRows().get(position);

        if (listRow instanceof GuestStripeTextRow) {
            // Subtracts 1 for the Favorite Guests title, which is always row 0 whenever guest rows
            // exist.
            int gPosition = position - 1;
            Guest guest = myGuests.get(gPosition);

            Intent i = new Intent( getActivity(), GuestDetailActivity.class );
            i.putExtra("guestID", guest.getId() );
            startActivity( i );
        }
        else if (listRow instanceof VendorStripeTextRow) {
            // Skip the vendor title row and, if present, the guest title row and guest rows
            int ePosition = position - 1;
            if(myGuests != null && myGuests.size() > 0 )
                ePosition = (ePosition - 1) - myGuests.size();

            Exhibit exhibit = myExhibits.get(ePosition);

            Intent i = new Intent( getActivity(), ExhibitDetailActivity.class );
            i.putExtra("exhibit", exhibit );
            startActivity( i );
        }
    }

}

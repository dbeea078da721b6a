/*
 * Lists exhibitors from DataStore in a fast-scrolling sectioned list, optionally filtered to one
 * category chosen on a picker screen. The chosen category is kept in selectedExhibitCategory,
 * resolved in onCreate from saved state, then fragment arguments, then the All Vendors default,
 * and saved again on recreation. setupExhibitList filters the store's exhibits and hands them to
 * setupListRows, which rebuilds the adapter's rows. Row taps open the exhibit detail screen, the
 * favorites button toggles the exhibit in the user's list and redraws, and the header opens the
 * picker, whose result comes back through onActivityResult.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.ExhibitItemRow;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class ExhibitFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Matched in onActivityResult to recognize the picker's reply.
     */
    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;
    /**
     * Bundle key for saving the selected category across recreation.
     */
    public static final String SELECTED_EXHIBIT_CATEGORY = "SELECTED_EXHIBIT_CATEGORY";
    public static final String TAG = "EXHIBIT_FRAGMENT";

    private ListView exhibitListView;
    private TextView exhibitCategoryName;
    private View exhibitHeader;
    /**
     * Null when showing all vendors; otherwise the filtered list whose positions match the rows on
     * screen, which onItemClick uses to map a position back to an exhibit.
     */
    private List<Exhibit> categorizedExhibitList;
    private SectionIndexedListRowAdapter adapter;
    /**
     * Header taps open the picker only while this is null.
     */
    private Exhibit exhibitItem;
    private String selectedExhibitCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exhibit, container, false);

        exhibitListView = (ListView) rootView.findViewById(R.id.exhibitListView);
        exhibitCategoryName = (TextView) rootView.findViewById(R.id.exhibitCategoryName);
        exhibitHeader = rootView.findViewById(R.id.exhibitHeader);

        adapter = new SectionIndexedListRowAdapter(getActivity());
        exhibitListView.setAdapter(adapter);
        exhibitListView.setOnItemClickListener(this);
        // Always-visible fast scroll needs API 11, so older devices get plain fast scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            exhibitListView.setFastScrollAlwaysVisible(true);
        }
        exhibitListView.setFastScrollEnabled(true);

        // Runs after the views are bound because it writes to the header label and the adapter.
        setupExhibitList();
        exhibitHeader.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String selectedCategory = null;
        if (getArguments() != null) {
            selectedCategory = getArguments().getString("selectedExhibitCategory");
        }

        if (savedInstanceState != null) {
            selectedExhibitCategory = savedInstanceState.getString(SELECTED_EXHIBIT_CATEGORY);
        }

        // Saved state wins over the argument, and the argument over the default: an argument of
        // Comics with a saved value of Games yields Games, and with neither the result is All
        // Vendors.
        if (selectedExhibitCategory == null) {
            selectedExhibitCategory = selectedCategory;
        }

        if (selectedExhibitCategory == null) {
            selectedExhibitCategory = "All Vendors";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        state.putString(SELECTED_EXHIBIT_CATEGORY, selectedExhibitCategory);
    }

    public void setupExhibitList() {
        List<Exhibit> exhibits = DataStore.getInstance(getActivity()).getExhibits();

        // All Vendors and null both mean no filter: the label shows ALL VENDORS and the store's
        // full list is used.
        if (selectedExhibitCategory == null || selectedExhibitCategory.equals("All Vendors")) {
            selectedExhibitCategory = "All Vendors";
            exhibitCategoryName.setText(selectedExhibitCategory.toUpperCase());
            categorizedExhibitList = null;
        } else {
            exhibitCategoryName.setText(selectedExhibitCategory.toUpperCase());
            // Stored in the field so onItemClick resolves positions against the same list that
            // built the rows.
            categorizedExhibitList = getCategorizedExhibitList(exhibits);
            exhibits = categorizedExhibitList;
        }

        exhibitListView.smoothScrollBy(0, 0);

        setupListRows(exhibits);
    }

    public void setupListRows(List<Exhibit> exhibits) {
        // Returns before touching the adapter when detached or given no list. An empty list clears
        // the rows.
        if (!isAdded() || exhibits == null) {
            return;
        }

        // Each row gets this fragment as its click listener, so taps on a row's buttons arrive at
        // onClick.
        List<ListRow> listRows = new ArrayList<>(exhibits.size());

        for (Exhibit exhibit : exhibits) {
            ExhibitItemRow row = new ExhibitItemRow(exhibit);
            row.setClickListener(this);

            listRows.add(row);
        }

        adapter.setRows(listRows);
    }

    private List<Exhibit> getCategorizedExhibitList(List<Exhibit> exhibits) {
        List<Exhibit> categorizedExhibits = new ArrayList<>();

        for (Exhibit exhibit : exhibits) {
            // Exact string match against each exhibit's category list; exhibits without categories
            // are left out.
            if (exhibit.getCategories() != null && exhibit.getCategories().contains(selectedExhibitCategory)) {
                categorizedExhibits.add(exhibit);
            }
        }

        return categorizedExhibits;
    }

    @Override
    public void onClick(View v) {
        // A header tap opens the picker; any other view is handled only if tagged with an Exhibit,
        // the favorites button by its ID and anything else by opening that exhibit's detail
        // screen.
        if (v == exhibitHeader && exhibitItem == null) {
            showCategoryPicker();
        } else if (v.getTag() != null && v.getTag() instanceof Exhibit) {
            if (v.getId() == R.id.addToFavoritesButton) {
                Exhibit exhibit = (Exhibit) v.getTag();
                DataStore.getInstance(getActivity()).addOrRemoveItemInMyExhibits(exhibit, getActivity());
                // Rebuilds the rows so the favorite state shown matches the store.
                setupExhibitList();
            } else {
                Exhibit exhibit = (Exhibit) v.getTag();
                showMapForExhibit(exhibit);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Exhibit exhibit;
        // The position indexes the same list that built the rows: the filtered list when a
        // category is chosen, otherwise the store's full list.
        if (categorizedExhibitList != null) {
            exhibit = categorizedExhibitList.get(position);
        } else if (categorizedExhibitList == null) {
            exhibit = DataStore.getInstance(getActivity()).getExhibits().get(position);
        } else {
            exhibit = categorizedExhibitList.get(position);
        }

        if (exhibit != null) {
            Intent i = new Intent(getActivity(), ExhibitDetailActivity.class);
            i.putExtra("exhibit", exhibit);

            startActivity(i);
        }
    }

    private void showCategoryPicker() {
        // The current category is passed so the picker can mark it; the choice returns under
        // SELECTED_VALUE.
        Intent i = PickerActivity.getIntent(getActivity(), "EXHIBIT_CATEGORY", "Select an Exhibit Category", DataStore.getInstance(getActivity()).getExhibitCategories(), selectedExhibitCategory);
        i.putExtra("PICKER_TYPE", "exhibit");
        startActivityForResult(i, REQUEST_CODE_SELECT_CATEGORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_CATEGORY && resultCode == Activity.RESULT_OK) {
            selectedExhibitCategory = data.getStringExtra("SELECTED_VALUE");
            // An empty string updates only the label and leaves the rows as they were.
            if ("".equals(selectedExhibitCategory)) {
                exhibitCategoryName.setText(selectedExhibitCategory.toUpperCase());
            } else {
                // Any other result reloads the list with the new filter; no value means All Vendors.
                setupExhibitList();
            }
        }
    }

    private void showMapForExhibit(Exhibit exhibit) {
        Intent i = new Intent(getActivity(), ExhibitDetailActivity.class);
        i.putExtra("exhibit", exhibit);
        startActivity(i);
    }
}

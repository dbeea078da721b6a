/*
 * Filter screen where categories in a grid are toggled on and off, and a location is chosen from
 * an overlay that swaps places with the filter overlay. The location list is "All Locations"
 * followed by the venue locations in DataStore order, and onItemClick relies on that order to map
 * a row back to a location. The filter button returns the selected categories and the location id,
 * where "0" means all locations.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.CategoryListAdapter;
import com.velnotra.saltlakecomiccon.listrows.text.PickerTextRow;
import com.velnotra.saltlakecomiccon.model.VenueLocation;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoriesActivity extends ActionBarActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String CATEGORIES = "categories";
    public static final String SELECTED_CATEGORIES = "selectedCategories";
    public static final String SELECTED_LOCATION = "selectedLocation";

    private GridView gridView;
    private Button locationFilterButton;

    private ArrayList<String> categories;
    private ArrayList<String> selectedCategories;

    private CategoryListAdapter adapter;

    private View filterButton;

    private LinearLayout locationSelectionOverlay;
    private LinearLayout filterOverlay;
    private ListView locationList;

    private ListRowAdapter locationAdapter;

    /**
     * Name of the location matched in setLocationID; taps in the location list do not change it.
     */
    public String selected_location_name;

    /**
     * Location id returned as SELECTED_LOCATION; "0" is treated as all locations.
     */
    public String filter_location_id;

    public static Intent getIntent(Context context, ArrayList<String> categories, ArrayList<String> selectedCategories) {
        Intent i = new Intent(context, SelectCategoriesActivity.class);
        i.putStringArrayListExtra(CATEGORIES, categories);
        i.putStringArrayListExtra(SELECTED_CATEGORIES, selectedCategories);
        // All locations; a caller with a location filter puts its own id over this.
        i.putExtra("SET_LOCATION", "0");

        return i;
    }

    /**
     * loc_id must be a decimal integer string, since parseInt throws NumberFormatException
     * otherwise, including on null. Ids are compared as numbers, so "07" matches a location with
     * id "7". With no match the button keeps its previous text, while filter_location_id still
     * takes loc_id.
     */
    public void setLocationID(String loc_id)
    {
        filter_location_id = loc_id;
        int location_int = Integer.parseInt(loc_id);
        if("0".equals(loc_id)) {
            locationFilterButton.setText("All Locations");
        }
        else {
            for (VenueLocation v :
                    DataStore.getInstance(this).getVenueLocations()) {
                if(Integer.parseInt(v.id) == location_int)
                {
                    filter_location_id = loc_id;
                    selected_location_name = v.name;
                    locationFilterButton.setText(v.name);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_schedule);

        gridView = (GridView) findViewById(R.id.gridview);

        filterButton = findViewById(R.id.filterButton);
        filterButton.setOnClickListener(this);

        locationSelectionOverlay = (LinearLayout)findViewById(R.id.locationSelectionOverlay);
        filterOverlay = (LinearLayout)findViewById(R.id.filterOverlay);
        locationFilterButton = (Button)findViewById(R.id.locationFilterButton);
        locationList = (ListView)findViewById(R.id.locationList);

        // Opening the location picker hides the filter overlay; a choice in onItemClick reverses
        // this.
        locationFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSelectionOverlay.setVisibility(View.VISIBLE);
                filterOverlay.setVisibility(View.GONE);

            }
        });

        categories = getIntent().getStringArrayListExtra(CATEGORIES);
        selectedCategories = getIntent().getStringArrayListExtra(SELECTED_CATEGORIES);

        // Must come after locationFilterButton is bound, because setLocationID sets its text.
        setLocationID(getIntent().getStringExtra("SET_LOCATION"));

        // A missing selection starts as an empty list, so taps can add to it.
        if (selectedCategories == null)
            selectedCategories = new ArrayList<String>();

        adapter = new CategoryListAdapter(this);
        adapter.setData(categories, selectedCategories);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        parseLocations();
    }

    /**
     * Row 0 is the fixed "All Locations" entry, which pushes each venue location one row down.
     */
    private void parseLocations() {
        ArrayList<String> venue_locations = new ArrayList<>();
        venue_locations.add(0,"All Locations");
        for(VenueLocation v :
                DataStore.getInstance(this).getVenueLocations())
        {
            venue_locations.add(v.name);
        }

        locationAdapter = new ListRowAdapter(this);
        locationList.setAdapter(locationAdapter);
        locationList.setOnItemClickListener(this);
        this.setupListRows(venue_locations);
    }

    private void setupListRows(ArrayList<String> values) {
        List<ListRow> rows = new ArrayList<ListRow>();

        if (values != null) {

            for (String value : values) {
                rows.add(new PickerTextRow(value));
            }
        }

        locationAdapter.setRows(rows);
    }

    @Override
    public void onClick(View v) {
        // Only the filter button is handled. The result is RESULT_OK with the chosen categories
        // and the location id.
        if (v == filterButton) {
            Intent intent = new Intent();
            this.setResult(RESULT_OK, intent);
            intent.putStringArrayListExtra(SELECTED_CATEGORIES, selectedCategories);
            intent.putExtra(SELECTED_LOCATION,filter_location_id);
            this.finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if(parent == locationList) {
            // Row 0 means all locations; any other row maps to venue location position minus 1,
            // matching the order parseLocations built.
            if(position == 0)
            {
                locationFilterButton.setText("All Locations");
                filter_location_id = "0";
                locationSelectionOverlay.setVisibility(View.GONE);
                filterOverlay.setVisibility(View.VISIBLE);
            }
            else {
                VenueLocation l = DataStore.getInstance(this).getVenueLocations().get(position - 1);
                filter_location_id = l.id;
                locationFilterButton.setText(l.name);
                locationSelectionOverlay.setVisibility(View.GONE);
                filterOverlay.setVisibility(View.VISIBLE);

            }
        }
        else{
            // Tapping a category toggles it in the selected list, and setData is then called again
            // with the changed list.
            String category = categories.get(position);
            if (selectedCategories.contains(category))
                selectedCategories.remove(category);
            else
                selectedCategories.add(category);
            adapter.setData(categories, selectedCategories);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here; every other key gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

}

/*
 * Follows the schedule from the springboard through every control of its screen, and holds the
 * helpers the reminder and detail tests reuse. The main test opens the Panels category, resets it
 * to all schedules, and picks Sep 2 in the day strip. It then tries a category with nothing that
 * day, filters by a tag and a location, and searches. Next it adds an item with a reminder,
 * removes it again in My Schedule, and finally opens an item's map and detail. Each screen the
 * activity starts is built by hand, and its result is fed back through the shadow, so the steps
 * must run in order on the same activity. The second test opens the filter screen through its
 * intent factory with no location given.
 */
package com.velnotra.saltlakecomiccon;

import static com.velnotra.saltlakecomiccon.AppLaunch.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.SelectCategoriesActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.views.ScheduleDayPicker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The schedule job: ScheduleFragment in ScheduleFragmentActivity, from the springboard. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    /** Launches the app and returns the springboard once the event data is in. */
    static SpringBoardActivity launched() {
        // Event data arrives asynchronously after launch, so callers get the springboard only once
        // the DataStore has data.
        SpringBoardActivity board = AppLaunch.launch();
        AppLaunch.waitFor(() -> DataStore.getInstance(board).hasData(), "event data");
        return board;
    }

    /** The titles the schedule list shows; none when the empty view shows instead. */
    static List<String> titles(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.scheduleListView);
        List<String> titles = new ArrayList<String>();
        // A hidden list must mean the empty view is showing, so an empty result stands for the
        // empty view and not for a screen with nothing visible.
        if (list.getVisibility() != View.VISIBLE) {
            assertEquals(View.VISIBLE, a.findViewById(R.id.scheduleEmptyView).getVisibility());
            return titles;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((TextView) row(a, i).findViewById(R.id.scheduleEntryName)).getText()));
        }
        return titles;
    }

    static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.scheduleListView);
        // Builds a fresh view for the row from the adapter with no view to reuse, so it shows the
        // current data even if the list never laid itself out.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapItem(AdapterView<?> list, int position) {
        // Passes the position as the row ID too, so this helper fits adapters whose IDs equal
        // positions.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Answers the picker that the activity started for a result by tapping value; the result goes back. */
    static void pick(Activity from, String value) {
        Intent started = AppLaunch.nextStarted(from, PickerActivity.class);
        Activity picker = AppLaunch.start(started);
        // The row tapped is the index of value in the picker's VALUES extra; a value not in that
        // list gives -1.
        tapItem((ListView) picker.findViewById(R.id.pickerListView), started.getStringArrayListExtra(PickerActivity.VALUES).indexOf(value));
        // Robolectric does not deliver the picker's result back by itself, so the result code and
        // intent are handed to the starting activity here.
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void browseFilterSearchAndKeepMySchedule() {
        SpringBoardActivity board = launched();
        Activity panels = AppLaunch.start(AppLaunch.tapGrid(board, "Panels"));
        assertEquals("PANELS", text(panels, R.id.scheduleCategoryName));
        assertEquals(asList("OPENING CEREMONY", "ADA BRIGHTWATER Q&A"), titles(panels));
        // A picker result without a value means all schedules.
        panels.findViewById(R.id.scheduleHeader).performClick();
        // An OK result whose intent carries no value resets the category to ALL SCHEDULES.
        shadowOf(panels).receiveResult(AppLaunch.nextStarted(panels, PickerActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("ALL SCHEDULES", text(panels, R.id.scheduleCategoryName));

        Activity a = AppLaunch.start(AppLaunch.tapGrid(board, "Schedule"));
        assertEquals("ALL SCHEDULES", text(a, R.id.scheduleCategoryName));
        ViewGroup days = (ViewGroup) a.findViewById(R.id.dayContainer);
        assertEquals("SEP 2ND", ((TextView) days.getChildAt(1)).getText());
        // Given the days again (as after a refresh), the strip still has one view per day.
        int dayCount = days.getChildCount();
        ScheduleDayPicker picker = (ScheduleDayPicker) a.findViewById(R.id.dayPicker);
        // Passing the same days and selected day again must rebuild the strip, not append to it,
        // so the child count stays the same.
        picker.setScheduleData(a, DataStore.getInstance(a).getFullSchedule(), picker.getSelectedDay());
        assertEquals(dayCount, days.getChildCount());
        days.getChildAt(1).performClick();
        assertEquals(asList("MARCUS VELL SPOTLIGHT", "WRITING COMICS THAT LAST", "PHOTO OP: MARCUS VELL", "COSPLAY MIXER",
                "AFTER HOURS TRIVIA"), titles(a));

        // Category picker: Autographs has nothing on Sep 2 (an empty day) and a single tag, so no filter.
        a.findViewById(R.id.scheduleHeader).performClick();
        pick(a, "Autographs");
        assertEquals("AUTOGRAPHS", text(a, R.id.scheduleCategoryName));
        // Autographs has no item on Sep 2, so titles() finds the empty view showing; with a single
        // tag, the filter refuses to open.
        assertEquals(asList(), titles(a));
        a.findViewById(R.id.filterText).performClick();
        assertEquals("Filter is not available for the selected schedule type", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back to all schedules; filter by the tag Celebrity at the Main Stage.
        a.findViewById(R.id.scheduleHeader).performClick();
        pick(a, "All Schedules");
        a.findViewById(R.id.filterText).performClick();
        Intent started = AppLaunch.nextStarted(a, SelectCategoriesActivity.class);
        assertEquals(asList("Celebrity", "Comics", "Cosplay", "Family", "Writing"), started.getStringArrayListExtra("categories"));
        Activity filter = AppLaunch.start(started);
        // The first grid cell is the first category, Celebrity; row 1 of the location list is Main
        // Stage, as the button then shows.
        tapItem((AdapterView<?>) filter.findViewById(R.id.gridview), 0);
        filter.findViewById(R.id.locationFilterButton).performClick();
        tapItem((ListView) filter.findViewById(R.id.locationList), 1);
        assertEquals("Main Stage", text(filter, R.id.locationFilterButton));
        filter.findViewById(R.id.filterButton).performClick();
        // The filter's result goes back to the schedule as a picker's would, leaving one Celebrity
        // item at the Main Stage on Sep 2.
        shadowOf(a).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(asList("MARCUS VELL SPOTLIGHT"), titles(a));

        // Search by description, then by title: the results stay on the day picked (Sep 2).
        a.findViewById(R.id.scheduleIcon).performClick();
        EditText search = (EditText) a.findViewById(R.id.searchEditText);
        search.setText("villains");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "villains" appears only in the Spotlight's description, so the search matches
        // descriptions as well as titles.
        assertEquals(asList("MARCUS VELL SPOTLIGHT"), titles(a));
        search.setText("cosplay");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(asList("COSPLAY MIXER"), titles(a));
        a.findViewById(R.id.searchCancel).performClick();
        // Cancelling the search brings back the list as it was, so the tag and location filter
        // still applies.
        assertEquals(asList("MARCUS VELL SPOTLIGHT"), titles(a));
        // After this the list again has all five Sep 2 items, which the row-4 lookup below and the
        // count of 5 later rely on.
        a.findViewById(R.id.fullScheduleText).performClick();

        // Add the 12:30AM trivia with a reminder: My Schedule shows it on Sep 2; remove it there.
        TextView add = (TextView) row(a, 4).findViewById(R.id.addRemoveText);
        assertEquals("ADD TO SCHEDULE", add.getText());
        add.performClick();
        pick(a, "30 Minutes Before");
        assertEquals("REMOVE FROM SCHEDULE", ((TextView) row(a, 4).findViewById(R.id.addRemoveText)).getText());
        a.findViewById(R.id.myScheduleText).performClick();
        assertEquals(asList("AFTER HOURS TRIVIA"), titles(a));
        row(a, 0).findViewById(R.id.addRemoveText).performClick();
        assertEquals(asList(), titles(a));

        // Map and detail from the full schedule.
        a.findViewById(R.id.fullScheduleText).performClick();
        assertEquals(5, titles(a).size());
        row(a, 0).findViewById(R.id.showOnMapText).performClick();
        Intent map = AppLaunch.nextStarted(a, ShowOnMapActivity.class);
        assertEquals("2", map.getStringExtra("map_id"));
        // The map intent carries the item's map ID and its x mark, 400.0, compared with zero
        // tolerance.
        assertEquals(400.0, map.getDoubleExtra("xMark", 0), 0);
        tapItem((ListView) a.findViewById(R.id.scheduleListView), 1);
        assertEquals("202", AppLaunch.nextStarted(a, ScheduleItemDetailActivity.class).getStringExtra("scheduleItemID"));
    }

    @Test
    public void filterOpenedThroughItsFactoryStartsOnAllLocations() {
        SpringBoardActivity board = launched();
        // No location is passed, so the screen shows All Locations, and pressing filter returns
        // "0" as the selected location.
        Activity filter = AppLaunch.start(SelectCategoriesActivity.getIntent(board, new ArrayList<String>(asList("Comics")), null));
        assertEquals("All Locations", text(filter, R.id.locationFilterButton));
        filter.findViewById(R.id.filterButton).performClick();
        assertEquals("0", shadowOf(filter).getResultIntent().getStringExtra(SelectCategoriesActivity.SELECTED_LOCATION));
    }
}

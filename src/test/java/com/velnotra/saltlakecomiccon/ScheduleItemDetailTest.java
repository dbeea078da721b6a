/*
 * Opens an item's detail screen from a row of the schedule and checks what it shows: name, time,
 * place, description, the image (which arrives later) and one guest row that opens that guest. The
 * add button goes through the reminder picker and back, and the map button passes the map ID on.
 * The schedule activity stays open throughout, so after the first item the test switches its day
 * strip to Sep 3 and opens an item at a place with no map. There the map button must show a dialog
 * and start nothing.
 */
package com.velnotra.saltlakecomiccon;

import static com.velnotra.saltlakecomiccon.AppLaunch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The schedule item detail job: from a row of the schedule to ScheduleItemDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleItemDetailTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void detailShowsTheItemAddsRemovesAndMapsIt() {
        // The schedule activity is kept in a variable because the last part of the test goes back
        // to it to switch days.
        Activity schedule = AppLaunch.start(AppLaunch.tapGrid(ScheduleTest.launched(), "Schedule"));
        ScheduleTest.tapItem((ListView) schedule.findViewById(R.id.scheduleListView), 1);
        Activity detail = AppLaunch.start(AppLaunch.nextStarted(schedule, ScheduleItemDetailActivity.class));

        assertEquals("ADA BRIGHTWATER Q&A", text(detail, R.id.scheduleName));
        assertEquals("Sep-01 @ 1:00PM-2:00PM", text(detail, R.id.timeText));
        assertEquals("Main Stage", text(detail, R.id.locationText));
        assertEquals("Ada answers your questions about six seasons in the pilot's seat.", text(detail, R.id.scheduleDetail));
        ImageView image = (ImageView) detail.findViewById(R.id.scheduleImage);
        // The image is loaded after the screen is built, so the test polls until the ImageView has
        // a drawable.
        AppLaunch.waitFor(() -> image.getDrawable() != null, "the item's image");
        ViewGroup guests = (ViewGroup) detail.findViewById(R.id.guestContainer);
        assertEquals(1, guests.getChildCount());
        // The guest row splits the name across two text views, and together they must read the
        // full name.
        assertEquals("Ada Brightwater", text(detail, R.id.iconRowText) + " " + text(detail, R.id.guestIconRowSubtext));
        guests.getChildAt(0).performClick();
        assertEquals("7", AppLaunch.nextStarted(detail, GuestDetailActivity.class).getStringExtra("guestID"));

        // Add with a one-hour reminder, then remove.
        DataStore store = DataStore.getInstance(detail);
        // The item is looked up before the add so that it can be checked against My Schedule after
        // the removal.
        ScheduleItem item = store.findScheduleItemByID("102");
        detail.findViewById(R.id.addRemoveButton).performClick();
        ScheduleTest.pick(detail, "1 Hour Before");
        assertEquals("REMOVE FROM SCHEDULE", text(detail, R.id.addRemoveButton));
        // My Schedule holds only this item here, so its first day's first item is the one just
        // added; "1 Hour Before" becomes 60 minutes.
        assertEquals(60, store.getMySchedule().get(0).getItems().get(0).getMinutesToNotify());
        detail.findViewById(R.id.addRemoveButton).performClick();
        assertEquals("ADD TO SCHEDULE", text(detail, R.id.addRemoveButton));
        assertEquals(false, store.isItemInMySchedule(item));

        detail.findViewById(R.id.showOnMapButton).performClick();
        assertEquals("2", AppLaunch.nextStarted(detail, ShowOnMapActivity.class).getStringExtra("map_id"));

        // An item held at a place with no map (Sep 3, second row) gets the dialog instead of the map.
        ((ViewGroup) schedule.findViewById(R.id.dayContainer)).getChildAt(2).performClick();
        ScheduleTest.tapItem((ListView) schedule.findViewById(R.id.scheduleListView), 1);
        Activity noMap = AppLaunch.start(AppLaunch.nextStarted(schedule, ScheduleItemDetailActivity.class));
        assertEquals("Outdoor Plaza", text(noMap, R.id.locationText));
        noMap.findViewById(R.id.showOnMapButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is not currently a map location associated with this item.", shadowOf(dialog).getMessage());
        // No map screen is started; the dialog takes its place.
        assertNull(shadowOf(noMap).getNextStartedActivity());
    }
}

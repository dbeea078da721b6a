/*
 * Tests the guest list and its category picker, guest detail with favouriting and panels, featured
 * guests, and favourites kept across restarts. It also holds the list helpers that FeedTest
 * imports. launchWithData waits until the DataStore reports parsed data. rowTexts, tapRow and
 * tapInRow build each row afresh from the adapter rather than reading laid-out children. pick
 * plays the PickerActivity that a screen started for a result and feeds its result back to that
 * screen. The restart tests rely on DataStore.getInstance handing out a new store, read from the
 * app's files, after a relaunch or DataStore.clear.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FeaturedGuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestScheduleActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 7 (guests) and 8 (featured guests), and the favourites kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class GuestsTest {

    @BeforeClass
    public static void startServer() {
        // Started before any test so that every launch in this class fetches from the same server.
        AppLaunch.server();
    }

    /** Launches and waits for the event data, which is parsed in the background. */
    static SpringBoardActivity launchWithData() {
        SpringBoardActivity board = AppLaunch.launch();
        Context context = RuntimeEnvironment.getApplication();
        // The event data is parsed off the main thread, so tests would otherwise read a store that
        // is still empty; the wait polls hasData until it turns true.
        AppLaunch.waitFor(() -> DataStore.getInstance(context).hasData(), "event data");
        return board;
    }

    /** The texts of one view id in each row of a list. */
    static List<String> rowTexts(Activity a, int listId, int textId) {
        ListView list = (ListView) a.findViewById(listId);
        List<String> texts = new ArrayList<String>();
        // The adapter's count is used, not the ListView's children, so every row is covered even
        // though none may have been laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes getView build a fresh row each time.
            // String.valueOf turns the CharSequence into a String so the result compares equal to
            // List.of values.
            texts.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()));
        }
        return texts;
    }

    static Intent tapRow(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        // The freshly built view is passed with its position as both position and id, so the
        // list's item listener runs as for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The shadow records whatever the listener started; a null result means the tap started no
        // activity.
        return shadowOf(a).getNextStartedActivity();
    }

    static void tapInRow(Activity a, int listId, int position, int viewId) {
        ListView list = (ListView) a.findViewById(listId);
        // Only the child view is clicked, not the row, so this exercises whatever listener getView
        // set on that control.
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    /** Plays the picker the activity (or its fragment) started for a result, choosing value. */
    static void pick(Activity host, String value) {
        // Takes the most recent activity the host asked to start for a result.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, asked.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.pickerListView);
        // The choice is found in the VALUES list the host sent; indexOf gives -1 when it is
        // missing, which the assert turns into a clear failure.
        int position = asked.intent.getStringArrayListExtra(PickerActivity.VALUES).indexOf(value);
        assertTrue(value + " offered", position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Hands the picker's result code and Intent back to the host as if the picker had
        // finished, which triggers the host's result handling.
        shadowOf(host).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void guestListPickerDetailFavouriteAndPanels() {
        SpringBoardActivity board = launchWithData();
        Activity list = AppLaunch.start(AppLaunch.tapGrid(board, "Guests"));
        assertEquals("ALL GUESTS", AppLaunch.text(list, R.id.guestCategoryName));
        // All six guests that the launch stores appear when no category is chosen.
        assertEquals(6, rowTexts(list, R.id.guestListView, R.id.iconRowText).size());

        list.findViewById(R.id.guestHeader).performClick();
        // Tapping the header started the picker for a result; choosing a category filters the list
        // in place.
        pick(list, "Comic Artists");
        assertEquals("COMIC ARTISTS", AppLaunch.text(list, R.id.guestCategoryName));
        // This row view shows first names; the subtext checked below holds surnames.
        assertEquals(List.of("Lena", "Sam"), rowTexts(list, R.id.guestListView, R.id.iconRowText));

        // The springboard's "Actors" button opens the list on that category; a row opens the guest.
        Activity actors = AppLaunch.start(AppLaunch.tapGrid(board, "Actors"));
        assertEquals(List.of("Brightwater", "Vell"), rowTexts(actors, R.id.guestListView, R.id.guestIconRowSubtext));
        // Row 0 of the Actors list is Brightwater, so the detail is Ada's.
        GuestDetailActivity ada = AppLaunch.start(tapRow(actors, R.id.guestListView, 0));
        assertEquals("Ada Brightwater", AppLaunch.text(ada, R.id.guestName));
        assertTrue(AppLaunch.text(ada, R.id.guestBio).startsWith("Ada Brightwater played"));
        ada.findViewById(R.id.addToFavoritesButton).performClick();
        // After the click the same button offers removal, showing the favourite was stored.
        assertEquals("REMOVE FAVORITE", AppLaunch.text(ada, R.id.addToFavoritesButton));

        // View panels: her two items; add one with a reminder, show it on its map, open it, remove it.
        ada.findViewById(R.id.viewPanelsButton).performClick();
        GuestScheduleActivity panels = AppLaunch.start(AppLaunch.nextStarted(ada, GuestScheduleActivity.class));
        assertEquals(List.of("ADD TO SCHEDULE", "ADD TO SCHEDULE"), rowTexts(panels, R.id.scheduleListView, R.id.addRemoveText));
        // Adding asks for a reminder through a picker before the item joins the schedule.
        tapInRow(panels, R.id.scheduleListView, 1, R.id.addRemoveText);
        pick(panels, "30 Minutes Before");
        DataStore store = DataStore.getInstance(panels);
        assertTrue(store.isItemInMySchedule(store.findScheduleItemByID("104")));
        // The choice "30 Minutes Before" is stored on item 104 as 30 minutes.
        assertEquals(30, store.findScheduleItemByID("104").getMinutesToNotify());
        assertEquals("REMOVE FROM SCHEDULE", rowTexts(panels, R.id.scheduleListView, R.id.addRemoveText).get(1));
        tapInRow(panels, R.id.scheduleListView, 1, R.id.showOnMapText);
        Intent map = AppLaunch.nextStarted(panels, ShowOnMapActivity.class);
        // The map Intent carries the item's map id and marker position, here map 1 at x 820.
        assertEquals("1", map.getStringExtra("map_id"));
        assertEquals(820.0, map.getDoubleExtra("xMark", 0), 0.01);
        Intent detail = tapRow(panels, R.id.scheduleListView, 1);
        assertEquals(ScheduleItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("scheduleItemID"));
        // The same control now removes the item, so it toggles.
        tapInRow(panels, R.id.scheduleListView, 1, R.id.addRemoveText);
        assertFalse(store.isItemInMySchedule(store.findScheduleItemByID("104")));

        // A guest with no schedule and no photo: the detail opens and the panels list is empty.
        Intent priya = new Intent(board, GuestDetailActivity.class).putExtra("guestID", "11");
        GuestDetailActivity noPhoto = AppLaunch.start(priya);
        assertEquals("Priya Nandakumar", AppLaunch.text(noPhoto, R.id.guestName));
        noPhoto.findViewById(R.id.viewPanelsButton).performClick();
        Activity none = AppLaunch.start(AppLaunch.nextStarted(noPhoto, GuestScheduleActivity.class));
        assertEquals(0, rowTexts(none, R.id.scheduleListView, R.id.addRemoveText).size());
    }

    @Test
    public void featuredGuestsListTheSpotlightGuests() {
        // Opened before any event data has arrived: the "no featured guests" notice, no rows.
        AppLaunch.reset();
        // Opened after a reset, with no launch, so the store holds no event data yet.
        Activity early = AppLaunch.start(new Intent(RuntimeEnvironment.getApplication(), FeaturedGuestFragmentActivity.class));
        assertEquals(View.VISIBLE, early.findViewById(R.id.noFeaturedGuestNotification).getVisibility());

        SpringBoardActivity board = launchWithData();
        Activity featured = AppLaunch.start(AppLaunch.tapGrid(board, "Featured"));
        assertEquals(View.GONE, featured.findViewById(R.id.noFeaturedGuestNotification).getVisibility());
        // Two of the six guests are featured; row 1 is Lena.
        assertEquals(List.of("Ada", "Lena"), rowTexts(featured, R.id.guestListView, R.id.iconRowText));
        GuestDetailActivity lena = AppLaunch.start(tapRow(featured, R.id.guestListView, 1));
        assertEquals("Lena Ortiz", AppLaunch.text(lena, R.id.guestName));
    }

    @Test
    public void favouriteGuestsAndVendorsSurviveARestart() {
        launchWithData();
        Context app = RuntimeEnvironment.getApplication();
        DataStore store = DataStore.getInstance(app);
        // Toggling in order 12, 9, 7 and then 9 again leaves 12 and 7.
        for (String id : new String[] {"12", "9", "7", "9"}) { // 9 toggled on and off again
            store.addOrRemoveItemInMyGuests(store.findGuestByID(id), app);
        }
        store.addOrRemoveItemInMyExhibits(store.findExhibitByID("31"), app);

        // Relaunching replaces the in-memory store with one read back from the files.
        launchWithData(); // a new process: the store is read back from the files
        DataStore again = DataStore.getInstance(app);
        // Checking identity proves the assertions below read the new store, not the old one still
        // in memory.
        assertTrue(again != store);
        List<String> guests = new ArrayList<String>();
        for (Guest g : again.getMyGuests()) {
            guests.add(g.getId());
        }
        // The reloaded favourites keep the order in which they were added.
        assertEquals(List.of("12", "7"), guests);
        assertEquals(1, again.getMyExhibits().size());
        assertTrue(again.isItemInMyExhibits(again.findExhibitByID("31")));
        // Guest and vendor ids are looked up separately, so favouriting guest 12 does not mark
        // anything as a vendor favourite.
        assertFalse(again.isItemInMyExhibits(again.findExhibitByID("12"))); // guest 12 is no vendor
        assertTrue(again.isItemInMyGuests(again.findGuestByID("12")));

        // A vendor removed is gone after the next restart too.
        again.addOrRemoveItemInMyExhibits(again.findExhibitByID("31"), app);
        launchWithData();
        assertEquals(0, DataStore.getInstance(app).getMyExhibits().size());
        // Removing the vendor leaves the two favourite guests untouched.
        assertEquals(2, DataStore.getInstance(app).getMyGuests().size());

        // A guest screen that Android brings back after the process was ended reads the same event.
        DataStore.clear();
        // Clearing both the store and the current event id leaves the detail screen with only the
        // guestID extra to work from.
        DataStore.currentEventID = null;
        GuestDetailActivity ada = AppLaunch.start(new Intent(app, GuestDetailActivity.class).putExtra("guestID", "7"));
        // Guest 7 must still show as a favourite after that restore.
        assertEquals("REMOVE FAVORITE", AppLaunch.text(ada, R.id.addToFavoritesButton));
    }

    @Test
    public void favouriteGuestsSurviveARestartOfAnEventWithNoScheduleYet() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> guest = new HashMap<String, Object>();
        guest.put("id", "7");
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("Guest", guest);
        Map<String, Object> data = new HashMap<String, Object>();
        // The response is built by hand: a "Guest" list whose one entry wraps a guest with only an
        // id, and no schedule at all.
        data.put("Guest", List.of(entry));
        DataStore.clear();
        // A separate event id keeps this event's files apart from the launched event's.
        DataStore store = DataStore.getInstance(app, "9996");
        store.readDataResponse(app, data, true);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("7"), app);

        DataStore.clear(); // a new process: the store is read back from the files
        // The reloaded store must still hold the one favourite, even with no schedule in its data.
        assertEquals(1, DataStore.getInstance(app, "9996").getMyGuests().size());
    }
}

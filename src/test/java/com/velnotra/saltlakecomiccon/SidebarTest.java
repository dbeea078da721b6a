/*
 * Drives the navigation drawer end to end against the stub server, with every step sharing one
 * springboard activity and the DataStore singleton. After launch, the test waits for event data
 * and stores one schedule item, one guest and one exhibit as picks. It then opens the drawer and
 * checks the pick lists, search, reload and Close Event, and finally reopens the drawer from the
 * dashboard. The order matters: the picks made first are what both drawers show, and Close Event
 * finishes the springboard before the dashboard part begins. The helpers read row titles from
 * adapter items and turn a row tap into the intent it started.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 18: the sidebar, opened from the springboard's menu button and from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    @BeforeClass
    public static void startServer() {
        // Obtains the shared stub server before any test runs; the test later reads request counts
        // from the same server.
        AppLaunch.server();
    }

    @Test
    public void sidebarShowsMyPicksSearchesReloadsAndClosesTheEvent() {
        Context app = RuntimeEnvironment.getApplication();
        SpringBoardActivity board = AppLaunch.launch();
        // The lookups by id below need the loaded event data, so the test blocks until the store
        // reports it has some.
        AppLaunch.waitFor(() -> DataStore.getInstance(app).hasData(), "event data");
        DataStore store = DataStore.getInstance(app);
        // These three picks are the only rows the drawer lists are expected to hold: schedule item
        // 102, guest 7 and exhibit 21.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("102"), app);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("7"), app);
        store.addOrRemoveItemInMyExhibits(store.findExhibitByID("21"), app);

        DrawerLayout drawer = (DrawerLayout) board.findViewById(R.id.drawerLayout);
        board.findViewById(R.id.menu_button).performClick();
        // The drawer is settled before its open state is read.
        DashboardTest.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView mySchedule = (ListView) board.findViewById(R.id.myScheduleList);
        ListView favorites = (ListView) board.findViewById(R.id.myFavoritesList);
        // Each list starts with a header row (a day for the schedule, a section name for
        // favourites), so the picks sit at positions 1, 1 and 3, which are the positions tapped
        // below.
        assertEquals("[Wednesday, September 1, 2027, Ada Brightwater Q&A]", titles(mySchedule).toString());
        assertEquals("[Favorite Guests, Ada Brightwater, Favorite Vendors, Longbox Comics]", titles(favorites).toString());
        // Schedule and guest details receive their id as a string extra, while the exhibit detail
        // receives the whole Exhibit as a serializable extra.
        assertEquals("102", tap(board, mySchedule, 1, ScheduleItemDetailActivity.class).getStringExtra("scheduleItemID"));
        assertEquals("7", tap(board, favorites, 1, GuestDetailActivity.class).getStringExtra("guestID"));
        Intent vendor = tap(board, favorites, 3, ExhibitDetailActivity.class);
        assertEquals("21", ((Exhibit) vendor.getSerializableExtra("exhibit")).getId());

        // A word nothing holds finds nothing; "vell" finds two panels and a guest, no vendor.
        TextView search = (TextView) board.findViewById(R.id.searchBox);
        search.setText("zzz");
        // The two result lists are summed, so the check fails if either one shows a row.
        assertEquals(0, titles(list(board, R.id.mySearchResults)).size() + titles(list(board, R.id.guestSearchResults)).size());
        search.setText("vell");
        // Typing text shows the search options; clearing hides them again, as checked at the end
        // of this block.
        assertEquals(View.VISIBLE, board.findViewById(R.id.searchOptions).getVisibility());
        assertEquals("[Marcus Vell Spotlight, Photo Op: Marcus Vell]", titles(list(board, R.id.mySearchResults)).toString());
        assertEquals(0, titles(list(board, R.id.vendorSearchResults)).size());
        // This option switches the visible results to guests; the first guest row for the same
        // query is guest 8.
        board.findViewById(R.id.search_2).performClick();
        assertEquals(View.VISIBLE, list(board, R.id.guestSearchResults).getVisibility());
        assertEquals("8", tap(board, list(board, R.id.guestSearchResults), 0, GuestDetailActivity.class).getStringExtra("guestID"));
        // Clear empties the box and brings the pick list back into view.
        board.findViewById(R.id.clearButton).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, mySchedule.getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.searchOptions).getVisibility());

        // Reload: the style is fetched again, then the springboard shows.
        int styles = AppLaunch.server().count("/consumer_app/get_app_data/2539");
        // click returns the activity so that nextStarted can take the intent the reload button
        // started.
        Intent reload = AppLaunch.nextStarted(click(board, R.id.reloadData), LoadShowData.class);
        assertEquals("2539", reload.getStringExtra("eventId"));
        // The started loader is not run by itself, so it is built from the captured intent and set
        // up; it then starts the springboard.
        Activity loader = Robolectric.buildActivity(LoadShowData.class, reload).setup().get();
        AppLaunch.nextStarted(loader, SpringBoardActivity.class);
        assertEquals(styles + 1, AppLaunch.server().count("/consumer_app/get_app_data/2539"));

        // Close Event drops the map and closes the springboard.
        assertTrue(DataStore.getInstance(app).getMapImage(app));
        click(board, R.id.unload_button);
        assertNull(DataStore.getInstance(app).mapImage);
        assertTrue(board.isFinishing());

        // The dashboard's logo opens the same sidebar.
        DashboardActivity dashboard = AppLaunch.start(AppLaunch.nextStarted(
                Robolectric.buildActivity(MainActivity.class).setup().get(), DashboardActivity.class));
        // The dashboard's drawer uses a different view id from the springboard's, so it is looked
        // up separately.
        dashboard.findViewById(R.id.headerImage).performClick();
        DashboardTest.settle((DrawerLayout) dashboard.findViewById(R.id.drawer_layout));
        // The same pick rows appear here, because the picks live in the DataStore singleton and
        // not in either activity.
        assertEquals("[Wednesday, September 1, 2027, Ada Brightwater Q&A]", titles(list(dashboard, R.id.myScheduleList)).toString());
        click(dashboard, R.id.unload_button);
        assertTrue(dashboard.isFinishing());
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Returns the activity it was given so that the call can be passed straight into nextStarted.
     */
    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** What each row of the list shows as its title. */
    private static List<String> titles(ListView list) {
        // Reads adapter items instead of views, so no row needs to be laid out; every item must be
        // a ListRow or the cast throws.
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row's sort name stands in for its title; for header rows this is the header text.
            titles.add(((ListRow) adapter.getItem(i)).getSortName());
        }
        return titles;
    }

    private static Intent tap(Activity activity, ListView list, int position, Class<? extends Activity> opens) {
        // Builds the row's view with no view to reuse and passes the position as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns the intent that the tap started for the expected activity class.
        return AppLaunch.nextStarted(activity, opens);
    }
}

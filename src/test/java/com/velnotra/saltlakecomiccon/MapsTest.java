/*
 * Checks the map screens reached from the springboard's Map button, a schedule row's show-on-map
 * control and the dashboard's map tab. ShowOnMapActivity either pages through the event maps or
 * shows one map with a marker. When the data lists no maps, it falls back to the map image stored
 * at launch. The dashboard shows a bundled floor map and a venue tab whose directions depend on
 * whether a maps app resolves the route Intent. One test walks these in order with a shared board
 * and store, and it clears store.event_maps partway through, so the later steps depend on that
 * order.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: the map screens, from the springboard, a schedule item and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @BeforeClass
    public static void startServer() {
        // Started before the test so the launch fetches from this server.
        AppLaunch.server();
    }

    @Test
    public void mapsShowFromTheSpringboardAScheduleItemAndTheDashboard() {
        SpringBoardActivity board = AppLaunch.launch();
        DataStore store = DataStore.getInstance(board);
        AppLaunch.waitFor(store::hasData, "event data");

        // The Map button pages through both event maps.
        ShowOnMapActivity all = AppLaunch.start(AppLaunch.tapGrid(board, "Map"));
        ExtendedViewPager pager = (ExtendedViewPager) all.findViewById(R.id.view_pager);
        assertEquals("Exhibit Hall", AppLaunch.text(all, R.id.headerTitle));
        // Both event maps become pages of the pager.
        assertEquals(2, pager.getAdapter().getCount());
        // The server's request count for the map path reaching 2 shows that both map images were
        // downloaded.
        AppLaunch.waitFor(() -> AppLaunch.server().count("/attachments/tmp/files/event_maps/2539/") == 2, "both maps");

        // An item at the Main Stage opens the Panel Rooms map alone, with the marker drawn on a copy.
        Activity schedule = AppLaunch.start(AppLaunch.tapGrid(board, "Schedule"));
        ListView rows = (ListView) schedule.findViewById(R.id.scheduleListView);
        // Row 0 of the schedule is the Main Stage item, whose map is the Panel Rooms map.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.showOnMapText).performClick();
        ShowOnMapActivity one = AppLaunch.start(AppLaunch.nextStarted(schedule, ShowOnMapActivity.class));
        ImageView map = (ImageView) one.findViewById(R.id.mapTouchImageView);
        assertEquals("Panel Rooms", AppLaunch.text(one, R.id.headerTitle));
        // With a single map the pager is hidden and the touch image view shows the map alone.
        assertEquals(View.GONE, one.findViewById(R.id.view_pager).getVisibility());
        // The marked copy is set asynchronously, so the test waits for a bitmap drawable to
        // appear.
        AppLaunch.waitFor(() -> map.getDrawable() instanceof BitmapDrawable, "the marked map");
        Bitmap marked = ((BitmapDrawable) map.getDrawable()).getBitmap();
        assertEquals(800, marked.getWidth());
        assertEquals(600, marked.getHeight());
        // The copy must be 800 by 600 in RGB_565; the marker is drawn on this copy.
        assertEquals(Bitmap.Config.RGB_565, marked.getConfig());

        // Data without event maps: the Map button shows the event map stored at launch.
        store.event_maps.clear();
        ShowOnMapActivity event = AppLaunch.start(AppLaunch.tapGrid(board, "Map"));
        ImageView eventMap = (ImageView) event.findViewById(R.id.mapTouchImageView);
        assertEquals("SHOW ON MAP", AppLaunch.text(event, R.id.headerTitle));
        assertEquals(View.GONE, event.findViewById(R.id.view_pager).getVisibility());
        // Checks identity, not equal pixels: the screen shows the very bitmap the store kept.
        assertTrue(store.mapImage != null && ((BitmapDrawable) eventMap.getDrawable()).getBitmap() == store.mapImage);

        // The dashboard's map: the floor map, then the venue tab and its directions.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardActivity dash = AppLaunch.start(AppLaunch.nextStarted(main, DashboardActivity.class));
        dash.findViewById(R.id.mapButton).performClick();
        // The map tab's content is posted to the main looper, so it is idled before the view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView floor = (ImageView) dash.findViewById(R.id.mapTouchImageView);
        // The floor map comes from a bundled drawable, not from the downloaded maps.
        assertEquals(R.drawable.floor_map_2539, shadowOf(floor.getDrawable()).getCreatedFromResId());
        dash.findViewById(R.id.mapLocationText).performClick();
        assertEquals(View.GONE, floor.getVisibility());
        View directions = dash.findViewById(R.id.venueLocationView);
        directions.performClick();
        // Nothing resolves the route Intent yet, so the directions click shows this dialog instead
        // of starting an activity.
        assertEquals("Google Maps Are Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=40.765063,-111.894016"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = "com.google.android.apps.maps";
        mapsApp.activityInfo.name = "Maps";
        // Registering a resolver for exactly this Intent makes the maps package look installed.
        shadowOf(dash.getPackageManager()).addResolveInfoForIntent(route, mapsApp);
        directions.performClick();
        // filterEquals compares action, data, package and the other filter fields but not extras,
        // so this checks the destination coordinates and the target package.
        assertTrue(route.filterEquals(shadowOf(dash).getNextStartedActivity()));
    }
}

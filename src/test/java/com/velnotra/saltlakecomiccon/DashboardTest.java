/*
 * Drives DashboardActivity through its header buttons, which replace the fragment in
 * R.id.mainFrame, the header logo, which opens the drawer, a reload after an hour, and an event
 * switch during a reload. Each test first launches the app so the files hold event data, then
 * builds the dashboard either through MainActivity or directly. shown idles the main looper before
 * reading the fragment, so pending fragment transactions are committed. settle plays the drawer's
 * slide frame by frame because nothing draws in the test.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.fragments.ExhibitFragment;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.HomeFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.MapFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SocialFragment;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 3: the dashboard's header switches fragments, its menu opens the sidebar, stale data reloads. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void headerSwitchesFragmentsMenuOpensSidebarAndStaleDataReloads() {
        Context app = RuntimeEnvironment.getApplication();
        AppLaunch.launch();
        AppLaunch.waitFor(() -> DataStore.getInstance(app).hasData(), "event data");
        // Singletons are emptied but the files are kept, so MainActivity starts from the stored
        // data as a fresh process would.
        AppLaunch.reset();
        Intent start = AppLaunch.nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get(), DashboardActivity.class);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, start).setup();
        DashboardActivity dashboard = controller.get();
        Fragment home = shown(dashboard);
        assertTrue(home instanceof HomeFragment);

        // The two arrays are parallel: the button at each index must show the fragment class at
        // the same index.
        int[] buttons = {R.id.panelButton, R.id.guestButton, R.id.vendorButton, R.id.socialButton, R.id.mapButton};
        Class<?>[] fragments = {ScheduleFragment.class, GuestFragment.class, ExhibitFragment.class, SocialFragment.class, MapFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(fragments[i], shown(dashboard).getClass());
        }
        // Tapping the shown option again changes nothing; Home comes back as it was left.
        dashboard.findViewById(R.id.mapButton).performClick();
        assertEquals(MapFragment.class, shown(dashboard).getClass());
        dashboard.findViewById(R.id.homeButton).performClick();
        // assertSame shows that the original Home instance is reused, not a new one.
        assertSame(home, shown(dashboard));
        // Turned while on Home: Home stays selected, and Map opens again.
        dashboard = controller.recreate().get();
        assertTrue(shown(dashboard) instanceof HomeFragment);
        dashboard.findViewById(R.id.mapButton).performClick();
        Fragment map = shown(dashboard);
        assertTrue(map instanceof MapFragment);

        // The logo opens the sidebar; Back closes it and leaves the dashboard open.
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        dashboard.findViewById(R.id.headerImage).performClick();
        // Without settling, the drawer would still be sliding and isDrawerOpen would not yet
        // report it as open.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, Back closes it instead of finishing the dashboard.
        dashboard.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(dashboard.isFinishing());

        // Back after more than an hour: the data is fetched again, without a blocking dialog.
        controller.pause();
        // The files are aged while the dashboard is paused, so the next resume sees hour-old data.
        ReminderStartTest.age(app);
        int loads = AppLaunch.server().count("/mobileApp/newApp/2539");
        controller.resume();
        // needUpdate turning false means the reload has written fresh data.
        AppLaunch.waitFor(() -> !DataStore.getInstance(app).needUpdate(), "the reload");
        assertEquals(loads + 1, AppLaunch.server().count("/mobileApp/newApp/2539"));
        // The reload runs with no dialog, and the shown Map fragment is kept as it was.
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(map, shown(dashboard));
    }

    @Test
    public void eventPickedDuringALoadIsFetchedAndTheScreenIsReleased() {
        Context app = RuntimeEnvironment.getApplication();
        AppLaunch.launch();
        AppLaunch.waitFor(() -> DataStore.getInstance(app).hasData(), "event data");
        EventConfiguration config = EventConfiguration.getInstance(app);
        // The extra event's data URL is the current URL plus "?event=9000", so its fetch is
        // counted under that query on the server.
        EventInformation other = new EventInformation("Other Expo", "October 2027", "9000");
        other.setDataURL(config.getSelectedEventDataURL() + "?event=9000");
        config.getEventList().add(other);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();

        // A reload of 2539 runs behind its dialog when 9000 is picked: 9000 is fetched and the dialog closes.
        dashboard.fragmentRequestedReload();
        config.setSelectedEventID("9000");
        dashboard.selectedEventChanged();
        AppLaunch.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), "the dialog to close");
        // One request with the new event's query shows that the picked event was fetched, not only
        // the reload that was under way.
        assertEquals(1, AppLaunch.server().count("/mobileApp/newApp/2539?event=9000"));
        assertTrue(DataStore.getInstance(app).hasData());

        // 9000 reloads when the dashboard pauses and 2539 is selected, as a reminder start does: resuming releases it.
        dashboard.fragmentRequestedReload();
        controller.pause();
        config.setSelectedEventID("2539");
        DataStore.currentEventID = "2539";
        controller.resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Plays the frames of the drawer's slide: the host draws nothing, which is what moves it. */
    static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms of clock time for the slide.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // computeScroll moves the drawer's scroller one step per frame, since nothing is drawn
            // to do it.
            drawer.computeScroll();
        }
    }

    private static Fragment shown(DashboardActivity dashboard) {
        // Idling first commits any fragment transaction that a click posted, so the frame's
        // fragment is current.
        ShadowLooper.idleMainLooper();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }
}

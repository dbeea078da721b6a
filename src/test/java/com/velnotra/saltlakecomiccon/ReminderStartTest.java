package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.views.ScheduleDayPicker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Job 2: a reminder starts MainActivity, which loads stale data and opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ReminderStartTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void reminderLoadsStaleDataAndOpensMyScheduleOnTheItemsDay() {
        Context app = RuntimeEnvironment.getApplication();
        AppLaunch.reset();
        // A fresh install with no connection: the loading screen says so and goes nowhere.
        MainActivity offline = offline(() -> {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, reminder(202)).setup().get();
            AppLaunch.waitFor(() -> AppLaunch.text(main, R.id.loadingText).startsWith("Unable to load data"), "error text");
            return main;
        });
        assertNull(shadowOf(offline).getNextStartedActivity());

        // The app was used: 202 (Sep 2) is in My Schedule; then the data grows older than an hour.
        AppLaunch.launch();
        AppLaunch.waitFor(() -> DataStore.getInstance(app).hasData(), "event data");
        DataStore store = DataStore.getInstance(app);
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("202"), app);
        age(app);
        int loads = AppLaunch.server().count("/mobileApp/newApp/2539");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, reminder(202)).setup().get();
        assertEquals("Loading, Please wait...", AppLaunch.text(main, R.id.loadingText));
        DashboardActivity dashboard = AppLaunch.start(AppLaunch.nextStarted(main, DashboardActivity.class));
        assertEquals(loads + 1, AppLaunch.server().count("/mobileApp/newApp/2539"));

        dashboard.findViewById(R.id.panelButton).performClick();
        ShadowLooper.idleMainLooper();
        ListAdapter rows = ((ListView) dashboard.findViewById(R.id.scheduleListView)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(((ScheduleItemRow) rows.getItem(i)).getItem().getID());
        }
        assertEquals("[202]", shown.toString());
        assertEquals(1, ((ScheduleDayPicker) dashboard.findViewById(R.id.dayPicker)).getSelectedDay());

        // Stale again and no connection: a warning, and the dashboard on the stored data.
        age(app);
        MainActivity warned = offline(() -> {
            MainActivity m = Robolectric.buildActivity(MainActivity.class, reminder(202)).setup().get();
            AppLaunch.nextStarted(m, DashboardActivity.class);
            return m;
        });
        assertEquals("Error updating data,  please check your connection", ShadowToast.getTextOfLatestToast());
        assertTrue(warned.isFinishing());
    }

    /** The intent ScheduleItemNotificationReceiver puts in its notification. */
    private static Intent reminder(int itemID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("notificationID", itemID);
        intent.putExtra("selectedEventID", "2539");
        return intent;
    }

    /** Dates the stored event data two hours back and forgets the app's singletons (a new process). */
    static void age(Context app) {
        File data = new File(app.getFilesDir(), "full_schedule_2539.txt");
        assertTrue(data.setLastModified(System.currentTimeMillis() - 2 * DataStore.UPDATE_INTERVAL));
        AppLaunch.reset();
    }

    /** Runs the step with the server setting on a closed port of this host. */
    static <T> T offline(Supplier<T> step) {
        System.setProperty("event.server", "http://127.0.0.1:1");
        try {
            return step.get();
        } finally {
            System.setProperty("event.server", AppLaunch.server().base());
        }
    }
}

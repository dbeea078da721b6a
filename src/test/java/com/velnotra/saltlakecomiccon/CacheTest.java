/*
 * Checks the file cache across app starts. Each start is a full AppLaunch.launch, which first
 * empties the singletons, so only files in the app's files directory carry data from one start to
 * the next. The picks made after the first start must come back from those files. The server's
 * request counts for the style and data paths show whether a start fetched again. The cache's age
 * is set by moving the files' modification times around the one-hour limit.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.TicketStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 21: what the app keeps in files is read back on the next start; after an hour it is fetched again. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * These are the style and data request paths counted on the server. 2539 is the event id that
     * also appears in the cached file names.
     */
    private static final String STYLE = "/consumer_app/get_app_data/2539";
    private static final String DATA = "/mobileApp/newApp/2539";

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void picksAndPassesComeBackOnTheNextStartAndOldDataIsFetchedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        start(app);
        DataStore store = DataStore.getInstance(app);
        ScheduleItem panel = store.findScheduleItemByID("202");
        // The reminder minutes are set before the item is added, so the stored pick carries 15,
        // which assertKept checks as "202:15".
        panel.setMinutesToNotify(15);
        store.addOrRemoveItemInMySchedule(panel, app);
        store.addOrRemoveItemInMyGuests(store.findGuestByID("9"), app);
        store.addOrRemoveItemInMyExhibits(store.findExhibitByID("23"), app);
        ToDo note = new ToDo();
        note.setId(4242);
        note.setText("Find booth A12");
        store.addOrRemoveItemInToDo(note, app);
        Credential credential = new Credential();
        credential.setKey("CRED-3DAY-1001");
        credential.setName("3-Day Pass");
        credential.setShortname("3DAY");
        store.addCredential(credential, app);
        // The ticket image is a blank 21 by 21 bitmap; only the number of tickets is checked
        // later.
        TicketStore.getInstance(app).addTicket(new Ticket(Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888)), app);
        // The counts are taken after the first start, so the comparisons below count only fetches
        // made by later starts.
        int styles = AppLaunch.server().count(STYLE);
        int loads = AppLaunch.server().count(DATA);

        // The next start within the hour asks the server for neither and reads everything back.
        store = start(app);
        // Equal counts mean this start fetched neither style nor data.
        assertEquals(styles, AppLaunch.server().count(STYLE));
        assertEquals(loads, AppLaunch.server().count(DATA));
        assertKept(app, store);

        // Older than an hour: style and data are fetched again, and the picks stay.
        for (String name : new String[] {"event_styles.txt", "full_schedule_2539.txt"}) {
            // 61 * 60 * 1000 is 3,660,000 ms, which puts each file one minute past the hour. The
            // assertTrue is there because setLastModified returns false when it fails.
            assertTrue(new File(app.getFilesDir(), name).setLastModified(System.currentTimeMillis() - 61 * 60 * 1000));
        }
        store = start(app);
        assertEquals(styles + 1, AppLaunch.server().count(STYLE));
        assertEquals(loads + 1, AppLaunch.server().count(DATA));
        assertKept(app, store);
    }

    /** Rule: the cache's hour in DataStore.needUpdate, EventStyleStore.shouldWeUpdate and LoadShowData.needToLoadData. */
    @Test
    public void storedDataIsCurrentForOneHour() {
        Context app = RuntimeEnvironment.getApplication();
        // One launch writes the data, style and map files that the checks below read.
        start(app);
        File data = new File(app.getFilesDir(), "full_schedule_2539.txt");
        File style = new File(app.getFilesDir(), "event_styles.txt");
        long now = System.currentTimeMillis();

        // 59 and 61 minutes fall on either side of the hour, so old is false for 59 and true for
        // 61; exactly 60 is not tried.
        for (long minutes : new long[] {59, 61}) {
            assertTrue(data.setLastModified(now - minutes * 60 * 1000));
            assertTrue(style.setLastModified(now - minutes * 60 * 1000));
            // Dropping the singletons makes each check read the backdated files again instead of a
            // store kept in memory.
            AppLaunch.reset();
            // No launch runs in this loop, so the event id is set here before the stores are made.
            DataStore.currentEventID = "2539";
            EventStyleStore styles = EventStyleStore.getInstance(app);
            // The style file is read into the store first, and shouldWeUpdate is then asked about
            // the same event id.
            styles.loadStyleData(app, "2539");
            boolean old = minutes > 60;
            assertEquals(minutes + " min", old, DataStore.getInstance(app).needUpdate());
            assertEquals(minutes + " min", old, styles.shouldWeUpdate("2539", app));
            assertEquals(minutes + " min", old, LoadShowData.needToLoadData(app));
        }
        // Current data without its map, or a style for another event only, is loaded again.
        assertTrue(data.setLastModified(now) && style.setLastModified(now));
        // With the map file gone, needUpdate still sees current data, but needToLoadData must ask
        // for a load.
        assertTrue(new File(app.getFilesDir(), "MAP_2539.png").delete());
        AppLaunch.reset();
        DataStore.currentEventID = "2539";
        assertFalse(DataStore.getInstance(app).needUpdate());
        assertTrue(LoadShowData.needToLoadData(app));
        // A style that is current for 2539 still counts as needing an update when event 9999 is
        // asked for.
        assertTrue(EventStyleStore.getInstance(app).shouldWeUpdate("9999", app));

        // Data past its hour is fetched on the next start even while the style is current.
        assertTrue(data.setLastModified(now - 61 * 60 * 1000));
        int loads = AppLaunch.server().count(DATA);
        start(app);
        assertEquals(loads + 1, AppLaunch.server().count(DATA));
    }

    /** A start from the launcher, in a new process; returns the store once the event data is in. */
    private static DataStore start(Context app) {
        AppLaunch.launch();
        // launch returns when the springboard shows, so this also waits until the data file exists
        // and the store has data.
        AppLaunch.waitFor(() -> new File(app.getFilesDir(), "full_schedule_2539.txt").exists()
                && DataStore.getInstance(app).hasData(), "event data");
        return DataStore.getInstance(app);
    }

    /**
     * Exactly one schedule pick is expected. For guests, exhibits, notes and credentials only the
     * first entry is checked, and tickets are counted.
     */
    private static void assertKept(Context app, DataStore store) {
        List<String> mine = new ArrayList<String>();
        for (ScheduleDay day : store.getMySchedule()) {
            for (ScheduleItem item : day.getItems()) {
                // Each pick is written as id:minutes, so a lost reminder time shows in the
                // comparison.
                mine.add(item.getID() + ":" + item.getMinutesToNotify());
            }
        }
        assertEquals("[202:15]", mine.toString());
        assertEquals("9", store.getMyGuests().get(0).getId());
        assertEquals("23", store.getMyExhibits().get(0).getId());
        assertEquals("Find booth A12", store.getMyToDo().get(0).getText());
        assertEquals("CRED-3DAY-1001", store.getCredentials().get(0).getKey());
        assertEquals(1, TicketStore.getInstance(app).getTickets().size());
    }
}

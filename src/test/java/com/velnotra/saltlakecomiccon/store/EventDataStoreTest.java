/*
 * Feeds the per-event store hand-built maps shaped like the event data the app reads. It checks
 * schedule days, a text search, a beacon lookup and a favourite guest that stays through a second
 * read. Each test uses its own event ID, 8001 and 8002.
 */
package com.velnotra.saltlakecomiccon.store;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The per-event store: reading the event data, searching it, finding beacons and keeping favourites. */
@RunWith(RobolectricTestRunner.class)
public class EventDataStoreTest {

    /**
     * Builds a map from alternating keys and values, so map("id", "7") gives {id=7}. An odd count
     * throws ArrayIndexOutOfBoundsException at the last key, and a key that is not a String throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /**
     * One guest with ID 7, wrapped as each record is: a list under "Guest" whose entries hold the
     * record under "Guest" again.
     */
    private static Map<String, Object> guests() {
        return map("Guest", asList(map("Guest", map("id", "7"))));
    }

    @Test
    public void theEventDataIsReadSearchedAndItsBeaconsFound() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> data = guests();
        // The schedule is a one-entry list holding a map from day to that day's items; here there
        // is one day with one item.
        data.put("Schedule", asList(map("2027-09-01", asList(
                map("Schedule", map("id", "1", "title", "Opening", "description", "Meet the villains",
                        "start_time", "10:00AM", "start_date", "2027-09-01 10:00:00",
                        "end_date", "2027-09-01 11:00:00", "alarm_date", "2027-09-01 10:00:00"),
                        "VenueLocation", map())))));
        String uuid = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
        data.put("Beacons", asList(map("Beacon", map("id", "1", "uuid", uuid, "major", "100", "minor", "1"))));
        EventDataStore store = EventDataStore.getInstance(context, "8001");
        store.readDataResponse(context, data, false);

        // Only the item's description contains "villains", not its title, so the single match
        // found must come from searching the description.
        assertEquals(1, store.getFullSchedule().size());
        List<?> found = store.getFullSchedule("villains").get(0).getItems();
        assertEquals(1, found.size());
        // The lookup takes the UUID as an object but major and minor as text, the same form they
        // have in the beacon record.
        assertNotNull(store.findBeacon(UUID.fromString(uuid), "100", "1"));
    }

    @Test
    public void favouritesSurviveAReloadOfAnEventWithNoScheduleYet() {
        Context context = RuntimeEnvironment.getApplication();
        EventDataStore store = EventDataStore.getInstance(context, "8002");
        store.readDataResponse(context, guests(), false);
        // findGuestByID can only find guest 7 after the read above, so the read must come first.
        store.addOrRemoveItemInMyGuests(store.findGuestByID("7"), context);

        // The guest data read again has no Schedule key at all; the favourite must still be there
        // afterwards.
        store.readDataResponse(context, guests(), false);
        assertEquals(1, store.getMyGuests().size());
    }
}

/*
 * Checks the schedule rules on hand-built event data, with no server. The first test feeds
 * DataStore.readDataResponse a map shaped like the event data and checks how items are grouped
 * into days: an item starting before 5:00AM stays with the day before. It also checks My Schedule,
 * search, and an event whose first item falls just after midnight. The second test builds a
 * ScheduleItem directly and reads the shadow AlarmManager to see when each reminder label rings
 * and when no alarm is set. Each data set is read under its own event ID ("9999", "9998") after
 * DataStore.clear(), so no state leaks in from other tests.
 */
package com.velnotra.saltlakecomiccon;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules under the schedule jobs: day grouping with the early-morning rule, and reminder times. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    /** A schedule entry as the event data carries it. */
    private static Map<String, Object> entry(String id, String title, String time, String date) {
        // Start, end and alarm date are all the same string, and VenueLocation is an empty map, so
        // an item carries only its id, title and time.
        Map<String, Object> schedule = new HashMap<String, Object>();
        schedule.put("id", id);
        schedule.put("title", title);
        schedule.put("start_time", time);
        schedule.put("start_date", date);
        schedule.put("end_date", date);
        schedule.put("alarm_date", date);
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("Schedule", schedule);
        entry.put("VenueLocation", new HashMap<String, Object>());
        return entry;
    }

    /**
     * Turns each day into a list of item IDs so a whole grouping compares as nested lists; a day
     * with no items gives an empty inner list.
     */
    private static List<List<String>> ids(List<ScheduleDay> days) {
        List<List<String>> result = new ArrayList<List<String>>();
        for (ScheduleDay day : days) {
            List<String> ids = new ArrayList<String>();
            for (ScheduleItem item : day.getItems()) {
                ids.add(item.getID());
            }
            result.add(ids);
        }
        return result;
    }

    @Test
    public void itemsBeforeFiveAndAtTheQuartersAfterMidnightBelongToTheDayBefore() {
        Context context = RuntimeEnvironment.getApplication();
        DataStore.clear();
        // All five entries sit under the one date key, so only their start times decide the days
        // they fall on.
        Map<String, Object> day = new HashMap<String, Object>();
        day.put("2027-09-01", asList(entry("1", "Evening Show", "9:00PM", "2027-09-01 21:00:00"),
                entry("2", "Late Show", "12:45AM", "2027-09-02 00:45:00"),
                entry("3", "Late Games", "4:59AM", "2027-09-02 04:59:00"),
                entry("4", "Breakfast", "5:00AM", "2027-09-02 05:00:00"),
                entry("5", "Lunch", "12:00PM", "2027-09-02 12:00:00")));
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("Schedule", asList(day));
        DataStore store = DataStore.getInstance(context, "9999");
        store.readDataResponse(context, data, false);

        // Items 2 (00:45) and 3 (04:59) fall on Sep 2 but before 5:00, so they join Sep 1 after
        // item 1. Item 4 at exactly 5:00 opens the second day, and item 5 joins it.
        assertEquals(asList(asList("1", "2", "3"), asList("4", "5")), ids(store.getFullSchedule()));
        assertEquals(0, store.getDayIndexForItem("3"));
        // My Schedule and a search file them the same way, in order of their start.
        for (String id : asList("5", "3", "2", "1")) {
            store.addOrRemoveItemInMySchedule(store.findScheduleItemByID(id), context);
        }
        assertEquals(asList(asList("1", "2", "3"), asList("5")), ids(store.getMySchedule()));
        // "late" matches the titles "Late Show" and "Late Games" despite the capital letter. The
        // search keeps both days, and the second is left empty.
        assertEquals(asList(asList("2", "3"), asList()), ids(store.getFullSchedule("late")));

        // An event that opens after midnight: its first item makes the day before.
        day.put("2027-09-01", asList(entry("6", "Midnight Opening", "12:30AM", "2027-09-01 00:30:00"),
                entry("7", "Breakfast", "5:00AM", "2027-09-01 05:00:00")));
        DataStore opening = DataStore.getInstance(context, "9998");
        opening.readDataResponse(context, data, false);
        assertEquals(asList(asList("6"), asList("7")), ids(opening.getFullSchedule()));
    }

    @Test
    public void aReminderRingsItsMinutesBeforeTheStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-09-01 10:00:00").getTime();
        ScheduleItem item = new ScheduleItem(entry("42", "Panel", "10:00AM", "2027-09-01 10:00:00"), 0, "2539");

        int[] minutes = {10, 20, 30, 60};
        assertEquals(asList("10 Minutes Before", "20 Minutes Before", "30 Minutes Before", "1 Hour Before"), Utils.getReminderTimes());
        for (int i = 0; i < minutes.length; i++) {
            item.setMinutesToNotify(Utils.reminderTimeToMinutes(Utils.getReminderTimes().get(i)));
            // Each label replaces the item's alarm rather than adding one: "1 Hour Before" gives
            // 10:00 minus 3,600,000 ms, which is 9:00, and exactly one alarm each time.
            item.scheduleNotifications(context);
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(start - minutes[i] * 60000L, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        }
        item.removeNotifications(context);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // No reminder for an unknown label ("No Thanks" gives 0), nor for a time already past.
        assertEquals(0, Utils.reminderTimeToMinutes("15 Minutes Before"));
        assertEquals(0, Utils.reminderTimeToMinutes(null));
        // A reminder of 0 minutes and a start in 2020 with 10 minutes both set nothing, so the
        // count stays at zero after both calls.
        item.setMinutesToNotify(0);
        item.scheduleNotifications(context);
        ScheduleItem past = new ScheduleItem(entry("43", "Old Panel", "10:00AM", "2020-09-01 10:00:00"), 0, "2539");
        past.setMinutesToNotify(10);
        past.scheduleNotifications(context);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}

/*
 * Helpers for schedule data: a recursive search for an event ID in parsed JSON, picking a day from
 * a schedule, inserting items so days and their items stay sorted, and copying a schedule's days
 * without their items.
 */
package com.velnotra.saltlakecomiccon.utils;

import android.util.Log;

import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataStoreUtils {

	@SuppressWarnings("unchecked")
	public static String findEventID(Map<?, ?> map) {
		String result = null;
		for (Object key : map.keySet()) {
			if (key.equals("event_id")) {
				Log.i("DataStore", "Found Event ID: " + map.get("event_id"));
				result = (String) map.get("event_id");
				break;
			} else {
				Object value = map.get(key);
				if (value instanceof Map) {
					Log.i("DataStore", "Found Map at: " + key + " -- Going deeper... ");
					result = findEventID((Map<?, ?>) value);
					if (result != null) {
						break;
					}
				} else if (value instanceof List) {
					Log.i("DataStore", "Found List at: " + key + " --  Traversing... ");
					List<?> valueList = (List<?>) value;
					// Only map elements are searched; lists nested directly in a list are skipped.
					for (Object item : valueList) {
						if (item instanceof Map) {
							Log.i("DataStore", "Found Map in list -- Going deeper... ");
							result = findEventID((Map<?, ?>) item);
							if (result != null) {
								return result;
							}
						}
					}
				}
			}
		}
		return result;
	}

	public static ScheduleDay getScheduleForDay(List<ScheduleDay> schedule, int selectedDay) {
		ScheduleDay result = null;
		if (schedule != null && schedule.size() > 0) {
			// The index is tried as a position first, so it must not be negative. With three days
			// and selectedDay 4, it falls back to the day whose first item has day index 4.
			if (schedule.size() > selectedDay) {
				result = schedule.get(selectedDay);
			} else {
				for (ScheduleDay day : schedule) {
					List<ScheduleItem> items = day.getItems();
					if (areItemsForSelectedDay(items, selectedDay)) {
						result = day;
						break;
					}
				}
			}
		}
		return result;
	}

	private static boolean areItemsForSelectedDay(List<ScheduleItem> items, int selectedDay) {
		boolean result = false;
		if (items != null && items.size() > 0) {
			// Only the first item's day index decides the match.
			ScheduleItem item = items.get(0);
			if (item.getDayIndex() == selectedDay) {
				result = true;
			}
		}
		return result;
	}

	public static void addItemToSchedule(List<ScheduleDay> daysList, ScheduleItem item) {
		ScheduleDay myDay = null;
		// Early-morning items go under the day before, as DataStore.readScheduleFromList files them.
		Calendar itemDay = item.getStartDateForScheduleDay();
		if (item.isFiledUnderPreviousDay()) {
			itemDay.add(Calendar.DAY_OF_MONTH, -1);
		}
		for (int i = 0; i < daysList.size(); i++) {
			ScheduleDay day = daysList.get(i);
			// Days are matched by the item's schedule day. A new day is sorted into place;
			// ScheduleDay and ScheduleItem must be Comparable.
			if (day.getDay().equals(itemDay)) {
				myDay = day;
				break;
			}
		}
		if (myDay == null) {
			myDay = new ScheduleDay(itemDay);
			myDay.addItem(item);
			daysList.add(myDay);
			// Sorting right after the append keeps daysList in day order.
			Collections.sort(daysList);
		} else {
			myDay.addItem(item);
		}
		// Finally let's sort the items.
		// Items are re-sorted after every insert, so the day's list stays ordered.
		Collections.sort(myDay.getItems());
	}

	public static ArrayList<ScheduleDay> createScheduleDayListFromSchedule(List<ScheduleDay> schedule) {
		ArrayList<ScheduleDay> newDays = new ArrayList<ScheduleDay>();
		if (schedule != null && schedule.size() > 0) {
			// First create empty days for each day in the original schedule
			for (ScheduleDay day : schedule) {
				// Each copy starts with no items and keeps the original order.
				ScheduleDay newDay = new ScheduleDay(day.getDay());
				newDays.add(newDay);
			}
		}
		return newDays;
	}

}

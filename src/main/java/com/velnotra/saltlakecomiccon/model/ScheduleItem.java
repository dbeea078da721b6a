/*
 * Turns one schedule entry from decoded data into a serializable item, then filters it, orders it
 * and sets reminders for it. The constructor reads a nested "Schedule" map and a "VenueLocation"
 * map, parses the date strings into Calendars and collects guest ids plus tags and categories with
 * repeats removed. The matches methods serve filtering, compareTo orders items by start date, and
 * isFiledUnderPreviousDay with getStartDateForScheduleDay serves grouping by day. Reminders are
 * AlarmManager broadcasts to ScheduleItemNotificationReceiver carrying the item and event IDs.
 * They are keyed by calculateNotificationID, so scheduling and removal reach the same alarm.
 */
package com.velnotra.saltlakecomiccon.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnotra.saltlakecomiccon.receivers.ScheduleItemNotificationReceiver;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class ScheduleItem implements Comparable<ScheduleItem>, Serializable{

	private static final int NOTIFICATION_OFFSET = 1000000000;
	private String ID;
	private String title;
	private String startTime;
	private String endTime;
	private String startDateAsString;
	private String locationName;
	private String locationID;
	private String description;
	private String imagePath;
	private String imageName;
	private int dayIndex;
	private double x;
	private double y;
	private String map_id;
	private List<String> guestList;
	private List<String> scheduleTags;
	private List<String> scheduleCategories;

	/**
	 * Each date stays null when its string is missing. A string that fails to parse gives the
	 * current time instead.
	 */
	private Calendar startDate;
	private Calendar endDate;
	private Calendar alarmDate;
	private String eventID;

	/**
	 * A value of zero or less means no reminder; scheduleNotifications checks this.
	 */
	private int minutesToNotify;

	private ScheduleItem() {
		super();
	}

	/**
	 * scheduleEntryMap must hold both the "Schedule" and the "VenueLocation" maps, or the first
	 * get on the missing one throws NullPointerException.
	 */
	public ScheduleItem(Map<String, Object> scheduleEntryMap, int dayIndex, String eventID) {
		this.dayIndex = dayIndex;
		this.eventID = eventID;

		Map<String, Object> scheduleMap = (Map<String, Object>) scheduleEntryMap.get("Schedule");
		Map<String, Object> locationMap = (Map<String, Object>) scheduleEntryMap.get("VenueLocation");

		this.ID = (String) scheduleMap.get("id");
		this.title = (String) scheduleMap.get("title");
		this.startTime = (String) scheduleMap.get("start_time");
		this.endTime = (String) scheduleMap.get("end_time");
		// Keeps only month and day in "MMM-dd" form. The parse reads the leading yyyy-MM-dd and
		// ignores any time after it, and a failure gives an empty string.
		this.startDateAsString = this.getDateString((String) scheduleMap.get("start_date"));

		String startDateString = (String) scheduleMap.get("start_date");
		String endDateString = (String) scheduleMap.get("end_date");
		String alarmDateString = (String) scheduleMap.get("alarm_date");

		this.setStartDateFromString(startDateString);
		this.setEndDateFromString(endDateString);
		this.setAlarmDateFromString(alarmDateString);
		this.locationName = (String) locationMap.get("name");
		this.locationID = (String) locationMap.get("id");
		this.description = (String) scheduleMap.get("description");
		this.imagePath = (String) scheduleMap.get("schedule_file_path");
		this.imageName = (String) scheduleMap.get("schedule_file_name");
		this.x = Utils.doubleFromStringOrDouble(locationMap.get("x"));
		this.y = Utils.doubleFromStringOrDouble(locationMap.get("y"));
		this.map_id = (String) locationMap.get("event_map_id");
		// Guest ids always get a list, but tags and categories below stay null when the entry has
		// none.
		this.guestList = new ArrayList<String>();
		List<Map<String, Object>> guestMapList = (List<Map<String, Object>>) scheduleEntryMap.get("Guest");

		if (guestMapList != null && guestMapList.size() > 0) {
			for (Map<String, Object> m : guestMapList) {
				this.guestList.add((String) m.get("id"));
			}
		}

		List<Map<String, Object>> scheduleTagMapList = (List<Map<String, Object>>) scheduleEntryMap.get("ScheduleTag");
		if (scheduleTagMapList != null && scheduleTagMapList.size() > 0) {
			// The list is created only when the input has entries, so scheduleTags can be null;
			// the match methods check for this.
			this.scheduleTags = new ArrayList<String>();
			for (Map<String, Object> m : scheduleTagMapList) {
				String tag = (String) m.get("tag");
				// Null tags are skipped and repeats dropped, so tags A, B, A give [A, B].
				// Categories below follow the same rule.
				if (tag != null && !(this.scheduleTags.contains(tag))) {
					this.scheduleTags.add(tag);
				}
			}
		}

		List<Map<String, Object>> scheduleCategoryMapList = (List<Map<String, Object>>) scheduleEntryMap.get("ScheduleCategory");
		if (scheduleCategoryMapList != null && scheduleCategoryMapList.size() > 0) {
			this.scheduleCategories = new ArrayList<String>();
			for (Map<String, Object> m : scheduleCategoryMapList) {
				String name = (String) m.get("name");
				if (name != null && !(this.scheduleCategories.contains(name))) {
					this.scheduleCategories.add(name);
				}
			}
		}

		// The trim runs last, so the exact string checks in isFiledUnderPreviousDay are not thrown
		// off by surrounding spaces.
		if (startTime != null) {
			startTime = startTime.trim();
		}
	}

	private void setStartDateFromString(String startDateString) {
		if (startDateString != null) {
			this.startDate = getCalendarFromDateString(startDateString);
		}
	}

	private void setEndDateFromString(String endDateString) {
		if (endDateString != null) {
			this.endDate = getCalendarFromDateString(endDateString);
		}
	}

	private void setAlarmDateFromString(String alarmDateString) {
		if (alarmDateString != null) {
			this.alarmDate = getCalendarFromDateString(alarmDateString);
		}
	}

	/**
	 * Any parse failure, including null input, is swallowed and yields an empty string.
	 */
	private String getDateString(String dateString) {
		String formatted = "";
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf =
			new SimpleDateFormat("yyyy-MM-dd",
				java.util.Locale.US);
		SimpleDateFormat newformat = new SimpleDateFormat("MMM-dd", java.util.Locale.US);

		try {
			cal.setTime(sdf.parse(dateString));

			formatted = newformat.format(cal.getTime());

		} catch (Exception e) {

		}
		return formatted;
	}

	/**
	 * Starts from the current time, so a failed parse returns now rather than null.
	 */
	private Calendar getCalendarFromDateString(String dateString) {
		Calendar cal = Calendar.getInstance();
		// Uses the device time zone with a US locale, so the wall-clock times in the data are read
		// as local times.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);

		try {
			cal.setTime(sdf.parse(dateString));

		} catch (Exception e) {

		}
		return cal;
	}

	private Calendar convertDateStringToCalendar(String dateString) {
		return new GregorianCalendar();
	}

	/**
	 * Same joining as for guests: both parts must be non-blank, otherwise the result is null.
	 */
	public String getFullImagePath() {
		if (imageName != null && imagePath != null && !imageName.trim().equals("") && !imagePath.trim().equals("")) {
			return imagePath + "/" + imageName;
		} else {
			return null;
		}
	}

	/**
	 * Orders by start date and time, so an early-morning item filed under the day before comes
	 * after that day's evening.
	 */
	@Override
	public int compareTo(ScheduleItem that) {
		// Throws NullPointerException if either item has no start date.
		return this.startDate.compareTo(that.startDate);
	}

	/**
	 * Turns a time string into an hhmm-style number. "2:30 pm" gives 230 + 1200 = 1430, "12:15 PM"
	 * stays 1215, "12:15 AM" gives 15, and "10 am" and "9 am" are padded to 1000 and 900. A string
	 * with no digits throws NumberFormatException.
	 */
	public int getStartTimeAsInt() {
		int i = 0;
		// PM adds 1200, except at 12 PM, whose digits already read as 12xx.
		if (!this.startTime.toLowerCase().contains("pm") || this.startTime.startsWith("12")) {
			i = 0;
		} else {
			i = 1200;
		}
		// 12 AM subtracts 1200, so midnight counts as 0 and sorts first.
		if (this.startTime.startsWith("12") && this.startTime.toLowerCase().contains("am")) {
			i = -1200;
		}
		// Drops every non-digit, so "2:30 pm" becomes "230".
		String intString = this.startTime.replaceAll("[^\\d]", "");
		if (intString.length() <= 2) {
			intString += "00";
		}
		if (intString.length() > 10) {
			intString = intString.substring(0, 11);
		}

		return Integer.parseInt(intString) + i;
	}

	/**
	 * filterLocationID is a numeric ID string, and "0" or null means no location filter. With a
	 * location, the first tag that is in the selection decides the result by comparing location
	 * IDs. Without one, any shared tag is a match.
	 */
	public boolean matchesScheduleTags(List<String> selectedScheduleTags, String filterLocationID) {
		// In this branch, a filter or item location ID that is not numeric throws
		// NumberFormatException.
		if (filterLocationID != null && !"0".equals(filterLocationID)) {
			if (selectedScheduleTags != null && this.scheduleTags != null && this.scheduleTags.size() > 0) {
				for (String tag : this.scheduleTags) {
					// Returns at the first shared tag, so later tags are never checked. An item
					// with no location ID skips every tag and ends with false.
					if (selectedScheduleTags.contains(tag) && this.getLocationID() != null) {
						int location_int = Integer.parseInt(filterLocationID);
						if (location_int ==
							Integer.parseInt(this.getLocationID())) {
							Log.i("Match", "LOCATION MATCH: " + this.getTitle());
							return true;
						} else {
							return false;
						}
					}
				}
			} else {
				return false;
			}
		} else {
			// A null selection, or an item with no tags, never matches.
			if (selectedScheduleTags != null && this.scheduleTags != null && this.scheduleTags.size() > 0) {
				for (String tag : this.scheduleTags) {
					if (selectedScheduleTags.contains(tag)) {
						return true;
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	public boolean matchesScheduleLocation(String filterLocationID) {
		// A "0" or null filter, or an item with no location ID, returns false here rather than
		// counting as a match.
		if (filterLocationID != null && !"0".equals(filterLocationID) && this.getLocationID() != null) {
			Log.i("MATCH", this.getLocationName() + " - " + filterLocationID);
			int location_int = Integer.parseInt(filterLocationID);
			if (location_int ==
				Integer.parseInt(this.getLocationID())) {
				Log.i("Match", "LOCATION MATCH: " + this.getTitle());
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public boolean matchesScheduleCategory(String selectedScheduleCategory) {
		// Categories are null when the entry listed none. Matching is exact and case-sensitive.
		if (this.scheduleCategories == null) {
			return false;
		}

		return scheduleCategories.contains(selectedScheduleCategory);
	}

	// ------ Alarms / Notifications ------

	public void scheduleNotifications(Context context) {
		// Reads minutesToNotify, so setMinutesToNotify has to be called first; at zero no alarm is
		// set.
		if (this.minutesToNotify > 0) {
			this.scheduleNotification(context, this.minutesToNotify);
		}
	}

	/**
	 * Cancels whatever alarm scheduleNotification set under this item's notification ID.
	 */
	public void removeNotifications(Context context) {
		this.removeNotification(context);
	}

	/**
	 * Fires minutesBefore minutes before alarmDate, and only if that moment is still in the future. The
	 * notification ID serves as the request code, so rescheduling replaces the earlier alarm for
	 * the same item.
	 */
	public void scheduleNotification(Context context, int minutesBefore) {
		int notificationID = calculateNotificationID();
		// A value of -1 means the IDs could not form a number, so no alarm is set.
		if (notificationID != -1) {
			boolean debug = false;
			Calendar cal = Calendar.getInstance();
			// The clone keeps the offset from shifting alarmDate itself. A null alarmDate throws
			// NullPointerException.
			Calendar notificationCal = (Calendar) this.alarmDate.clone();

			// For example, an alarmDate of 10:00 with minutesBefore 15 gives 9:45.
			notificationCal.add(Calendar.MINUTE, (minutesBefore * -1));
			// debug is false here, so only the time test applies and a moment already past sets
			// nothing.
			if (notificationCal.after(cal) || debug) {
				long time = notificationCal.getTimeInMillis();

				PendingIntent pi = this.getNotificationIntent(context, notificationID);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
				am.set(AlarmManager.RTC_WAKEUP, time, pi);
			}
		}
	}

	/**
	 * Intent matching ignores extras, so the same receiver class and request code give back the
	 * same PendingIntent. This is what lets removeNotification cancel it. With flags 0, an
	 * existing PendingIntent keeps its original extras.
	 */
	private PendingIntent getNotificationIntent(Context context, int notificationID) {
		Intent intent = new Intent(context, ScheduleItemNotificationReceiver.class);
		intent.putExtra("scheduleItemID", this.ID);
		intent.putExtra("eventID", this.eventID);
		return PendingIntent.getBroadcast(context, notificationID, intent, 0);
	}

	public void removeNotification(Context context) {
		int notificationID = calculateNotificationID();
		if (notificationID != -1) {
			PendingIntent pi = this.getNotificationIntent(context, notificationID);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}

	// "1" + schedule ID padded to 5 digits + event ID padded to 4 digits; -1 if that fails
	public int calculateNotificationID() {
		// For example, ID "42" and event "7" give "1" + "00042" + "0007" = 1000420007, which fits
		// in an int. A schedule ID over five digits overflows, and a null or non-numeric ID fails;
		// both leave -1.
		int result = -1;
		try {
			String scheduleIDString = padStringWithZeroesToLength(this.ID, 5);
			String eventIDString = padStringWithZeroesToLength(this.eventID, 4);
			result = Integer.parseInt("1" + scheduleIDString + eventIDString);
		} catch (Exception e) {

		}
		return result;
	}

	private String padStringWithZeroesToLength(String string, int length) {
		String result = string;
		// A string already at or past the length is returned unchanged, never cut.
		while (result.length() < length) {
			result = "0" + result;
		}
		return result;
	}

	public boolean isEnded() {
		long now = System.currentTimeMillis();
		// Throws NullPointerException when no end date was given.
		long endDateLong = this.endDate.getTimeInMillis();
		return now > endDateLong;
	}

	public boolean isInProgress() {
		long now = System.currentTimeMillis();
		// The window opens at alarmDate, not startDate, and both ends are exclusive.
		long startDateLong = this.alarmDate.getTimeInMillis();
		long endDateLong = this.endDate.getTimeInMillis();
		return (now > startDateLong && now < endDateLong);
	}

	// ------ getters / setters -----

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLocationID() {
		return locationID;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public String getMapId() {
		return this.map_id;
	}

	public void setY(double y) {
		this.y = y;
	}

	public List<String> getGuestList() {
		return guestList;
	}

	public void setGuestList(List<String> guestList) {
		this.guestList = guestList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDayIndex() {
		return dayIndex;
	}

	public List<String> getScheduleCategories() {
		return scheduleCategories;
	}

	public void setScheduleCategories(List<String> scheduleCategories) {
		this.scheduleCategories = scheduleCategories;
	}

	public List<String> getScheduleTags() {
		return scheduleTags;
	}

	public void setScheduleTags(List<String> scheduleTags) {
		this.scheduleTags = scheduleTags;
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public Calendar getStartDate() {
		return startDate;
	}
	public Calendar getAlarmDate() {
		return alarmDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}
	public void setAlarmDate(Calendar alarmDate) {
		this.alarmDate = alarmDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	public int getMinutesToNotify() {
		return minutesToNotify;
	}

	public void setMinutesToNotify(int minutesToNotify) {
		this.minutesToNotify = minutesToNotify;
	}

	public String getDayFromStartDate() {
		// Gives the short weekday name in the default locale, such as "Sat".
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("EEE");
		return sdf.format(this.startDate.getTime());
	}

	public String getEventID() {
		return eventID;
	}

	public String getStartDateString() {
		return startDateAsString;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	/**
	 * Items starting before 5:00 AM, or at 12:00, 12:15, 12:30 or 12:45 AM, belong to the previous
	 * day's schedule, so late-night sessions stay with the evening they continue.
	 */
	public boolean isFiledUnderPreviousDay() {
		// Relies on getStartTimeAsInt, so a null startTime throws NullPointerException. The
		// exact-string checks match only when there is no space before AM.
		return getStartTimeAsInt() < 500 || startTime.equals("12:00AM") || startTime.equals("12:15AM") || startTime.equals("12:30AM") || startTime.equals("12:45AM");
	}

	public Calendar getStartDateForScheduleDay() {
		// The clone leaves startDate intact. The result is midnight of startDate's own date and
		// does not apply isFiledUnderPreviousDay.
		Calendar result = (Calendar) startDate.clone();
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}
}

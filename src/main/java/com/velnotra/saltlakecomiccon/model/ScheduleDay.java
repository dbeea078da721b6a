/*
 * Groups schedule items under one calendar day and orders days by their millisecond time. The
 * constructor copies the day's time once into dayTime, which compareTo and the three formatting
 * methods read. A later setDay therefore changes neither the ordering nor the labels unless
 * setDayTime is also called. A day whose time is after the moment of construction starts with
 * autoExpand set.
 */
package com.velnotra.saltlakecomiccon.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleDay implements Comparable<ScheduleDay> {
	Calendar	day;
	long		dayTime;
	private List<ScheduleItem> items;
	private boolean				autoExpand;

	public ScheduleDay(Calendar c) {
		this.day = c;
		this.items = new ArrayList<ScheduleItem>();
		try {
			Date d = c.getTime();
			this.dayTime = d.getTime();

			Date today = new Date();
			// Decided once, against the time at construction, and it stays fixed unless
			// setAutoExpand changes it.
			this.autoExpand = d.after(today);
		} catch (Exception e) {
			dayTime = 0;
		}
	}

	public void addItem(ScheduleItem item) {
		this.items.add(item);
	}

	public void clearItems() {
		this.items = new ArrayList<ScheduleItem>();
	}

	public List<ScheduleItem> getItems() {
		return items;
	}

	public void setItems(List<ScheduleItem> items) {
		this.items = items;
	}

	public boolean isAutoExpand() {
		return autoExpand;
	}

	public void setAutoExpand(boolean autoExpand) {
		this.autoExpand = autoExpand;
	}

	@Override
	public int compareTo(ScheduleDay s) {
		// Returns the sign of the difference rather than casting it to int, because a gap of 2^31
		// ms or more would overflow an int.
		long time = this.dayTime - s.dayTime;
		return (time > 0) ? 1 : (time < 0) ? -1 : 0;
	}

	public void removeItem(ScheduleItem item) {
		// Items are matched by ID rather than identity, and they are collected first so the list
		// is not changed while it is being iterated. Every item sharing that ID is removed.
		List<ScheduleItem> removeList = new ArrayList<ScheduleItem>();
		for (ScheduleItem i : this.getItems()) {
			if (i.getID().equals(item.getID())) {
				removeList.add(i);
			}
		}
		for (ScheduleItem removeItem : removeList) {
			this.getItems().remove(removeItem);
		}
	}

	public String getDateAsString() {
		Date d = new Date(dayTime);
		// Formats with the device's default locale and time zone, as do the two methods below.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("EEEE, MMMM d, yyyy");
		return sdf.format(d);
	}
	public String getDayAsString() {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d");
		return sdf.format(new Date(dayTime));
	}
	public String getMonthAsString(boolean shortMonth) {
		String s = ((shortMonth) ? "MMM" : "MMMM");
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(s);
		return sdf.format(new Date(dayTime));
	}

	public Calendar getDay() {
		return day;
	}

	public void setDay(Calendar day) {
		this.day = day;
	}

	public long getDayTime() {
		return dayTime;
	}

	public void setDayTime(long dayTime) {
		this.dayTime = dayTime;
	}
}

/*
 * Re-arms reminders for every saved schedule item. onReceive walks each event from
 * EventConfiguration, fetches that event's personal schedule from DataStore and hands it to
 * setupNotificationsForSchedule. That method calls scheduleNotifications on every item of every
 * day.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.util.List;

public class ScheduleNotificationStartupReceiver extends BroadcastReceiver {


	public ScheduleNotificationStartupReceiver() {
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		// The intent's contents are not read, so any broadcast delivered here reschedules all
		// events.
		List<EventInformation> events = EventConfiguration.getInstance(context).getEventList();
		for(EventInformation event : events) {
			List<ScheduleDay> schedule = DataStore.getInstance(context,event.getEventID()).getMySchedule();
			setupNotificationsForSchedule(context, schedule);
		}

	}

	private void setupNotificationsForSchedule(Context context, List<ScheduleDay> schedule) {

		// Null or empty schedules and days are skipped, so an event with nothing saved adds no
		// work.
		if(schedule != null && schedule.size() > 0) {

			for(ScheduleDay scheduleDay : schedule) {
				if(scheduleDay.getItems() != null && scheduleDay.getItems().size() >0) {
					for(ScheduleItem item : scheduleDay.getItems()) {
						item.scheduleNotifications(context);
					}
				}
			}
		}
	}
}

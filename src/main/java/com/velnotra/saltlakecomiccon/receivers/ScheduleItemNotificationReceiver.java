/*
 * Turns a broadcast about one saved schedule item into a reminder. onReceive reads the item and
 * event IDs from the intent extras and looks the item up through DataStore. Only when the item's
 * start is still ahead and EventConfiguration reports push as enabled does it build the reminder
 * text, post it via showNotification and vibrate for 500 ms. Tapping the notification reopens
 * MainActivity, passing the notification and event IDs as extras.
 */
package com.velnotra.saltlakecomiccon.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.velnotra.saltlakecomiccon.MainActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ScheduleItemNotificationReceiver extends BroadcastReceiver {

	public ScheduleItemNotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String scheduleID = intent.getStringExtra("scheduleItemID");
		String eventID = intent.getStringExtra("eventID");

		if(scheduleID!=null){
			ScheduleItem item = DataStore.getInstance(context, eventID).findScheduleItemByID(scheduleID);
			if(item!=null && item.getStartDate() !=null){

				Calendar now = Calendar.getInstance();
				Calendar startDate = item.getStartDate();

				// Items whose start has already passed are dropped without any notice, so an alarm
				// that fires late shows nothing.
				if(startDate.after(now)) {

					long diff = startDate.getTimeInMillis() - now.getTimeInMillis();
					// toMinutes truncates: a start 90 seconds away gives 1 and the "Right Now"
					// text, while 125 seconds gives 2 and "In 2 minutes at ...".
					long minuteDiff = TimeUnit.MILLISECONDS.toMinutes(diff);
					String text = "";

					if(minuteDiff <=1) {
						text="Right Now (" + item.getStartTime() + ")";
					}
					else {
						text = "In " + minuteDiff + " minutes at " + item.getStartTime();
					}
					if(EventConfiguration.getInstance(context).isPushEnabled()) {
						showNotification(context, item, text);
						Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(500);
					}
				}
			}
		}
	}

	private void showNotification(Context context, ScheduleItem item, String text) {

		// The item ID must parse as an integer. It serves as the notification ID, so a second
		// reminder for the same item replaces the first. It is also the PendingIntent request
		// code, which keeps each item's tap intent separate.
		Integer notificationID = Integer.valueOf(item.getID());

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("notificationID", notificationID);
		notificationIntent.putExtra("selectedEventID", item.getEventID());

		PendingIntent contentIntent = PendingIntent.getActivity(context,notificationID,notificationIntent, 0);

		int icon = EventConfiguration.getInstance(context).getPlaceholderIcon(context, item.getEventID());

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(icon)
						.setContentTitle(item.getTitle())
						.setContentText(text);
		mBuilder.setContentIntent(contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(notificationID, mBuilder.build());
	}
}

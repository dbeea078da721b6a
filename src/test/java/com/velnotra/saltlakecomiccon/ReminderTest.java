/*
 * Walks one reminder through its life: the schedule's second row is added with a 30-minute
 * reminder through the picker, which must leave exactly one alarm at the item's start minus 30
 * minutes. The test fires that alarm and reads the notification it posts, then turns push off and
 * sends the same alarm again to see nothing posted. Last, it clears the alarms and the app's
 * singletons and broadcasts BOOT_COMPLETED, which must set the same alarm again from what the app
 * stored. The steps share the application's shadow AlarmManager and NotificationManager, so their
 * order matters.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The reminder job: adding an item sets its alarm, the alarm posts the reminder, boot sets the alarms again. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void addingAnItemSetsItsReminderWhichPostsAndSurvivesABoot() throws Exception {
        // The schedule opens on Sep 1, and its second row is the item starting at 1:00PM that the
        // assertions below expect.
        Activity schedule = AppLaunch.start(AppLaunch.tapGrid(ScheduleTest.launched(), "Schedule"));
        ScheduleTest.row(schedule, 1).findViewById(R.id.addRemoveText).performClick();
        ScheduleTest.pick(schedule, "30 Minutes Before");

        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The pattern parses in the default time zone, as the app reads its dates, so the expected
        // trigger is 1:00PM local minus 1,800,000 ms, which is 12:30PM.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-09-01 13:00:00").getTime();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(start - TimeUnit.MINUTES.toMillis(30), alarm.getTriggerAtMs());

        // The alarm goes off: "In N minutes at 1:00PM", N counted from now.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Minutes are taken before and after firing because the whole-minute count can drop by one
        // while the receiver runs: 45 min 0.5 s before gives 45, and one second later gives 44.
        // Either value passes.
        long before = TimeUnit.MILLISECONDS.toMinutes(start - System.currentTimeMillis());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        long after = TimeUnit.MILLISECONDS.toMinutes(start - System.currentTimeMillis());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ada Brightwater Q&A", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.equals("In " + before + " minutes at 1:00PM") || text.equals("In " + after + " minutes at 1:00PM"));

        // With push turned off the reminder stays silent.
        notifications.cancelAll();
        EventConfiguration.getInstance(context).setPushEnabled(context, false);
        // Sends the alarm's own PendingIntent again, so the receiver gets the same broadcast with
        // push now off.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A restart of the phone forgets the alarms; BOOT_COMPLETED sets My Schedule's again.
        ShadowAlarmManager.reset();
        AppLaunch.reset();
        assertEquals(0, alarms.getScheduledAlarms().size());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start - TimeUnit.MINUTES.toMillis(30), alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }
}

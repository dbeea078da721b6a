/*
 * Drives the app under Robolectric through the FAQ list, the dashboard's home feed, the social
 * feed and the relative-time formatter. Each test checks what a screen lists and which Intent a
 * tap starts. The helpers imported from GuestsTest launch the app and wait for parsed data, read
 * row texts and tap rows. AppLaunch starts each Intent as an activity and polls for background
 * work. dashboard() reaches the dashboard through a reminder Intent after a reset, and shown()
 * recovers the HTML a WebView was handed so that detail pages can be checked.
 */
package com.velnotra.saltlakecomiccon;

import static com.velnotra.saltlakecomiccon.GuestsTest.launchWithData;
import static com.velnotra.saltlakecomiccon.GuestsTest.rowTexts;
import static com.velnotra.saltlakecomiccon.GuestsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 10 (FAQ), 11 (home feed) and 12 (social). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @BeforeClass
    public static void startServer() {
        // Brought up once for the class, before any test launches the app, so every fetch in these
        // tests goes to the same server.
        AppLaunch.server();
    }

    /** The app was used once; later, in a new process, a reminder starts MainActivity, which opens the dashboard. */
    static DashboardActivity dashboard() {
        // Launching with data first gives the app stored event data; the reset that follows stands
        // for the process ending before the reminder fires.
        launchWithData();
        AppLaunch.reset();
        // The extra carries the event id the launched data belongs to, the same id used in the
        // stored file names and the floor map resource.
        Intent reminder = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectedEventID", "2539");
        Activity main = Robolectric.buildActivity(MainActivity.class, reminder).setup().get();
        // MainActivity does not show the feed itself: the test takes the DashboardActivity Intent
        // it started and builds that activity.
        return AppLaunch.start(AppLaunch.nextStarted(main, DashboardActivity.class));
    }

    @Test
    public void faqListOpensTheItemsDetail() {
        SpringBoardActivity board = launchWithData();
        Activity faq = AppLaunch.start(AppLaunch.tapGrid(board, "News & FAQ"));
        // The "no news" notice must be hidden once the list has items, the opposite of the
        // featured-guests screen opened before any data.
        assertEquals(View.GONE, faq.findViewById(R.id.noNewsNotification).getVisibility());
        assertEquals(List.of("Badge Pickup Opens Early", "Parking Update", "Meet Ada Brightwater", "Don't miss: Writing Comics That Last"),
                rowTexts(faq, R.id.faqListView, R.id.textRowText));
        // "Parking Update" has no image: the detail shows its text without one.
        Intent open = tapRow(faq, R.id.faqListView, 1);
        // The tapped row's title travels to the detail screen as the titleText extra.
        assertEquals("Parking Update", open.getStringExtra("titleText"));
        FeatureDetailActivity detail = AppLaunch.start(open);
        // shown() copes with the detail loading its page through either WebView load method.
        String page = shown((WebView) detail.findViewById(R.id.featureContent));
        assertTrue(page, page.contains("<h3>Parking Update</h3><p>The north garage"));
    }

    @Test
    public void homeFeedOpensAnnouncementGuestAndScheduleItem() {
        DashboardActivity dash = dashboard();
        ListView home = (ListView) dash.findViewById(R.id.homeListView);
        // Home rows arrive asynchronously, hence the wait. The FAQ above lists four items, and the
        // home feed keeps the three that have an image: four minus "Parking Update".
        AppLaunch.waitFor(() -> home.getAdapter().getCount() == 3, "three featured rows"); // the imageless announcement is dropped
        Intent announcement = tapRow(dash, R.id.homeListView, 0);
        // The kind of row decides the target: an announcement opens FeatureDetailActivity, a guest
        // opens GuestDetailActivity and a schedule item opens ScheduleItemDetailActivity.
        assertEquals(FeatureDetailActivity.class.getName(), announcement.getComponent().getClassName());
        assertEquals("Badge Pickup Opens Early", announcement.getStringExtra("titleText"));
        Intent guest = tapRow(dash, R.id.homeListView, 1);
        assertEquals(GuestDetailActivity.class.getName(), guest.getComponent().getClassName());
        assertEquals("Ada Brightwater", AppLaunch.text(AppLaunch.start(guest), R.id.guestName));
        Intent item = tapRow(dash, R.id.homeListView, 2);
        assertEquals(ScheduleItemDetailActivity.class.getName(), item.getComponent().getClassName());
        // Schedule items are passed by id, not by title, so the detail screen looks the item up in
        // the store.
        assertEquals("202", item.getStringExtra("scheduleItemID"));
        // Starting it is the whole check: the detail must build from id 202 without throwing.
        AppLaunch.start(item); // opens
    }

    @Test
    public void socialFeedStoriesAndLinks() {
        SpringBoardActivity board = launchWithData();
        Activity social = AppLaunch.start(AppLaunch.tapGrid(board, "Social"));
        // The spinner goes GONE when the feed has loaded, so rows are read only after that.
        AppLaunch.waitFor(() -> social.findViewById(R.id.spinner).getVisibility() == View.GONE, "the feed");
        // Newest first; the post with an empty message is dropped.
        List<String> stories = rowTexts(social, R.id.buzzListView, R.id.storyText);
        assertEquals(List.of("Guest reveal: Ada Brightwater joins us in September!",
                "Artist Alley applications are open until the end of the month.", "Three-day passes are on sale now."), stories);
        // Going by timeAgoTexts, "Just Now" and "Yesterday" do not end in "ago". The newest story
        // must therefore be at least a minute old and outside the yesterday range.
        assertTrue(rowTexts(social, R.id.buzzListView, R.id.storyTime).get(0).endsWith("ago"));
        Intent story = tapRow(social, R.id.buzzListView, 0);
        // A story's link is checked against the server's base URL, so the tap opens a page of that
        // site.
        assertEquals(AppLaunch.server().base() + "/pages/guests", story.getDataString());
        social.findViewById(R.id.instagramButton).performClick();
        // Each social button starts a view Intent for the event's account page, and that Intent is
        // recorded instead of being run.
        assertEquals("https://www.instagram.com/examplecomicexpo", shadowOf(social).getNextStartedActivity().getDataString());

        // The dashboard's Social tab shows the same feed.
        DashboardActivity dash = dashboard();
        dash.findViewById(R.id.socialButton).performClick();
        // The Social tab builds its list only after the click, so buzzListView can be null at
        // first; the wait checks for null before counting three rows.
        AppLaunch.waitFor(() -> dash.findViewById(R.id.buzzListView) != null
                && ((ListView) dash.findViewById(R.id.buzzListView)).getAdapter().getCount() == 3, "the dashboard's feed");
        dash.findViewById(R.id.flickrButton).performClick();
        assertEquals("https://www.flickr.com/photos/examplecomicexpo", shadowOf(dash).getNextStartedActivity().getDataString());
    }

    @Test
    public void timeAgoTexts() {
        long now = System.currentTimeMillis();
        // Because minute is a long, hour and day are too. 730 * day is about 6.3e10 ms, which
        // would overflow an int.
        long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
        // The boundaries are pinned on both sides. 59 s gives "Just Now" but 90 s gives about a
        // minute, and 59 min 30 s gives 59 minutes, so partial minutes are dropped.
        assertEquals("Just Now", ago(now - 59 * 1000L));
        // A time ahead of now is shown as "Just Now", not as a negative age.
        assertEquals("Just Now", ago(now + hour)); // a time in the future
        // Zero counts as no time and also gives "Just Now".
        assertEquals("Just Now", Utils.translatePastTimeIntoHumanReadableFormat(0)); // no time
        assertEquals("About one minute ago", ago(now - 90 * 1000L));
        assertEquals("59 minutes ago", ago(now - 59 * minute - 30 * 1000L));
        // 119 minutes is still "About an hour", whereas 23 h 59 min gives "23 hours". The hour
        // count is whole hours, with one hour worded specially.
        assertEquals("About an hour ago", ago(now - 119 * minute));
        assertEquals("23 hours ago", ago(now - 23 * hour - 59 * minute));
        assertEquals("Yesterday", ago(now - 47 * hour));
        assertEquals("364 days ago", ago(now - 364 * day - hour));
        // 364 days plus an hour still counts in days. 365 days plus an hour becomes "1 year", and
        // 730 days becomes "2 years", so years are whole 365-day spans.
        assertEquals("1 year ago", ago(now - 365 * day - hour));
        assertEquals("2 years ago", ago(now - 730 * day - hour));
    }

    /**
     * The HTML a web view renders: loadData makes a data URL of the text, so an unencoded '#' ends
     * the document there (the rest is the URL's fragment); loadDataWithBaseURL takes it whole.
     */
    private static String shown(WebView view) {
        if (shadowOf(view).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(view).getLastLoadDataWithBaseURL().data;
        }
        String data = shadowOf(view).getLastLoadData().data;
        // For example, "<p>A#B" yields "<p>A". Text without a '#' comes back whole.
        return data.contains("#") ? data.substring(0, data.indexOf('#')) : data;
    }

    private static String ago(long time) {
        return Utils.translatePastTimeIntoHumanReadableFormat(time);
    }
}

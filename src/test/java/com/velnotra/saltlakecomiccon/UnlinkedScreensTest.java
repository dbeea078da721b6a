/*
 * Opens screens and stores directly, fed with the inputs their code reads. After a launch and the
 * event data, it adds schedule item 102 as a pick so the main menu has an upcoming entry. It then
 * mounts two fragments and a tab pager into a DashboardActivity and renders an expandable schedule
 * adapter by hand. It also starts several detail activities from hand-built intents and reads the
 * cached EventDataStore and a round trip through NewsItemStore. Assertions read text gathered by
 * texts(), which flattens a view tree.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.FAQDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.NewsDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemGuestListActivity;
import com.velnotra.saltlakecomiccon.adapters.ExpandableScheduleAdapter;
import com.velnotra.saltlakecomiccon.adapters.TabPagerAdapter;
import com.velnotra.saltlakecomiccon.fragments.EventDetailsFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.MainMenuFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SettingsFragment;
import com.velnotra.saltlakecomiccon.model.EventInfo;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventDataStore;
import com.velnotra.saltlakecomiccon.store.NewsItemStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.EventServer;

/** The screens and stores that no flow of the first commit opens, each opened with what its code reads. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void eachShowsTheServedData() throws Exception {
        EventServer server = AppLaunch.server();
        Context context = RuntimeEnvironment.getApplication();
        AppLaunch.launch();
        AppLaunch.waitFor(() -> DataStore.getInstance(context).hasData(), "event data");
        DataStore store = DataStore.getInstance(context);
        // This pick is what makes the upcoming items container non-empty; it shows up in capitals.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("102"), context);

        // Fragments and adapters, in the dashboard that MainMenuFragment and SettingsFragment cast their host to.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View menu = add(dashboard, new MainMenuFragment());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dashContainer).getVisibility());
        assertTrue(texts(menu.findViewById(R.id.upcomingItemsContainer)).contains("ADA BRIGHTWATER Q&A"));
        assertTrue(texts(add(dashboard, new SettingsFragment())).contains("Example Comic Expo"));

        // The pager gets a generated id and is attached to the activity's content before the
        // adapter is set, so the tab fragments have a container in the window.
        ViewPager pager = new ViewPager(dashboard);
        pager.setId(View.generateViewId());
        dashboard.addContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TabPagerAdapter tabs = new TabPagerAdapter(dashboard.getSupportFragmentManager());
        pager.setAdapter(tabs);
        // Jumps straight to index 5 without scrolling. Idling the main looper then lets the
        // fragment work run, so that page's fragment and view exist.
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Event Details", tabs.getPageTitle(5));
        View details = ((EventDetailsFragment) tabs.getRegisteredFragment(5)).getView();
        WebView info = (WebView) details.findViewById(R.id.infoWebView);
        // The shadow records the last HTML given to loadDataWithBaseURL, so the info text is
        // checked without rendering it.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("Doors open at 9:00AM"));
        details.findViewById(R.id.faqButton).performClick();
        ExpandableListView faqs = (ExpandableListView) details.findViewById(R.id.faqListView);
        assertEquals(View.VISIBLE, faqs.getVisibility());
        // The group view is built with no view to reuse, with the FAQ list as its parent.
        assertEquals("Where do I pick up my badge?", texts(faqs.getExpandableListAdapter().getGroupView(0, false, null, faqs)));

        ExpandableScheduleAdapter days = new ExpandableScheduleAdapter(dashboard);
        // The adapter is filled with the full schedule in its full-schedule mode. Group 0 is a
        // date header, and its first child is checked for the opening session.
        days.setDays(store.getFullSchedule(), ExpandableScheduleAdapter.ACTIVE_SCHEDULE_FULL);
        assertEquals("09/01/2027", texts(days.getGroupView(0, false, null, faqs)));
        assertTrue(texts(days.getChildView(0, 0, false, null, faqs)).contains("OPENING CEREMONY"));

        // Activities, with the extras their code reads.
        ArrayList<EventInfo> events = new ArrayList<EventInfo>();
        // The show list is fetched straight from the stub server and parsed into maps, and each
        // map becomes an EventInfo. The result is the list the select screen is given.
        for (Map<String, Object> row : new Gson().<List<Map<String, Object>>>fromJson(get(server.base() + "/consumer_app/get_show_list"),
                new TypeToken<List<Map<String, Object>>>() {}.getType())) {
            events.add(new EventInfo(row));
        }
        SelectEventActivity select = AppLaunch.start(SelectEventActivity.intent(context, events));
        ListView list = select.eventList;
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(events.get(0).name));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping the first row sets a result carrying that event's id under SELECTED_EVENT_ID.
        assertEquals(events.get(0).event_id, shadowOf(select).getResultIntent().getStringExtra(SelectEventActivity.SELECTED_EVENT_ID));

        // The FAQ detail reads a single FAQ object from its extra; the second entry from the
        // store's list is used.
        Activity faq = AppLaunch.start(new Intent(context, FAQDetailActivity.class).putExtra("FAQ", store.getFaqList().get(1)));
        assertEquals("Can I bring a prop weapon?", AppLaunch.text(faq, R.id.faqQuestion));
        assertTrue(AppLaunch.text(faq, R.id.faqAnswer).startsWith("Yes, after it is checked"));

        // The news detail receives an index into the news list, not an item; index 1 is the second
        // story.
        Activity news = AppLaunch.start(new Intent(context, NewsDetailActivity.class).putExtra("newsItemIndex", 1));
        assertTrue(shadowOf((WebView) news.findViewById(R.id.newsWebView)).getLastLoadDataWithBaseURL().data.contains("north garage"));

        Activity guests = AppLaunch.start(new Intent(context, ScheduleItemGuestListActivity.class).putExtra("scheduleItemID", "202"));
        // The guest list fills after posted work runs, so the looper is idled before the window's
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(guests.getWindow().getDecorView());
        // The gathered text is passed as the failure message, so a mismatch shows everything on
        // screen.
        assertTrue(shown, shown.contains("Writing Comics That Last's Guest List") && shown.contains("Okafor") && shown.contains("Ortiz"));

        // Stores: EventDataStore reads the cached event data; NewsItemStore reads a news feed and keeps it.
        EventDataStore cached = EventDataStore.getInstance(context);
        // The cached event data holds 6 guests and 5 exhibits.
        assertEquals(6, cached.getGuests().size());
        assertEquals(5, cached.getExhibits().size());
        assertEquals("Featured Guest: Ada Brightwater", cached.getNews().get(0).getName());
        NewsItemStore newsStore = NewsItemStore.getInstance(context);
        // The payload mimics a feed post whose title and excerpt contain HTML entities and tags.
        newsStore.readStoriesFromNetworkResponse(new Gson().fromJson("{\"posts\":[{\"id\":42,\"title\":\"Badge&#8217;s day\","
                + "\"excerpt\":\"<p>Pick up &lt;early&gt;</p>\",\"url\":\"" + server.base() + "/pages/guests\",\"date\":\"2027-08-30 10:00:00\"}]}", Map.class));
        newsStore.saveStoryItemsToDisk(context);
        // After the save, the singleton is cleared so that getInstance reads the stories back from
        // disk.
        ReflectionHelpers.setStaticField(NewsItemStore.class, "instance", null);
        StoryItem story = NewsItemStore.getInstance(context).getStoryItems().get(0);
        // After the round trip, the entity in the title is decoded, and the excerpt has its
        // paragraph tags stripped and its escaped angle brackets restored.
        assertEquals("Badge's day", story.getName());
        assertEquals("Pick up <early>", story.getText());
    }

    private static View add(DashboardActivity dashboard, Fragment fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists when it is
        // returned; the layout must have a mainFrame container.
        dashboard.getSupportFragmentManager().beginTransaction().add(R.id.mainFrame, fragment).commitNow();
        return fragment.getView();
    }

    /** The text of every TextView under the view, joined by newlines. */
    private static String texts(View view) {
        // A TextView, including a Button or EditText, yields its own text even if empty; any other
        // non-group view yields an empty string.
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    // Walks children depth first, skipping empty results, so no blank lines or
                    // leading newline appear.
                    all.append(all.length() > 0 ? "\n" : "").append(text);
                }
            }
        }
        return all.toString();
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8; the try block closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.EventServer;

/** The launch job end to end: MainGather -> LoadShowData -> SpringBoardActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server(); // before the application is created: it reads the server setting
    }

    @After
    public void networkBack() {
        AppLaunch.server().down();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void springboardShowsTheServedEventAndTheLoadIsStored() throws Exception {
        EventServer server = AppLaunch.server();
        SpringBoardActivity board = AppLaunch.launch();

        // What the server serves as the event's style.
        Map<String, Object> style = new Gson().fromJson(get(server.base() + "/consumer_app/get_app_data/2539"), Map.class);
        Map<String, Object> app = (Map<String, Object>) style.get("ConsumerApp");
        List<String> buttonNames = new ArrayList<String>();
        for (Map<String, Object> icon : (List<Map<String, Object>>) style.get("ConsumerAppIcon")) {
            buttonNames.add((String) icon.get("icon_name"));
        }

        assertEquals("Example Comic Expo", AppLaunch.text(board, R.id.header_title));
        assertEquals(app.get("location"), AppLaunch.text(board, R.id.header_location));
        assertEquals("September 1-3, 2027", AppLaunch.text(board, R.id.header_dates));
        assertEquals(14, buttonNames.size());
        assertEquals(buttonNames, AppLaunch.gridTitles(board));

        // Style, data, logo and map are kept in the app's files.
        Context context = RuntimeEnvironment.getApplication();
        File files = context.getFilesDir();
        assertTrue(new File(files, "event_styles.txt").length() > 0);
        EventStyle stored = EventStyleStore.getInstance(context).loadStyleData(context, "2539");
        assertNotNull(stored);
        assertEquals(14, stored.buttons.size());
        assertTrue("logo stored", new File(files, "LOGO_2539.png").length() > 0);
        assertTrue("map stored", new File(files, "MAP_2539.png").length() > 0);

        // The event data is parsed on a background task; wait for it to be written.
        File data = new File(files, "full_schedule_2539.txt");
        AppLaunch.waitFor(() -> data.length() > 0 && DataStore.getInstance(context).hasData(), "event data");
        DataStore store = DataStore.getInstance(context);
        assertEquals(3, store.getFullSchedule().size());
        assertEquals(6, store.getGuests().size());
        assertEquals(5, store.getExhibits().size());
    }

    @Test
    public void offlineRequestsDoNotKeepTheLoadingScreenUp() {
        EventServer server = AppLaunch.server();
        Context context = RuntimeEnvironment.getApplication();

        // A fresh install offline: the style is asked for again once the network is back.
        AppLaunch.reset();
        server.down("/consumer_app/get_app_data/");
        int asked = server.count("/consumer_app/get_app_data/");
        Activity loader = load();
        AppLaunch.waitFor(() -> server.count("/consumer_app/get_app_data/") > asked, "the style request");
        server.down();
        AppLaunch.nextStarted(loader, SpringBoardActivity.class);
        AppLaunch.waitFor(() -> DataStore.getInstance(context).hasData(), "event data");

        // Stale data that cannot be fetched: the springboard opens with the data held.
        ReflectionHelpers.setField(DataStore.getInstance(context), "lastUpdate", 0L);
        server.down("/mobileApp/newApp/");
        AppLaunch.nextStarted(load(), SpringBoardActivity.class);

        // Neither style nor data can be fetched: the cached style is used.
        server.down("/consumer_app/get_app_data/", "/mobileApp/newApp/");
        AppLaunch.nextStarted(load(), SpringBoardActivity.class);
    }

    @Test
    public void aMapMissingAtTheNextStartIsFetched() {
        Context context = RuntimeEnvironment.getApplication();
        AppLaunch.launch();
        AppLaunch.waitFor(() -> DataStore.getInstance(context).hasData(), "event data");
        // Style and data are current; only the map is gone.
        File map = new File(context.getFilesDir(), "MAP_2539.png");
        assertTrue(map.delete());
        DataStore.getInstance(context).mapImage = null;
        AppLaunch.nextStarted(load(), SpringBoardActivity.class);
        assertTrue("map stored", map.length() > 0);
    }

    /** Opens the loading screen as the launcher does. */
    private static Activity load() {
        Activity gather = Robolectric.buildActivity(MainGather.class).setup().get();
        return AppLaunch.start(AppLaunch.nextStarted(gather, LoadShowData.class));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

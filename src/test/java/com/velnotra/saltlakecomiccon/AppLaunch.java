package com.velnotra.saltlakecomiccon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.kr4.simplenetworking.BitmapNetworkLoader;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.FacebookStore;
import com.velnotra.saltlakecomiccon.store.NewsItemStore;
import com.velnotra.saltlakecomiccon.store.TicketStore;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.EventServer;

/**
 * Test helper shared by LaunchTest and the start runner (stubs/host/AppHost): starts the stand-in
 * event server and plays the launcher's path through the app, MainGather -> LoadShowData ->
 * SpringBoardActivity, idling the main looper while the app waits for the network.
 */
public final class AppLaunch {
    private static final long WAIT_MS = 30000;

    private AppLaunch() {
    }

    /**
     * The stand-in server (started once per JVM). It sets the server setting "event.server", which
     * MainApplication reads when it is created: call this before the test's application exists,
     * e.g. in @BeforeClass.
     */
    public static EventServer server() {
        EventServer.startShared();
        return EventServer.shared();
    }

    /**
     * Forgets what an earlier test in this JVM left in the app's singletons: each test has a new
     * application with empty files, as a fresh install has.
     */
    public static void reset() {
        DataStore.clear();
        for (Class<?> c : new Class<?>[] {EventConfiguration.class, EventStyleStore.class, TicketStore.class,
                FacebookStore.class, NewsItemStore.class, JSONNetworkLoader.class, BitmapNetworkLoader.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        server().resetState();
    }

    /** Launches the app as the launcher does and returns the springboard once it shows. */
    public static SpringBoardActivity launch() {
        reset();
        Activity gather = Robolectric.buildActivity(MainGather.class).setup().get();
        Intent load = nextStarted(gather, LoadShowData.class);
        Activity loader = Robolectric.buildActivity(LoadShowData.class, load).setup().get();
        Intent board = nextStarted(loader, SpringBoardActivity.class);
        waitFor(loader::isFinishing, "the loading screen to close behind the springboard");
        return Robolectric.buildActivity(SpringBoardActivity.class, board).setup().get();
    }

    /** Waits for the activity to start another one and returns that intent, which must open cls. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, cls.getSimpleName() + " to start");
        String started = next[0].getComponent() == null ? String.valueOf(next[0]) : next[0].getComponent().getClassName();
        if (!cls.getName().equals(started)) {
            throw new AssertionError("expected " + cls.getName() + " to start, got " + started);
        }
        return next[0];
    }

    /** Idles the main looper (advancing the clock) until done, failing after a bounded wait. */
    public static void waitFor(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            // Advancing the clock also lets delayed messages of background loopers run (Picasso
            // delivers its results in batches after a short delay).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; the server was asked for " + server().requests());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The title of each button of the springboard's grid, as its adapter draws them. */
    public static List<String> gridTitles(SpringBoardActivity board) {
        GridView grid = (GridView) board.findViewById(R.id.dashboard_grid);
        ListAdapter adapter = grid.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, grid).findViewById(R.id.title);
            titles.add(String.valueOf(title.getText()));
        }
        return titles;
    }

    /** Taps the springboard's grid button with this title and returns the intent it starts. */
    public static Intent tapGrid(SpringBoardActivity board, String title) {
        GridView grid = (GridView) board.findViewById(R.id.dashboard_grid);
        int position = gridTitles(board).indexOf(title);
        if (position < 0) {
            throw new AssertionError("no grid button " + title + " in " + gridTitles(board));
        }
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent next = shadowOf(board).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(title + " started nothing");
        }
        return next;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

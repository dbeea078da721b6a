/*
 * Drives the springboard with beacons placed in range through BeaconManager and checks what each
 * kind of beacon from the event data does. Tracking beacons make a server call, alert beacons show
 * a dialog, and video and web beacons show a notice that opens a page when tapped. The tests
 * launch the app through AppLaunch, place beacons with hear, and then let the main looper run
 * whole ranging periods with ranging so that the activity's ranging callbacks fire. One test fills
 * a DataStore directly to check how a beacon is looked up.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.velnotra.saltlakecomiccon.activities.BeaconWebViewActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.server.EventServer;

/** Job 19: beacons of the event data in range run their action on the springboard. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    /**
     * Every beacon UUID is this prefix plus a two-character ending. hear and beacon build them the
     * same way, so the heard beacons match the event data's beacons.
     */
    private static final String UUID_PREFIX = "B9407F30-F5F8-466E-AFF9-25556B57FE";
    // Heard at measured power -59: -50 is under half a metre (immediate), -59 one metre (near), -79 ten (far).
    private static final int IMMEDIATE = -50, NEAR = -59, FAR = -79;

    /**
     * The shared server has to be running before Robolectric creates the test's application, which
     * reads the server setting when it is made.
     */
    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    /**
     * placeInRange and clearBeacons are static, so without this a beacon placed in one test would
     * still be in range in the next.
     */
    @After
    public void outOfRange() {
        BeaconManager.clearBeacons();
    }

    @Test
    public void eachBeaconTypeRunsItsActionOnceWhenNearEnough() {
        EventServer server = AppLaunch.server();
        // Without media info for a data source, Robolectric's ShadowMediaPlayer rejects the
        // player's source. Here it reports a 300 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the notice's pop sound
        SpringBoardActivity board = AppLaunch.launch();
        View notice = board.findViewById(R.id.beaconNoticeView);

        // Tracking beacon, with a beacon the event does not list and the alert beacon heard too far away.
        hear("6D", 1, NEAR);
        // The event does not list this beacon, so it must cause nothing even at immediate range.
        hear("99", 9, IMMEDIATE);
        // The alert beacon heard at near range must not show its dialog; the null dialog check
        // below proves that.
        hear("6E", 2, NEAR);
        AppLaunch.waitFor(() -> server.count("/beacon/track/1") == 1, "the tracking call");
        // Five more periods with the tracking beacon still in range show that it is not called
        // again each period.
        ranging(5);
        assertEquals("fired once, then pauses", 1, server.count("/beacon/track/1"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, notice.getVisibility());

        // Alert beacon, close enough.
        BeaconManager.clearBeacons();
        hear("6E", 2, IMMEDIATE);
        ranging(1);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Autographs now", shadowOf(alert).getTitle());
        assertEquals("Ada Brightwater is signing now in the Autograph Area.", shadowOf(alert).getMessage());
        // Pressing the positive button dismisses the alert so that the banners below are not
        // behind an open dialog.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Video beacon: a banner whose tap opens the video.
        BeaconManager.clearBeacons();
        hear("6F", 3, NEAR);
        ranging(1);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Watch the trailer", AppLaunch.text(board, R.id.beaconNoticeTitle));
        assertEquals("Tap here to view the video", AppLaunch.text(board, R.id.beaconNoticeSubtitle));
        notice.performClick();
        Intent video = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video link is built on the server's base, so the tap opens a view intent for the
        // server's page.
        assertEquals(server.base() + "/pages/trailer", video.getDataString());

        // Web beacon, heard far away as its data allows: the banner opens the page in the app.
        BeaconManager.clearBeacons();
        // This beacon's data allows far range, unlike the alert beacon, which stayed silent at
        // near range.
        hear("70", 4, FAR);
        ranging(1);
        assertEquals("Vendor deals", AppLaunch.text(board, R.id.beaconNoticeTitle));
        assertEquals("Tap here to view", AppLaunch.text(board, R.id.beaconNoticeSubtitle));
        notice.performClick();
        // The web beacon opens its page inside the app's own web view screen rather than through a
        // view intent.
        BeaconWebViewActivity web = AppLaunch.start(AppLaunch.nextStarted(board, BeaconWebViewActivity.class));
        WebView page = (WebView) web.findViewById(R.id.beaconWebView);
        assertEquals(server.base() + "/pages/deals", shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.beaconCloseButton).performClick();
        // The close button finishes only the web screen and leaves the springboard running.
        assertTrue(web.isFinishing());
        assertFalse(board.isFinishing());
    }

    @Test
    public void beaconsSharingAUuidAreToldApartByMajorAndMinor() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("Beacons", List.of(beacon("1", "Welcome"), beacon("2", "Autographs now")));
        // The store is filled straight from a map shaped like the event data's "Beacons" list,
        // with no launch and no server call.
        DataStore store = DataStore.getInstance(app, "9994");
        store.readDataResponse(app, data, false);
        // Both beacons share the UUID and major 100, so only minor "2" can pick the second one.
        assertEquals("Autographs now", store.findBeacon(UUID.fromString(UUID_PREFIX + "6D"), "100", "2").getAlertTitle());
    }

    private static Map<String, Object> beacon(String minor, String title) {
        // Both entries use the ending "6D" and major "100" and differ only in id and minor.
        return Map.of("Beacon", Map.of("id", minor, "uuid", UUID_PREFIX + "6D", "major", "100", "minor", minor, "alert_title", title));
    }

    @Test
    public void rangingRestsWhileTheScreenIsAwayAndANoticeLeftUnreadBlocksNothing() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The springboard is rebuilt from the launched one's intent with a controller so that the
        // test can pause and resume it, because launch returns only the activity.
        ActivityController<SpringBoardActivity> board = Robolectric.buildActivity(SpringBoardActivity.class, AppLaunch.launch().getIntent()).setup();
        View notice = board.get().findViewById(R.id.beaconNoticeView);
        hear("6F", 3, NEAR);
        ranging(1);
        assertEquals(View.VISIBLE, notice.getVisibility());

        // Away from the screen the notice goes, and nothing is ranged.
        board.pause();
        assertEquals(View.GONE, notice.getVisibility());
        BeaconManager.clearBeacons();
        hear("6E", 2, IMMEDIATE);
        // Two full periods pass with the alert beacon at immediate range and no dialog appears,
        // which shows that ranging stops while paused.
        ranging(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on it, beacons are heard again.
        board.resume();
        ranging(2);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("Autographs now", shadowOf(alert).getTitle());
    }

    /**
     * Major is always 100 and measured power -59, matching the event data; only the ending, minor
     * and signal strength vary.
     */
    private static void hear(String uuidEnd, int minor, int rssi) {
        BeaconManager.placeInRange(new Beacon(UUID.fromString(UUID_PREFIX + uuidEnd), 100, minor, -59, rssi));
    }

    /** Lets the device range for this many periods. */
    private static void ranging(int periods) {
        // ranging(5) moves the clock ahead by five ranging periods, and delayed messages due in
        // that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(periods * BeaconManager.RANGING_PERIOD_MS));
    }
}

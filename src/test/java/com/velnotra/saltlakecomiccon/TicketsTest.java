/*
 * Covers ticket passes in two ways. The first test drives TicketFragmentActivity through its
 * result-returning child screens (find order, QR scan, pass detail), feeding each child's result
 * back to the host by hand with receiveResult, because Robolectric records started activities
 * instead of running them. Outcomes of the asynchronous order and scan lookups are observed
 * through the title of the latest AlertDialog. The second test works on TicketStore directly,
 * resetting its singleton through reflection so the next getInstance rebuilds the list from the
 * files under the app's files directory.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.FindOrderActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.TicketFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.activities.detail.TicketDetailActivity;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.store.TicketStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Job 17: ticket passes in TicketFragmentActivity. No springboard button opens it (MainMenuFragment
 * does, in no flow), so it is started directly after a launch.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void passesFromAnOrderOrAScanAreStoredOnceAndDeleted() {
        AppLaunch.launch();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone has a camera: the scan option shows
        // The activity is built only after the camera is registered, because the visibility of the
        // scan option is asserted right after setup.
        ActivityController<TicketFragmentActivity> controller = Robolectric.buildActivity(TicketFragmentActivity.class).setup();
        TicketFragmentActivity host = controller.get();
        ListView passes = (ListView) host.findViewById(R.id.ticketListView);
        // With no passes stored yet, the empty text shows.
        assertEquals(View.VISIBLE, host.findViewById(R.id.noTicketsText).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.scanQRContainer).getVisibility());

        findOrder(host, "ada.fan@example.com", "700101");
        // The order lookup completes asynchronously, so the test waits for the list to grow to one
        // row before reading the dialog.
        AppLaunch.waitFor(() -> passes.getAdapter().getCount() == 1, "the order's pass");
        assertEquals("Congratulations!", latestTitle());
        assertEquals("Pass 1", title(passes, 0));

        // An order number the server does not know produces a dialog titled "Sorry", and no pass
        // is added.
        findOrder(host, "ada.fan@example.com", "999999");
        AppLaunch.waitFor(() -> "Sorry".equals(latestTitle()), "the unknown order");

        // The same pass scanned is refused; another is stored.
        scan(host, "EXPO27-3DAY-0001");
        AppLaunch.waitFor(() -> "Not so fast".equals(latestTitle()), "the refusal");
        scan(host, "EXPO27-VIP-0003");
        // The second scan is accepted, so the list holds two passes.
        AppLaunch.waitFor(() -> passes.getAdapter().getCount() == 2, "the scanned pass");

        // The first pass's detail, deleted after the confirm.
        List<Ticket> stored = TicketStore.getInstance(host).getTickets();
        // The second pass's bitmap is kept so that, after the first pass is deleted, the test can
        // check that the remaining entry is the same object.
        Bitmap vip = stored.get(1).getQRImage();
        passes.performItemClick(passes.getAdapter().getView(0, null, passes), 0, 0);
        // Tapping a row starts the detail for a result; the detail is launched from the captured
        // intent.
        TicketDetailActivity detail = AppLaunch.start(forResult(host, TicketDetailActivity.class));
        // The detail shows the stored Bitmap object itself, not a copy, as assertSame requires.
        assertSame(stored.get(0).getQRImage(), ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.ticketImage)).getDrawable()).getBitmap());
        detail.findViewById(R.id.deleteButton).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(sure).getTitle());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the confirm button runs only when the main looper is idled, and the
        // activity finishes only after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // Pausing and resuming the host makes it rebuild the list from the store; the count of one
        // is checked only after the resume.
        controller.pause().resume();
        assertEquals(1, passes.getAdapter().getCount());
        assertSame(vip, stored.get(0).getQRImage());
    }

    /** The pass store's rules: images told apart by their pixels, kept in files, read back in order. */
    @Test
    public void passesAreKeptInFilesAndComparedByTheirPixels() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the singleton forces getInstance to build a new store from whatever files
        // exist.
        ReflectionHelpers.setStaticField(TicketStore.class, "instance", null);
        Bitmap first = code(Color.BLACK);
        Bitmap second = code(Color.RED);
        TicketStore store = TicketStore.getInstance(context);
        store.addTicket(new Ticket(first), context);
        Ticket next; // passes are named by the millisecond they arrive in
        // A pass's file name comes from its arrival time in milliseconds. Both the looper's clock
        // and SystemClock move forward 1 ms per round, and the loop repeats until the new pass
        // gets a different name from the stored one, so the two passes do not share a file.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            SystemClock.sleep(1);
            next = new Ticket(second);
        } while (next.getFilename().equals(store.getTickets().get(0).getFilename()));
        store.addTicket(next, context);
        // A freshly drawn bitmap with the same red pixel is found even though it is a different
        // object, while a blue one is not, so matching compares pixels.
        assertTrue(store.containsTicket(code(Color.RED)));
        assertFalse(store.containsTicket(code(Color.BLUE)));

        // The second reset makes the store read both passes back from disk, in the order they were
        // added.
        ReflectionHelpers.setStaticField(TicketStore.class, "instance", null);
        TicketStore reread = TicketStore.getInstance(context);
        assertEquals(2, reread.getTickets().size());
        assertTrue(reread.getTickets().get(0).getQRImage().sameAs(first));
        assertTrue(reread.containsTicket(second));
        String firstFile = reread.getTickets().get(0).getFilename();
        reread.removeTicket(0, context);
        // Removing a pass deletes its own file, and the next pass moves to index 0.
        assertFalse(new File(context.getFilesDir(), firstFile).exists());
        assertTrue(reread.getTickets().get(0).getQRImage().sameAs(second));
        reread.removeTicket(0, context);
        // Once the last pass is removed, the list file is gone as well.
        assertFalse(new File(context.getFilesDir(), "ticket_list.txt").exists());
    }

    private static Bitmap code(int colour) {
        // Each code is a 20 by 20 white image with one pixel at (5, 5) in the given colour, so two
        // codes differ in that one pixel only.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        b.setPixel(5, 5, colour);
        return b;
    }

    private static void findOrder(TicketFragmentActivity host, String email, String order) {
        // The request intent is captured and then used twice: once to start FindOrderActivity, and
        // once to pass the result back, so the host matches the result to its own request.
        host.findViewById(R.id.findOrderContainer).performClick();
        Intent request = forResult(host, FindOrderActivity.class);
        FindOrderActivity find = AppLaunch.start(request);
        ((EditText) find.findViewById(R.id.emailAddressEditText)).setText(email);
        ((EditText) find.findViewById(R.id.orderNumberEditText)).setText(order);
        find.findViewById(R.id.findOrderButton).performClick();
        // The find screen must finish after the button is pressed; its result code and data are
        // read from its shadow.
        assertTrue(find.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
    }

    private static void scan(TicketFragmentActivity host, String code) {
        // ScanQRActivity is never run. Its result is faked as RESULT_OK with the code under the
        // "QR" extra, which is how the host receives a scanned value.
        host.findViewById(R.id.scanQRContainer).performClick();
        shadowOf(host).receiveResult(forResult(host, ScanQRActivity.class), Activity.RESULT_OK, new Intent().putExtra("QR", code));
    }

    private static Intent forResult(Activity from, Class<? extends Activity> cls) {
        // Drains the host's queue of for-result starts until it finds the wanted class. Entries
        // for other classes, and implicit intents with no component, are consumed and skipped. If
        // nothing matches, an AssertionError names the class.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                return next.intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private static String latestTitle() {
        // String.valueOf turns a missing title into the text "null", so equality checks inside
        // waitFor simply fail until the wanted dialog appears.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static String title(ListView list, int position) {
        // Builds the row's view afresh and reads its icon row label.
        return String.valueOf(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.iconRowText)).getText());
    }
}

/*
 * Walks the credential screens as a user does, from the springboard's "Credentials" grid button.
 * Results of screens started for a result are delivered by hand through Robolectric's shadows. A
 * scan comes back as a result intent with a "QR" extra, and the detail screen then looks the code
 * up on the server. waitFor idles the looper until adapter counts or text show the answer.
 * Delivering RESULT_CANCELED for the detail to the list screen makes the list show its credentials
 * again, which is how each step checks what was stored. The second test stores a credential in a
 * bare DataStore and reads it back after clearing it.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialDetail;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 16: credentials from the springboard's "Credentials" button, against the server's RFID calls. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void credentialsAreLookedUpChangedStoredAndForgotten() {
        ManageCredentialActivity list = openCredentials();
        // launch resets to empty files, so the list starts with no credentials.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_credentials).getVisibility());

        // The short code typed in: name, colour and products from the server.
        list.findViewById(R.id.enter_Code_button).performClick();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(entry).getView()).setText("1001");
        click(entry, DialogInterface.BUTTON_POSITIVE);
        // The detail is started for a result, so it is taken from the queue of activities started
        // for a result rather than from the plain started queue.
        Intent opened = forResult(list, ManageCredentialDetail.class);
        ManageCredentialDetail detail = AppLaunch.start(opened);
        ListView products = (ListView) detail.findViewById(R.id.credential_product_list);
        // The products arrive from the server after the screen opens, so the test waits for both
        // rows before reading them.
        AppLaunch.waitFor(() -> products.getAdapter().getCount() == 2, "the products");
        assertEquals("3-Day Pass", AppLaunch.text(detail, R.id.credential_name));
        // The colour is compared as the int that Color.parseColor gives for "#800080".
        assertEquals(Color.parseColor("#800080"), ((ColorDrawable) detail.findViewById(R.id.credential_color).getBackground()).getColor());
        assertEquals(List.of("Photo Op: Ada Brightwater", "VIP Lounge Access"), rows(products));

        // A product added by scan, one removed after the confirm.
        detail.findViewById(R.id.add_product_button).performClick();
        // The add button starts the scanner for a result. Returning RESULT_OK with a "QR" extra
        // acts as the scan of a product code.
        shadowOf(detail).receiveResult(forResult(detail, ScanQRActivity.class), Activity.RESULT_OK, new Intent().putExtra("QR", "PRD-AUTO-ADA"));
        AppLaunch.waitFor(() -> products.getAdapter().getCount() == 3, "the added product");
        // All shown dialogs are searched, so the check still holds if another dialog was shown
        // after the success dialog.
        assertTrue(shown("Success"));
        // Tapping a product row asks for confirmation before anything is removed.
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(confirm).getTitle());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        AppLaunch.waitFor(() -> products.getAdapter().getCount() == 2, "the removal");
        // The first product was removed, and the scanned product now follows the one that stayed.
        assertEquals(List.of("VIP Lounge Access", "Autograph: Ada Brightwater"), rows(products));

        // The list shows it; forgetting it empties the list.
        shadowOf(list).receiveResult(opened, Activity.RESULT_CANCELED, null);
        ListView stored = (ListView) list.findViewById(R.id.credential_list);
        assertEquals(List.of("3-Day Pass - 1001"), rows(stored));
        // This button forgets the stored credential and finishes the detail screen.
        detail.findViewById(R.id.new_credential_button).performClick();
        assertTrue(detail.isFinishing());
        // A second cancelled result makes the list show its credentials again, now empty.
        shadowOf(list).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), rows(stored));

        // An unknown code scanned: a toast, and the detail closes.
        assertEquals("Sorry, this credential was not found. Please try again.", scan(list, "CRED-NOPE"));
        assertEquals(List.of(), rows(stored));

        // A credential scanned is stored once, across a restart.
        scan(list, "CRED-FRI-1002");
        // openCredentials launches again, which resets the singletons, so this row can come only
        // from the stored file.
        ManageCredentialActivity again = openCredentials();
        ListView rowsAgain = (ListView) again.findViewById(R.id.credential_list);
        assertEquals(List.of("Friday Pass - 1002"), rows(rowsAgain));
        rowsAgain.performItemClick(rowsAgain.getAdapter().getView(0, null, rowsAgain), 0, 0);
        Intent reopened = forResult(again, ManageCredentialDetail.class);
        // The reopened detail gets the full credential key in its extra, not the short code.
        assertEquals("CRED-FRI-1002", reopened.getStringExtra("Credential_QR"));
        ManageCredentialDetail friday = AppLaunch.start(reopened);
        AppLaunch.waitFor(() -> "Friday Pass".equals(AppLaunch.text(friday, R.id.credential_name)), "the credential");
        // The server lists no products for this credential, so the empty label shows.
        assertEquals(View.VISIBLE, friday.findViewById(R.id.no_products).getVisibility());
        shadowOf(again).receiveResult(reopened, Activity.RESULT_CANCELED, null);
        // Reopening and closing the detail leaves one row, so the credential is not stored twice.
        assertEquals(1, rowsAgain.getAdapter().getCount());
    }

    @Test
    public void aCredentialAddedBeforeTheEventDataIsStored() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the store makes getInstance build a new store with no event data loaded.
        DataStore.clear();
        Credential credential = new Credential();
        credential.setKey("CRED-3DAY-1001");
        DataStore.getInstance(app, "9995").addCredential(credential, app);

        // The store is cleared again, so the credential can come back only through loadCredentials
        // from the file.
        DataStore.clear();
        DataStore again = DataStore.getInstance(app, "9995");
        again.loadCredentials(app);
        assertEquals("CRED-3DAY-1001", again.getCredentials().get(0).getKey());
    }

    /** Scans a code on the list screen and waits until its detail has answered; returns the toast. */
    private static String scan(ManageCredentialActivity list, String code) {
        list.findViewById(R.id.scan_QR_Button).performClick();
        shadowOf(list).receiveResult(forResult(list, ScanQRActivity.class), Activity.RESULT_OK, new Intent().putExtra("QR", code));
        Intent opened = forResult(list, ManageCredentialDetail.class);
        ManageCredentialDetail detail = AppLaunch.start(opened);
        // The lookup is over when the detail either finishes, as it does for an unknown code, or
        // shows a name other than the loading label.
        AppLaunch.waitFor(() -> detail.isFinishing() || !detail.getString(R.string.label_loading).equals(AppLaunch.text(detail, R.id.credential_name)), "the lookup");
        // The cancelled result makes the list show its credentials again before the caller checks
        // them.
        shadowOf(list).receiveResult(opened, Activity.RESULT_CANCELED, null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static ManageCredentialActivity openCredentials() {
        SpringBoardActivity board = AppLaunch.launch();
        // The grid button opens a screen that depends on the event data, so the test waits until
        // the store has data.
        AppLaunch.waitFor(() -> DataStore.getInstance(board).hasData(), "event data");
        return AppLaunch.start(AppLaunch.tapGrid(board, "Credentials"));
    }

    /** The next activity started for a result that opens cls (the permission request is skipped). */
    private static Intent forResult(Activity from, Class<? extends Activity> cls) {
        // Started-for-result intents are taken from the queue in order. Those for other classes,
        // such as the permission request, are dropped on the way.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                return next.intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work that the button click posted to the main looper before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getTitle returns a CharSequence, and String.valueOf turns it, or null, into a string
            // that can be compared.
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by getView with no recycled view, and its text is read from
            // R.id.textRowText.
            out.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textRowText)).getText()));
        }
        return out;
    }
}

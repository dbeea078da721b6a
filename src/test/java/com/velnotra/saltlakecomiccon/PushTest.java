package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ToggleButton;

import com.pushio.manager.PushIOManager;
import com.velnotra.saltlakecomiccon.activities.dashboard.DashboardActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SettingsFragment;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 20: the app registers for push on start; the push setting turns it off and on and is kept. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void startRegistersAndTheSettingTurnsPushOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        PushIOManager push = PushIOManager.getInstance(context);
        AppLaunch.launch();
        assertTrue("a new install registers on start", push.isRegistered());

        // A My-Schedule item with a reminder: turning push off first asks, and "No, Keep Alerts" keeps it.
        AppLaunch.waitFor(() -> DataStore.getInstance(context).hasData(), "event data");
        ScheduleItem item = DataStore.getInstance(context).findScheduleItemByID("101");
        item.setMinutesToNotify(10);
        DataStore.getInstance(context).addOrRemoveItemInMySchedule(item, context);
        ToggleButton toggle = settings();
        assertTrue(toggle.isChecked());
        toggle.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This will disable your scheduled item notifications!", shadowOf(warning).getMessage());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog runs its button's listener from a message
        assertTrue(toggle.isChecked());
        assertTrue(EventConfiguration.getInstance(context).isPushEnabled());
        assertTrue(push.isRegistered());

        toggle.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(push.isRegistered());

        // The next start reads the setting back and stays unregistered; the setting turns it on again.
        AppLaunch.launch();
        assertFalse(EventConfiguration.getInstance(context).isPushEnabled());
        assertFalse(push.isRegistered());
        toggle = settings();
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(push.isRegistered());
    }

    /** SettingsFragment, which no flow opens, in the dashboard it casts its host to. */
    private static ToggleButton settings() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SettingsFragment fragment = new SettingsFragment();
        dashboard.getSupportFragmentManager().beginTransaction().add(R.id.mainFrame, fragment).commitNow();
        return (ToggleButton) fragment.getView().findViewById(R.id.pushToggle);
    }
}

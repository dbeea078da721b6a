/*
 * Launches the app against the event server, taps two springboard grid buttons and checks what
 * each opens. Tickets must open the purchase screen on the ticket page with JavaScript on. Parking
 * must open the custom screen on its page, and its back button must finish it.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.CustomViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the purchase page and a custom page, each a WebView on the URL the app builds. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @BeforeClass
    public static void startServer() {
        // The returned server is dropped; the call is made only for its effect before any test
        // runs.
        AppLaunch.server();
    }

    @Test
    public void ticketsAndParkingButtonsOpenTheirPages() {
        SpringBoardActivity board = AppLaunch.launch();
        String base = AppLaunch.server().base();

        PurchaseDetailActivity purchase = AppLaunch.start(AppLaunch.tapGrid(board, "Tickets"));
        assertEquals("Purchase", AppLaunch.text(purchase, R.id.headerTitle));
        WebView shop = (WebView) purchase.findViewById(R.id.purchaseWebView);
        // The expected URL is built from the base the server reports, so the check does not depend
        // on a fixed host or port.
        assertEquals(base + "/e/examplecomicexpo", shadowOf(shop).getLastLoadedUrl());
        assertTrue(shop.getSettings().getJavaScriptEnabled());

        CustomViewActivity parking = AppLaunch.start(AppLaunch.tapGrid(board, "Parking"));
        assertEquals("Parking", AppLaunch.text(parking, R.id.headerTitle));
        assertEquals(base + "/pages/parking", shadowOf((WebView) parking.findViewById(R.id.customWebView)).getLastLoadedUrl());
        // performClick calls the button's click listener synchronously, so whether the activity is
        // finishing can be asserted on the very next line.
        parking.findViewById(R.id.backButton).performClick();
        assertTrue(parking.isFinishing());
    }
}

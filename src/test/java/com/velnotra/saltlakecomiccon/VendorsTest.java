/*
 * Drives the vendor list opened from the springboard grid, using GuestsTest helpers to launch with
 * data, answer the category picker, read row texts and tap rows or buttons inside rows. It covers
 * all vendors, a picked category, a row's favourite and map buttons, the exhibit detail, an empty
 * category, a picker result with no value, and the "Artists" entry, which opens already filtered.
 * State carries across the steps: the favourite set in the list shows in the detail, and the
 * detail's toggle writes back to the DataStore singleton.
 */
package com.velnotra.saltlakecomiccon;

import static com.velnotra.saltlakecomiccon.GuestsTest.launchWithData;
import static com.velnotra.saltlakecomiccon.GuestsTest.pick;
import static com.velnotra.saltlakecomiccon.GuestsTest.rowTexts;
import static com.velnotra.saltlakecomiccon.GuestsTest.tapInRow;
import static com.velnotra.saltlakecomiccon.GuestsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 9: vendors list, category picker, favourites, map button and exhibit detail. */
@RunWith(RobolectricTestRunner.class)
public class VendorsTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void vendorListPickerFavouriteMapAndDetail() {
        SpringBoardActivity board = launchWithData();
        Activity list = AppLaunch.start(AppLaunch.tapGrid(board, "Vendors"));
        assertEquals("ALL VENDORS", AppLaunch.text(list, R.id.exhibitCategoryName));
        assertEquals(List.of("Inkwell Studio", "Longbox Comics", "Pixel Forge Prints", "Roaming Costume Repair", "Vault of Figures"),
                rowTexts(list, R.id.exhibitListView, R.id.exhibitName));

        // The header starts the category picker, and pick answers it with the named category.
        list.findViewById(R.id.exhibitHeader).performClick();
        pick(list, "Comics & Collectibles");
        assertEquals("COMICS & COLLECTIBLES", AppLaunch.text(list, R.id.exhibitCategoryName));
        // Two vendors are in this category; index 1 is exhibit 23 at booth B23, the row used
        // below.
        assertEquals(List.of("B21", "B23"), rowTexts(list, R.id.exhibitListView, R.id.locationText));
        // Only the tapped row's button label flips, to REMOVE FAVORITE.
        tapInRow(list, R.id.exhibitListView, 1, R.id.addToFavoritesButton);
        assertEquals(List.of("ADD TO FAVORITES", "REMOVE FAVORITE"), rowTexts(list, R.id.exhibitListView, R.id.addToFavoritesButton));
        tapInRow(list, R.id.exhibitListView, 1, R.id.showOnMapButton);
        // The map button starts the exhibit detail with the whole Exhibit serialized in its extra.
        Intent map = AppLaunch.nextStarted(list, ExhibitDetailActivity.class);
        assertEquals("23", ((Exhibit) map.getSerializableExtra("exhibit")).getId());

        // A row opens the detail: booth, description, the marker drawn on its map, the favourite.
        ExhibitDetailActivity vault = AppLaunch.start(tapRow(list, R.id.exhibitListView, 1));
        assertEquals("Vault of Figures", AppLaunch.text(vault, R.id.vendorName));
        assertEquals("B23", AppLaunch.text(vault, R.id.booth));
        assertEquals("Action figures from every decade.", AppLaunch.text(vault, R.id.vendorDescription));
        ImageView marker = (ImageView) vault.findViewById(R.id.mapTouchImageView);
        // The map with its marker is set asynchronously, so the test waits for a drawable before
        // checking it.
        AppLaunch.waitFor(() -> marker.getDrawable() != null, "the map with its marker");
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The detail shows REMOVE FAVORITE because the list row made this vendor a favourite
        // earlier.
        assertEquals("REMOVE FAVORITE", AppLaunch.text(vault, R.id.addToFavoritesButton));
        vault.findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("ADD TO FAVORITES", AppLaunch.text(vault, R.id.addToFavoritesButton));
        // The toggle reaches the store, not just the label: exhibit 23 is no longer in the
        // favourites.
        assertFalse(DataStore.getInstance(vault).isItemInMyExhibits(DataStore.getInstance(vault).findExhibitByID("23")));

        // A category no vendor is in empties the list; a picker result without a value shows all vendors.
        DataStore.getInstance(list).getExhibitCategories().add("Food");
        list.findViewById(R.id.exhibitHeader).performClick();
        pick(list, "Food");
        assertEquals("FOOD", AppLaunch.text(list, R.id.exhibitCategoryName));
        assertEquals(List.of(), rowTexts(list, R.id.exhibitListView, R.id.exhibitName));
        list.findViewById(R.id.exhibitHeader).performClick();
        // A RESULT_OK answer to the picker with an empty intent carries no category, and the list
        // falls back to all five vendors.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("ALL VENDORS", AppLaunch.text(list, R.id.exhibitCategoryName));
        assertEquals(5, rowTexts(list, R.id.exhibitListView, R.id.exhibitName).size());

        // "Artists" opens on that category; the roaming cart has no booth and no map spot.
        Activity artists = AppLaunch.start(AppLaunch.tapGrid(board, "Artists"));
        assertEquals(List.of("Inkwell Studio", "Pixel Forge Prints", "Roaming Costume Repair"),
                rowTexts(artists, R.id.exhibitListView, R.id.exhibitName));
        // Row 2 of the Artists list is the roaming vendor, which has no booth.
        ExhibitDetailActivity cart = AppLaunch.start(tapRow(artists, R.id.exhibitListView, 2));
        assertEquals("Roaming Costume Repair", AppLaunch.text(cart, R.id.vendorName));
        // Without a booth, both the booth text and the map are hidden, while the description still
        // shows.
        assertEquals(View.GONE, cart.findViewById(R.id.booth).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.mapTouchImageView).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.vendorDescription).getVisibility());
    }
}

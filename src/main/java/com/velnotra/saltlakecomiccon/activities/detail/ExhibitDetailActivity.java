/*
 * Shows one vendor's exhibit with its name, booth, description and map position, and a button that
 * adds it to or removes it from the user's favorites. onCreate reads the Exhibit serialized in the
 * launch Intent and copies its coordinates, map id, description and booth into fields inherited
 * from ShowOnMapActivity. It hides each view whose data is absent. The favorites label is derived
 * from DataStore, and onClick recomputes it after each toggle so the label follows the stored
 * state.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class ExhibitDetailActivity extends ShowOnMapActivity implements View.OnClickListener {

	private static final int CONTENT_VIEW_ID = 10101010;
	private Exhibit exhibit;
	private TextView descriptionText;
	private TextView boothText;
	private TextView exhibitorName;
	private TextView addToFavoritesButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibit_detail);
		// imageView and viewPager are fields of ShowOnMapActivity and are assigned here, before
		// the marker fields are filled in.
		imageView = (TouchImageView)findViewById(R.id.mapTouchImageView);
		viewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
		addToFavoritesButton = (TextView)findViewById(R.id.addToFavoritesButton);
		
		descriptionText = (TextView)findViewById(R.id.vendorDescription);
		boothText = (TextView)findViewById(R.id.booth);
		exhibitorName = (TextView)findViewById(R.id.vendorName);
	

		
		addToFavoritesButton.setOnClickListener(this);
		
		
		// The exhibit must be present under the key "exhibit", because every step below
		// dereferences it.
		exhibit = (Exhibit)getIntent().getSerializableExtra("exhibit");
		
		xMark = exhibit.getX();
		yMark = exhibit.getY();
		map_id = exhibit.getMapId();
		description = exhibit.getDescription();
		booth = exhibit.getBooth();
		
		
		// An x of zero or less hides the map. For example, x = 0 hides it and x = 120 shows it.
		if (exhibit.getX() > 0) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		
		
		exhibitorName.setText(exhibit.getName());
		
		if (booth != null) {
			boothText.setText(booth);
		} else {
			boothText.setVisibility(View.GONE);
		}
		
		if (description != null) {
			descriptionText.setText(description);
		} else {
			descriptionText.setVisibility(View.GONE);
		}
		
		
		// A map id of "0" hides the map even when x is positive, which overrides the check above.
		// map_id must be non-null for equals to be called.
		if (map_id.equals("0")) {
			imageView.setVisibility(View.GONE);
		}
		
		// The null check allows layouts that have no view_pager; when the pager is present, it is
		// hidden.
		if (viewPager != null)
			viewPager.setVisibility(View.GONE);
		
		
		setupHeader("VENDORS");
		setupFavoritesButton();

	}

	
    /**
     * Membership is read from DataStore on every call rather than kept in a field, so the label
     * reflects the toggle made in onClick.
     */
    private void setupFavoritesButton() {
    	boolean isInMyExhibits = DataStore.getInstance(this).isItemInMyExhibits(exhibit);
        if (!isInMyExhibits) {
            addToFavoritesButton.setText("ADD TO FAVORITES");
        } else {
            addToFavoritesButton.setText("REMOVE FAVORITE");
        }
    }

	@Override
	public void backClicked() {
		finish();

	}

	@Override
	public String getTrackingName() {
		return "MapActivity";
	}

	@Override
	public void onClick(View v) {


		if (v == addToFavoritesButton) {
			// The item is toggled first and relabelled second; in the reverse order, the button
			// would show the old state.
			DataStore.getInstance(this).addOrRemoveItemInMyExhibits(exhibit, this);
			setupFavoritesButton();
		}


		
	}

}

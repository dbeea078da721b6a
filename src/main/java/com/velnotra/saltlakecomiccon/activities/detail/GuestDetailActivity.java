/*
 * Shows one guest's name, biography and photo, with buttons to toggle the guest in the user's
 * favorites and to open the guest's schedule. The guest is looked up in DataStore by the id passed
 * in the launch Intent. The event style comes from the application's current event id rather than
 * from the Intent. The photo is loaded only after the first layout pass so it can be sized to the
 * ImageView's width. The favorites label is recomputed from DataStore after each toggle.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.squareup.picasso.Picasso;

public class GuestDetailActivity extends DetailViewActivity implements
		View.OnClickListener {

	private Guest guest;
	private ImageView guestImage;
	private TextView guestName;
	private TextView guestBio;
	private TextView addToFavoritesButton;
	private View viewPanelsButton;
	private DetailHeaderView headerView;
	
	String event_id; 
	EventStyle style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// The event id is read from MainApplication, so this screen follows whichever event is
		// active across the app.
		event_id = ((MainApplication) getApplication()).current_event_id;
		style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);
		
		String guestID = getIntent().getStringExtra("guestID");
		// The guest is looked up before setContentView and must be found, because its fields are
		// read below without a check.
		guest = DataStore.getInstance(this).findGuestByID(guestID);
		setContentView(R.layout.activity_guest_detail);

		guestName = (TextView) findViewById(R.id.guestName);
		guestBio = (TextView) findViewById(R.id.guestBio);
		guestImage = (ImageView) findViewById(R.id.guestImage);
		addToFavoritesButton = (TextView) findViewById(R.id.addToFavoritesButton);
		viewPanelsButton = findViewById(R.id.viewPanelsButton);

		// The name shown is the first name and last name joined by a single space.
		guestName.setText("" + guest.getFirstName() + " " + guest.getLastName());
		// A bio that is null, empty or only whitespace hides its label and clears the text. For
		// example, "  " hides the label, while "Actor" is shown.
		if (guest.getBio() != null && !guest.getBio().trim().equals("")) {
			guestBio.setText(guest.getBio().toString());
		} else {
			findViewById(R.id.guestBioLabel).setVisibility(View.GONE);
			guestBio.setText("");
		}

		addToFavoritesButton.setOnClickListener(this);
		viewPanelsButton.setOnClickListener(this);
		// Loading waits for layout so that guestImage.getWidth() is non-zero when the image is
		// resized. The listener detaches itself before loading, so it runs only once.
		guestImage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// NB Included such checking because deprecated method
						// is called
						// if SDK_INT < 16.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							guestImage.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							guestImage.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						loadImage();
					}
				});
		
		
        setupHeader("GUESTS");
        setupFavoritesButton();
	}

	private void loadImage() {
		// A path that exists is joined to the event's image root URL; a null path reaches Picasso
		// unchanged.
		String imagePath = this.guest.getFullImagePath();
		if (imagePath != null) {
			imagePath = EventConfiguration.getInstance(this).getImageRootURL()
					+ imagePath;
		}

		// Using the laid-out view's width with a height of 0 keeps the photo's aspect ratio.
		Picasso.with(this).load(imagePath).resize(guestImage.getWidth(), 0)
				.into(guestImage);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	private void setupFavoritesButton() {
		
		
        // Membership is checked fresh on each call, so the label matches the store after a toggle.
        boolean isInMyGuests = DataStore.getInstance(this).isItemInMyGuests(this.guest);
        
        if (!isInMyGuests) {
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
		return "GuestDetail";
	}

	@Override
	public void onClick(View v) {
		// The schedule screen receives only the guest id and looks the guest up again itself.
		if (v == viewPanelsButton) {
			Intent i = new Intent(this, GuestScheduleActivity.class);
			i.putExtra("guestID", guest.getId());
			startActivity(i);
		} else if (v == addToFavoritesButton) {
			// Add or remove from my guests
	    	DataStore.getInstance(GuestDetailActivity.this).addOrRemoveItemInMyGuests(this.guest, this);

	    	// update the button text
	    	setupFavoritesButton();
		}
	}

}

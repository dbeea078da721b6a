package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.utils.Utils;

/**
 * Map fragment for the dashboard
 * Displays the map image and contains two toggle tabs
 * One for the map image, the other for the venue location
 */
public class MapFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "MAP_FRAGMENT";
	private TouchImageView mapView;
	private View venueLocationView;

	private TextView mapVenueText;
	private TextView mapLocationText;
	public int selectedTab = 0; // 0 is for map image, 1 is for location info
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View v = 
				inflater.inflate(R.layout.fragment_map, container, false);
		/* set image based on event */
		mapView = (TouchImageView)v.findViewById(R.id.mapTouchImageView);
		mapVenueText = (TextView)v.findViewById(R.id.mapVenueText);
		mapLocationText = (TextView)v.findViewById(R.id.mapLocationText);
		venueLocationView = v.findViewById(R.id.venueLocationView);
		
		mapView.setImageResource(EventConfiguration.getInstance(getActivity()).getMapImageResourceID(getActivity()));
		
		// set click listeners for the two tabs and the location view
		mapVenueText.setOnClickListener(this);
		mapLocationText.setOnClickListener(this);
		venueLocationView.setOnClickListener(this);
		
		// check to see if we saved / restored any instance data
		// if we did, restore the selectedTab value
		if (savedInstanceState != null) {
			// Falls back to the map tab when the key is missing. This runs before showSelectedTab
			// so the restored tab is the one drawn.
			selectedTab = savedInstanceState.getInt("selectedTab", 0);
		}
		
		//show the current tab content
		showSelectedTab();
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreateView, or the tab choice is lost on
		// recreation.
		outState.putInt("selectedTab", selectedTab);
	}
	
	/*
	 * highlight the correct tab and display relevant information based on menu
	 * selection
	 */
	private void showSelectedTab() {
		// Any value other than 0 shows the location view, so only 0 and 1 have distinct meanings.
		if (selectedTab == 0) {
			// show the map image, hide location info
			mapVenueText.setBackgroundColor(getResources().getColor(R.color.highlight_color));
			mapVenueText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
			mapLocationText.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
			mapLocationText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));	
			mapView.setVisibility(View.VISIBLE);
			venueLocationView.setVisibility(View.GONE);
		} else {
			// show the location info, hide the map image
			mapLocationText.setBackgroundColor(getResources().getColor(R.color.highlight_color));
			mapLocationText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
			mapVenueText.setBackgroundColor(getResources().getColor(R.color.highlight_off_color));
			mapVenueText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));	
			mapView.setVisibility(View.GONE);
			venueLocationView.setVisibility(View.VISIBLE);
		}
	}

	/* 
	 * if the menu item is one of the two tabs, change the current selection
	 * otherwise, the item is to 'get directions' so launch google maps with 
	 * directions to the salt palace convention center 
	 */
	@Override
	public void onClick(View v) {
		if (v == mapVenueText) {
			selectedTab = 0;
			showSelectedTab();
		} else if (v == mapLocationText) {
			selectedTab = 1;
			showSelectedTab();
		} else {
			// Only the two tabs and venueLocationView have this listener, so any other click is a
			// tap on the location view.
			showDirections();
		}
		
	}
	
	private void showDirections() {
		// get directions to the salt palace
		Intent i = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?daddr=40.765063,-111.894016"));
		// Limits the intent to the Google Maps app, so a device without it does not fall back to
		// another app and the unavailable dialog is shown instead.
		i.setPackage("com.google.android.apps.maps");
		
		// ensure that the user has google maps installed on their device
		if (Utils.intentIsAvailable(getActivity(), i)) {
			startActivity(i);
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setTitle("Google Maps Are Unavailable");
			adb.setMessage("You must have google maps installed to get directions")
			.setCancelable(false)
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// nothing to do. user must navigate away
						}
					});
			// The dialog cannot be cancelled, so only the Ok button dismisses it.
			AlertDialog dialog = adb.create();
			dialog.show();
		}
	}
	
}

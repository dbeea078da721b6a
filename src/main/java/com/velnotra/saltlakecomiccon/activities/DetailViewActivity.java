/*
 * Base for detail screens that share a header bar styled by the current event. onCreate reads the
 * current event id from the application, looks up its style, and sends a screen view to the global
 * analytics tracker under the subclass's tracking name. Subclasses call one of the setupHeader
 * methods after setting their layout, since both look the header up in it; they paint the header
 * with the style's primary colour, set its title and attach this activity as its click listener
 * when an event is selected.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public abstract class DetailViewActivity extends ActionBarActivity implements DetailHeaderView.HeaderClickListener {
	
	protected DetailHeaderView detailHeaderView;
	String event_id;
	EventStyle style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate so style is ready for any header setup; style stays null when
		// the store has no style for this id, and every use below checks for that.
		event_id = ((MainApplication)getApplication()).current_event_id;
		style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		MainApplication application = (MainApplication) getApplication();
		Tracker t = application.getTracker(MainApplication.TrackerName.GLOBAL_TRACKER);

		// Each creation sends one screen view named by the subclass.
		t.setScreenName(getTrackingName());
		t.send(new HitBuilders.AppViewBuilder().build());

        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);
    }
	
	protected void setupHeader()
	{
		EventInformation eventInfo = EventConfiguration.getInstance(this).getSelectedEvent();
    	detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);
    	if (eventInfo != null && detailHeaderView != null)
    	{
			// The click listener is attached only when an event is selected and the header exists
			// in the layout.
			detailHeaderView.setHeaderClickListener(this);
    	}
		if(detailHeaderView.findViewById(R.id.headerTitle).toString()=="" && style!=null)
		{
			detailHeaderView.setTitle(style.name);
		}
		if(style!=null){
			detailHeaderView.setTitle(style.name);
		}
		if(style!=null){
			detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
		}
		detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);

		// With the event menu turned off the back drawable is removed from the header.
		if(!EventConfiguration.getInstance(this).isEnableEventMenu())
		{
			detailHeaderView.setBackDrawable(null);
			if(style!=null){
				detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
			}
			detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);
		}
	}

	protected void setupHeader(String title)
	{
		EventInformation eventInfo = EventConfiguration.getInstance(this).getSelectedEvent();
		detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);
		if (eventInfo != null && detailHeaderView != null)
		{
			detailHeaderView.setHeaderClickListener(this);
			// The title is set again below even without a selected event, so it always shows.
			detailHeaderView.setTitle(title);
		}
		if(style!=null){
			detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
		}
		detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);
		detailHeaderView.setTitle(title);
	}

	public abstract void backClicked();
	public abstract String getTrackingName();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it does nothing on these screens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}

/*
 * Hosts a GuestFragment for one schedule item by passing the "scheduleItemID" intent extra on as
 * the fragment's argument, and titles the header after the item.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.BasicFragmentActivity;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class ScheduleItemGuestListActivity extends BasicFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String scheduleItemID = getIntent().getStringExtra("scheduleItemID");

		// The fragment is added only on first creation, because after a recreation the fragment
		// manager restores it and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("scheduleItemID", scheduleItemID);
			
			Fragment newFragment = new GuestFragment();
			newFragment.setArguments(args);

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragmentFrame, newFragment)
					.commit();
		}
		
		// This runs on every creation, and the item must exist because its title is used without a
		// null check.
		ScheduleItem item = DataStore.getInstance(this).findScheduleItemByID(scheduleItemID);
		setupHeader(item.getTitle() + "'s Guest List");
	}
	@Override
	public String getTrackingName() {
		return "ScheduleItemGuestList";
	}
}

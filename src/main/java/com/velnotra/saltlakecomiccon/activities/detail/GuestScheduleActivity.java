/*
 * Hosts one guest's schedule in a fragment, under a header that names the guest. The guest id from
 * the launch Intent is passed on as the fragment's argument and is also used to look up the name
 * for the title.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.BasicFragmentActivity;
import com.velnotra.saltlakecomiccon.fragments.GuestScheduleFragment;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class GuestScheduleActivity extends BasicFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String guestID = getIntent().getStringExtra("guestID");
	
		
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("guestID", guestID);
            
            
            Fragment newFragment = new GuestScheduleFragment();
            newFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.fragmentFrame, newFragment).commit();
        }
		
		// The title is the guest's name followed by "'s Schedule"; the guest must exist, because
		// getName is called without a check.
		String title = DataStore.getInstance(this).findGuestByID(guestID).getName() + "'s Schedule";
        setupHeader(title);
        detailHeaderView.setHeaderType("schedule");
		
	}
	
	@Override
	public String getTrackingName() {
		return "GuestSchedule";
	}
}

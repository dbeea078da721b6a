/*
 * Hosts ScheduleFragment in the layout's fragment frame and passes an optional selectedCategory
 * extra through as a fragment argument.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;

public class ScheduleFragmentActivity extends BasicFragmentActivity {

	public ScheduleFragmentActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores the existing fragment, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			String selectedCategory = null;

			if (extras != null) {
				selectedCategory = extras.getString("selectedCategory");
			}

			Bundle args = new Bundle();
			// The argument is set only when the extra exists, so without it the fragment finds no
			// key at all rather than a null value.
			if (selectedCategory != null) args.putString("selectedCategory", selectedCategory);

			Fragment newFragment = new ScheduleFragment();
			newFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragmentFrame, newFragment)
					.commit();
		}

	}

	@Override
	public String getTrackingName() {
		return "Schedule";
	}

}

/*
 * Base for screens that host a single fragment: onCreate sets the shared layout and calls
 * setupHeader, and the header's back action finishes the activity. Subclasses call super.onCreate
 * first so the layout exists before they add their fragment to fragmentFrame.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public abstract class BasicFragmentActivity extends DetailViewActivity implements DetailHeaderView.HeaderClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_fragment);
		setupHeader();
	}
	
	@Override public void backClicked() { finish(); }
	
}

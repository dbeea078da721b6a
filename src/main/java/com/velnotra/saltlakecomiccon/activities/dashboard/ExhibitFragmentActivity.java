/*
 * Shows an ExhibitFragment inside the single-fragment screen, passing along an optional exhibit
 * category from the launching intent. The fragment is added only on first creation, because after
 * recreation the fragment manager restores it with its arguments and adding it again would stack a
 * second copy.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.ExhibitFragment;

public class ExhibitFragmentActivity extends BasicFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String selectedCat = null;
            if (extras != null) {
                selectedCat = extras.getString("selectedExhibitCategory");
            }

            // A bundle is set even when no category is given, so the fragment receives arguments
            // that may be empty but are never missing.
            Bundle newBundle = new Bundle();
            if (selectedCat != null) {
                newBundle.putString("selectedExhibitCategory", selectedCat);
            }

            Fragment fragment = new ExhibitFragment();
            fragment.setArguments(newBundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentFrame, fragment).commit();
        }
    }

    @Override public String getTrackingName() { return "ExhibitList"; }
    
}

package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SocialFragment;

public class SocialFragmentActivity extends BasicFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. After recreation the manager restores it,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new SocialFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentFrame, fragment).commit();
        }
    }

    @Override public String getTrackingName() { return "Social"; }

}

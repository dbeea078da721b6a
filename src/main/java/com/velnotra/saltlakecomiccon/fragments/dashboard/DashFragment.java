package com.velnotra.saltlakecomiccon.fragments.dashboard;

/**
 * A fragment the dashboard can tell that the selected event changed or that its data finished
 * loading, so it can redraw.
 */
public interface DashFragment {

    void selectedEventChanged();

    void dashboardActivityLoadedData();
}

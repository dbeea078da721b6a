/*
 * Hosts the dashboard: a side drawer holding SidebarFragment and a main frame that shows one of
 * the home, schedule, guest, exhibit, social or map fragments, chosen by an option number from the
 * header. It also loads the selected event's data through the shared JSONNetworkLoader, listening
 * only while resumed and matching requests by an id built from a prefix and the event id. When
 * data arrives, JSONLoaded parses it off the main thread into DataStore and then rebuilds the main
 * fragment. A progress dialog covers loads that start with no stored data or that are forced, and
 * currentOption ties the header selection to the shown fragment across recreation.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.BeaconActivity;
import com.velnotra.saltlakecomiccon.fragments.ExhibitFragment;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.DashFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.HomeFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.MapFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SidebarFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SocialFragment;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.views.DashHeaderView;

import java.lang.reflect.Type;
import java.util.Map;

public class DashboardActivity extends BeaconActivity implements
        DrawerLayout.DrawerListener,
        DashHeaderView.DashHeaderViewListener,
        JSONNetworkListener {

    /**
     * Also serves as the container tag that load requests are filed under through getContainerTag.
     */
    private static final String TAG = "DashboardActivity";
    /**
     * A request id is this prefix followed by the event id; onResume and JSONLoaded cut the prefix
     * off to recover the event id, so "REQUEST_ID_LOAD_DATA_42" gives back "42".
     */
    private static final String REQUEST_ID_LOAD_DATA_PREFIX = "REQUEST_ID_LOAD_DATA_";

    private DrawerLayout mDrawerLayout;
    private SidebarFragment sidebarFragment;
    private DashHeaderView headerView;

    /**
     * Header option number of the fragment in mainFrame, as optionSelected maps it: 0 home, 1
     * schedule, 2 guest, 3 exhibit, 4 social, 5 map.
     */
    private int currentOption;
    private Fragment mainFragment;

    /**
     * True from executeGet until JSONLoaded or JSONError runs, and reported by isLoadingData.
     */
    private boolean loadingData;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer cannot be swiped open; menuClicked and onBackPressed open and close it in
        // code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(this);

        // On a fresh start both fragments are added. After recreation the manager has already
        // restored them, so they are looked up instead of added twice. The restored fragment shown
        // in mainFrame becomes mainFragment; the detached ones are not shown.
        if (savedInstanceState == null) {
            sidebarFragment = new SidebarFragment();
            mainFragment = new HomeFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.mainFrame, mainFragment, HomeFragment.TAG).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.menuFrame, sidebarFragment).commit();

        } else {
            // The restored value can still be replaced by setupHeader below, which recomputes
            // currentOption from the type of the restored mainFragment when that type is one it
            // maps.
            currentOption = savedInstanceState.getInt("currentOption");
            FragmentManager manager = getSupportFragmentManager();

            for (Fragment fragment : manager.getFragments()) {
                if (fragment instanceof SidebarFragment) {
                    sidebarFragment = (SidebarFragment) fragment;
                } else if (fragment == manager.findFragmentById(R.id.mainFrame)) {
                    mainFragment = fragment;
                }
            }
        }

        setupHeader();
    }

    /**
     * registerListener returns the id of a request still in flight, or null. With none in flight,
     * a load starts if one is needed. If the running request is for the selected event, only the
     * dialog check runs. If it is for another event, the load decision is made again for the
     * selected one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String data_id = JSONNetworkLoader.getInstance().registerListener(this);
        if (data_id == null) {
            loadDataIfNecessary();
        } else {
            String eventID = data_id.substring(REQUEST_ID_LOAD_DATA_PREFIX.length());
            if (eventID.equals(EventConfiguration.getInstance(this).getSelectedEventID())) {
                showSpinnerOrDialog();
            } else {
                loadDataIfNecessary();
            }
        }
    }

    /**
     * Pairs with registerListener in onResume, so the activity is registered only between resume
     * and pause.
     */
    @Override
    protected void onPause() {
        super.onPause();

        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    /**
     * Saved so that onCreate can restore the header selection after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentOption", currentOption);
    }

    /**
     * Derives currentOption from the type of mainFragment and pushes it to the header so that the
     * highlighted option matches. A SocialFragment or a null mainFragment leaves currentOption
     * unchanged. Without a dashHeaderView in the layout, the selection is kept only in
     * currentOption.
     */
    protected void setupHeader() {
        if (mainFragment instanceof HomeFragment) {
            currentOption = 0;
        } else if (mainFragment instanceof ScheduleFragment) {
            currentOption = 1;
        } else if (mainFragment instanceof GuestFragment) {
            currentOption = 2;
        } else if (mainFragment instanceof ExhibitFragment) {
            currentOption = 3;
        } else if (mainFragment instanceof MapFragment) {
            currentOption = 5;
        }

        EventConfiguration.getInstance(this).getSelectedEvent();

        headerView = (DashHeaderView) findViewById(R.id.dashHeaderView);

        if (headerView != null) {
            headerView.setDashHeaderViewListener(this);
            headerView.selectOption(currentOption);
        }
    }

    /**
     * Detaches whatever is in mainFrame and adds the new fragment under tag in one animated
     * transaction. The detached fragment stays in the manager, so it can later be found by its tag
     * and attached again.
     */
    protected void addFragment(final Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentById(R.id.mainFrame);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.dash_fragment_enter, R.anim.dash_fragment_exit);
        transaction.detach(currentFragment);
        transaction.add(R.id.mainFrame, fragment, tag);
        transaction.commit();
    }

    /**
     * Performs the same animated swap as addFragment, but for a fragment the manager already
     * holds, reattaching it instead of adding a new one.
     */
    protected void attachFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentById(R.id.mainFrame);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.dash_fragment_enter, R.anim.dash_fragment_exit);
        transaction.detach(currentFragment);
        transaction.attach(fragment);
        transaction.commit();
    }

    /**
     * A DashFragment is told about the event change before the detach and attach below rebuild its
     * view.
     */
    protected void reloadCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        if (fragment instanceof DashFragment) {
            ((DashFragment) fragment).selectedEventChanged();
        }
        // Detaching and attaching again rebuilds the fragment's view from the current data.
        getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }

    /**
     * Each show method looks up its fragment by TAG. The first time, the fragment is created and
     * added; afterwards, the detached instance is reattached, so each screen exists at most once
     * in the manager.
     */
    protected void showHomeFragment() {
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);

        if (fragment == null) {
            addFragment(HomeFragment.newInstance(), HomeFragment.TAG);
        } else {
            attachFragment(fragment);
        }
    }

    protected void showPanelsFragment() {
        ScheduleFragment fragment = (ScheduleFragment) getSupportFragmentManager().findFragmentByTag(ScheduleFragment.TAG);

        if (fragment == null) {
            addFragment(new ScheduleFragment(), ScheduleFragment.TAG);
        } else {
            attachFragment(fragment);
        }
    }

    protected void showGuestFragment() {
        GuestFragment fragment = (GuestFragment) getSupportFragmentManager().findFragmentByTag(GuestFragment.TAG);

        if (fragment == null) {
            addFragment(new GuestFragment(), GuestFragment.TAG);
        } else {
            attachFragment(fragment);
        }
    }


    protected void showVendorFragment() {
        ExhibitFragment fragment = (ExhibitFragment) getSupportFragmentManager().findFragmentByTag(ExhibitFragment.TAG);

        if (fragment == null) {
            addFragment(new ExhibitFragment(), ExhibitFragment.TAG);
        } else {
            attachFragment(fragment);
        }
    }

    protected void showSocialFragment() {
        SocialFragment fragment = (SocialFragment) getSupportFragmentManager().findFragmentByTag(SocialFragment.TAG);

        if (fragment == null) {
            addFragment(new SocialFragment(), SocialFragment.TAG);
        } else {
            attachFragment(fragment);
        }
    }

    protected void showMapFragment() {
        MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);

        if (fragment == null) {
            addFragment(new MapFragment(), MapFragment.TAG);
        } else {
            attachFragment(fragment);
        }
    }

    /**
     * Order matters here: currentEventID is set first, so that needUpdate in loadDataIfNecessary
     * and the fragment reload both read the new event's store.
     */
    public void selectedEventChanged() {
        // DataStore.getInstance(context), which the checks below and the fragments use, follows the
        // selection.
        DataStore.currentEventID = EventConfiguration.getInstance(this).getSelectedEventID();
        setupHeader();
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        loadDataIfNecessary();
        reloadCurrentFragment();
    }

    private void loadDataIfNecessary() {
        loadDataIfNecessary(false);
    }

    /**
     * A request already in flight for the selected event takes priority, even over force; one for
     * another event does not. Otherwise data loads when DataStore reports it needs an update or
     * when forced; if not, any dialog is closed.
     */
    private void loadDataIfNecessary(boolean force) {
        // The in-flight request id is compared with the id this event would use. With selected
        // event "7" and a running "REQUEST_ID_LOAD_DATA_7", only the dialog check runs and no
        // second request is sent.
        String data_id = JSONNetworkLoader.getInstance().registerListener(this);
        String selected_id = REQUEST_ID_LOAD_DATA_PREFIX + EventConfiguration.getInstance(this).getSelectedEventID();

        if (selected_id.equals(data_id)) {
            showSpinnerOrDialog();
        } else if (DataStore.getInstance(this).needUpdate() || force) {
            showSpinnerOrDialog(force);
            // The response is parsed as a map from string keys to any values, and the request id
            // carries the event so JSONLoaded can tell whose data came back.
            String dataRequest = EventConfiguration.getInstance(this).getSelectedEventDataURL();
            Type type = new TypeToken<Map<String, Object>>() { }.getType();
            data_id = selected_id;
            loadingData = true;
            JSONNetworkLoader.getInstance().executeGet(getContainerTag(), data_id, dataRequest, type);
        } else {
            // When no load is needed, any dialog left from an earlier load is closed.
            hideLoadingDialog();
        }
    }

    private void showSpinnerOrDialog() {
        showSpinnerOrDialog(false);
    }

    /**
     * The dialog is shown only when DataStore has no data yet or the caller forces it; with stored
     * data, a refresh runs without putting a dialog over the screen.
     */
    private void showSpinnerOrDialog(boolean forceDialog) {
        if (!DataStore.getInstance(this).hasData() || forceDialog) {
            showLoadingDialog();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }

    /**
     * loadingData is cleared for any response, but a response for an event other than the selected
     * one is otherwise dropped. Parsing runs in an AsyncTask so that readDataResponse stays off
     * the main thread. onPostExecute then closes the dialog, notifies a DashFragment, and detaches
     * and reattaches the main fragment to rebuild its view; commitAllowingStateLoss lets that
     * commit go through even if state was saved while parsing ran.
     */
    @Override
    public void JSONLoaded(String reqId, Object content) {
        loadingData = false;
        final String eventID = reqId.substring(REQUEST_ID_LOAD_DATA_PREFIX.length());
        if (eventID.equals(EventConfiguration.getInstance(this).getSelectedEventID())) {
            final Context activity = this;
            new AsyncTask<Object, Void, Void>() {

                @Override
                protected Void doInBackground(Object... params) {
                    // eventID is taken from the request id, so the data goes into the store of the
                    // event it was fetched for.
                    DataStore.getInstance(activity, eventID).readDataResponse(activity, params[0], true);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    hideLoadingDialog();
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrame);
                    if (fragment instanceof DashFragment) {
                        ((DashFragment) fragment).dashboardActivityLoadedData();
                    }
                    getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
                }
            }.execute(content);
        }
    }

    /**
     * An existing dialog is dismissed and reused, otherwise a new one is created, so one instance
     * is on screen at a time. The user cannot cancel it, and it stays until hideLoadingDialog
     * runs.
     */
    private void showLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Loading Event Data...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Dropping the reference after dismissing makes the next showLoadingDialog create a fresh
     * dialog.
     */
    private void hideLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any error ends the load and closes the dialog; errorCode is not inspected and nothing is
     * retried here.
     */
    @Override
    public void JSONError(String reqId, String errorCode) {
        loadingData = false;
        hideLoadingDialog();
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    /**
     * Always refetches with a dialog, unless a request for the selected event is already running.
     */
    public void fragmentRequestedReload() {
        loadDataIfNecessary(true);
    }

    /**
     * sidebarFragment.setup runs each time just before the drawer opens, and not when it closes.
     */
    @Override
    public void menuClicked() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            sidebarFragment.setup();
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Selecting the option already shown does nothing. Otherwise currentOption is updated and the
     * matching show method swaps the main frame; a number outside 0 to 5 changes currentOption but
     * shows no fragment.
     */
    @Override
    public void optionSelected(int option) {

        if (currentOption != option) {
            currentOption = option;

            if (option == 0) {
                showHomeFragment();
            } else if (option == 1) {
                showPanelsFragment();
            } else if (option == 3) {
                showVendorFragment();
            } else if (option == 2) {
                showGuestFragment();
            } else if (option == 3) {
                showVendorFragment();
            } else if (option == 4) {
                showSocialFragment();
            } else if (option == 5) {
                showMapFragment();
            }
        }
    }
}

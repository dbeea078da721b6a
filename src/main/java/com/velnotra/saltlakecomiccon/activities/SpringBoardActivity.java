/*
 * Event home screen: a grid of dashboard buttons styled from the EventStyle stored for the event
 * id in the Intent, with a header, a logo and a sidebar drawer. onCreate attaches or recovers the
 * SidebarFragment, records the event id on MainApplication, and calls setUpView. setUpView
 * finishes the activity when no style exists for that id. A tapped grid button opens another
 * screen, chosen first by the button's type and otherwise by its icon_id. Picasso loads the logo
 * twice: once into the header ImageView, and once into a Target that keeps the bitmap on
 * MainApplication.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.ExhibitFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FAQFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.FeaturedGuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.GuestFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ScheduleFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.SocialFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.CustomViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.SidebarFragment;
import com.velnotra.saltlakecomiccon.listadapters.DashboardIconAdapter;
import com.velnotra.saltlakecomiccon.model.DashboardButton;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.FacebookStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SpringBoardActivity extends BeaconActivity implements DrawerLayout.DrawerListener, AdapterView.OnItemClickListener {

    GridView dashboardGrid;
    Context context;
    /**
     * Event id from the "eventId" extra written by intent(). It keys the EventStyle lookup and is
     * passed to the custom and purchase screens.
     */
    String event_id;
    /**
     * Set in setUpView. Its buttons list is the adapter's data, so grid positions index straight
     * into it.
     */
    EventStyle style;
    DrawerLayout drawerLayout;
    private SidebarFragment sidebarFragment;
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch adds a new SidebarFragment. After recreation the manager has already
        // restored it, so it is found by type rather than added twice. commit() is asynchronous,
        // so the add runs after setContentView has created R.id.menuFrame.
        if (savedInstanceState == null) {
            sidebarFragment = new SidebarFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.menuFrame, sidebarFragment).commit();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            for (Fragment f : manager.getFragments()) {
                if (f instanceof SidebarFragment)
                    sidebarFragment = (SidebarFragment) f;
            }
        }

        context = this;
        event_id = getIntent().getStringExtra("eventId");

        mainApplication = (MainApplication) getApplication();
        // The current event id is shared through the application object.
        mainApplication.current_event_id = event_id;

        setContentView(R.layout.activity_springboard);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Locked closed, so the drawer cannot be swiped open; only the menu button's openDrawer
        // call shows it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // On every close, this hides the keyboard tied to the sidebar's search box and
                // resets the sidebar.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sidebarFragment.searchBox.getWindowToken(), 0);
                sidebarFragment.reset();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        dashboardGrid = (GridView) findViewById(R.id.dashboard_grid);
        setUpView(this);

    }

    private void setUpView(Context context) {


        // GET STYLES FOR THIS EVENT
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
        // Without a style the screen cannot be built, so the activity finishes and returns before
        // any view is filled in. Everything below assumes style is non-null.
        if (style!=null) {
            FacebookStore.getInstance(this).setRequestURL(style.facebook_url);
        }
        else {
            finish();
            return;
        }

        // The event name is shared on MainApplication next to the event id.
        mainApplication.event_name = style.name;

        // The grid adapter is built from style.buttons, the same list that onItemClick indexes by
        // position.
        ArrayAdapter<DashboardButton> buttonAdapter = new DashboardIconAdapter(
                this, style.buttons, style);

        dashboardGrid.setAdapter(buttonAdapter);

        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(style.name);

        TextView header_location = (TextView) findViewById(R.id.header_location);
        header_location.setText(style.location);

        TextView header_dates = (TextView) findViewById(R.id.header_dates);
        header_dates.setText(style.date);

        ImageView logo = (ImageView) findViewById(R.id.header_logo);

        if (style.image_url == null) {
            // With no image_url, any pending Picasso load into the logo is cancelled so that it
            // cannot overwrite the cleared view.
            Picasso.with(getBaseContext()).cancelRequest(logo);
            logo.setImageResource(android.R.color.transparent);
        } else {
            // The logo is cleared before loading, so it stays blank until the image arrives. The
            // second load, into target, saves the same image on mainApplication.logo_image.
            logo.setImageResource(android.R.color.transparent);
            Picasso.with(getBaseContext())
                    .load("https://register.growtix.com/attachments/media/small" + style.image_url)
                    .into(logo);

            Picasso.with(getApplicationContext())
                    .load("https://register.growtix.com/attachments/media/small" + style.image_url)
                    .into(target);

        }

        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer. Opening calls sidebarFragment.setup() first, and closing
                // resets the sidebar.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    sidebarFragment.reset();
                } else {
                    sidebarFragment.setup();
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // The header bar takes the event's primary color.
        findViewById(R.id.top_header).setBackgroundColor(style.primaryColor);

        dashboardGrid.setOnItemClickListener(this);
    }

    /**
     * Builds the launch Intent. The "eventId" key must match the key that onCreate reads.
     */
    public static Intent intent(Context context, String eventId) {
        Intent result = new Intent(context, SpringBoardActivity.class);
        result.putExtra("eventId", eventId);
        return result;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // A type that parses to a positive number takes precedence over icon_id, and the method
        // returns here even when no case matches. The switch compares the raw string, so type "02"
        // passes parseInt but opens nothing. A non-numeric type makes parseInt throw
        // NumberFormatException. A null, zero or negative type falls through to the icon switch.
        if (style.buttons.get(position).type != null && Integer.parseInt(style.buttons.get(position).type) > 0) {
            switch (style.buttons.get(position).type) {
                case "1": // CUSTOM
                    intent = CustomViewActivity.intent(this, event_id,
                            style.buttons.get(position).custom_url,style.buttons.get(position).name);
                    startActivity(intent);
                    break;
                case "2": // SCHEDULE
                    intent = new Intent(this, ScheduleFragmentActivity.class);
                    // The schedule, guest and exhibit screens receive the button's
                    // custom_category, each under its own extra key.
                    intent.putExtra("selectedCategory", style.buttons.get(position).custom_category);
                    startActivity(intent);
                    break;
                case "3": // GUEST
                    intent = new Intent(this, GuestFragmentActivity.class);
                    intent.putExtra("selectedGuestCategory", style.buttons.get(position).custom_category);
                    startActivity(intent);
                    break;
                case "4": // EXHIBIT
                    intent = new Intent(this, ExhibitFragmentActivity.class);
                    intent.putExtra("selectedExhibitCategory", style.buttons.get(position).custom_category);
                    startActivity(intent);
                    break;
            }
            return;
        }

        // Without a positive type, icon_id picks a standard screen, and an icon_id not listed here
        // does nothing.
        switch (style.buttons.get(position).icon_id) {
            case "1": // Schedule
                intent = new Intent(this, ScheduleFragmentActivity.class);
                startActivity(intent);
                break;
            case "2": // Social Media
                intent = new Intent(this, SocialFragmentActivity.class);
                startActivity(intent);
                break;
            case "3": // FAQ
                intent = new Intent(this, FAQFragmentActivity.class);
                startActivity(intent);
                break;
            case "4": // Guests
                intent = new Intent(this, GuestFragmentActivity.class);
                startActivity(intent);
                break;
            case "5": // Exhibits
                intent = new Intent(this, ExhibitFragmentActivity.class);
                startActivity(intent);
                break;
            case "6": // Map
                intent = new Intent(this, ShowOnMapActivity.class);
                startActivity(intent);
                break;
            case "7": // Buy/Info
                // The purchase and custom screens receive the event id through their own intent
                // factories.
                intent = PurchaseDetailActivity.intent(this, event_id);
                startActivity(intent);
                break;
            case "8": // Featured Guests
                intent = new Intent(this, FeaturedGuestFragmentActivity.class);
                startActivity(intent);
                break;
            case "9": // To Do List
                intent = new Intent(this, ToDoActivity.class);
                startActivity(intent);
                break;
            case "10": // Manage Credentials
                intent = new Intent(this, ManageCredentialActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Stores the loaded logo on MainApplication from a new thread, and ignores failures and
     * placeholders. Picasso holds Targets weakly, so the field keeps this one reachable while it
     * loads.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mainApplication.logo_image = bitmap;
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
}

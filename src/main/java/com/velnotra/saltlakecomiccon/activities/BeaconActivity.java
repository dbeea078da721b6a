/*
 * Base activity that puts each subclass layout under a tappable notice banner and, while the
 * activity is in the foreground, ranges the beacons held in the data store. onResume connects the
 * shared beacon manager and ranges one region per stored beacon item; onPause stops that ranging
 * and disconnects. Each discovered beacon is matched to its stored item, and if the item passes
 * its checks it is handled by type: a background tracking request, a blocking alert dialog, or a
 * notice that opens a video or a web page when tapped. The currentBeacon field is shared state:
 * while it is set, new discoveries are ignored, and OK, a tap or a pause clears it.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * Subclasses get the notice overlay only by calling setContentView, which must happen before
 * onPause runs, because onPause reads the notice view without a null check.
 */
public abstract class BeaconActivity extends AppCompatActivity implements BeaconManager.RangingListener {

    private View beaconNoticeView;
    private RelativeLayout rootView;
    private TextView beaconTitle;
    private TextView beaconSubtitle;
    /**
     * Non-null while an alert dialog or notice shows its beacon; both discovery callbacks return
     * at once while it is set.
     */
    private BeaconItem currentBeacon;
    private boolean ranging;
    private List<Region> beaconRegions;
    private MediaPlayer popPlayer;
    public static final String TAG = "ParadeBeaconActivity";

    @Override
    public void setContentView(int layoutResID) {

        // Builds the activity_beacon shell first, so the subclass layout ends up inside its
        // container and the notice stays part of the same view tree.
        rootView = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_beacon, null);
        beaconNoticeView = rootView.findViewById(R.id.beaconNoticeView);
        beaconTitle = (TextView) beaconNoticeView.findViewById(R.id.beaconNoticeTitle);
        beaconSubtitle = (TextView) beaconNoticeView.findViewById(R.id.beaconNoticeSubtitle);
        // Hidden until a beacon of type "3" or "4" is handled.
        beaconNoticeView.setVisibility(View.GONE);

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = vi.inflate(layoutResID, null);
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.beaconViewContainer);
        container.addView(child);

        beaconNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beaconNoticeClicked();
            }
        });

        super.setContentView(rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BEACON", "BEACON DELEGATION CREATED");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A notice hidden here can no longer be tapped, so its beacon stops blocking discoveries.
        // An alert dialog stays up, and its beacon keeps blocking them until OK.
        if (beaconNoticeView.getVisibility() == View.VISIBLE) {
            currentBeacon = null;
        }
        beaconNoticeView.setVisibility(View.GONE);
        // onResume connects and ranges again.
        stopRanging();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBeaconMonitoring();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popPlayer != null) {
            popPlayer.release();
            popPlayer = null;
        }
    }

    private void startBeaconMonitoring() {
        // Connects only when the data store holds beacons, so an empty or null list leaves ranging
        // off and no listener set.
        final BeaconManager beaconManager = MainApplication.getBeaconManager();
        Log.i("BEACON", "xXxXxXxXxXxXxXxXxXx START MONITORING xXxXxXxXxXxXxXxXxXx");

        List<BeaconItem> paradeBeacons = DataStore.getInstance(this).getBeacons();
        if (paradeBeacons != null && paradeBeacons.size() != 0) {
            beaconManager.setRangingListener(this);
            // Ranging calls can only be made once the service is ready, so startRanging runs from
            // this callback rather than straight after connect.
            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    startRanging();
                }
            });
        }
    }

    private void startRanging() {
        final BeaconManager beaconManager = MainApplication.getBeaconManager();
        List<BeaconItem> paradeBeacons = DataStore.getInstance(this).getBeacons();
        if (paradeBeacons != null && paradeBeacons.size() != 0)
        {
            // One region per stored beacon item; the same list is walked in stopRanging to stop
            // each of these regions.
            for (BeaconItem paradeBeacon : paradeBeacons) {
                beaconManager.startRanging(paradeBeacon.getBeaconRegion());
            }
        }
    }

    private void stopRanging() {
        final BeaconManager beaconManager = MainApplication.getBeaconManager();
        List<BeaconItem> paradeBeacons = DataStore.getInstance(this).getBeacons();
        if (paradeBeacons != null && paradeBeacons.size() != 0)
        {
            for (BeaconItem paradeBeacon : paradeBeacons) {
                beaconManager.stopRanging(paradeBeacon.getBeaconRegion());
            }
            // Disconnects and lets go of this listener only when there are beacons, the same
            // condition under which startBeaconMonitoring connects and sets it.
            beaconManager.disconnect();
            beaconManager.setRangingListener(null);
        }
    }

    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
        // Only one beacon is handled at a time; a discovery while an alert or notice is showing is
        // dropped, not queued.
        if (currentBeacon != null)
        {
            Log.i(TAG, "Beacon discovered, but current beacon is already set");
            return;
        }

        if (beacons != null && beacons.size() > 0)
        {
            // if we're in range then "found" the beacon
            for (Beacon beacon : beacons) {
                // Major and minor are turned into strings because the data store looks items up by
                // their string form.
                BeaconItem paradeBeacon = DataStore.getInstance(this).findBeacon(beacon.getProximityUUID(), String.valueOf(beacon.getMajor()), String.valueOf(beacon.getMinor()));
                Utils.Proximity proximity = Utils.computeProximity(beacon);
                if (paradeBeacon == null) {
                    Log.i(TAG, "Beacon not found in data store: " + beacon);
                }
                else if (paradeBeacon != null && paradeBeacon.readyToGo() && paradeBeacon.inRange(proximity))
                {
                    Log.i(TAG, "Found beacon: " + paradeBeacon);
                    paradeBeacon.found();
                    processBeacon(paradeBeacon);
                    // An alert or notice now shows; the other beacons wait until it is closed.
                    if (currentBeacon != null) {
                        break;
                    }
                }
                else {
                    Log.i(TAG, "Found beacon, but it isn't ready to go yet " + paradeBeacon);
                }
            }
        }
    }

    /**
     * Same matching as onBeaconsDiscovered, applied to the beacons reported for a region.
     */
    public void onEnteredRegion(Region region, List<Beacon> beacons) {
        if (currentBeacon != null)
        {
            Log.i(TAG, "Beacon discovered, but current beacon is already set");
            return;
        }

        if (beacons != null && beacons.size() > 0)
        {
            for (Beacon beacon : beacons) {
                BeaconItem paradeBeacon = DataStore.getInstance(this).findBeacon(beacon.getProximityUUID(), String.valueOf(beacon.getMajor()), String.valueOf(beacon.getMinor()));
                Utils.Proximity proximity = Utils.computeProximity(beacon);
                if (paradeBeacon == null) {
                    Log.i(TAG, "Beacon not found in data store: " + beacon);
                }
                else if (paradeBeacon != null && paradeBeacon.readyToGo() && paradeBeacon.inRange(proximity))
                {
                    Log.i(TAG, "Found beacon: " + paradeBeacon);
                    paradeBeacon.found();
                    processBeacon(paradeBeacon);
                    // An alert or notice now shows; the other beacons wait until it is closed.
                    if (currentBeacon != null) {
                        break;
                    }
                }
                else {
                    Log.i(TAG, "Found beacon, but it isn't ready to go yet " + paradeBeacon);
                }
            }
        }
    }

    /**
     * Type "1" does not set currentBeacon, so the discovery loop goes on to the next beacon; types
     * "2" to "4" set it and stop the loop; any other type does nothing.
     */
    private void processBeacon(BeaconItem paradeBeacon)
    {
        trackBeaconUsage(paradeBeacon);

        if (paradeBeacon.getType().equals("1"))
        {
            Log.i(TAG, "Tracking Beacon " + paradeBeacon);
            trackBeaconURL(paradeBeacon);
        }
        else if (paradeBeacon.getType().equals("2"))
        {
            Log.i(TAG, "Alert Beacon " + paradeBeacon);
            currentBeacon = paradeBeacon;
            showAlertDialog(paradeBeacon.getAlertTitle(), paradeBeacon.getActionMeta());
        }
        else if (paradeBeacon.getType().equals("3"))
        {
            Log.i(TAG, "Video Beacon " + paradeBeacon);
            showBeaconNotice(paradeBeacon);
        }
        else if (paradeBeacon.getType().equals("4"))
        {
            Log.i(TAG, "Web Beacon " + paradeBeacon);
            showBeaconNotice(paradeBeacon);
        }
    }

    private void beaconNoticeClicked() {
        // The beacon is copied before currentBeacon is cleared, so discoveries resume at once
        // while openBeacon still gets the tapped item.
        BeaconItem beacon = currentBeacon;
        currentBeacon = null;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only when the slide-out finishes, so the animation stays visible until
                // then.
                beaconNoticeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        beaconNoticeView.startAnimation(animation);
        openBeacon(beacon);

    }

    /**
     * Only types "3" and "4" reach here through the notice; other types open nothing.
     */
    private void openBeacon(BeaconItem paradeBeacon) {
        if (paradeBeacon.getType().equals("3"))
        {
            Log.i(TAG, "Opening Video Beacon " + paradeBeacon);
            showVideoBeacon(paradeBeacon);
        }
        else if (paradeBeacon.getType().equals("4"))
        {
            Log.i(TAG, "Opening Web Beacon " + paradeBeacon);
            showWebBeacon(paradeBeacon);
        }
    }

    private void showAlertDialog(String title, String message)
    {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot close it; only OK clears currentBeacon
        // and lets the next discovery through.
        adb.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                currentBeacon = null;
            }
        });

        AlertDialog ad=adb.create();
        ad.show();
    }

    private void showBeaconNotice(BeaconItem paradeBeacon) {

        playBeep();
        // Setting currentBeacon here blocks further discoveries until the notice is tapped or the
        // activity pauses.
        currentBeacon = paradeBeacon;
        beaconTitle.setText(paradeBeacon.getAlertTitle());
        if ("3".equals(paradeBeacon.getType()))
        {
            beaconSubtitle.setText("Tap here to view the video");
        }
        else
        {
            beaconSubtitle.setText("Tap here to view");
        }
        // Slide-in starts before the view is made visible so it animates into place from the top.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        beaconNoticeView.startAnimation(animation);
        beaconNoticeView.setVisibility(View.VISIBLE);
    }

    private void showWebBeacon(BeaconItem paradeBeacon) {

        Intent intent = new Intent(this, BeaconWebViewActivity.class);
        intent.putExtra(BeaconWebViewActivity.WEB_URL, paradeBeacon.getActionMeta());
        startActivity(intent);
    }

    private void showVideoBeacon(BeaconItem paradeBeacon)
    {
        // A null action value skips the intent, so nothing opens.
        String videoURL = paradeBeacon.getActionMeta();
        if (videoURL != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
            startActivity(intent);
        }
    }

    private void trackBeaconURL(final BeaconItem paradeBeacon)
    {
        final String trackingURL = paradeBeacon.getTrackingURL();
        Log.i(TAG, "Sending Tracking request: " + trackingURL + " -- " + paradeBeacon);

        // The request runs on its own thread because the okhttp call is blocking and Android does
        // not allow network work on the main thread.
        Thread thread = new Thread(){
            @Override
            public void run(){
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(trackingURL)
                            .build();

                    // The response body is closed at once; only completion matters, not the
                    // content. Any failure, including a bad URL, is only logged.
                    client.newCall(request).execute().body().close();
                    Log.i(TAG, "Tracking request complete: " + trackingURL + " -- " + paradeBeacon);
                }
                catch( Exception e){
                    Log.i(TAG, "Tracking request error: " + e.getMessage() + " -- " + paradeBeacon);
                }
            }
        };
        thread.start();
    }

    private void trackBeaconUsage(BeaconItem paradeBeacon)
    {
    }

    /**
     * Reuses one player: if it is still playing it is paused and rewound so each call plays the
     * sound from the start.
     */
    public void playBeep() {
        try {
            if (popPlayer == null) {
                popPlayer = MediaPlayer.create(this, R.raw.pop_sound);
            }
            else if (popPlayer.isPlaying()) {
                popPlayer.pause();
            }
            popPlayer.seekTo(0);
            popPlayer.start();
        }
        catch (Exception e)
        {
            // On any error the player is released and dropped, so the next call builds a new one.
            if (popPlayer != null)
            {
                popPlayer.release();
                popPlayer = null;
            }
            Log.e(TAG, "Error playing success sound: " + e.getMessage());
        }
    }
}

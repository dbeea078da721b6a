/*
 * STAND-IN for the beacon device (package com.estimote.sdk), not the vendor's code. It is written
 * from what this app calls: connecting to the ranging service and ranging regions. There is no
 * radio: a run places beacons in range with placeInRange, and ranging reports them.
 */
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ranging service of the stand-in device. connect reports readiness on the main thread. While at
 * least one region is ranged, every RANGING_PERIOD_MS the listener gets, on the main thread, each
 * ranged region with the beacons in range that match it (an empty list when none does).
 */
public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    /** How often ranging reports, in milliseconds. */
    public static final long RANGING_PERIOD_MS = 1000;

    /** The beacons a run has placed in range of the device. */
    private static final List<Beacon> beaconsInRange = new CopyOnWriteArrayList<Beacon>();

    /** Puts a beacon in range of the device; the next ranging reports hear it. */
    public static void placeInRange(Beacon beacon) {
        beaconsInRange.add(beacon);
    }

    /** Takes every beacon out of range. */
    public static void clearBeacons() {
        beaconsInRange.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Region> rangedRegions = new ArrayList<Region>();
    private RangingListener rangingListener;

    private final Runnable rangingReport = new Runnable() {
        @Override
        public void run() {
            for (Region region : new ArrayList<Region>(rangedRegions)) {
                List<Beacon> found = new ArrayList<Beacon>();
                for (Beacon beacon : beaconsInRange) {
                    if (region.matches(beacon)) {
                        found.add(beacon);
                    }
                }
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, found);
                }
            }
            if (!rangedRegions.isEmpty()) {
                handler.postDelayed(this, RANGING_PERIOD_MS);
            }
        }
    };

    public BeaconManager(Context context) {
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    /** Ranging a region that is already ranged changes nothing. */
    public void startRanging(Region region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        handler.removeCallbacks(rangingReport);
        handler.postDelayed(rangingReport, RANGING_PERIOD_MS);
    }

    public void stopRanging(Region region) {
        rangedRegions.remove(region);
        if (rangedRegions.isEmpty()) {
            handler.removeCallbacks(rangingReport);
        }
    }

    /** Ends every ranging. */
    public void disconnect() {
        rangedRegions.clear();
        handler.removeCallbacks(rangingReport);
    }
}

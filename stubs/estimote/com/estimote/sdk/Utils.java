/*
 * STAND-IN for the beacon device (package com.estimote.sdk), not the vendor's code. It is written
 * from what this app calls: how near a heard beacon is.
 */
package com.estimote.sdk;

/**
 * Proximity from a beacon's signal.
 */
public class Utils {

    public enum Proximity {
        IMMEDIATE, NEAR, FAR, UNKNOWN
    }

    /** Beyond this many metres a beacon is FAR. */
    private static final double NEAR_LIMIT_METRES = 3.0;
    /** Closer than this many metres a beacon is IMMEDIATE. */
    private static final double IMMEDIATE_LIMIT_METRES = 0.5;

    /**
     * Estimates the distance from the heard rssi against the measured power (the rssi at one
     * metre), with free-space path loss: metres = 10 ^ ((measuredPower - rssi) / 20). No signal
     * (rssi 0) is UNKNOWN.
     */
    public static Proximity computeProximity(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return Proximity.UNKNOWN;
        }
        double metres = Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
        if (metres < IMMEDIATE_LIMIT_METRES) {
            return Proximity.IMMEDIATE;
        }
        if (metres < NEAR_LIMIT_METRES) {
            return Proximity.NEAR;
        }
        return Proximity.FAR;
    }
}

/*
 * STAND-IN for the beacon device (package com.estimote.sdk), not the vendor's code. It is written
 * from what this app calls: one beacon as the radio hears it. A run builds beacons and places them
 * in range with BeaconManager.placeInRange.
 */
package com.estimote.sdk;

import java.util.UUID;

/**
 * One beacon as heard: its identity (proximity UUID, major, minor), the signal strength it
 * advertises at one metre (measured power, dBm) and the strength heard now (rssi, dBm).
 */
public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    public Beacon(UUID proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon{uuid=" + proximityUUID + ", major=" + major + ", minor=" + minor
                + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "}";
    }
}

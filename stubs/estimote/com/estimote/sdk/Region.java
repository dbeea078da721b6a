/*
 * STAND-IN for the beacon device (package com.estimote.sdk), not the vendor's code. It is written
 * from what this app calls: the set of beacons one ranging request listens for.
 */
package com.estimote.sdk;

import java.util.UUID;

/**
 * A ranging region: the beacons whose proximity UUID, major and minor equal the region's. A null
 * part matches any value.
 */
public class Region {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean matches(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }

    @Override
    public String toString() {
        return "Region{id=" + identifier + ", uuid=" + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}

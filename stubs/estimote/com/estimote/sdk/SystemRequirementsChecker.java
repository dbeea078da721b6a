/*
 * STAND-IN for the beacon device (package com.estimote.sdk), not the vendor's code. It is written
 * from what this app calls: the check that the device can range beacons.
 */
package com.estimote.sdk;

import android.app.Activity;

/**
 * The stand-in device always has what ranging needs, so no dialog is ever shown.
 */
public class SystemRequirementsChecker {

    public static boolean checkWithDefaultDialogs(Activity activity) {
        return true;
    }
}

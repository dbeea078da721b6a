/*
 * STAND-IN for the push service (package com.pushio.manager), not the vendor's code. It is written
 * from what this app calls: registering and unregistering the device for push. There is no
 * service behind it and it posts no notifications; it records whether the device is registered.
 */
package com.pushio.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The registration is kept in the app's private preferences, since a registration outlives a
 * restart of the app. Every instance of one app reads and writes the same record.
 */
public class PushIOManager {

    private static final String PREF_FILE_NAME = "PUSH_SERVICE_STAND_IN";
    private static final String PREF_REGISTERED = "registered";

    public static PushIOManager getInstance(Context context) {
        return new PushIOManager(context.getApplicationContext());
    }

    private final Context context;

    private PushIOManager(Context context) {
        this.context = context;
    }

    /** The icon of pushed notifications. The stand-in posts none, so it is not kept. */
    public void setDefaultLargeIcon(int resourceID) {
    }

    /** Registers the device; registering again changes nothing. */
    public void ensureRegistration() {
        setRegistered(true);
    }

    public void unregisterDevice() {
        setRegistered(false);
    }

    public boolean isRegistered() {
        return getPreferences().getBoolean(PREF_REGISTERED, false);
    }

    private void setRegistered(boolean registered) {
        getPreferences().edit().putBoolean(PREF_REGISTERED, registered).commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }
}

package com.velnotra.saltlakecomiccon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.pushio.manager.PushIOManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Utils used by this app.
 */
public class Utils {

    /**
     * Built on the first call to getReminderTimes and then shared. Every caller gets this same
     * list instance.
     */
    static ArrayList<String> reminderTimes;

    /**
     * These labels are also the keys that reminderTimeToMinutes matches, so changing a label's
     * text changes which value it maps to.
     */
    private static final String TEN_MINUTES_BEFORE = "10 Minutes Before";
    private static final String TWENTY_MINUTES_BEFORE = "20 Minutes Before";
    private static final String THIRTY_MINUTES_BEFORE = "30 Minutes Before";
    private static final String ONE_HOUR_BEFORE = "1 Hour Before";

    /**
     * Sets up push notifications
     * @param context
     */
    public static void setupPushNotifications(Context context) {
        Log.i("PUSH","SETTING UP PUSH NOTIFICATIONS");
        //Get the instance of the Push.io manager.
        PushIOManager pushIOManager = PushIOManager.getInstance(context);
        pushIOManager.setDefaultLargeIcon(R.drawable.ic_launcher);

        // Each call brings the device in line with the current config: it registers when push is
        // enabled and unregisters otherwise.
        if(EventConfiguration.getInstance(context).isPushEnabled()) {
            try {
                // Failures are only logged, so setting up push never throws to the caller.
                pushIOManager.ensureRegistration();
            } catch (Exception e) {
                Log.i("PUSH", "Error registering for push notifications");
            }
        }
        else {
            try {
                pushIOManager.unregisterDevice();
            } catch (Exception e) {
                Log.i("PUSH", "Error unregistering for push notifications");
            }
        }
    }


    /**
     * Gets a human readable time from a server time in the past.
     * @param timeInPast
     */
    public static String  translatePastTimeIntoHumanReadableFormat(long timeInPast) {
        String returnValue = "Just Now";

        long now = System.currentTimeMillis();
        // Time elapsed in milliseconds. A negative value means the timestamp is in the future.
        long diff = now - timeInPast;


        // A zero time is treated as "no time". Zero and future times both read "Just Now".
        if(timeInPast==0 || diff<0) {
            returnValue = "Just Now";
        }
        else {

            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            long years;

            // Uses 365-day years with no leap days, so 730 days gives "2 years ago" and 364 days
            // gives "364 days ago".
            years = days / 365;
            // The largest nonzero unit wins. For example, 90 minutes gives hours == 1, so the
            // result is "About an hour ago". Anything under a minute keeps the initial "Just Now".
            if(years > 0) {
                if (years == 1) {
                    returnValue = "1 year ago";
                } else {
                    returnValue = String.format("%d years ago", years);
                }
            }
            else {
                if(days > 0) {
                    if (days == 1) {
                        returnValue = "Yesterday";
                    } else {
                        returnValue = String.format("%d days ago", days);
                    }
                }
                else {
                    if(hours > 0) {
                        if (hours == 1) {
                            returnValue = "About an hour ago";
                        } else {
                            returnValue = String.format("%d hours ago", hours);
                        }
                    }
                    else {
                        if(minutes > 0) {
                            if (minutes == 1) {
                                returnValue = "About one minute ago";
                            } else {
                                returnValue = String.format("%d minutes ago", minutes);
                            }
                        }
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Coerces an object into a Double.  Checks to see if it's a Double or String type.
     * @param objectToParse Object to turn into a double.
     * @return Double version of the object.
     */
    public static Double doubleFromStringOrDouble(Object objectToParse) {

        // Null input, unparseable strings and any type other than String or Double (an Integer,
        // for example) all give 0.0.
        Double returnValue = 0.0;
        if(objectToParse==null) {
            return returnValue;
        }

        // Is it a String?
        if(objectToParse instanceof String) {
            try {
                returnValue = Double.parseDouble((String) objectToParse);
            } catch (Exception e) {
                returnValue = 0.0;
            }
        }
        // Is it a Double?
        else if (objectToParse instanceof Double) {
            returnValue = (Double) objectToParse;
        }
        return returnValue;
    }

    /**
     * Is a specific intent available on this device? This checks the package manager.
     * @param context
     * @param intent
     */
    public static boolean intentIsAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can launch for an implicit intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Gets a sample set of minutes prior that a reminder can remind you of.
     */
    public static ArrayList<String> getReminderTimes() {
        if(reminderTimes==null) {
            reminderTimes = new ArrayList<String>(4);
            reminderTimes.add(TEN_MINUTES_BEFORE);
            reminderTimes.add(TWENTY_MINUTES_BEFORE);
            reminderTimes.add(THIRTY_MINUTES_BEFORE);
            reminderTimes.add(ONE_HOUR_BEFORE);
        }
        return reminderTimes;
    }

    /** Returns a int value of minutes prior, of any reminder time.
     *@param reminderTime String offset of time prior to the event start
     *@return Integer in minutes with the prior time offset
     */
    public static int reminderTimeToMinutes (String reminderTime) {
        // Null or unrecognised labels give 0 minutes.
        int minutesPrior = 0;
        if (reminderTime != null) {
            // The equals match is exact and case-sensitive against the labels offered by
            // getReminderTimes.
            if (reminderTime.equals(TEN_MINUTES_BEFORE)) {
                minutesPrior = 10;
            } else if (reminderTime.equals(TWENTY_MINUTES_BEFORE)) {
                minutesPrior = 20;
            } else if (reminderTime.equals(THIRTY_MINUTES_BEFORE)) {
                minutesPrior = 30;
            } else if (reminderTime.equals(ONE_HOUR_BEFORE)) {
                minutesPrior = 60;
            }
        }
        return minutesPrior;
    }
}

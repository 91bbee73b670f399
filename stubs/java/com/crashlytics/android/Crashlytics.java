// Stand-in for the Crashlytics crash-reporting kit (not served by any registry here):
// nothing is sent anywhere; each exception the app reports is written to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logged exception", throwable);
    }
}

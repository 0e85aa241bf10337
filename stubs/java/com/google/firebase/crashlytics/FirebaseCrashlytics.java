/*
 * Stand-in for firebase-crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics (not served by any
 * registry). Crash reporting isn't rebuilt: what it is given goes to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}

/*
 * Analytics facade. No analytics service is linked into the app:
 * every event is written to the log under the tag "GA".
 */
package com.allator;

import android.util.Log;

import com.allator.ui.utils.TabEnum;

public class GA {
    private static final String TAG = "GA";

    public static void sendAppEvent() {
        Log.i(TAG, "app started");
    }

    public static void sendScreenEvent(String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    public static void sendScreenEvent(TabEnum tab) {
        sendScreenEvent(tab.getName4GA());
    }
}

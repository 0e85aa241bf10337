/*
 * Stand-in for play-services-gcm's com.google.android.gms.gcm.GcmListenerService (not served by any registry). The
 * push service isn't rebuilt: this is the base class alone, a Service whose onMessageReceived the app overrides and
 * the push service calls with each message that arrives.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}

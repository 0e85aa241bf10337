/*
 * Turns each incoming GCM message into a notification that opens MainActivity with the message
 * bundle attached as the "data" extra. The notification text comes from wrapping the same bundle
 * in PushMessage.
 */
package com.allator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.allator.beans.PushMessage;
import com.allator.ui.activities.MainActivity;

public class PushListenerService extends GcmListenerService {

    private static final String TAG = PushListenerService.class.getName();
    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i(TAG, "message from " + from);
        // This time-based value is both the PendingIntent request code and the notification id, so
        // pushes arriving in different milliseconds do not replace each other. The int cast keeps
        // the low 32 bits and may be negative.
        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("data", data);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, and the platform allows creating the
        // same channel id again on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(new PushMessage(data).getMessage())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}

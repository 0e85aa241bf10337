package com.allator.loaders.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.R;
import com.allator.beans.UserInfo;
import com.allator.conn.ConnectionManager;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Routes the failures of server requests: gives the text a screen shows for them, and on a sign-in
 * the server refuses drops the stored sign-in and asks for the login screen (once in a while, however
 * many requests fail together).
 */
public class HandleRouter {
    private static final String TAG = HandleRouter.class.getName();
    private static final long FAILURE_INTERVAL = 10000;

    private static AtomicLong lastFailureTime = new AtomicLong(0L);

    public static void setLastFailureTime(AtomicLong lastFailureTime) {
        HandleRouter.lastFailureTime = lastFailureTime;
    }

    public static String handleFailure(Context context, Exception e) {
        Log.e(TAG, "request failed: " + e);
        if (e instanceof ConnectionManager.AuthException) {
            long now = System.currentTimeMillis();
            long last = lastFailureTime.get();
            if (now - last > FAILURE_INTERVAL && lastFailureTime.compareAndSet(last, now)) {
                DaoUtils.clearUserInfo(UserInfo.DEVICE_ID);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ActionsEnum.ShowLogin.name()));
            }
        }
        if (e instanceof ConnectionManager.ServerException) {
            return e.getMessage();
        }
        return context.getString(R.string.request_to_developer);
    }
}

package com.allator.loaders;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.beans.UserInfo;
import com.allator.conn.ConnectionManager;
import com.allator.loaders.handlers.HandleRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of a loader: load() asks the server and writes what it got, then the reply broadcast
 * (action = the ActionsEnum name) goes out, also when the request failed ("error" holds the text).
 * start() runs it on the connection's worker threads; receivers get the broadcast on the main thread.
 */
abstract class LoaderTask implements Runnable {
    protected final Context context;
    private final ActionsEnum action;

    LoaderTask(Context context, ActionsEnum action) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.action = action;
    }

    /** Does the request, writes its data and puts the reply's extras. */
    abstract void load(Intent reply) throws Exception;

    /** Puts the failure into the reply. */
    void fail(Intent reply, String error) {
        reply.putExtra("error", error);
    }

    void start() {
        ConnectionManager.getClient().execute(this);
    }

    @Override
    public void run() {
        Intent reply = new Intent(action.name());
        try {
            load(reply);
        } catch (Exception e) {
            fail(reply, HandleRouter.handleFailure(context, e));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(reply);
    }

    JSONObject post(String path, Object... params) throws Exception {
        return post(context, path, params);
    }

    /**
     * Posts the name/value pairs, with the device id and the sign-in, and returns the server's reply.
     */
    static JSONObject post(Context context, String path, Object... params) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < params.length; i += 2) {
            json.put((String) params[i], params[i + 1] == null ? JSONObject.NULL : params[i + 1]);
        }
        json.put("deviceId", deviceId(context));
        if (UserInfo.AUTH_KEY != null) {
            json.put("authKey", UserInfo.AUTH_KEY);
        }
        return ConnectionManager.getClient().post(path, json);
    }

    static String deviceId(Context context) {
        return UserInfo.DEVICE_ID != null ? UserInfo.DEVICE_ID
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static JSONObject object(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getJSONObject(key);
    }
}

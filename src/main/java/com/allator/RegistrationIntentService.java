/*
 * Runs on an IntentService worker thread: it asks InstanceID for a GCM token using the sender id
 * from resources, then hands the token to sendTokenToServer. That method writes the token onto the
 * device's UserInfo record, sends it through UserInfoLoader, saves the record and sets the
 * "gcmUpdated" flag. Errors from getToken are logged and shown with their own message. Errors
 * inside sendTokenToServer are caught there and shown with a generic string, so they never reach
 * the catch in onHandleIntent.
 */
package com.allator;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.loaders.UserInfoLoader;
import com.allator.ui.utils.Utils;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getName();

    public RegistrationIntentService(String name) {
        super(name);
    }

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        String errorToShow = null;
        try {
            // The "GCM" scope and the sender id resource together pick which token InstanceID
            // returns.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            sendTokenToServer(token);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // If the exception has no message, errorToShow stays null and no error is sent.
            errorToShow = e.getMessage();
        }
        if (errorToShow != null) {
            Utils.sendError(RegistrationIntentService.this, errorToShow);
        }
    }

    private void sendTokenToServer(final String token) throws Exception {
        try {
            UserInfo userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
            // A null token skips everything, so the stored record and the "gcmUpdated" flag stay
            // as they were.
            if (token != null) {
                userInfo.setAppid(token);
                UserInfoLoader userInfoLoader = new UserInfoLoader();
                // The steps run in order: set appid, send it, persist it, set the flag. If
                // sendToken throws, the record is not saved and the flag is not set.
                userInfoLoader.sendToken(this, userInfo.getAppid());
                DaoUtils.createOrUpdateUserInfo(userInfo);
                Utils.storeBoolean(this, "gcmUpdated", true);
            }
        } catch (Exception e) {
            Utils.sendError(RegistrationIntentService.this, getString(R.string.request_to_developer));
        }
    }
}

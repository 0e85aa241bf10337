/*
 * Holds the Activity that the task is created with and starts one LoaderTask that posts the phone
 * number to the restore endpoint; nothing is put into the reply.
 */
package com.allator.loaders;

import android.app.Activity;
import android.content.Intent;

/**
 * Sending the sign-in code by SMS again (RestorePassword).
 */
public class UserRegLoginLoader {
    private final Activity activity;

    public UserRegLoginLoader(Activity activity) {
        this.activity = activity;
    }

    public void restorePassword(final long msisdn) {
        new LoaderTask(activity, ActionsEnum.RestorePassword) {
            @Override
            void load(Intent reply) throws Exception {
                post("user/restore", "msisdn", msisdn);
            }
        }.start();
    }
}

/*
 * Both methods start a LoaderTask and report through the reply intent: load copies the three flags
 * from the response, and save posts them and marks success.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The user's e-mail, SMS and push subscriptions.
 */
public class UserSubscriptionsLoader {

    public void load(Context context) {
        new LoaderTask(context, ActionsEnum.LoadUserSubscriptions) {
            @Override
            void load(Intent reply) throws Exception {
                JSONObject json = post("user/subscriptions");
                // getBoolean throws if a flag is missing or is not a boolean, so the extras put
                // before that point stay in the reply and the later ones are never added.
                reply.putExtra("email", json.getBoolean("email"));
                reply.putExtra("sms", json.getBoolean("sms"));
                reply.putExtra("push", json.getBoolean("push"));
            }
        }.start();
    }

    public void save(Context context, final boolean email, final boolean sms, final boolean push) {
        new LoaderTask(context, ActionsEnum.UpdateUserSubscriptions) {
            @Override
            void load(Intent reply) throws Exception {
                post("user/subscriptions/save", "email", email, "sms", sms, "push", push);
                reply.putExtra("success", true);
            }

            @Override
            void fail(Intent reply, String error) {
                reply.putExtra("success", false);
                reply.putExtra("error", error);
            }
        }.start();
    }
}

/*
 * Holds two LoaderTasks for inviting by phone number. check posts the number and broadcasts the
 * server's "message" text. invite posts the number with a message, and on success its SendInvite
 * broadcast has no extras.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

/**
 * Inviting a friend: the invite text for the friend's number (CheckInvite), then sending it (SendInvite).
 */
public class InviteLoader {
    private final Context context;

    public InviteLoader(Context context) {
        this.context = context;
    }

    public void check(final long friendMsisdn) {
        new LoaderTask(context, ActionsEnum.CheckInvite) {
            @Override
            void load(Intent reply) throws Exception {
                reply.putExtra("message", post("invite/check", "msisdn", friendMsisdn).getString("message"));
            }
        }.start();
    }

    public void invite(final long friendMsisdn, final String message) {
        new LoaderTask(context, ActionsEnum.SendInvite) {
            @Override
            void load(Intent reply) throws Exception {
                // The reply body is ignored; success just means no exception was thrown.
                post("invite/send", "msisdn", friendMsisdn, "message", message);
            }
        }.start();
    }
}

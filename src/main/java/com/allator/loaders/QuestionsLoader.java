/*
 * Fetches and answers a receipt's poll, reporting through the EventBus instead of broadcasts. Both
 * methods run on the connection's worker thread and call LoaderTask.post with the application
 * context. Each always posts exactly one Event, even when the request fails.
 */
package com.allator.loaders;

import android.content.Context;
import android.os.Bundle;

import com.allator.conn.ConnectionManager;
import com.allator.events.Event;
import com.allator.loaders.handlers.HandleRouter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The poll after a receipt: its question (Event POLL_GET, with no bundle when there is none) and
 * the user's rating (Event POLL_RATE), both posted on the EventBus.
 */
public class QuestionsLoader {

    public static void pollGet(Context context, final String receiptId) {
        final Context appContext = context.getApplicationContext();
        ConnectionManager.getClient().execute(new Runnable() {
            @Override
            public void run() {
                // The bundle stays null when the reply has no poll, when "poll" is JSON null, or
                // when the request fails, so a null bundle does not tell these cases apart.
                Bundle bundle = null;
                try {
                    JSONObject poll = LoaderTask.object(LoaderTask.post(appContext, "poll/get", "receiptId", receiptId), "poll");
                    if (poll != null) {
                        bundle = new Bundle();
                        bundle.putInt("id", poll.getInt("id"));
                        // Missing optional fields become null, not empty strings. A missing "id"
                        // throws after the bundle is created, so the event then carries an empty,
                        // non-null bundle.
                        bundle.putString("image", poll.optString("image", null));
                        bundle.putString("shop", poll.optString("shop", null));
                        bundle.putString("title", poll.optString("title", null));
                    }
                } catch (Exception e) {
                    HandleRouter.handleFailure(appContext, e);
                }
                EventBus.getDefault().post(new Event(Event.Type.POLL_GET, bundle));
            }
        });
    }

    public static void pollRate(Context context, final int pollId, final int rating, final String receiptId, final String comment) {
        final Context appContext = context.getApplicationContext();
        ConnectionManager.getClient().execute(new Runnable() {
            @Override
            public void run() {
                // Here null means success; a bundle is made only to carry the error text returned
                // by HandleRouter.
                Bundle bundle = null;
                try {
                    LoaderTask.post(appContext, "poll/rate", "pollId", pollId, "rating", rating,
                            "receiptId", receiptId, "comment", comment);
                } catch (Exception e) {
                    bundle = new Bundle();
                    bundle.putString("error", HandleRouter.handleFailure(appContext, e));
                }
                EventBus.getDefault().post(new Event(Event.Type.POLL_RATE, bundle));
            }
        });
    }
}

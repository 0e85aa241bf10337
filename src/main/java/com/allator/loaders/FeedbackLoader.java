/*
 * Fetches feedback categories and submits feedback with optional photos. loadTypes runs on the
 * connection's worker thread outside LoaderTask and always posts one FeedBackEvent on the
 * EventBus. That event carries the fresh list, which is also written to the database, or on
 * failure whatever the database holds, or an empty list if that read fails too. sendFeedback uses
 * a LoaderTask, so its FeedbackSend broadcast carries the server's "code" on success and "error"
 * on failure.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.allator.beans.FeedBackType;
import com.allator.conn.ConnectionManager;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;
import com.allator.loaders.handlers.HandleRouter;
import com.allator.ui.events.FeedBackEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Feedback types (posted on the EventBus as a FeedBackEvent) and sending a feedback ticket (FeedbackSend).
 */
public class FeedbackLoader {
    private final Context context;

    public FeedbackLoader(Context context) {
        // The application context is stored instead of the one passed in, so this loader does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void loadTypes() {
        ConnectionManager.getClient().execute(new Runnable() {
            @Override
            public void run() {
                List<FeedBackType> types;
                try {
                    types = JsonMapper.listFromJson(LoaderTask.post(context, "feedback/types").getJSONArray("types"), FeedBackType.class);
                    DaoUtils.writeFeedbackTypes(types);
                } catch (Exception e) {
                    HandleRouter.handleFailure(context, e);
                    // the types stored by an earlier load
                    types = new ArrayList<>();
                    try {
                        types = DaoUtils.getDbHelper().getFeedTypeDao().queryForAll();
                    } catch (Exception ex) {
                        HandleRouter.handleFailure(context, ex);
                    }
                }
                EventBus.getDefault().post(new FeedBackEvent(types));
            }
        });
    }

    public void sendFeedback(final String email, final String message, final List<InputStream> photos,
                             final int typeId, final int placeId) {
        new LoaderTask(context, ActionsEnum.FeedbackSend) {
            @Override
            void load(Intent reply) throws Exception {
                // Each stream is read whole and Base64-encoded without line breaks. A null list
                // sends an empty "photos" array rather than leaving the key out.
                JSONArray images = new JSONArray();
                if (photos != null) {
                    for (InputStream photo : photos) {
                        images.put(Base64.encodeToString(ConnectionManager.readBytes(photo), Base64.NO_WRAP));
                    }
                }
                reply.putExtra("code", post("feedback/send", "email", email, "message", message,
                        "typeId", typeId, "placeId", placeId, "photos", images).getString("code"));
            }
        }.start();
    }
}

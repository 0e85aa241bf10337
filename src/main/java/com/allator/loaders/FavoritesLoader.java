/*
 * Loads favorite lists from the server into the local database and sends like, dislike and removal
 * changes. The two load kinds run as LoaderTasks, so their broadcast arrives after DaoUtils has
 * written the rows. The liked and disliked lists share loadUser, which marks every entry with the
 * like flag its endpoint implies. Changes go through send, which posts on the connection's worker
 * thread, reports a failure only through HandleRouter and sends no broadcast.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.AvailableFavorite;
import com.allator.beans.Favorite;
import com.allator.conn.ConnectionManager;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;
import com.allator.loaders.handlers.HandleRouter;

import java.util.List;

/**
 * The shops a user can like, and the ones the user liked or disliked.
 */
public class FavoritesLoader {
    private final Context context;

    public FavoritesLoader(Context context) {
        this.context = context;
    }

    public void loadAvailabled() {
        new LoaderTask(context, ActionsEnum.LoadAvailabledFavorites) {
            @Override
            void load(Intent reply) throws Exception {
                DaoUtils.writeAvailabledFavorites(JsonMapper.listFromJson(
                        post("favorites/available").getJSONArray("favorites"), AvailableFavorite.class));
            }
        }.start();
    }

    public void loadUserFavorites() {
        loadUser(ActionsEnum.LoadUserFavorites, "favorites/liked", true);
    }

    public void loadUserDisliked() {
        loadUser(ActionsEnum.LoadUserDisliked, "favorites/disliked", false);
    }

    public void addUserFavorite(int placeId) {
        send("favorites/add", "placeId", placeId, "like", true);
    }

    public void addUserDisliked(int placeId) {
        // This is the same endpoint as addUserFavorite; only the like value differs.
        send("favorites/add", "placeId", placeId, "like", false);
    }

    public void removeUserFavorite(int placeId) {
        send("favorites/remove", "placeId", placeId);
    }

    /**
     * The flag passed in (true for the liked list, false for the disliked one) is set on each
     * parsed entry before the write, so both lists can go through one DaoUtils call.
     */
    private void loadUser(ActionsEnum action, final String path, final boolean like) {
        new LoaderTask(context, action) {
            @Override
            void load(Intent reply) throws Exception {
                List<Favorite> favorites = JsonMapper.listFromJson(post(path).getJSONArray("favorites"), Favorite.class);
                for (Favorite favorite : favorites) {
                    favorite.setLike(like);
                }
                DaoUtils.writeUserFavorites(favorites);
            }
        }.start();
    }

    /** A change the screen has already stored; nobody waits for its reply. */
    private void send(final String path, final Object... params) {
        // This runs on the same executor as LoaderTask.start but builds no reply Intent, so
        // neither success nor failure produces a broadcast.
        ConnectionManager.getClient().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LoaderTask.post(context, path, params);
                } catch (Exception e) {
                    HandleRouter.handleFailure(context, e);
                }
            }
        });
    }
}

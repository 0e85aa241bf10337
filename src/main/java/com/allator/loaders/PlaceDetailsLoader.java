/*
 * Loads one place's details into the database and posts the user's rating of a place. The
 * constructor's place id is used only by task and load. setRating takes its own placeId, so the
 * two may differ.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.PlaceDetails;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;

/**
 * A place's details (LoadPlaceDetails, written before the reply) and the user's rating of it (RatingSet).
 */
public class PlaceDetailsLoader {
    private final int placeId;

    public PlaceDetailsLoader(int placeId) {
        this.placeId = placeId;
    }

    public void setRating(Context context, final int rating, final int placeId) {
        new LoaderTask(context, ActionsEnum.RatingSet) {
            @Override
            void load(Intent reply) throws Exception {
                post("places/rate", "placeId", placeId, "rating", rating);
            }
        }.start();
    }

    public void load(Context context) {
        task(context).start();
    }

    /**
     * Returns the task without starting it, so a caller in this package can run it itself; load()
     * just starts it on the worker thread.
     */
    LoaderTask task(Context context) {
        return new LoaderTask(context, ActionsEnum.LoadPlaceDetails) {
            @Override
            void load(Intent reply) throws Exception {
                DaoUtils.createOrUpdatePlaceDetails(JsonMapper.fromJson(
                        post("places/details", "placeId", placeId).getJSONObject("place"), PlaceDetails.class));
            }
        };
    }
}

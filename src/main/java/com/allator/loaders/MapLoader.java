/*
 * Fetches a route between two map codes into a field instead of the broadcast, and receivers of
 * LoadRoute read it through getRoute.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.RoutePoint;
import com.allator.conn.JsonMapper;

import java.util.List;

/**
 * A route between two map codes; after the LoadRoute broadcast getRoute() holds it (null on failure).
 */
public class MapLoader {
    /**
     * The field is volatile because the worker thread writes it and the main thread reads it.
     */
    private volatile List<RoutePoint> route;

    public void loadRoute(Context context, final String mapcodeFrom, final String mapcodeTo) {
        // The field is cleared before the task starts, so a failed load leaves null rather than
        // the previous route.
        route = null;
        new LoaderTask(context, ActionsEnum.LoadRoute) {
            @Override
            void load(Intent reply) throws Exception {
                route = JsonMapper.listFromJson(post("route/get", "from", mapcodeFrom, "to", mapcodeTo)
                        .getJSONArray("route"), RoutePoint.class);
            }
        }.start();
    }

    public List<RoutePoint> getRoute() {
        return route;
    }
}

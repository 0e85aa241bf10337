package com.allator.loaders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The parking place the user stored ("parkingNumber" in the prefs, e.g. A01-1) and the lift nearest to it.
 */
public class ParkingLoader {
    private final Context context;

    public ParkingLoader(Context context) {
        this.context = context;
    }

    /** Replies with the stored parking place as "num", under the given action name. */
    public void load(String actionName) {
        Intent reply = new Intent(actionName);
        reply.putExtra("num", prefs().getString("parkingNumber", null));
        LoaderTask.send(context, reply);
    }

    public void getLift(final String parkingNumber) {
        new LoaderTask(context, ActionsEnum.GetLift) {
            @Override
            void load(Intent reply) throws Exception {
                JSONObject lift = post("parking/lift", "num", parkingNumber);
                reply.putExtra("mapcode", lift.getString("mapcode"));
                reply.putExtra("floor", lift.getInt("floor"));
            }
        }.start();
    }

    /** Forgets the stored parking place. */
    public void reset() {
        prefs().edit().remove("parkingNumber").remove("parkingTimestamp").commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}

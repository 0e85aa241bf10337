/*
 * Fetches the service record and stores it through DaoUtils. The LoadServiceData broadcast carries
 * no data, so receivers read what was stored.
 */
package com.allator.loaders;

import android.content.Context;
import android.content.Intent;

import com.allator.beans.ServiceData;
import com.allator.conn.JsonMapper;
import com.allator.dao.DaoUtils;

/**
 * The app's service data (about text, rules link, splash image, bonus amounts), stored before LoadServiceData.
 */
public class ServiceLoader {
    private final Context context;

    public ServiceLoader(Context context) {
        this.context = context;
    }

    public void loadServiceData() {
        new LoaderTask(context, ActionsEnum.LoadServiceData) {
            @Override
            void load(Intent reply) throws Exception {
                store(context);
            }
        }.start();
    }

    /**
     * This method is static and calls LoaderTask.post directly, so code in this package can store
     * the data without a task. Any failure is thrown to the caller.
     */
    static void store(Context context) throws Exception {
        DaoUtils.storeServiceData(JsonMapper.fromJson(
                LoaderTask.post(context, "service/data").getJSONObject("service"), ServiceData.class));
    }
}

/*
 * Stores the application context in a static field when the app starts, so static helpers can read
 * and write boolean settings through Utils, and installs Calligraphy's default configuration.
 */
package com.allator;

import android.app.Application;
import android.content.Context;

import com.allator.ui.utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Приложение: хранит контекст для статических обращений к настройкам
 * и задает настройки Calligraphy по умолчанию
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so earlier calls to storeBoolean or loadBoolean pass a null
     * context to Utils.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
    }

    public static void storeBoolean(String key, boolean value) {
        Utils.storeBoolean(context, key, value);
    }

    public static boolean loadBoolean(String key) {
        return Utils.loadBoolean(context, key);
    }
}

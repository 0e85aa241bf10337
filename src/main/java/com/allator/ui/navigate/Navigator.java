/*
 * Holds one lazily created instance; destroy clears it so the next getInstance call builds a new
 * one.
 */
package com.allator.ui.navigate;

public class Navigator {

    protected final String TAG = Navigator.class.getName();

    private static Navigator INSTANCE;

    private Navigator() {
    }

    public static synchronized Navigator getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new Navigator();
        }

        return INSTANCE;
    }

    public static void destroy() {
        INSTANCE = null;
    }

}

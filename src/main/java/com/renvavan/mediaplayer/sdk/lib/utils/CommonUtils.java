package com.renvavan.mediaplayer.sdk.lib.utils;

import android.content.Context;

/**
 * Small shared helpers.
 */
public class CommonUtils {

    private static Context appContext;

    /**
     * Keeps the application context of the given context; a null context is ignored.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

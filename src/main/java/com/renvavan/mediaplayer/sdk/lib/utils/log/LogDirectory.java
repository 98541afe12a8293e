package com.renvavan.mediaplayer.sdk.lib.utils.log;

import android.content.Context;

import java.io.File;

/**
 * The SDK's own folder in the app's private storage; logs and, by default, recordings go below it.
 */
public class LogDirectory {

    private static final String BASE_DIR_NAME = "cncmediaplayer";

    /**
     * Returns the base folder, created when missing, or null when no context is given or it
     * cannot be created.
     */
    public static File getBaseDir(Context context) {
        if (context == null) {
            return null;
        }
        File baseDir = new File(context.getFilesDir(), BASE_DIR_NAME);
        if (!baseDir.isDirectory() && !baseDir.mkdirs()) {
            return null;
        }
        return baseDir;
    }
}

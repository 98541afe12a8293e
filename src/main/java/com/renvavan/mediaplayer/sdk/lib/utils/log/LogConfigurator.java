package com.renvavan.mediaplayer.sdk.lib.utils.log;

import android.content.Context;

import java.io.File;

/**
 * Holds the folder that ALog writes its log files to: {@code <base dir>/log}.
 */
public class LogConfigurator {

    private static final LogConfigurator instance = new LogConfigurator();

    private volatile File logDir;

    public static LogConfigurator getInstance() {
        return instance;
    }

    /**
     * Creates the log folder below LogDirectory's base folder; it stays null when that fails.
     */
    public void init(Context context) {
        File baseDir = LogDirectory.getBaseDir(context);
        if (baseDir == null) {
            return;
        }
        File dir = new File(baseDir, "log");
        if (dir.isDirectory() || dir.mkdirs()) {
            logDir = dir;
        }
    }

    public File getLogDir() {
        return logDir;
    }
}

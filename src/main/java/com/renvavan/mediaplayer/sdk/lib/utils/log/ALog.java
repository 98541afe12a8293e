package com.renvavan.mediaplayer.sdk.lib.utils.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: every line at or above the set level, and every line that is always kept, goes to
 * logcat and, while writing to file is on, to a file per day in LogConfigurator's folder.
 */
public class ALog {

    private static volatile int logLevel = Log.VERBOSE;
    private static volatile boolean writeToFile = false;

    /**
     * Sets up the log folder for the file output.
     */
    public static void init(Context context) {
        if (LogConfigurator.getInstance().getLogDir() == null) {
            LogConfigurator.getInstance().init(context);
        }
    }

    public static void setIsWriteToFile(boolean isWriteToFile) {
        writeToFile = isWriteToFile;
    }

    /**
     * Takes android.util.Log levels; lines below the level are dropped.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    /**
     * The flag keeps this line at every log level and writes it to the file even while writing to
     * file is off.
     */
    public static void i(String tag, String msg, boolean toFile) {
        log(Log.INFO, tag, msg, null, toFile);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        log(level, tag, msg, tr, false);
    }

    private static void log(int level, String tag, String msg, Throwable tr, boolean toFile) {
        if (level < logLevel && !toFile) {
            return;
        }
        if (tr == null) {
            Log.println(level, tag, String.valueOf(msg));
        } else {
            Log.println(level, tag, msg + '\n' + Log.getStackTraceString(tr));
        }
        if (writeToFile || toFile) {
            writeFile(level, tag, msg, tr);
        }
    }

    private static synchronized void writeFile(int level, String tag, String msg, Throwable tr) {
        File dir = LogConfigurator.getInstance().getLogDir();
        if (dir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, day + ".log"), true))) {
            out.println(time + " " + "VDIWE".charAt(Math.min(Math.max(level - Log.VERBOSE, 0), 4)) + "/" + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.e("ALog", "log file not written: " + e.getMessage());
        }
    }
}

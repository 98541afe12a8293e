package com.renvavan.mediaplayer.sdk.lib.utils.hevc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists the HEVC decode choice and its failure history.
 * State slot 1: decode choice (-1 H.264, 0 device decides, 1 HEVC, 2 HEVC failed here: vote).
 * State slot 0: where the last verdict came from (0 cache, 1 device, 2 server).
 */
public class HevcFailureStore {

    private static final String PREFS_NAME = "cnc_hevc_store";
    private static final String KEY_STATE = "state_";
    private static final String KEY_FAILED_TIMES = "failed_times";
    private static final String KEY_REPORTED = "reported";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getState(Context ctx, int index) {
        return prefs(ctx).getInt(KEY_STATE + index, 0);
    }

    public static void setState(Context ctx, int value, int index) {
        prefs(ctx).edit().putInt(KEY_STATE + index, value).apply();
    }

    // True when the slot has been written at least once.
    public static boolean hasState(Context ctx, int index) {
        return prefs(ctx).contains(KEY_STATE + index);
    }

    public static int getFailedTimes(Context ctx) {
        return prefs(ctx).getInt(KEY_FAILED_TIMES, 0);
    }

    public static synchronized void addFailedTime(Context ctx) {
        SharedPreferences p = prefs(ctx);
        p.edit().putInt(KEY_FAILED_TIMES, p.getInt(KEY_FAILED_TIMES, 0) + 1).apply();
    }

    public static void resetFailedTimes(Context ctx) {
        prefs(ctx).edit().putInt(KEY_FAILED_TIMES, 0).apply();
    }

    public static boolean isReported(Context ctx) {
        return prefs(ctx).getBoolean(KEY_REPORTED, false);
    }

    public static void markReported(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_REPORTED, true).apply();
    }

    // Each HEVC failure while the choice is 1 is counted; the first one leads to a vote, so two
    // or more failures mean the HEVC choice of the vote failed as well.
    public static boolean isVoteFailed(Context ctx) {
        return getFailedTimes(ctx) >= 2;
    }
}

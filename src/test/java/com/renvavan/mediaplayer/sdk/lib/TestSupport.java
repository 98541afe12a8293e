package com.renvavan.mediaplayer.sdk.lib;

import com.renvavan.mediaplayer.sdk.lib.settings.CNCSDKSettings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: fresh settings, and waiting for work on other threads. */
public class TestSupport {

    /** Drops the process-wide settings, so the next getInstance() has the defaults. */
    public static void resetSettings() {
        try {
            Field instance = CNCSDKSettings.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to 10 s for the condition, then fails. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

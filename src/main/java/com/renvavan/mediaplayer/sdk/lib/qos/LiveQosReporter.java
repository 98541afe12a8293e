/*
 * Singleton QosReporter whose records carry type=live; its single instance is built when the class
 * loads.
 */
package com.renvavan.mediaplayer.sdk.lib.qos;

/**
 * The process-wide QoS reporter of live streams.
 */
public class LiveQosReporter extends QosReporter {

    private static final LiveQosReporter instance = new LiveQosReporter();

    public static LiveQosReporter getInstance() {
        return instance;
    }

    @Override
    protected String getStreamType() {
        return "live";
    }
}

package com.renvavan.mediaplayer.sdk.lib.qos;

/**
 * The process-wide QoS reporter of on-demand streams; CNCVideoView also sends it the seek events.
 */
public class VodQosReporter extends QosReporter {

    private static final VodQosReporter instance = new VodQosReporter();

    public static VodQosReporter getInstance() {
        return instance;
    }

    @Override
    protected String getStreamType() {
        return "vod";
    }
}

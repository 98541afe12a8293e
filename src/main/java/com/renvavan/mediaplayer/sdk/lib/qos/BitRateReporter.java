package com.renvavan.mediaplayer.sdk.lib.qos;

import com.renvavan.mediaplayer.sdk.lib.videoview.CNCVideoView;

/**
 * Writes a BITRATE record of the view at a fixed interval, from its start until it is stopped
 * with setRunning(false) or interrupted.
 */
public class BitRateReporter extends Thread {

    public static final long INTERVAL_MS = 5000;

    private final CNCVideoView view;
    private final QosReporter reporter;
    private volatile boolean running = true;

    public BitRateReporter(CNCVideoView view, QosReporter reporter) {
        super("BitRateReporter");
        this.view = view;
        this.reporter = reporter;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running && !isInterrupted()) {
            reporter.onEvent("BITRATE", view);
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

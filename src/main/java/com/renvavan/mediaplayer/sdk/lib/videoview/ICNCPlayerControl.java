/*
 * Callers drive playback, aspect ratio, track selection and file recording through these methods;
 * only declarations are here, so each behaviour lies with the implementing class.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * The playback, aspect-ratio, track and recording controls of CNCVideoView.
 */
public interface ICNCPlayerControl {

    void start();

    void restart();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    boolean isPlaying();

    int getBufferPercentage();

    long getCachedDuration();

    void closePlayer();

    void reconnect();

    int toggleAspectRatio();

    void setAspectRatio(int ratio);

    void selectTrack(int stream);

    void deselectTrack(int stream);

    /**
     * Each longer overload adds one argument, first a frame rate and then a recording period in
     * milliseconds; stopping comes in plain, async and instant forms.
     */
    boolean startFileRecoding(String recordFileName, String recordFormat);

    boolean startFileRecoding(String recordFileName, String recordFormat, int recordFrameRate);

    boolean startFileRecoding(String recordFileName, String recordFormat, int recordFrameRate, int recodingPeriodInMs);

    boolean stopFileRecoding();

    void stopFileRecodingAsync();

    boolean isFileRecoding();

    boolean isFileRecodingStoping();

    boolean stopFileRecodingInstant();

    int getFileRecodingCurrentDuration();
}

package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * Recording events of CNCVideoView, set by the app with setFileRecodingEventsListener.
 */
public interface IFileRecodingEventsListener {

    void onFileRecodingStart(String filePath);

    void onFileRecodingStoping(String filePath);

    /**
     * @param durationInMs the recorded length reported by the engine
     * @param size         the file's size in bytes, -1 when the file does not exist
     */
    void onFileRecodingSucceed(String filePath, int durationInMs, long size, Record.RecordStopReason reason);

    void onFileRecodingFailed(String filePath, Record.RecordStopReason reason);
}

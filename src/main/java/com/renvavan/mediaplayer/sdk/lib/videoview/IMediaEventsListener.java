package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * Playback events of CNCVideoView, set by the app with setMediaEventsListener.
 */
public interface IMediaEventsListener {

    void onMediaPrepared();

    void onMediaStart();

    void onMediaPause();

    void onMediaCompletion();

    /**
     * @param what  the engine's error kind, 0 for a licence failure
     * @param extra the engine's error code, or the licence status code
     */
    void onMediaError(int what, int extra);

    /**
     * Every engine info, plus 20000, 20001 (width) and 20002 (height) when the video size is known.
     */
    void onMediaInfo(int what, int extra);

    void onBufferingStart();

    void onBufferingEnd();
}

package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * Status codes of CNCVideoView with their text (see GeneralEvent.getEventString), set by the app
 * with setOnStatusCodeEventListener.
 */
public interface OnStatusCodeEventListener {

    void onStatusCodeCallback(int code, String message);
}

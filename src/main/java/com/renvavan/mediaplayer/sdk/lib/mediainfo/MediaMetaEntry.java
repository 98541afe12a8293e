package com.renvavan.mediaplayer.sdk.lib.mediainfo;

/**
 * The media figures of an open player at one moment.
 */
public class MediaMetaEntry {

    public long durationInMs;
    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    public long bitRate;
    /** The engine's video decoder: 1 software (avcodec), 2 hardware (MediaCodec), 0 unknown. */
    public int videoDecoder;
    public float videoOutputFramesPerSecond;
    public float videoDecodeFramesPerSecond;

}

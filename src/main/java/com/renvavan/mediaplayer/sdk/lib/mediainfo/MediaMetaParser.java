/*
 * Copies the current figures of one IjkMediaPlayer into a new MediaMetaEntry on each parse() call,
 * one player getter per field, so each entry is a snapshot that later playback does not change.
 */
package com.renvavan.mediaplayer.sdk.lib.mediainfo;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Reads the media figures of an open player into one MediaMetaEntry.
 */
public class MediaMetaParser {

    private final IjkMediaPlayer player;

    public MediaMetaParser(IjkMediaPlayer player) {
        this.player = player;
    }

    /**
     * Reads the player at call time and never updates the entry afterwards; call again on the same
     * parser for newer figures.
     */
    public MediaMetaEntry parse() {
        MediaMetaEntry entry = new MediaMetaEntry();
        entry.durationInMs = player.getDuration();
        entry.videoWidth = player.getVideoWidth();
        entry.videoHeight = player.getVideoHeight();
        entry.videoSarNum = player.getVideoSarNum();
        entry.videoSarDen = player.getVideoSarDen();
        entry.bitRate = player.getBitRate();
        entry.videoDecoder = player.getVideoDecoder();
        entry.videoOutputFramesPerSecond = player.getVideoOutputFramesPerSecond();
        entry.videoDecodeFramesPerSecond = player.getVideoDecodeFramesPerSecond();
        return entry;
    }
}

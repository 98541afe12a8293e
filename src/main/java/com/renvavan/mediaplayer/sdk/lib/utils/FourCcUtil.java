package com.renvavan.mediaplayer.sdk.lib.utils;

/**
 * Builds FFmpeg's error tags: four bytes packed low byte first, negated.
 */
public class FourCcUtil {

    /**
     * For example ('E','O','F',' ') gives -(0x45 | 0x4F << 8 | 0x46 << 16 | 0x20 << 24).
     */
    public static int makeErrorTag(int a, int b, int c, int d) {
        return -(a | (b << 8) | (c << 16) | (d << 24));
    }
}

/*
 * Stand-in for the native player engine's track-type constants (the engine's native build cannot
 * be had here).
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
}

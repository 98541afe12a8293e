/*
 * Stand-in for the native player engine's HEVC decoder callbacks (the engine's native build
 * cannot be had here).
 */
package tv.danmaku.ijk.media.player.hevc;

public interface OnHevcDecoderListener {
    void onIsHevcStream(boolean isHevc);

    void onHevcHwDecoderSupported(boolean supported);

    void OnHevcHwDecodeSuccess(boolean hwDecoderSuccess, String hwDecoderInfo);
}

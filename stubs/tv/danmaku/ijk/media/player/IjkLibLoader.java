/*
 * Stand-in for the native player engine's library loader type (the engine's native build cannot
 * be had here). The SDK only ever hands in null, so the stand-in declares no members.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}

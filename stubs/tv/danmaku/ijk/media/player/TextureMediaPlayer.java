/*
 * Stand-in for the native player engine's TextureMediaPlayer (the engine's native build cannot be
 * had here): it wraps an IjkMediaPlayer and hands every call on to it.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.hevc.OnHevcDecoderListener;

import java.io.IOException;
import java.util.Map;

/**
 * Forwards each call unchanged to the player given to its constructor, which
 * getInternalMediaPlayer returns, and keeps no SurfaceTexture of its own, unlike the library
 * class, which also frees a bound SurfaceTexture on reset and release.
 */
public class TextureMediaPlayer implements IMediaPlayer {
    private final IMediaPlayer backEndMediaPlayer;

    public TextureMediaPlayer(IMediaPlayer backEndMediaPlayer) {
        this.backEndMediaPlayer = backEndMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return backEndMediaPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Always forwarded in this stub, whereas the library class ignores this call while a
        // SurfaceTexture is bound.
        backEndMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        // Always forwarded in this stub, whereas the library class ignores this call while a
        // SurfaceTexture is bound.
        backEndMediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        backEndMediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        backEndMediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        backEndMediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        backEndMediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        backEndMediaPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        backEndMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        backEndMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return backEndMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return backEndMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return backEndMediaPlayer.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return backEndMediaPlayer.getVideoSarDen();
    }

    @Override
    public boolean isPlaying() {
        return backEndMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        backEndMediaPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return backEndMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return backEndMediaPlayer.getDuration();
    }

    @Override
    public void release() {
        backEndMediaPlayer.release();
    }

    @Override
    public void reset() {
        backEndMediaPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        backEndMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        backEndMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setLooping(boolean looping) {
        backEndMediaPlayer.setLooping(looping);
    }

    @Override
    public void setLooping(int loops) {
        backEndMediaPlayer.setLooping(loops);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        backEndMediaPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        backEndMediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        backEndMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        backEndMediaPlayer.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        backEndMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        backEndMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        backEndMediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void setOnSeiTextListener(OnSeiTextListener listener) {
        backEndMediaPlayer.setOnSeiTextListener(listener);
    }

    @Override
    public void setOnHevcDecodeListener(OnHevcDecoderListener listener) {
        backEndMediaPlayer.setOnHevcDecodeListener(listener);
    }

}

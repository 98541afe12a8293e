/*
 * Shows video on a TextureView: as in the SurfaceView version, the setters feed a MeasureHelper
 * and request layout, and onMeasure copies the helper's result. TextureView listener events go to
 * a SurfaceTextureForwarder, which tracks the current SurfaceTexture and its size and forwards
 * each event to the registered SurfaceCallbacks with an InternalSurfaceHolder. Binding a player
 * wraps the texture in a new Surface. Rotation is applied to the view itself with setRotation as
 * well as to the measuring.
 */
package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Render view backed by a {@link TextureView}. The picture can be rotated, and
 * {@link #getBitmap()} gives a screenshot.
 */
public class TextureRenderView extends TextureView implements IRenderView {
    private final MeasureHelper measureHelper = new MeasureHelper();
    /**
     * Created by the field initializer, so it exists before the constructor registers it as the
     * texture listener.
     */
    private final SurfaceTextureForwarder surfaceCallback = new SurfaceTextureForwarder(this);

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(surfaceCallback);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        // False because setVideoSize here sets no buffer size, so there is no resize for playback
        // to wait for.
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        measureHelper.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measureHelper.setVideoRotation(degree);
        // Turns the whole view; doMeasure swaps the width and height specs for 90 and 270 degrees,
        // so the turned view still fits the parent.
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    /**
     * Holder of the current SurfaceTexture. Binding it before the texture exists sets a null
     * surface on the player.
     */
    public SurfaceHolder2 getSurfaceHolder() {
        // Reads the forwarder's texture at call time; the returned holder keeps that texture even
        // if it is destroyed later.
        return new InternalSurfaceHolder(this, surfaceCallback.surfaceTexture);
    }

    @Override
    public void addRenderCallback(SurfaceCallback callback) {
        surfaceCallback.addRenderCallback(callback);
    }

    @Override
    public void removeRenderCallback(SurfaceCallback callback) {
        surfaceCallback.removeRenderCallback(callback);
    }

    /**
     * Binds a player to a Surface made from this view's SurfaceTexture.
     */
    private static final class InternalSurfaceHolder implements SurfaceHolder2 {
        private final TextureRenderView renderView;
        private final SurfaceTexture surfaceTexture;

        InternalSurfaceHolder(TextureRenderView renderView, SurfaceTexture surfaceTexture) {
            this.renderView = renderView;
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public IRenderView getRenderView() {
            return renderView;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp == null) {
                return;
            }

            if (surfaceTexture == null) {
                mp.setSurface(null);
            } else {
                // Each bind wraps the texture in a new Surface and hands it to the player; nothing
                // here releases an earlier one.
                mp.setSurface(new Surface(surfaceTexture));
            }
        }
    }

    /**
     * Forwards the events of the view's SurfaceTexture to the added render callbacks.
     */
    private static final class SurfaceTextureForwarder implements SurfaceTextureListener {
        private final TextureRenderView renderView;
        /**
         * Copy-on-write so a callback may add or remove callbacks while an event is being
         * forwarded; addIfAbsent keeps each callback only once.
         */
        private final CopyOnWriteArrayList<SurfaceCallback> renderCallbacks = new CopyOnWriteArrayList<>();

        // Current texture; null while there is none.
        private SurfaceTexture surfaceTexture;
        private int width;
        private int height;

        SurfaceTextureForwarder(TextureRenderView renderView) {
            this.renderView = renderView;
        }

        void addRenderCallback(@NonNull SurfaceCallback callback) {
            // A duplicate add gets no replay, and without a texture there is nothing to report.
            if (!renderCallbacks.addIfAbsent(callback) || surfaceTexture == null) {
                return;
            }

            // The texture already exists: report it to the new callback at once.
            SurfaceHolder2 holder = new InternalSurfaceHolder(renderView, surfaceTexture);
            // A texture already has its size when it becomes available, so both created and
            // changed are replayed, always with format 0 since the listener gives no format.
            callback.onSurfaceCreated(holder, 0, width);
            callback.onSurfaceChanged(holder, 0, width, height);
        }

        void removeRenderCallback(@NonNull SurfaceCallback callback) {
            renderCallbacks.remove(callback);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            this.width = width;
            this.height = height;

            SurfaceHolder2 holder = new InternalSurfaceHolder(renderView, surface);
            for (SurfaceCallback callback : renderCallbacks) {
                // The created event carries only the width; the height reaches callbacks only
                // through a later size change or a replay in addRenderCallback.
                callback.onSurfaceCreated(holder, 0, width);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            this.width = width;
            this.height = height;

            // A new wrapper is built per event, so callbacks cannot match holders by identity
            // across events.
            SurfaceHolder2 holder = new InternalSurfaceHolder(renderView, surface);
            for (SurfaceCallback callback : renderCallbacks) {
                callback.onSurfaceChanged(holder, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing the texture makes getSurfaceHolder bind a null surface and stops
            // addRenderCallback from replaying a destroyed texture.
            surfaceTexture = null;
            width = 0;
            height = 0;

            SurfaceHolder2 holder = new InternalSurfaceHolder(renderView, surface);
            for (SurfaceCallback callback : renderCallbacks) {
                callback.onSurfaceDestroyed(holder);
            }
            // The view releases the texture.
            return true;
        }

        /**
         * Frame updates are not forwarded to the render callbacks.
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}

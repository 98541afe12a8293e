/*
 * Shows video on a SurfaceView: the size, aspect and rotation setters store their values in a
 * MeasureHelper and request layout, and onMeasure copies the helper's result. SurfaceHolder events
 * go to a SurfaceCallbackForwarder, which keeps the latest surface, format and size and passes
 * each event to the registered SurfaceCallbacks, wrapped in an InternalSurfaceHolder that can bind
 * a player to the surface. A callback added while a surface exists gets its created event, and its
 * changed event once a size is known, replayed at once, so callers may register before or after
 * the surface appears.
 */
package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Render view backed by a {@link SurfaceView}. Its surface buffer is fixed to the video size.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView {
    private final MeasureHelper measureHelper = new MeasureHelper();
    /**
     * Field initializers run before the constructor body, so the forwarder already exists when the
     * constructor adds it to the holder.
     */
    private final SurfaceCallbackForwarder surfaceCallback = new SurfaceCallbackForwarder(this);

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(surfaceCallback);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        // True because setVideoSize fixes the surface buffer to the video size, and the surface
        // reports that new size only through a later surfaceChanged.
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        measureHelper.setVideoSize(videoWidth, videoHeight);
        // The buffer keeps the video's pixel size while onMeasure sets the on-screen size, so the
        // picture is scaled to the measured view.
        getHolder().setFixedSize(videoWidth, videoHeight);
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
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills the helper's measured width and height, which the next line must read before any
        // other measure call changes them.
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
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
     * Binds a player to the holder of this view's surface.
     */
    private static final class InternalSurfaceHolder implements SurfaceHolder2 {
        private final SurfaceRenderView renderView;
        private final SurfaceHolder surfaceHolder;

        InternalSurfaceHolder(SurfaceRenderView renderView, SurfaceHolder surfaceHolder) {
            this.renderView = renderView;
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public IRenderView getRenderView() {
            return renderView;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // A null player is ignored, so binding before a player exists does nothing.
            if (mp != null) {
                mp.setDisplay(surfaceHolder);
            }
        }
    }

    /**
     * Forwards the events of the view's SurfaceHolder to the added render callbacks.
     */
    private static final class SurfaceCallbackForwarder implements SurfaceHolder.Callback {
        private final SurfaceRenderView renderView;
        /**
         * Copy-on-write so a callback may add or remove callbacks while an event is being
         * forwarded over this list; addIfAbsent keeps each callback only once.
         */
        private final CopyOnWriteArrayList<SurfaceCallback> renderCallbacks = new CopyOnWriteArrayList<>();

        // Current surface; null while there is none.
        private SurfaceHolder surfaceHolder;
        /**
         * True only from a surfaceChanged until the next surfaceCreated or surfaceDestroyed.
         */
        private boolean sizeKnown;
        private int format;
        private int width;
        private int height;

        SurfaceCallbackForwarder(SurfaceRenderView renderView) {
            this.renderView = renderView;
        }

        void addRenderCallback(@NonNull SurfaceCallback callback) {
            // A duplicate add returns without a replay, and with no current surface there is
            // nothing to replay.
            if (!renderCallbacks.addIfAbsent(callback) || surfaceHolder == null) {
                return;
            }

            // The surface already exists: report it to the new callback at once.
            SurfaceHolder2 holder = new InternalSurfaceHolder(renderView, surfaceHolder);
            // Replays with the stored format and width; both are 0 until a surfaceChanged has
            // arrived, matching what surfaceCreated sends.
            callback.onSurfaceCreated(holder, format, width);
            if (sizeKnown) {
                callback.onSurfaceChanged(holder, format, width, height);
            }
        }

        void removeRenderCallback(@NonNull SurfaceCallback callback) {
            renderCallbacks.remove(callback);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // A new surface starts with its size unknown, so the fields are reset and the created
            // event below passes 0 for format and width.
            sizeKnown = false;
            format = 0;
            width = 0;
            height = 0;

            SurfaceHolder2 holder2 = new InternalSurfaceHolder(renderView, holder);
            for (SurfaceCallback callback : renderCallbacks) {
                callback.onSurfaceCreated(holder2, 0, 0);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            sizeKnown = true;
            this.format = format;
            this.width = width;
            this.height = height;

            // A new wrapper is built for every event, so callbacks cannot match holders by
            // identity; getRenderView returns this same view each time.
            SurfaceHolder2 holder2 = new InternalSurfaceHolder(renderView, holder);
            for (SurfaceCallback callback : renderCallbacks) {
                callback.onSurfaceChanged(holder2, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the holder stops later addRenderCallback calls from replaying a surface
            // that is gone; callbacks still get the old holder in onSurfaceDestroyed.
            surfaceHolder = null;
            sizeKnown = false;
            format = 0;
            width = 0;
            height = 0;

            SurfaceHolder2 holder2 = new InternalSurfaceHolder(renderView, holder);
            for (SurfaceCallback callback : renderCallbacks) {
                callback.onSurfaceDestroyed(holder2);
            }
        }
    }
}

package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that shows the video picture. It sizes itself from the video size, sample aspect ratio,
 * rotation and aspect ratio mode, and reports its surface through {@link SurfaceCallback}.
 */
public interface IRenderView {
    /** Largest box of the video aspect that fits inside the parent. */
    int AR_ASPECT_FIT_PARENT = 0;
    /** Smallest box of the video aspect that covers the parent; the overflow is cropped. */
    int AR_ASPECT_FILL_PARENT = 1;
    /** Stretched to the parent size. */
    int AR_MATCH_PARENT = 3;
    /** 16:9 box fitted inside the parent. */
    int AR_16_9_FIT_PARENT = 4;
    /** 4:3 box fitted inside the parent. */
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    /**
     * True when playback should wait until the surface size equals the video size.
     */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(SurfaceCallback callback);

    void removeRenderCallback(SurfaceCallback callback);

    /**
     * The surface of a render view, as handed to a player.
     */
    interface SurfaceHolder2 {
        IRenderView getRenderView();

        void bindToMediaPlayer(IMediaPlayer mp);
    }

    /**
     * Surface life-cycle events of a render view.
     */
    interface SurfaceCallback {
        void onSurfaceCreated(@NonNull SurfaceHolder2 holder, int format, int width);

        void onSurfaceChanged(@NonNull SurfaceHolder2 holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull SurfaceHolder2 holder);
    }
}

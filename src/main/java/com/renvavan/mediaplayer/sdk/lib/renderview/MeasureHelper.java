package com.renvavan.mediaplayer.sdk.lib.renderview;

import android.view.View;

/**
 * Measuring code shared by the render views: computes the view size from the video size, sample
 * aspect ratio, rotation and aspect ratio mode.
 */
final class MeasureHelper {
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int videoRotationDegree;
    private int aspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;

    private int measuredWidth;
    private int measuredHeight;

    void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        this.videoSarNum = videoSarNum;
        this.videoSarDen = videoSarDen;
    }

    void setVideoRotation(int degree) {
        this.videoRotationDegree = degree;
    }

    void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }

    void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is turned by 90 or 270 degrees, so the parent's width limits its height.
        if (videoRotationDegree == 90 || videoRotationDegree == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }

        if (videoWidth <= 0 || videoHeight <= 0) {
            measuredWidth = View.getDefaultSize(0, widthMeasureSpec);
            measuredHeight = View.getDefaultSize(0, heightMeasureSpec);
            return;
        }

        if (aspectRatio == IRenderView.AR_MATCH_PARENT) {
            measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            return;
        }

        long boxWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? videoWidth : View.MeasureSpec.getSize(widthMeasureSpec);
        long boxHeight = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? videoHeight : View.MeasureSpec.getSize(heightMeasureSpec);

        // Display aspect as the fraction aspectNum / aspectDen.
        long aspectNum;
        long aspectDen;
        switch (aspectRatio) {
            case IRenderView.AR_16_9_FIT_PARENT:
                aspectNum = 16;
                aspectDen = 9;
                break;
            case IRenderView.AR_4_3_FIT_PARENT:
                aspectNum = 4;
                aspectDen = 3;
                break;
            default:
                aspectNum = videoWidth;
                aspectDen = videoHeight;
                if (videoSarNum > 0 && videoSarDen > 0) {
                    aspectNum *= videoSarNum;
                    aspectDen *= videoSarDen;
                }
                break;
        }

        // The box is wider than the picture when boxWidth / boxHeight > aspectNum / aspectDen.
        boolean boxIsWider = boxWidth * aspectDen > boxHeight * aspectNum;
        // Fit keeps the limiting side of the box, fill keeps the other one.
        boolean keepHeight = (aspectRatio == IRenderView.AR_ASPECT_FILL_PARENT) != boxIsWider;
        if (keepHeight) {
            measuredHeight = (int) boxHeight;
            measuredWidth = (int) (boxHeight * aspectNum / aspectDen);
        } else {
            measuredWidth = (int) boxWidth;
            measuredHeight = (int) (boxWidth * aspectDen / aspectNum);
        }
    }
}

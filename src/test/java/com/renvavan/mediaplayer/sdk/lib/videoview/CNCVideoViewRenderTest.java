/*
 * Checks how render views size the video for each aspect mode and how the view swaps render views.
 * measure lays a view out in an exact box and returns its measured width and height, which the
 * test compares with values traced from the video size and sample aspect ratio.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvavan.mediaplayer.sdk.lib.renderview.SurfaceRenderView;
import com.renvavan.mediaplayer.sdk.lib.renderview.TextureRenderView;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CNCVideoViewRenderTest extends ViewTestBase {

    private static List<Integer> measure(View render, int width, int height) {
        render.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return List.of(render.getMeasuredWidth(), render.getMeasuredHeight());
    }

    @Test
    public void renderViewsMeasureTheVideoByTheAspectRatio() throws IOException {
        newView().setVideoPath(source());
        IjkMediaPlayer engine = engine();
        engine.setVideoSize(1920, 1080, 1, 1);
        // Setting the size emits infos 20000, then 20001 with the width and 20002 with the height.
        assertTrue(events.containsAll(List.of("info 20000,0", "info 20001,1920", "info 20002,1080")));

        View render = view.getChildAt(0);
        // Fitting 1920x1080 into 1000x1000 gives 1000 wide by 1000*1080/1920 = 562.5 tall,
        // truncated to 562.
        assertEquals(List.of(1000, 562), measure(render, 1000, 1000));
        assertEquals(1, view.toggleAspectRatio());
        // The next mode fills the other way: 1000*1920/1080 = 1777.7 wide, truncated to 1777, by
        // 1000 tall.
        assertEquals(List.of(1777, 1000), measure(render, 1000, 1000));
        // toggleAspectRatio goes 0, 1, 3, 4, 5 and back to 0, skipping 2, which setAspectRatio can
        // still set.
        assertEquals(3, view.toggleAspectRatio());
        assertEquals(List.of(1000, 1000), measure(render, 1000, 1000));
        assertEquals(4, view.toggleAspectRatio());
        assertEquals(List.of(1000, 562), measure(render, 1000, 1000));
        assertEquals(5, view.toggleAspectRatio());
        // Mode 5 gives 1000 by 750, a 4:3 shape, where mode 4 gave the 16:9 shape of 1000 by 562.
        assertEquals(List.of(1000, 750), measure(render, 1000, 1000));
        assertEquals(0, view.toggleAspectRatio());
        view.setAspectRatio(2);
        assertEquals(List.of(1000, 562), measure(render, 1000, 1000));

        // Switching render replaces the single child instead of adding one.
        view.setRender(CNCVideoView.RENDER_TEXTURE_VIEW);
        View texture = view.getChildAt(0);
        assertTrue(texture instanceof TextureRenderView);
        assertEquals(1, view.getChildCount());
        // A 1000x1000 video with sample aspect 2:1 shows as 2000x1000, so it fits a 1000x1000 box
        // as 1000 by 500.
        engine.setVideoSize(1000, 1000, 2, 1);
        assertEquals(List.of(1000, 500), measure(texture, 1000, 1000));
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED, 90);
        assertEquals(90f, texture.getRotation(), 0);
        // At 90 degrees the picture stands 2000 tall by 1000 wide and fits the 1000x500 box as 250
        // wide by 500 tall. Measured sizes are taken before the rotation, so width and height read
        // 500 and 250.
        assertEquals(List.of(500, 250), measure(texture, 1000, 500));

        view.setRender(CNCVideoView.RENDER_NONE);
        // RENDER_NONE removes the render child, and setRenderView then adds the given render view.
        assertEquals(0, view.getChildCount());
        view.setRenderView(new SurfaceRenderView(app));
        assertTrue(view.getChildAt(0) instanceof SurfaceRenderView);
    }
}

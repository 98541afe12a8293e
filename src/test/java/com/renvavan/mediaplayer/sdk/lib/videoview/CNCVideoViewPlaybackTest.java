/*
 * Covers the view's playback lifecycle on the stub engine. It checks the render view chosen on
 * creation, opening and preparing with deferred commands, reconnect and restart, and the lifecycle
 * hand-off to the player service. It also checks figures read from the engine, setting checks,
 * licence gating, local caching and screenshots. Each test builds a view with newView or playing,
 * then checks both what the view reports and what the engine it drives holds, fetching the engine
 * again wherever the view may have replaced it. Work posted to the main looper runs only at idle,
 * which is why several assertions sit on either side of an idle call.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.AbsSavedState;
import android.view.SurfaceHolder;

import com.renvavan.mediaplayer.sdk.lib.TestSupport;
import com.renvavan.mediaplayer.sdk.lib.cache.LocalCacheManager;
import com.renvavan.mediaplayer.sdk.lib.mediainfo.MediaMetaEntry;
import com.renvavan.mediaplayer.sdk.lib.renderview.SurfaceRenderView;
import com.renvavan.mediaplayer.sdk.lib.renderview.TextureRenderView;
import com.renvavan.mediaplayer.sdk.lib.services.MediaPlayerService;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class CNCVideoViewPlaybackTest extends ViewTestBase {

    @Test
    public void createPicksTheRenderViewStartsTheServiceAndPreparesTheRecordingFolder() throws IOException {
        CNCVideoView first = newView();
        // With default settings the first child is a surface render view, and creating the view
        // also starts MediaPlayerService and makes the recording folder.
        assertTrue(first.getChildAt(0) instanceof SurfaceRenderView);
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(new File(settings.getFileRecodingPath()).isDirectory());
        first.setVideoPath(source());
        idle();
        assertTrue(first.isInPlaybackState());

        settings.setEnableTextureView(true);
        assertTrue(newView().getChildAt(0) instanceof TextureRenderView);
        // Building a second view leaves the first one out of playback state, since the player is
        // held by MediaPlayerService.
        assertFalse(first.isInPlaybackState());

        settings.setEnableTextureView(false);
        settings.setEnableNoView(true);
        // With no view enabled, nothing is added as a child.
        assertEquals(0, newView().getChildCount());
    }

    @Test
    public void opensPreparesStartsPausesSeeksAndCompletes() throws IOException {
        newView().setVideoPath(source());
        // Seek and start before prepare are remembered, so opening reports only 1001 and no events
        // until idle runs prepare.
        view.seekTo(3000);
        view.start();
        IjkMediaPlayer engine = engine();
        engine.setDuration(60000);
        assertEquals(List.of(1001), codes);
        assertEquals(List.of(), events);

        idle();
        assertEquals(List.of("prepared", "start"), events);
        // After prepare, the remembered start plays and the remembered seek leaves the position at
        // 3000; 5401 follows the start.
        assertEquals(List.of(1001, 5401), codes);
        assertTrue(view.isPlaying());
        assertEquals(60000, view.getDuration());
        assertEquals(3000, view.getCurrentPosition());

        view.pause();
        assertFalse(view.isPlaying());
        view.seekTo(5000);
        // Seeking while paused reaches the engine at once.
        assertEquals(5000, engine.getCurrentPosition());
        engine.notifyCompletion();
        engine.notifyError(1, -5);
        // Completion and error from the engine come through as events, with the error written as
        // "error what,extra".
        assertEquals(List.of("prepared", "start", "pause", "completion", "error 1,-5"), events);

        // An empty path is refused with 1108.
        view.setVideoPath("");
        assertEquals(1108, (int) codes.get(codes.size() - 1));
    }

    @Test
    public void reconnectResumesRestartAndSuspendReopenCloseReleases() throws IOException {
        playing();
        IjkMediaPlayer first = engine();
        first.setDuration(60000);
        view.seekTo(4000);

        // Reconnect opens a new engine and, once prepared, resumes from the last position of 4000.
        view.reconnect();
        IjkMediaPlayer second = engine();
        assertNotSame(first, second);
        second.setDuration(60000);
        idle();
        assertTrue(view.isPlaying());
        assertEquals(4000, view.getCurrentPosition());

        // Restart plays again from 0.
        view.restart();
        idle();
        assertTrue(view.isPlaying());
        assertEquals(0, view.getCurrentPosition());

        // Suspend leaves playback state, and resume reopens and plays.
        view.suspend();
        assertFalse(view.isInPlaybackState());
        view.resume();
        idle();
        assertTrue(view.isPlaying());

        view.closePlayer();
        assertFalse(view.isInPlaybackState());
    }

    @Test
    public void speedMuteLoopingAndTracksReachTheEngine() throws IOException {
        playing();
        IjkMediaPlayer engine = engine();
        // 2 is accepted, while 100 and 0 are refused and leave the speed at 2.
        assertTrue(view.setSpeed(2f));
        assertFalse(view.setSpeed(100f));
        assertFalse(view.setSpeed(0f));
        assertEquals(2f, engine.getSpeed(), 0);

        view.setMute(true);
        // Mute sets the volume to 0, and unmute sets it back to 1.
        assertEquals(0f, engine.getLeftVolume(), 0);
        view.setMute(false);
        assertEquals(1f, engine.getLeftVolume(), 0);
        view.setLooping(true);
        // Looping on maps to an engine loop count of 0, while an explicit count is passed
        // unchanged.
        assertEquals(0, engine.getLoops());
        view.setLooping(3);
        assertEquals(3, engine.getLoops());

        engine.setTrackTypes(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        engine.setFigure("videoCachedDuration", 3000);
        engine.setFigure("audioCachedDuration", 1200);
        // With both video and audio tracks, the smaller cached duration is returned: 1200 of 3000
        // and 1200.
        assertEquals(1200, view.getCachedDuration());
        // Index 2 is the second audio track, and the engine records it as the selected audio
        // track.
        view.selectTrack(2);
        assertEquals(2, engine.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        view.deselectTrack(0);
        // After track 0 is deselected, the video figure of 3000 is returned.
        assertEquals(3000, view.getCachedDuration());

        engine.notifyBufferingUpdate(40);
        // The buffering percent from the engine is returned as sent.
        assertEquals(40, view.getBufferPercentage());
    }

    @Test
    public void aDetachedSurfaceTextureWrapsThePlayerAndTheViewStillReachesTheEngine() throws IOException {
        // In this mode the service holds a TextureMediaPlayer wrapping the engine. The engine is
        // taken from getInternalMediaPlayer, and the view's figure and track calls still reach it
        // through the wrapper.
        settings.setEnableDetachedSurfaceTextureView(true);
        playing();
        view.onStop();
        TextureMediaPlayer wrapper = (TextureMediaPlayer) MediaPlayerService.getMediaPlayer();
        IjkMediaPlayer engine = (IjkMediaPlayer) wrapper.getInternalMediaPlayer();
        engine.setTrackTypes(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        engine.setFigure("videoCachedDuration", 3000);
        engine.setFigure("audioCachedDuration", 1200);
        assertEquals(1200, view.getCachedDuration());
        view.deselectTrack(0);
        assertEquals(3000, view.getCachedDuration());
    }

    @Test
    public void pauseAndResumeFollowTheLifecycle() throws IOException {
        playing();
        IjkMediaPlayer engine = engine();
        // Pausing with the host puts the engine in background, and resuming clears that and plays
        // again.
        view.onPause();
        assertFalse(view.isPlaying());
        assertTrue(engine.isBackground());
        view.onResume();
        assertTrue(view.isPlaying());
        assertFalse(engine.isBackground());

        // With keep-pause set, resuming leaves playback paused until the flag is cleared and
        // restoreLastStateIfNeed is called.
        view.setKeepPause(true);
        view.onPause();
        view.onResume();
        assertFalse(view.isPlaying());
        view.setKeepPause(false);
        view.restoreLastStateIfNeed();
        assertTrue(view.isPlaying());

        // With background play on, pausing with the host does not pause playback.
        settings.setEnableBackgroundPlay(true);
        view.onPause();
        assertTrue(view.isPlaying());
    }

    @Test
    public void stopHandsThePlayerOnAndDestroyReleasesIt() throws IOException {
        playing();
        IjkMediaPlayer engine = engine();
        // While the view plays, the service holds the same engine.
        assertSame(engine, MediaPlayerService.getMediaPlayer());

        // Destroy takes the player out of the service, stops the engine and stops the service.
        view.onDestroy();
        assertNull(MediaPlayerService.getMediaPlayer());
        assertFalse(engine.isPlaying());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Restoring state after destroy reports 1103.
        view.onRestoreInstanceState(AbsSavedState.EMPTY_STATE);
        assertEquals(1103, (int) codes.get(codes.size() - 1));
    }

    @Test
    public void figuresComeFromTheOpenPlayer() throws Exception {
        newView();
        // With nothing open, the meta entry is null and the bit rate is 0.
        assertNull(view.getMediaMetaEntry());
        assertEquals(0, view.getBitRate());
        playing();
        IjkMediaPlayer engine = engine();
        String[] figures = {"videoCachedBytes", "audioCachedBytes", "videoCachedPackets", "audioCachedPackets",
                "bitRate", "tcpSpeed", "seekLoadDuration", "totalDataTillStop"};
        for (String figure : figures) {
            engine.setFigure(figure, 7);
            // Builds each getter name from the figure, so videoCachedBytes gives
            // getVideoCachedBytes; totalDataTillStop is read by getTotalLoadedData instead.
            String getter = "get" + Character.toUpperCase(figure.charAt(0)) + figure.substring(1);
            if (figure.equals("totalDataTillStop")) {
                getter = "getTotalLoadedData";
            }
            // The figure name is the assert message, so a failure names the figure whose getter is
            // wrong.
            assertEquals(figure, 7L, CNCVideoView.class.getMethod(getter).invoke(view));
        }
        engine.setFigure("videoOutputFramesPerSecond", 25);
        engine.setFigure("videoDecodeFramesPerSecond", 24);
        assertEquals(25f, view.getVideoOutputFramesPerSecond(), 0);
        assertEquals(24f, view.getVideoDecodeFramesPerSecond(), 0);
        assertEquals(IjkMediaPlayer.DECODER_AVCODEC, view.getVideoDecoder());

        engine.setDuration(90000);
        engine.setVideoSize(1920, 1080, 4, 3);
        // Info 10001 carries the rotation, here 90 degrees.
        engine.notifyInfo(10001, 90);
        assertEquals(4, view.getVideoSarNum());
        assertEquals(90, view.getVideoRotation());
        assertTrue(view.getUrl().endsWith(".tmp"));
        // The meta entry takes the duration, height, bit rate and output frame rate from the same
        // figures.
        MediaMetaEntry entry = view.getMediaMetaEntry();
        assertEquals(90000, entry.durationInMs);
        assertEquals(1080, entry.videoHeight);
        assertEquals(7, entry.bitRate);
        assertEquals(25f, entry.videoOutputFramesPerSecond, 0);
        assertEquals(CNCVideoView.CNC_LIB_TYPE_FULL, CNCVideoView.getCNCLibType());
    }

    @Test
    public void imeiIsTheQosClientId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // With the phone permission granted, the device id is used, and setImei replaces it.
        assertEquals("860000000000001", newView().getImei());
        view.setImei("client-1");
        assertEquals("client-1", view.getImei());
    }

    @Test
    public void advancedOptionsReachEachNewPlayer() throws IOException {
        // The callback runs when the player is opened, so the option set inside it reaches the
        // engine made by setVideoPath.
        newView().setAdvanceOptionsSetting(() -> view.setIjkOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 4096));
        view.setVideoPath(source());
        assertEquals(4096L, engine().getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize"));
    }

    @Test
    public void outOfRangeSettingsAreResetWith1101() throws IOException {
        settings.setBufferingTimeInMs(9000);
        settings.setEnableConnectionTimeout(true);
        settings.setConnectionTimeoutInSecond(1);
        settings.setFramedrop(500);
        settings.setMinMp4RecodingTimeInMs(10);
        settings.setMaxGifRecodingTimeInMs(99999);
        settings.setLive(true);
        settings.setUsingCatchLiveDelay(true);
        settings.setCatchLiveDelayTimeInMs(50);
        newView().setVideoPath(source());
        // Six settings out of range are each reset with one 1101 before the open reports 1001:
        // buffering 9000 to 0, timeout 1 s to 30, frame drop 500 to 3, minimum mp4 time 10 to
        // 3000, maximum gif time 99999 to 30000, and catch-up delay 50 to 6000.
        assertEquals(List.of(1101, 1101, 1101, 1101, 1101, 1101, 1001), codes);
        assertEquals(0, settings.getBufferingTimeInMs());
        assertEquals(6000, settings.getCatchLiveDelayTimeInMs());
        assertEquals(30, settings.getConnectionTimeoutInSecond());
        assertEquals(3, settings.getFramedrop());
        assertEquals(3000, settings.getMinMp4RecodingTimeInMs());
        assertEquals(30000, settings.getMaxGifRecodingTimeInMs());
    }

    @Test
    public void aSurfaceOpensOnlyBehindTheLicenceCheck() throws IOException {
        // With AV data not intercepted and an app id and key set, opening reports nothing until a
        // surface exists.
        settings.setInterceptAVData(false);
        settings.setAuthAppId("app");
        settings.setAuthKey("key");
        newView().setVideoPath(source());
        assertEquals(List.of(), codes);

        SurfaceRenderView surface = (SurfaceRenderView) view.getChildAt(0);
        // Calling every registered surfaceCreated simulates the surface appearing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The check fails with 2106, reported both as a code and as an error event, and playback
        // does not start.
        assertEquals(List.of(2106), codes);
        assertEquals(List.of("error 0,2106"), events);
        assertFalse(view.isInPlaybackState());
    }

    @Test
    public void localCacheWrapsFileSourcesAndKeepsItsFilesInOrder() throws IOException {
        settings.setUsingLocalCache(true);
        LocalCacheManager cache = LocalCacheManager.getSingleton();
        cache.newInstance(app, folder.newFolder().getPath(), 10);
        String path = source();
        // Local caching wraps a file path in this ijkio prefix, and the cache files are keyed by
        // the wrapped string.
        String cached = "ijkio:cache:ffio:" + path;
        newView().setVideoPath(path);
        IjkMediaPlayer engine = engine();
        assertEquals(cached, engine.getDataSource());
        assertEquals(cache.getVideoDataPath(cached), engine.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path"));
        assertEquals(cache.getVideoMapPath(cached), engine.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path"));
        idle();
        File data = new File(cache.getVideoDataPath(cached));
        // Rendering start marks the data file as used, but the time moves after the call returns,
        // so the test polls.
        data.setLastModified(1000_000L);
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        TestSupport.await(() -> data.lastModified() > 1000_000L);

        String missing = "ijkio:cache:ffio:" + folder.getRoot() + "/missing.mp4";
        // substring(17) strips the 17-character prefix, giving the plain path of a file that does
        // not exist.
        view.setVideoPath(missing.substring(17));
        // The data file is made as soon as the source is opened, and both files are gone once the
        // failed open is handled at idle.
        assertTrue(new File(cache.getVideoDataPath(missing)).exists());
        idle();
        assertFalse(new File(cache.getVideoDataPath(missing)).exists());
        assertFalse(new File(cache.getVideoMapPath(missing)).exists());

        view.setVideoPath(path);
        // With the map file deleted, destroying the view drops the data file left without it.
        new File(cache.getVideoMapPath(cached)).delete();
        view.onDestroy();
        assertFalse(data.exists());

        settings.setLive(true);
        newView().setVideoPath(path);
        // A live source turns local caching off and reports 1101.
        assertFalse(settings.isUsingLocalCache());
        assertTrue(codes.contains(1101));
    }

    @Test
    public void screenshotComesOnlyFromATextureView() {
        // A surface view gives no screenshot and reports 1113, while a texture view adds no code.
        assertNull(newView().getVideoViewScreenShot());
        assertEquals(List.of(1113), codes);
        settings.setEnableTextureView(true);
        newView().getVideoViewScreenShot();
        assertEquals(List.of(1113), codes);
    }
}

/*
 * Drives a view's file recording, engine info and error mapping, HLS adaptation, live catch-up and
 * raw data callbacks by calling the stub engine's notify methods and reading back what the view
 * reports. The test clock is moved with ShadowSystemClock so recording durations come out exact.
 * Work the view posts to the main looper is run with idle before results are compared. The
 * inherited codes and events lists hold what the view reported, and heard holds what this class's
 * listeners receive; several tests clear the lists first so the expected sequences start at the
 * step under test.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

import static com.renvavan.mediaplayer.sdk.lib.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvavan.mediaplayer.sdk.lib.event.PlayEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class CNCVideoViewEngineEventsTest extends ViewTestBase {

    /**
     * Synchronized because recording callbacks can arrive from a thread other than the test's, as
     * after stopFileRecodingAsync.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    private void listenToRecording() {
        view.setFileRecodingEventsListener(new IFileRecodingEventsListener() {
            // Only the file name is kept, so the expected strings do not depend on the recording
            // folder.
            public void onFileRecodingStart(String filePath) { heard.add("start " + new File(filePath).getName()); }
            public void onFileRecodingStoping(String filePath) { heard.add("stoping"); }
            public void onFileRecodingSucceed(String filePath, int durationInMs, long size, Record.RecordStopReason reason) {
                heard.add("succeed " + new File(filePath).getName() + " " + durationInMs + " " + size + " " + reason);
            }
            public void onFileRecodingFailed(String filePath, Record.RecordStopReason reason) { heard.add("failed " + reason); }
        });
    }

    private static void advance(long ms) {
        // Moving the clock instead of sleeping makes an advance of 4000 ms read back as a duration
        // of exactly 4000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void recordingStartsStopsAndReportsTheFile() throws IOException {
        // Recording fails while no source is set.
        assertFalse(newView().startFileRecoding("early", "mp4"));
        view.setVideoPath(source());
        idle();
        listenToRecording();
        IjkMediaPlayer engine = engine();
        // The avi format is refused even with a source open.
        assertFalse(view.startFileRecoding("clip", "avi"));
        // Drops the codes from opening, so the list checked below holds only recording codes.
        codes.clear();

        // The third argument is the frame rate handed to the engine, and the output file exists as
        // soon as recording starts.
        assertTrue(view.startFileRecoding("clip", "mp4", 15));
        assertEquals(15, engine.getRecordFrameRate());
        assertTrue(view.isFileRecoding());
        assertTrue(new File(settings.getFileRecodingPath(), "clip.mp4").exists());
        advance(4000);
        assertEquals(4000, view.getFileRecodingCurrentDuration());
        assertTrue(view.stopFileRecoding());
        assertFalse(view.isFileRecoding() || view.isFileRecodingStoping());
        idle();

        view.startFileRecoding("anim", "gif");
        advance(500);
        view.stopFileRecodingAsync();
        // The async stop returns before the recording ends, so the test polls.
        await(() -> !view.isFileRecoding());
        idle();
        view.startFileRecoding("cut", "flv");
        assertTrue(view.stopFileRecodingInstant());
        idle();
        // The three recordings use the three stop variants: synchronous, asynchronous and instant.
        // Each one gives start, stoping and succeed, with the advanced time as its duration (4000,
        // 500, 0) and a size of 0. The codes show 1002 on each start and 1003 on each stop.
        assertEquals(List.of("start clip.mp4", "stoping", "succeed clip.mp4 4000 0 NORMAL",
                "start anim.gif", "stoping", "succeed anim.gif 500 0 NORMAL",
                "start cut.flv", "stoping", "succeed cut.flv 0 0 NORMAL"), heard);
        assertEquals(List.of(1002, 1003, 1002, 1003, 1002, 1003), codes);

        // The recording path now sits under an ordinary file, so the folder cannot be made and
        // starting fails with 1501 and then 1110.
        settings.setFileRecodingPath(folder.newFile().getPath() + "/sub");
        assertFalse(view.startFileRecoding("clip", "mp4"));
        assertEquals(List.of(1501, 1110), codes.subList(6, 8));
    }

    @Test
    public void recordingStopsOnCompletionErrorPauseAndEngineInfo() throws IOException {
        playing();
        listenToRecording();
        IjkMediaPlayer engine = engine();
        view.startFileRecoding("a", "mp4");
        // Completion ends the recording with PLAY_END.
        engine.notifyCompletion();
        await(() -> !view.isFileRecoding());
        idle();
        view.startFileRecoding("b", "mp4");
        advance(2000);
        // Pausing after 2000 ms stops with PERIOD_NOT_ENOUGH. After 70000 ms the pause leaves the
        // recording running, as asserted next.
        view.onPause();
        idle();
        view.startFileRecoding("c", "mp4");
        advance(70000);
        view.onPause();
        assertTrue(view.isFileRecoding());
        // The pair of infos, 99996 with 1 and then 99995, ends the recording with UNKNOW.
        engine.notifyInfo(99996, 1);
        engine.notifyInfo(99995, 0);
        await(() -> !view.isFileRecoding());
        idle();
        // Arriving with no recording in progress, 99996 with 2 reports a failure and code 1110.
        engine.notifyInfo(99996, 2);
        assertEquals(List.of("start a.mp4", "stoping", "succeed a.mp4 0 0 PLAY_END",
                "start b.mp4", "stoping", "succeed b.mp4 2000 0 PERIOD_NOT_ENOUGH",
                "start c.mp4", "stoping", "succeed c.mp4 70000 0 UNKNOW", "failed UNKNOW"), heard);
        assertEquals(1110, (int) codes.get(codes.size() - 1));
        view.startFileRecoding("d", "mp4");
        // Closing the player ends a recording in progress.
        view.closePlayer();
        assertFalse(view.isFileRecoding());
    }

    @Test
    public void engineInfosBecomeStatusCodes() throws IOException {
        playing();
        IjkMediaPlayer engine = engine();
        codes.clear();
        events.clear();
        // Each error sent as info 99999 maps to one code, in order: 404, 599, 1116, 3402, 1503,
        // 3403, 1503, 1114. So -5 and 101 share 1503, and 12345 falls to 1114.
        int[] errors = {PlayEvent.AVERROR_HTTP_NOT_FOUND, PlayEvent.AVERROR_HTTP_SERVER_ERROR,
                PlayEvent.CNC_AVERROR_SOCKS4_PROXY_ERROR, -2, -5, -110, 101, 12345};
        for (int error : errors) {
            engine.notifyInfo(99999, error);
        }
        // 99990 adds 1600 and 60002 adds no code, yet all ten infos still reach the events as
        // "info what,extra".
        engine.notifyInfo(99990, 0);
        engine.notifyInfo(60002, 0);
        assertEquals(List.of(404, 599, 1116, 3402, 1503, 3403, 1503, 1114, 1600), codes);
        assertEquals(10, events.size());
        assertEquals("info 60002,0", events.get(9));

        // With hardware decoding on, error 3441 is reported, followed by 5441 and a fresh 1001
        // open. Hardware decoding is also switched off, so the reopened engine gets mediacodec 0.
        settings.setUsingMediaCodec(true);
        engine.notifyInfo(99999, 3441);
        assertEquals(List.of(3441, 5441, 1001), codes.subList(9, 12));
        assertFalse(settings.isUsingMediaCodec());
        IjkMediaPlayer reopened = engine();
        assertNotSame(engine, reopened);
        assertEquals(0L, reopened.getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec"));

        // Info 99800 reopens the player, while 99801 leaves it in place once HLS adaptation is on.
        reopened.notifyInfo(99800, 0);
        IjkMediaPlayer afterVideoChange = engine();
        assertNotSame(reopened, afterVideoChange);
        settings.setUsingHlsAdaptation(true);
        afterVideoChange.notifyInfo(99801, 0);
        assertSame(afterVideoChange, engine());
    }

    @Test
    public void hlsAdaptationReportsBitRatesAndSlowBuffering() throws Exception {
        settings.setUsingHlsAdaptation(true);
        playing();
        IjkMediaPlayer engine = engine();
        // Turning adaptation on in the settings sets the engine's cnc_hls_adaptation format option
        // to 1.
        assertEquals(1L, engine.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_hls_adaptation"));
        List<long[]> lists = new ArrayList<>();
        view.setOnHlsBitrateListListener(lists::add);
        view.setOnHlsCurrentBitrateListener((bitrate, adapting) -> heard.add(bitrate + " " + adapting));
        engine.notifyHlsBitrateList(new long[]{800000, 1600000});
        // A list holding only -1 reaches the listener as null.
        engine.notifyHlsBitrateList(new long[]{-1});
        // The listener gets the bitrate, and the second value, 1280, arrives as true.
        engine.notifyHlsCurrentBitrate(800000, 1280);
        assertArrayEquals(new long[]{800000, 1600000}, lists.get(0));
        assertEquals(null, lists.get(1));
        assertEquals(List.of("800000 true"), heard);

        view.selectHlsBitrate(1600000);
        assertEquals(1600000, engine.getSelectedHlsBitrate());
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // Code 1601 comes from the watcher thread by way of the main looper, so each poll runs
        // idle before looking.
        await(() -> {
            idle();
            return codes.contains(1601);
        });
        // The player goes while buffering, so no BUFFERING_END ends the watcher; the next
        // buffering of the reopened player still gets one.
        view.suspend();
        Field watcher = CNCVideoView.class.getDeclaredField("bufferingThread");
        watcher.setAccessible(true);
        ((Thread) watcher.get(view)).join();
        view.resume();
        idle();
        codes.clear();
        // Resuming creates a new engine, so the handle is fetched again.
        engine = engine();
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        await(() -> {
            idle();
            return codes.contains(1601);
        });
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        view.closeHlsAdaptation();
        assertTrue(engine.isHlsAdaptationClosed());
    }

    @Test
    public void liveCatchUpClearsTheBufferOverTheThreshold() throws IOException {
        settings.setLive(true);
        settings.setUsingCatchLiveDelay(true);
        // The catch-up threshold is 2000 ms: 1500 cached is kept, while 2500 is over it and the
        // buffer is cleared to 0 within the next 100 ms.
        settings.setCatchLiveDelayTimeInMs(2000);
        playing();
        IjkMediaPlayer engine = engine();
        // With a video track the video cache is the one checked; with audio only, the audio cache
        // is.
        engine.setTrackTypes(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        engine.setFigure("videoCachedDuration", 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1500, view.getVideoCachedDuration());
        engine.setFigure("videoCachedDuration", 2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, view.getVideoCachedDuration());

        engine.setTrackTypes(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        engine.setFigure("audioCachedDuration", 2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, view.getAudioCachedDuration());

        view.closePlayer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A zero next task time means nothing is left scheduled, so no catch-up check outlives
        // closing the player.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void avDataAndSeiTextReachTheirListeners() throws IOException {
        playing();
        IjkMediaPlayer engine = engine();
        view.setOnAudioDataListener((mp, pcm, frames, rate, channels, bits, type) -> heard.add("audio " + frames + " " + rate));
        view.setOnVideoDataListener((mp, raw, lineSize, pts, err, flags, bytes) -> heard.add("video " + lineSize + " " + pts));
        view.setOnSeiTextListener((mp, text) -> heard.add("sei " + text));
        // Each listener gets the values the engine sent: frames and sample rate, line size and
        // pts, and the SEI text.
        engine.notifyAudioData(ByteBuffer.allocate(4), 1024, 44100, 2, 16);
        engine.notifyVideoData(ByteBuffer.allocate(4), 1920, 40_000_000L, 4);
        engine.notifySeiText("hello");
        assertEquals(List.of("audio 1024 44100", "video 1920 40000000", "sei hello"), heard);
    }
}

/*
 * Robolectric tests of the QoS records a view logs under QosReporter.TAG, with playback events
 * driven through the engine stub. records() cuts each log message down to its event and its
 * optional reason, so that a whole run compares as one list. The bit-rate reporter is found as a
 * thread named BitRateReporter.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvavan.mediaplayer.sdk.lib.TestSupport;
import com.renvavan.mediaplayer.sdk.lib.qos.QosReporter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class QosReporterTest extends ViewTestBase {

    /** The event and reason of each record written so far. */
    private static List<String> records() {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(QosReporter.TAG)) {
            String msg = item.msg;
            // The event runs from "event=" to the next space, and the reason runs from "reason="
            // to the end. For example, "event=PLAY_STOP reason=TIMEOUT" gives "PLAY_STOP:TIMEOUT".
            records.add(msg.substring(msg.indexOf("event=") + 6, msg.indexOf(' ', msg.indexOf("event=")))
                    + (msg.contains("reason=") ? ":" + msg.substring(msg.indexOf("reason=") + 7) : ""));
        }
        return records;
    }

    @Test
    public void recordsArePlaybackEventsWhileQosIsOnAtEveryLogLevel() throws IOException {
        settings.setLogLevel(2);
        playing();
        // With QoS off, nothing is logged under the tag, even at log level 2.
        assertEquals(List.of(), records());

        settings.setEnableQos(true);
        IjkMediaPlayer engine = engine();
        engine.setDuration(60000);
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        engine.notifyInfo(99998, 0);
        view.seekTo(1000);
        // idle() runs the onSeekComplete that the stub posted, which yields SEEKING_END.
        idle();
        view.pause();
        engine.notifyError(1, -110);
        assertEquals(List.of("BUFFERING_START", "BUFFERING_END", "DECODE_TO_SHOW_FIRST", "MEDIADATA_ARRIVE",
                "SEEKING_START", "SEEKING_END", "PLAY_STOP:PLAY_PAUSE", "PLAY_STOP:TIMEOUT"), records());
        // The third record, DECODE_TO_SHOW_FIRST, must mark this non-live stream as type=vod.
        assertTrue(ShadowLog.getLogsForTag(QosReporter.TAG).get(2).msg.contains("type=vod"));
        // No bit-rate thread may run for this stream.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("BitRateReporter")));
    }

    @Test
    public void liveStreamsReportTheBitRateUntilDestroyed() throws Exception {
        settings.setLive(true);
        settings.setEnableQos(true);
        playing();
        IjkMediaPlayer engine = engine();
        engine.setFigure("bitRate", 1500000);
        engine.notifyInfo(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        TestSupport.await(() -> records().contains("BITRATE"));
        Thread reporter = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("BitRateReporter")).findFirst().get();

        view.onDestroy();
        // Nulling view keeps the base class's @After from destroying the view a second time.
        view = null;
        // The join is bounded at 2 s, so a thread that never ends fails the assertion instead of
        // hanging the test.
        reporter.join(2000);
        assertFalse(reporter.isAlive());
        assertTrue(records().contains("PLAY_STOP:PLAY_STOP"));
    }
}

/*
 * Robolectric tests of how the view chooses between an HEVC path and its H.264 fallback, and of
 * what it reports. Each test starts a HevcConfigServer on a free loopback port, turns on hardware
 * HEVC/AVC and points the server URL at it. It then opens a view whose fallback is one temp file
 * and whose HEVC path is another. Tests seed HevcFailureStore, call setVideoPath(hevc), drive
 * decoder outcomes through the engine's HEVC listener, and read which path the engine stub was
 * given.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

import static com.renvavan.mediaplayer.sdk.lib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.renvavan.mediaplayer.sdk.lib.utils.cnchttp.HevcServerCheck;
import com.renvavan.mediaplayer.sdk.lib.utils.hevc.HevcFailureStore;

import hevcconfig.HevcConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.hevc.OnHevcDecoderListener;

public class HevcSourceTest extends ViewTestBase {

    private HevcConfigServer server;
    private String hevc;
    private String h264;

    @Before
    public void startServerAndView() throws IOException {
        server = HevcConfigServer.start(0);
        settings.setUsingHWHevcAvc(true);
        settings.setHevcServerUrl("http://localhost:" + server.getPort());
        // Both temp files exist, so the engine stub prepares either one rather than posting an
        // error.
        newView().setH264VideoUrl(h264 = source());
        hevc = source();
    }

    @After
    public void stopServer() {
        // A fresh server per test keeps each tally to that test's own reports.
        server.stop();
    }

    /** The server's verdict for this model, once it equals the expected one. */
    private void awaitVerdict(String expected) {
        await(() -> expected.equals(ask()));
    }

    private String ask() {
        // The key is Robolectric's Build.MODEL, and the answer is trimmed before it is compared.
        try (InputStream in = new URL("http://localhost:" + server.getPort() + "/check?model=" + Build.MODEL).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            // Rethrown unchecked because the await lambda cannot throw IOException.
            throw new AssertionError(e);
        }
    }

    private String opened() {
        // engine() calls view.onStop() to reach the player, so each check also stops the view.
        return engine().getDataSource();
    }

    private static void addHardwareHevcDecoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080);
        // Lists a hardware-accelerated 1920x1080 HEVC decoder in Robolectric's codec list; it
        // stays there until ShadowMediaCodecList.reset().
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.vendor.hevc.decoder").setIsEncoder(false).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    @Test
    public void serverCheckStoresTheVerdictOrKeepsTheCache() {
        HevcServerCheck.report(1);
        view.checkHevcSupportFromServer();
        await(() -> HevcFailureStore.getState(app, 0) == 2);
        assertEquals(1, HevcFailureStore.getState(app, 1));

        // With the server stopped, the check must bring getState(app, 0) to 0 and leave
        // getState(app, 1) at 1.
        server.stop();
        view.checkHevcSupportFromServer();
        await(() -> HevcFailureStore.getState(app, 0) == 0);
        assertEquals(1, HevcFailureStore.getState(app, 1));

        // commit() writes synchronously, so the empty-URL check starts from a cleared store; its
        // values are asserted at once, with no await.
        app.getSharedPreferences("cnc_hevc_store", 0).edit().clear().commit();
        settings.setHevcServerUrl("");
        view.checkHevcSupportFromServer();
        assertEquals(1, HevcFailureStore.getState(app, 0));
        assertEquals(0, HevcFailureStore.getState(app, 1));
    }

    @Test
    public void theStoredChoicePicksTheSource() {
        HevcFailureStore.setState(app, -1, 1);
        view.setVideoPath(hevc);
        assertEquals(h264, opened());
        HevcFailureStore.setState(app, 1, 1);
        view.setVideoPath(hevc);
        assertEquals(hevc, opened());
        HevcFailureStore.setState(app, 0, 1);
        addHardwareHevcDecoder();
        // Stored 0 opens the HEVC path here only while a hardware HEVC decoder is listed; after
        // the reset below, it opens the fallback.
        view.setVideoPath(hevc);
        assertEquals(hevc, opened());

        HevcFailureStore.setState(app, 2, 1);
        view.setVideoPath(hevc);
        assertEquals(h264, opened());
        assertEquals(1, HevcFailureStore.getState(app, 1));
        HevcFailureStore.setState(app, 2, 1);
        HevcFailureStore.addFailedTime(app);
        HevcFailureStore.addFailedTime(app);
        view.setVideoPath(hevc);
        // With two failed times added before the open, getState(app, 1) reads -1 instead of the 1
        // seen above.
        assertEquals(-1, HevcFailureStore.getState(app, 1));

        ShadowMediaCodecList.reset();
        HevcFailureStore.setState(app, 0, 1);
        view.setVideoPath(hevc);
        assertEquals(h264, opened());
        HevcServerCheck.report(1);
        // Verdict "0" needs this model's tallied failures to equal its successes, counting the
        // report(1) above.
        awaitVerdict("0");
    }

    @Test
    public void anUnsupportedHevcDecoderFallsBackToH264() {
        for (int failure = 1; failure <= 2; failure++) {
            HevcFailureStore.setState(app, 1, 1);
            view.setVideoPath(hevc);
            OnHevcDecoderListener decoder = engine().getHevcDecoderListener();
            decoder.onIsHevcStream(true);
            decoder.onHevcHwDecoderSupported(false);
            // The failed count and the number of 3441 codes both equal the round number, so
            // neither is reset when state 1 is stored again.
            assertEquals(failure, HevcFailureStore.getFailedTimes(app));
            assertEquals(2, HevcFailureStore.getState(app, 1));
            assertEquals(h264, opened());
            assertEquals(failure, codes.stream().filter(code -> code == 3441).count());
        }
        HevcServerCheck.report(1);
        awaitVerdict("0");
    }

    @Test
    public void aHardwareDecodeSuccessReportsOnceAndClearsTheCount() {
        HevcFailureStore.setState(app, 1, 1);
        HevcFailureStore.setState(app, 2, 0);
        HevcFailureStore.addFailedTime(app);
        view.setVideoPath(hevc);
        IjkMediaPlayer engine = engine();
        engine.getHevcDecoderListener().onIsHevcStream(true);
        engine.getHevcDecoderListener().OnHevcHwDecodeSuccess(true, "c2.vendor.hevc.decoder");
        // A second success call must leave the store as the first did: failed count 0 and marked
        // as reported.
        engine.getHevcDecoderListener().OnHevcHwDecodeSuccess(true, "c2.vendor.hevc.decoder");
        assertEquals(0, HevcFailureStore.getFailedTimes(app));
        assertTrue(HevcFailureStore.isReported(app));
        for (int i = 0; i < 2; i++) {
            HevcServerCheck.report(2);
        }
        // Verdict "0" needs the successes tallied for this model to match the failures, which
        // include these two.
        awaitVerdict("0");
    }
}

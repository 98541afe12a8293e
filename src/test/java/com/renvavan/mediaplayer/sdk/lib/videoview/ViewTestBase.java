package com.renvavan.mediaplayer.sdk.lib.videoview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvavan.mediaplayer.sdk.lib.TestSupport;
import com.renvavan.mediaplayer.sdk.lib.services.MediaPlayerService;
import com.renvavan.mediaplayer.sdk.lib.settings.CNCSDKSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Creates views as an app does and records what they report. Playback runs with AV-data
 * interception on, which prepares without a surface and so without the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ViewTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected CNCSDKSettings settings;
    protected CNCVideoView view;
    protected final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void freshSettings() {
        TestSupport.resetSettings();
        settings = CNCSDKSettings.getInstance();
        settings.setInterceptAVData(true);
    }

    @After
    public void destroyView() {
        if (view != null) {
            view.onDestroy();
        }
    }

    protected CNCVideoView newView() {
        view = new CNCVideoView(app);
        view.setOnStatusCodeEventListener((code, message) -> codes.add(code));
        view.setMediaEventsListener(new IMediaEventsListener() {
            public void onMediaPrepared() { events.add("prepared"); }
            public void onMediaStart() { events.add("start"); }
            public void onMediaPause() { events.add("pause"); }
            public void onMediaCompletion() { events.add("completion"); }
            public void onMediaError(int what, int extra) { events.add("error " + what + "," + extra); }
            public void onMediaInfo(int what, int extra) { events.add("info " + what + "," + extra); }
            public void onBufferingStart() { events.add("bufferingStart"); }
            public void onBufferingEnd() { events.add("bufferingEnd"); }
        });
        return view;
    }

    /** A local file that exists, so the engine prepares it. */
    protected String source() throws IOException {
        return folder.newFile().getPath();
    }

    /** A new view that has opened and prepared a source, and has started it. */
    protected CNCVideoView playing() throws IOException {
        newView().setVideoPath(source());
        view.start();
        idle();
        return view;
    }

    /** The view's player, taken the way the program hands it on: to the service in onStop(). */
    protected IjkMediaPlayer engine() {
        view.onStop();
        return (IjkMediaPlayer) MediaPlayerService.getMediaPlayer();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

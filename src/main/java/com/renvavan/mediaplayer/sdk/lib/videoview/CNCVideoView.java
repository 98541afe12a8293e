/*
 * A FrameLayout that owns one render view and one IjkMediaPlayer, and drives that player through
 * open, prepare, start, pause, seek, reconnect and release. It reports progress through listener
 * callbacks, numeric status codes and a QoS reporter chosen at construction. setVideoPath or
 * setVideoURI stores the URI and corrects out-of-range settings, then prepareMediaPlayer builds,
 * configures and asynchronously prepares a fresh player; preparedListener or onSurfaceChanged
 * later starts it if start has already set targetState to 3. playState and targetState are shared
 * by the player listeners, the surface callbacks and the public controls, and isInPlaybackState
 * gates most controls. File recording, live-delay catch-up on a Handler, an HLS buffering watcher
 * thread and HEVC-to-H264 fallback all work on the same player, and a static instance makes each
 * new view destroy the previous one.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cnc.cad.validsdk.ValidListener;

import com.renvavan.mediaplayer.sdk.lib.qos.BitRateReporter;
import com.renvavan.mediaplayer.sdk.lib.qos.LiveQosReporter;
import com.renvavan.mediaplayer.sdk.lib.qos.QosReporter;
import com.renvavan.mediaplayer.sdk.lib.qos.VodQosReporter;
import com.renvavan.mediaplayer.sdk.lib.auth.CNCMediaPlayerAuthentication;
import com.renvavan.mediaplayer.sdk.lib.cache.LocalCacheManager;
import com.renvavan.mediaplayer.sdk.lib.event.GeneralEvent;
import com.renvavan.mediaplayer.sdk.lib.event.PlayEvent;
import com.renvavan.mediaplayer.sdk.lib.mediainfo.MediaMetaEntry;
import com.renvavan.mediaplayer.sdk.lib.mediainfo.MediaMetaParser;
import com.renvavan.mediaplayer.sdk.lib.renderview.IRenderView;
import com.renvavan.mediaplayer.sdk.lib.renderview.SurfaceRenderView;
import com.renvavan.mediaplayer.sdk.lib.renderview.TextureRenderView;
import com.renvavan.mediaplayer.sdk.lib.services.MediaPlayerService;
import com.renvavan.mediaplayer.sdk.lib.settings.AdvancedOptions;
import com.renvavan.mediaplayer.sdk.lib.settings.CNCSDKSettings;
import com.renvavan.mediaplayer.sdk.lib.utils.cnchttp.HevcServerCheck;
import com.renvavan.mediaplayer.sdk.lib.utils.hevc.HevcDeviceCheck;
import com.renvavan.mediaplayer.sdk.lib.utils.hevc.HevcFailureStore;
import com.renvavan.mediaplayer.sdk.lib.utils.log.ALog;
import com.renvavan.mediaplayer.sdk.lib.utils.log.LogConfigurator;
import com.renvavan.mediaplayer.sdk.lib.utils.log.LogDirectory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;
import tv.danmaku.ijk.media.player.hevc.OnHevcDecoderListener;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class CNCVideoView extends FrameLayout implements ICNCPlayerControl {

    public static final int CNC_LIB_TYPE_FULL = 0;
    public static final int CNC_LIB_TYPE_LIVE = 1;

    /**
     * Values accepted by setRender and collected by initRenderViews; any other value passed to
     * setRender is only logged.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Source of the current or last opened media; applyConfigLimits may replace it with a
     * cache-prefixed form, and restart and reconnect reopen from it.
     */
    private Uri videoUri;
    private Map<String, String> headers;

    private int videoWidth;
    private int videoHeight;

    /**
     * Last size reported by onSurfaceChanged; preparedListener compares it with the video size
     * before starting a render view that waits for a resize.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Last percentage from bufferingUpdateListener, reset to 0 for each new player in
     * prepareMediaPlayer.
     */
    private int bufferPercent;
    private int seekWhenPrepared;  // recording the seek position while preparing

    private IRenderView renderView;
    /**
     * Set by onSurfaceCreated and cleared by onSurfaceDestroyed; unless AV data interception is
     * on, prepareMediaPlayer will not open without it.
     */
    private IRenderView.SurfaceHolder2 surfaceHolder = null;
    private IMediaPlayer mediaPlayer = null;

    // 播放状态：-1 错误，0 空闲，1 准备中，2 已准备，3 播放中，4 暂停，5 播放完成
    private int playState = 0;
    /**
     * The state the caller asked for: start sets 3, pause sets 4, completion sets 5 and errors set
     * -1; preparedListener and onSurfaceChanged start playback only when it is 3, and
     * release(false) leaves it untouched.
     */
    private int targetState = 0;

    private IMediaEventsListener mediaEventsListener;

    /**
     * Sample aspect ratio of the video, pushed to each render view so non-square pixels are
     * displayed correctly.
     */
    private int videoSarNum;
    private int videoSarDen;

    /**
     * True from onPrepared until the next openVideo; startRecordingInternal refuses to record
     * while it is false.
     */
    private boolean prepared;
    /**
     * Volatile because it is written on the player's info callback and read by the buffering
     * watcher thread and by catchLiveHandler.
     */
    private volatile boolean buffering;

    /**
     * Zero means nothing saved; onPause records the current playState here and
     * restoreLastStateIfNeed restarts playback when it was 3, then clears it.
     */
    private int savedPlayState = 0;

    /**
     * inBackground is written only by setBackground, and only while a player exists; keepPaused is
     * set by setKeepPause and blocks both saving and restoring state.
     */
    private boolean inBackground;
    private boolean keepPaused;

    /**
     * Moves IDLE to STARTED on a successful native start, then to STOPING or STOPING_INSTANT
     * during a stop and back to IDLE; isFileRecoding treats every state except IDLE as recording.
     */
    private Record.RecordState recordState = Record.RecordState.IDLE;
    private Record.RecordStopReason recordStopReason = Record.RecordStopReason.NORMAL;
    /**
     * Holds "none" until the first recording starts; afterwards it keeps the last recording's path
     * for the completion and failure reports.
     */
    private String recordFilePath = "none";
    private IFileRecodingEventsListener recordingListener;

    /**
     * Names a recording when no file name is given, giving a 17-digit timestamp such as
     * yyyyMMddHHmmssSSS.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
    /**
     * Backup URL used by fallbackToH264 and selectVideoSource; setH264VideoUrl stores it only in
     * HW HEVC/AVC mode, so it can stay empty.
     */
    private String h264Url = "";

    private Context mContext;
    /**
     * Static and overwritten by every construction; other classes can reach the application
     * context through it, and it is used here for system services and HEVC state storage.
     */
    public static Context mAppContext;
    private String logTag = this.getClass().getSimpleName();


    private CNCSDKSettings settings;

    /**
     * Render types enabled in settings, in the order initRenderViews adds them; currentRenderType
     * is the one passed to setRender.
     */
    private List<Integer> renderTypes = new ArrayList<>();
    private int currentRenderType = RENDER_NONE;

    // ===========================
    // 耗时统计
    private long openTime = 0;
    /**
     * Timing fields are epoch milliseconds from System.currentTimeMillis; each cost is a
     * difference taken from openTime or seekStartTime, for example an open at 1000 and prepared at
     * 1350 gives loadCost 350.
     */
    private long preparedTime = 0;
    private long loadCost = 0;
    private long firstScreenCost = 0;
    private long seekStartTime = 0;
    private long seekEndTime = 0;
    private long seekCost = 0;
    private long startTime = 0;
    private long bufferingStartTime = 0;

    /**
     * Shared cache manager, used only when local caching is on and the URI is not a stream.
     */
    private LocalCacheManager localCacheManager = LocalCacheManager.getSingleton();

    private AdvancedOptions advanceOptions;
    /**
     * statistics is picked once in initPlayer from isLive; bitRateReporter is created on the first
     * rendered video frame for live QoS and stopped in onDestroy.
     */
    private QosReporter statistics = null;
    private BitRateReporter bitRateReporter = null;

    /**
     * The most recently constructed view; initPlayer destroys the one found here, and onDestroy
     * clears it.
     */
    private static CNCVideoView instance;


    /**
     * Passed to requestAudioFocus and abandonAudioFocus; it stays null unless
     * setAudioFocusChangeListene is called.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Caller listeners for raw audio and video; the player only ever holds audioPcmForwarder and
     * videoRawForwarder, which read these fields on each callback.
     */
    private IjkMediaPlayer.OnAudioPCMListener audioPcmListener;
    private IjkMediaPlayer.OnVideoRawDataListener videoRawListener;

    private IHlsCurrentBitrate hlsCurrentBitrateCallback;
    private IHlsBitrateList hlsBitrateListCallback;
    /**
     * Set by onIsHevcStream and read by the other HEVC decoder callbacks, so those callbacks act
     * only once the stream is known to be HEVC.
     */
    private boolean hevcStream;

    /**
     * Installed only with HLS adaptation on; it passes the bandwidth on and reports the adaptation
     * status as true whenever the width is non-zero.
     */
    private IjkMediaPlayer.OnHlsCurrentBitrateListener hlsCurrentBitrateListener = new IjkMediaPlayer.OnHlsCurrentBitrateListener() {
        @Override
        public void onHlsCurrentBitrate(IMediaPlayer mp, long bandwidth, int width) {
            if (hlsCurrentBitrateCallback != null) {
                hlsCurrentBitrateCallback.hlsCurrentBitrateAvaliable(bandwidth, width != 0);
            }
        }
    };

    private IjkMediaPlayer.OnHlsBitrateListListener hlsBitrateListListener = new IjkMediaPlayer.OnHlsBitrateListListener() {
        @Override
        public void onHlsBitrateList(IMediaPlayer mp, long[] bandwiths, int numOfTrack) {
            if (CNCVideoView.this.hlsBitrateListCallback == null) {
                return;
            }
            // A zero track count or a non-positive first bandwidth is passed on as null, so
            // callers never get a single-entry list with a non-positive value.
            if(numOfTrack > 0 && bandwiths[0] > 0) {//如果原数据非多码率bandwiths[0]可拿到负一
                CNCVideoView.this.hlsBitrateListCallback.hlsBitrateList(bandwiths);
            } else {
                CNCVideoView.this.hlsBitrateListCallback.hlsBitrateList(null);
            }
        }
    };
    /**
     * Set by selectHlsBitrate; the buffering watcher thread is started only after it is true.
     */
    private boolean hlsAdaptationSelected = false;
    /**
     * Created in the instance initializer below, which runs before any constructor body, so it
     * already exists when preparedListener schedules the catch-up loop.
     */
    private Handler catchLiveHandler;
    /**
     * The current buffering watcher; BUFFERING_END interrupts it and clears the field.
     */
    private Thread bufferingThread;

    /**
     * Every constructor delegates to initPlayer, so inflation from XML and creation in code get
     * the same setup.
     */
    public CNCVideoView(Context context) {
        super(context);
        initPlayer(context);
    }

    public CNCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public CNCVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CNCVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPlayer(context);
    }

    /**
     * Settings must be loaded before the QoS reporter choice, the log level and initRenderViews,
     * which all read them. mContext must be set before getImei runs. instance is assigned last
     * because destroying the previous view sets instance to null.
     */
    private void initPlayer(Context context) {
        // The previous view's player, service binding and bit rate reporter are released before
        // this view takes over the shared singletons.
        if (instance != null) {
            ALog.w(logTag, "上次播放器未销毁，此处作销毁");
            instance.onDestroy();
        }

        mContext = context;
        mAppContext = context.getApplicationContext();
        //获取服务端配置，在init和主动查询两种状态下获取
        HevcServerCheck.init();
        LogConfigurator.getInstance().init(mAppContext);
        settings = CNCSDKSettings.getInstance();

        // 只在初始化的时候调用一次，用于QosReporter单例的创建
        if (settings.isLive()) {
            // Chosen once per view; changing isLive in the settings later does not change which
            // reporter this view uses.
            statistics = LiveQosReporter.getInstance();
        } else {
            statistics = VodQosReporter.getInstance();
        }
        QosReporter.setClientId(getImei());

        ALog.init(mAppContext);
        // 允许日志写入文件
        ALog.setIsWriteToFile(true);
        // ALog takes an Android log level, so the SDK level is converted here; the native library
        // gets its own mapping in createMediaPlayer.
        ALog.setLogLevel(toAndroidLogLevel(settings.getLogLevel()));

        // Starts the player service and adopts any player it holds, for example one registered by
        // onStop.
        bindPlayerService();
        // Creating the render view leads to onSurfaceCreated, and that callback opens the media if
        // a URI is already set.
        initRenderViews();

        videoWidth = 0;
        videoHeight = 0;
        //noinspection ResourceType
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = 0;
        targetState = 0;

        // 初始化录制目录
        prepareRecordingDir();

        // Recording directory preparation also deletes leftover temporary SEI files; instance is
        // set only after every other step has finished.
        instance = this;

        ALog.i(logTag, "手机型号：" + Build.MODEL + "，手机标识：" + Build.FINGERPRINT);
    }

    /**
     * Swaps the single render view. The old view's callback is removed and renderView is cleared
     * before removeView, so a destroy event from the old surface fails the holder check in
     * renderViewCallback. Passing null leaves the view with no display.
     */
    public void setRenderView(IRenderView renderView) {
        // Detaching the display first keeps the player from drawing into a surface that is about
        // to go away.
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }

            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderViewCallback);
            this.renderView = null;
            removeView(renderUIView);
        }

        if (renderView == null)
            return;

        // The new view gets the current aspect ratio, the known video size, the SAR and the
        // rotation, so a switch during playback keeps the picture geometry.
        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        // Size and SAR are applied only when positive, so a view created before prepare keeps its
        // defaults until videoSizeChangedListener fires.
        if (videoWidth > 0 && videoHeight > 0)
            renderView.setVideoSize(videoWidth, videoHeight);
        if (videoSarNum > 0 && videoSarDen > 0)
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);

        View renderUIView = this.renderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);

        // The callback is added last, so when the surface is created, renderView already points at
        // this view and onSurfaceCreated accepts the holder.
        this.renderView.addRenderCallback(renderViewCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    /**
     * Set the display options
     *
     */
    public void setRender(int render) {
        // A SurfaceView gets its surface through the render callback. A TextureView is bound to an
        // existing player before it is attached, so switching mid-play shows frames at once.
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_SURFACE_VIEW: {
                SurfaceRenderView renderView = new SurfaceRenderView(getContext());
                setRenderView(renderView);
                break;
            }
            case RENDER_TEXTURE_VIEW: {
                TextureRenderView renderView = new TextureRenderView(getContext());
                if (mediaPlayer != null) {
                    renderView.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    renderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    renderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    renderView.setAspectRatio(aspectRatio);
                }
                setRenderView(renderView);
                break;
            }
            default:
                ALog.e(logTag, String.format(Locale.getDefault(), "invalid render %d\n", render));
                break;
        }
    }

    /**
     * A null path is ignored. In HW HEVC/AVC mode, selectVideoSource chooses between this path and
     * the H264 backup URL; otherwise the path is parsed and opened directly.
     */
    public void setVideoPath(String path) {
        if (path == null)
            return;

        if (settings.isUsingHWHevcAvc()) {
            selectVideoSource(path);
        } else {
            setVideoURI(Uri.parse(path));
        }
    }

    public void setVideoURI(Uri uri) {
        openVideo(uri, null);
        // PLAY_START is sent even when openVideo returned early on an invalid source.
        statistics.onEvent("PLAY_START", this);
    }

    /**
     * Opens the URI. It rejects invalid sources, resets per-source state, applies settings limits
     * and builds the player. prepareMediaPlayer reads the videoUri field rather than the argument,
     * so a cache prefix added by applyConfigLimits takes effect.
     */
    private void openVideo(Uri uri, Map<String, String> headers) {
        videoUri = uri;
        if (!checkDataSource()) {
            return;
        }

        if (this.settings != null && this.settings.isUsingLocalCache() && this.localCacheManager != null && !isStreamUrl())
            this.localCacheManager.check();

        this.headers = headers;
        // A seek left pending from the previous source is dropped; reconnect relies on this and
        // calls seekTo only after setVideoPath.
        seekWhenPrepared = 0;
        prepared = false;
        // This may rewrite settings and videoUri, so it must run before prepareMediaPlayer reads
        // them.
        applyConfigLimits(uri);
        prepareMediaPlayer();
        // Applies the stored speed to the new player; if prepareMediaPlayer returned early,
        // setSpeed finds no player and returns false.
        setSpeed(settings.getCurrentSelectedSpeed());
        requestLayout();
        invalidate();
    }

    /**
     * Builds and asynchronously prepares a new player for videoUri. It returns silently when the
     * URI, the surface or authentication is missing; onSurfaceCreated calls it again once a
     * surface exists. With AV data interception on, neither a surface nor authentication is
     * needed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void prepareMediaPlayer() {
        if (settings.isInterceptAVData()) {
            if (videoUri == null) {
                return;
            }
        } else {
            if (videoUri == null || surfaceHolder == null) {
                return;
            }

            if(!checkAuthentication()){
                return;
            }
        }

        // release(false) keeps targetState, so a start issued before the open still plays once the
        // new player is prepared.
        release(false);

        // 请求音频焦点
        AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested for each new player and abandoned in release only when a player
        // existed.
        am.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = createMediaPlayer();

            Context context = getContext();

            // Every listener is attached before setDataSource and prepareAsync, so no early
            // prepare, error or info event is lost.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

            mediaPlayer.setOnSeiTextListener(seiTextForwarder);
            if (settings.isUsingHWHevcAvc())
                mediaPlayer.setOnHevcDecodeListener(hevcDecoderListener);

            if (settings.isInterceptAVData())
                getIjkMediaPlayer().setOnAVDataAvailableListener(audioPcmForwarder,videoRawForwarder, settings.isGetAVDataFastest());

            if (settings.isUsingHlsAdaptation()) {
                if (hlsCurrentBitrateListener != null) {
                    getIjkMediaPlayer().setOnHlsCurrentBitrateListener(hlsCurrentBitrateListener);
                }
                if (hlsBitrateListListener != null) {
                    getIjkMediaPlayer().setOnHlsBitrateListListener(hlsBitrateListListener);
                }
            }

            // bufferPercent is reset here, so getBufferPercentage never shows the previous
            // source's value.
            bufferPercent = 0;
            // Above API 14 the context overload is used, which carries the headers map; the string
            // overload drops the headers.
            if (Build.VERSION.SDK_INT > 14)
                mediaPlayer.setDataSource(mAppContext, videoUri, headers);
            else
                mediaPlayer.setDataSource(videoUri.toString());
            attachDisplay(mediaPlayer, surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            // openTime is taken just before prepareAsync and is the base for both loadCost and
            // firstScreenCost.
            openTime = System.currentTimeMillis();
            ALog.i(logTag, "启动播放器，时间=" + openTime + "ms");
            mediaPlayer.prepareAsync();
            playState = 1;
        } catch (IOException ex) {
            // Both exception types mark the view as errored and go through errorListener, so cache
            // cleanup, recording stop and listener notification match a player-reported error.
            ALog.w(logTag, "Unable to open content: " + videoUri, ex);
            playState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            ALog.w(logTag, "Unable to open content: " + videoUri, ex);
            playState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } finally {
            ALog.e(logTag, "openVideo finally...");
        }
    }

    /**
     * Sizes are read back from the player instead of from the arguments; a zero width or height is
     * ignored, so listeners see the 20000/20001/20002 notifications only for a real size.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                if (mediaEventsListener != null) {
                    mediaEventsListener.onMediaInfo(20000, 0);
                    mediaEventsListener.onMediaInfo(20001, videoWidth);
                    mediaEventsListener.onMediaInfo(20002, videoHeight);
                }
                requestLayout();
            }
        }
    };


    /**
     * Marks the player prepared, applies any pending seek and starts playback when the caller
     * asked for it. A render view that waits for a resize delays the start until onSurfaceChanged
     * reports the video size.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // 准备播放
            preparedTime = System.currentTimeMillis();
            // Prepare cost, for example an open at 5000 ms and prepare at 5400 ms gives loadCost
            // 400.
            loadCost = preparedTime - openTime;
            ALog.i(logTag, "开始播放，时间=" + preparedTime + "ms， prepare耗时=" + loadCost + "ms");
            playState = 2;
            prepared = true;
            if (mediaEventsListener != null) {
                mediaEventsListener.onMediaPrepared();
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            int seekToPosition = seekWhenPrepared;  // seekWhenPrepared may be changed after seekTo() call
            // playState is already 2, so this seekTo runs at once and resets seekWhenPrepared to
            // 0; the local copy keeps the original value for the check below.
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            // With AV data interception, or before the video size is known, the view does not wait
            // on a surface; with a render view that still needs a resize, onSurfaceChanged does
            // the start instead.
            if (!settings.isInterceptAVData() && videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    if (!renderView.shouldWaitForResize() ||
                            (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                        // 当需要继续播放时
                        if (targetState == 3) {
                            start();
                        } else if (!isPlaying() &&
                                (seekToPosition == 0 && getCurrentPosition() > 0)) {
                            // 不做处理
                        }
                    }
                }
            } else if (targetState == 3) {
                // With no render view, a video that has a size is not started here.
                start();
            }

            notifyStatusCode(PlayEvent.PLAY_REQUEST_SUCCSS);
            // The catch-up loop starts 500 ms after prepare; after that, catchLiveHandler
            // reschedules itself every 100 ms.
            if (settings != null && settings.isLive() && settings.isUsingCatchLiveDelay() && catchLiveHandler != null) {
                catchLiveHandler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    /**
     * Completion marks both states as 5 and ends an active recording on a background thread with
     * reason PLAY_END.
     */
    private IMediaPlayer.OnCompletionListener completionListener =
            new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            playState = 5;
            targetState = 5;
            if( isFileRecoding() ){
                stopRecordingInBackground(Record.RecordStopReason.PLAY_END);
            }
            if (mediaEventsListener != null) {
                mediaEventsListener.onMediaCompletion();
            }
        }
    };

    /**
     * Handles player info codes, updating state, recording reports, reconnects and status codes.
     * Every code, handled or not, is then passed to mediaEventsListener, and true is always
     * returned.
     */
    private IMediaPlayer.OnInfoListener infoListener =
            new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    ALog.d(logTag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    ALog.d(logTag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    ALog.d(logTag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    ALog.d(logTag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    ALog.d(logTag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    // Stored so that setRenderView can apply the rotation to a render view created
                    // later.
                    videoRotation = extra;
                    ALog.d(logTag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    ALog.i(logTag, "首帧音频渲染");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // The flag is read by the watcher thread and by catchLiveHandler, which skips
                    // catch-up while buffering.
                    buffering = true;
                    if (mediaEventsListener != null) {
                        mediaEventsListener.onBufferingStart();
                    }
                    // Only when HLS adaptation is on and selectHlsBitrate has been called. At most
                    // one watcher thread exists per buffering episode; BUFFERING_END interrupts it
                    // and clears it, and one that ended with its player is replaced.
                    if (settings.isUsingHlsAdaptation() && hlsAdaptationSelected) {
                        // 缓冲持续超时后通知码率自适应
                        if (bufferingThread == null || !bufferingThread.isAlive()) {
                            // Runs at background priority and ends when interrupted, when
                            // buffering stops or when the player leaves playback state.
                            bufferingThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                            // Shared with later notifications: each notification
                                            // resets it, so the interval is measured from the last
                                            // notice.
                                            bufferingStartTime = System.currentTimeMillis();

                                            // First notice after the buffering time plus 4000 ms,
                                            // then every 4000 ms; for example a 1000 ms buffering
                                            // time gives notices after 5000 ms, then 9000 ms, of
                                            // continuous buffering.
                                            long notifyTimeInMs = (long)CNCVideoView.this.settings.getBufferingTimeInMs() + 4000;
                                            while(!Thread.currentThread().isInterrupted()
                                                    && buffering
                                                    && isInPlaybackState()) {
                                                long elapsed = System.currentTimeMillis() - bufferingStartTime;
                                                if(elapsed > notifyTimeInMs
                                                        && buffering) {
                                                    ALog.d(logTag, "HLS码率自适应网络环境差通知："
                                                            + " start = " + bufferingStartTime + "elapsed = " + elapsed
                                                            + " notify = " + notifyTimeInMs);
                                                    // The notice goes through catchLiveHandler message
                                                    // 2, so the status code is dispatched on the
                                                    // handler's thread rather than this worker.
                                                    if (catchLiveHandler != null) {
                                                        catchLiveHandler.sendEmptyMessage(2);
                                                    }
                                                    bufferingStartTime = System.currentTimeMillis();
                                                    notifyTimeInMs = 4000;
                                                }
                                            }
                                        }
                                    });
                            bufferingThread.start();
                        }
                    }

                    statistics.onEvent("BUFFERING_START", CNCVideoView.this);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // The flag is cleared before the interrupt, so the watcher loop stops on
                    // either check.
                    buffering = false;
                    if (bufferingThread != null) {
                        bufferingThread.interrupt();
                        bufferingThread = null;
                    }
                    if (mediaEventsListener != null) {
                        mediaEventsListener.onBufferingEnd();
                    }

                    statistics.onEvent("BUFFERING_END", CNCVideoView.this);
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    ALog.d(logTag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    ALog.i(logTag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    // First-screen cost is measured from openTime; for example an open at 2000 ms
                    // and first frame at 2900 ms gives 900.
                    firstScreenCost = System.currentTimeMillis() - openTime;
                    ALog.i(logTag, "首帧视频渲染，首屏耗时=" + firstScreenCost);

                    statistics.onEvent("DECODE_TO_SHOW_FIRST", CNCVideoView.this);

                    // The bit rate reporter runs only for live QoS and is started only once per
                    // view, guarded by isAlive.
                    if (settings.isEnableQos() && statistics instanceof LiveQosReporter) {
                        if (bitRateReporter == null)
                            bitRateReporter = new BitRateReporter(CNCVideoView.this, statistics);
                        if (!bitRateReporter.isAlive())
                            bitRateReporter.start();
                    }
                    // 标记文件成功缓存
                    if (settings.isUsingLocalCache() && localCacheManager != null) {
                        // The key is the current videoUri string, which includes the cache prefix
                        // applied by applyConfigLimits.
                        localCacheManager.makeFileCacheSafely(videoUri.toString());
                    }
                    break;
                case 99999:
                    ALog.w(logTag, "播放过程中info: arg2 = " + extra);
                    // The extra code is translated into a status code; a hardware decoder init
                    // failure also turns MediaCodec off in the shared settings, so the reconnected
                    // player and later players decode in software.
                    reportMediaError(extra);

                    //报硬解错误，需要切换软解
                    if (extra == PlayEvent.HW_DECODER_INIT_FAILED) {
                        ALog.w(logTag, "播放过程中硬解失败切换软解");
                        settings.setUsingMediaCodec(false);
                        reconnect();
                    }
                    break;
                case 99998:
                    ALog.i(logTag, "首次媒体数据到达");
                    statistics.onEvent("MEDIADATA_ARRIVE", CNCVideoView.this);
                    break;
                case 99990:
                    // 99990 and 60002 are forwarded as status codes only.
                    notifyStatusCode(GeneralEvent.FILE_RECODING_NOT_ENOUGH_DISK_SPACE);
                    break;
                case 60002:
                    notifyStatusCode(GeneralEvent.HLS_CURRENT_BITRATE_CHANGED);
                    break;
                case 99994:
                    // Recording success report: the size is -1 when the file is missing, and the
                    // reason is the last one stored by a stop or by code 99996.
                    File recordingFile = new File(recordFilePath);
                    long size = -1;
                    if (recordingFile.exists() && recordingFile.isFile()) {
                        size = recordingFile.length();
                    }
                    String resultInfo = "录制正常完成，文件名 = " + recordFilePath + ","
                            + "视频时长 = " + extra + " ms,"
                            + "文件大小 = " + size + " byte,"
                            + "原因：" + recordStopReason.getReasonString();
                    if (recordingListener != null) {
                        recordingListener.onFileRecodingSucceed(recordFilePath, extra, size, recordStopReason);
                    }
                    dispatchStatusCode(GeneralEvent.FILE_RECODING_SUCCEED, resultInfo);
                    break;
                case 99995:
                    stopRecordingInBackground(Record.RecordStopReason.UNKNOW);
                    break;
                case 99996:
                    // Extra 1 only stores PERIOD_EXCEEDS for a later report. Extra 2 reports
                    // failure, keeping any reason already stored and using PERIOD_NOT_ENOUGH when
                    // the stored reason is NORMAL.
                    if (extra == 1) {
                        recordStopReason = Record.RecordStopReason.PERIOD_EXCEEDS;
                    } else if (extra == 2) {
                        if (recordStopReason == Record.RecordStopReason.NORMAL) {
                            recordStopReason = Record.RecordStopReason.PERIOD_NOT_ENOUGH;
                        }
                        dispatchStatusCode(GeneralEvent.FILE_RECODING_FAILED, "录制失败，原因：" + recordStopReason.getReasonString());
                        if (recordingListener != null) {
                            recordingListener.onFileRecodingFailed(recordFilePath, recordStopReason);
                        }
                    }
                    break;
                case 99800:
                    ALog.w(logTag, "视频参数发生变化");
                    // A change in video or audio parameters rebuilds the player through reconnect
                    // unless HLS adaptation is on, in which case playback continues on the same
                    // player.
                    if (!settings.isUsingHlsAdaptation()) {
                        reconnect();
                    }
                    break;
                case 99801:
                    ALog.w(logTag, "音频参数发生变化");
                    if (!settings.isUsingHlsAdaptation()) {
                        reconnect();
                    }
                    break;
                case 99802:
                    ALog.w(logTag, "播放过程中发现新的音视频流");
                    break;
                default:
                    break;
            }
            if (mediaEventsListener != null) {
                mediaEventsListener.onMediaInfo(what, extra);
            }
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener errorListener =
            new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            // 来清除该缓存文件
            if (settings != null &&
                    settings.isUsingLocalCache() && playState <= 1 &&
                    videoUri != null && !TextUtils.isEmpty(videoUri.toString())) {
                // 注意，当开启了自动缓存，但是在未打开文件之前就出错，需要清理掉对应的缓存文件
                localCacheManager.checkSpecFile(videoUri.toString());
            }
            // Cache cleanup above runs only for errors at state 1 or lower (preparing, idle or
            // already errored), before the file could be a valid cache entry. Both states then
            // become -1, so isInPlaybackState turns false.
            playState = -1;
            targetState = -1;
            if( isFileRecoding() ){
                stopRecordingInBackground(Record.RecordStopReason.PLAY_END);
            }
            if (mediaEventsListener != null) {
                mediaEventsListener.onMediaError(framework_err, impl_err);

                // impl_err is compared by absolute value, so a negated errno also counts as a
                // timeout. This QoS stop event is sent only when a media events listener is set.
                if (Math.abs(impl_err) == PlayEvent.ETIMEDOUT) {
                    statistics.onStopEvent("PLAY_STOP", CNCVideoView.this, QosReporter.PlayerEvent.TIMEOUT.toString());
                } else {
                    statistics.onStopEvent("PLAY_STOP", CNCVideoView.this, QosReporter.PlayerEvent.DATA_ERR.toString());
                }
            }
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // The player's latest buffer percentage, served by getBufferPercentage.
            bufferPercent = percent;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener =
            new IMediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(IMediaPlayer mp) {
            // seekCost pairs with the seekStartTime set in seekTo; for example a start at 100 and
            // an end at 340 gives 240.
            seekEndTime = System.currentTimeMillis();
            seekCost = seekEndTime - seekStartTime;

            // Only VOD reports SEEKING_END; the cast is inside a try, so a reporter of another
            // type only logs.
            if (!settings.isLive()) {
                try {
                    // 当流为vod时，发送seek结束事件
                    VodQosReporter reporter = (VodQosReporter) statistics;
                    reporter.onEvent("SEEKING_END", CNCVideoView.this);
                } catch (Exception e) {
                    ALog.e(logTag, e.getMessage());
                }
            }
        }
    };

    public void setOnSeiTextListener(IMediaPlayer.OnSeiTextListener listener) {
        this.seiTextListener = listener;
    }

    /**
     * A null holder detaches the display, while a holder binds its surface to the player.
     */
    private void attachDisplay(IMediaPlayer mp, IRenderView.SurfaceHolder2 surfaceHolder) {
        if (mp == null)
            return;
        if (surfaceHolder == null) {
            mp.setDisplay(null);
            return;
        }

        surfaceHolder.bindToMediaPlayer(mp);
    }

    /**
     * Each callback first checks that the holder belongs to the current render view, so events
     * from a replaced view are dropped.
     */
    IRenderView.SurfaceCallback renderViewCallback = new IRenderView.SurfaceCallback() {
        @Override
        public void onSurfaceChanged(@NonNull IRenderView.SurfaceHolder2 holder, int format, int width, int height) {
            if (holder.getRenderView() != renderView) {
                ALog.e(logTag, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            // The size is kept for preparedListener. When start was requested and the surface
            // matches the video, or the view does not wait, a pending seek is applied and playback
            // starts.
            surfaceWidth = width;
            surfaceHeight = height;
            boolean isValidState = (targetState == 3);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekWhenPrepared > 0) {
                    seekTo(seekWhenPrepared);
                }
                start();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull IRenderView.SurfaceHolder2 holder, int format, int width) {
            if (holder.getRenderView() != renderView) {
                ALog.e(logTag, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            // A surface arriving after setVideoPath is where a deferred open happens, since
            // prepareMediaPlayer returned early without a surface.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                attachDisplay(mediaPlayer, surfaceHolder);
            } else {
                prepareMediaPlayer();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.SurfaceHolder2 holder) {
            if (holder.getRenderView() != renderView) {
                ALog.e(logTag, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            // Only the display is detached; the player keeps running, and a new surface reattaches
            // it through onSurfaceCreated.
            surfaceHolder = null;

            releaseWithoutStop();
        }
    };

    /**
     * Detaches the surface without stopping or releasing the player.
     */
    public void releaseWithoutStop() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /*
     * release the media player in any state
     */
    public synchronized void release(boolean cleartarget) {
        //若正在录制，则停止录制
        if( isFileRecoding() ){
            // Synchronized with stopRecordingInternal. An active recording is stopped instantly on
            // the calling thread before the player is torn down, so the native stop never reaches
            // a released player.
            stopRecordingInstantInternal(Record.RecordStopReason.PLAY_END);
        }
        // The PLAY_STOP QoS event is sent on every call, including when no player exists.
        statistics.onStopEvent("PLAY_STOP", CNCVideoView.this, QosReporter.PlayerEvent.PLAY_STOP.toString());

        // Each teardown step runs on the same player before the field is cleared; the HEVC
        // listener is removed first so no decoder callback reaches the view during teardown.
        if (mediaPlayer != null) {
            mediaPlayer.setOnHevcDecodeListener(null);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();

            mediaPlayer = null;
            playState = 0;
            // False keeps targetState, so suspend and prepareMediaPlayer's internal release still
            // honour an earlier start; closePlayer, restart, reconnect and onDestroy pass true.
            if (cleartarget) {
                targetState = 0;
            }

            // 释放音频焦点
            AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(audioFocusListener);
        }

    }

    /**
     * Records the intent to play even before prepare, so preparedListener or onSurfaceChanged can
     * start later. The player and PLAY_START are touched only when not already playing, so
     * repeated calls send no duplicate events.
     */
    @Override
    public void start() {
        targetState = 3;
        if (isInPlaybackState()) {
            if (playState != 3) {
                mediaPlayer.start();
                playState = 3;
                statistics.onEvent("PLAY_START", this);

                if (mediaEventsListener != null) {
                    mediaEventsListener.onMediaStart();
                }
            }
        }
    }

    /**
     * Rebuilds the player from videoUri, going through selectVideoSource again in HW HEVC/AVC
     * mode, and asks to play once prepared.
     */
    @Override
    public void restart() {
        release(true);
        if (videoUri != null) {
            setVideoPath(videoUri.toString());
            start();
        }
    }

    /**
     * Pauses only a playing player, but always sets targetState to 4, which also cancels a pending
     * automatic start after prepare.
     */
    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                statistics.onStopEvent("PLAY_STOP", this, QosReporter.PlayerEvent.PLAY_PAUSE.toString());
                mediaPlayer.pause();
                playState = 4;

                if (mediaEventsListener != null) {
                    mediaEventsListener.onMediaPause();
                }
            }
        }
        // Set last, so a pause during preparing overrides an earlier start request.
        targetState = 4;
    }

    /**
     * suspend keeps targetState. resume reopens videoUri through prepareMediaPlayer without
     * openVideo's source check or config limits; a kept targetState of 3 plays once prepared.
     */
    public void suspend() {
        release(false);
    }

    public void resume() {
        prepareMediaPlayer();
    }

    /**
     * Without a player, duration and position are 0; the player's long milliseconds are narrowed
     * to int.
     */
    @Override
    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        return (int)mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }

        return (int)mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            // Seeks run only in playback state; before prepare the position is stored and applied
            // by preparedListener or onSurfaceChanged.
            seekStartTime = System.currentTimeMillis();

            if (!settings.isLive()) {
                try {
                    // 若播放的流为vod，发送seek开始事件
                    VodQosReporter reporter = (VodQosReporter) statistics;
                    reporter.onEvent("SEEKING_START", CNCVideoView.this);
                } catch (Exception e) {
                    ALog.e(logTag, e.getMessage());
                }
            }

            // 时长无效时不执行seek
            if (this.getDuration() > 0)
                mediaPlayer.seekTo(msec);

            // A zero or unknown duration, as on live streams, skips the actual seek but still
            // sends SEEKING_START and clears the pending seek.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    /**
     * Cached playback time ahead of the current position. With both tracks selected the smaller
     * cache limits playback, for example video 3000 and audio 1200 gives 1200; with one track the
     * larger value is taken, which is that track's figure when the other reports 0.
     */
    @Override
    public long getCachedDuration() {
        if (mediaPlayer == null) {
            return 0;
        }

        long duration = 0;
        IjkMediaPlayer ijkPlayer = getIjkMediaPlayer();
        boolean isVideoTrackSelected = (ijkPlayer.getSelectedTrack(
                ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) >= 0);
        boolean isAudioTrackSelected = (ijkPlayer.getSelectedTrack(
                ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) >= 0);

        if (isVideoTrackSelected && isAudioTrackSelected) {
            duration = Math.min(ijkPlayer.getVideoCachedDuration(),
                    ijkPlayer.getAudioCachedDuration());
        } else {
            duration = Math.max(ijkPlayer.getVideoCachedDuration(),
                    ijkPlayer.getAudioCachedDuration());
        }
        return duration;
    }

    /**
     * True only for states 2, 3, 4 and 5 with a player; idle, preparing and error states make it
     * false.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && playState != -1 && playState != 0
                && playState != 1;
    }

    @Override
    public void closePlayer() {
        release(true);
    }

    @Override
    public void reconnect() {
        // The position is captured before release, since release clears mediaPlayer.
        int lastSeekWhenPrepared = 0;
        if (this.mediaPlayer != null) {
            lastSeekWhenPrepared = (int)this.mediaPlayer.getCurrentPosition();
        }
        release(true);
        if (videoUri != null) {
            setVideoPath(videoUri.toString());
            start();
            //直播不支持seek
            if (settings != null && !settings.isLive() && lastSeekWhenPrepared != 0) {
                // The player is still preparing here, so seekTo stores the position as
                // seekWhenPrepared after openVideo has reset it, and onPrepared applies it; for
                // example a reconnect at 42000 ms resumes near 42000 ms.
                seekTo(lastSeekWhenPrepared);
                ALog.i(logTag, "重连, seekto " + lastSeekWhenPrepared);
            }
        }
    }

    // -----------------------------
    // Extend: Aspect Ratio
    // -----------------------------
    private static final int[] aspectRatios = {0, 1, 3, 4, 5};
    /**
     * Index into aspectRatios, kept in step with aspectRatio so toggling continues from the last
     * value set.
     */
    private int aspectIndex = 0;
    private int aspectRatio = aspectRatios[0];

    /**
     * Cycles through the table, wrapping from the last entry back to the first, for example index
     * 4 becomes 0.
     */
    @Override
    public int toggleAspectRatio() {
        aspectIndex++;
        aspectIndex %= aspectRatios.length;

        aspectRatio = aspectRatios[aspectIndex];
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
        }

        return aspectRatio;
    }

    /**
     * Values not in aspectRatios are ignored, leaving the current ratio unchanged.
     */
    @Override
    public void setAspectRatio(int ratio) {
        for (int i = 0; i < aspectRatios.length; i++) {
            if (aspectRatios[i] == ratio) {
                aspectIndex = i;
                aspectRatio = ratio;
                if (renderView != null) {
                    renderView.setAspectRatio(aspectRatio);
                }
                break;
            }
        }
    }

    /**
     * Track calls go to the underlying IjkMediaPlayer and are ignored without a player.
     */
    @Override
    public void selectTrack(int stream) {
        if (mediaPlayer != null) {
            getIjkMediaPlayer().selectTrack(stream);
        }
    }

    @Override
    public void deselectTrack(int stream) {
        if (mediaPlayer != null) {
            getIjkMediaPlayer().deselectTrack(stream);
        }
    }

    // ===========================================
    // 图片录制
    // ===========================================

    @Override
    public boolean startFileRecoding(String recordFileName, String recordFormat) {
        // Defaults: a frame rate of 1, then a recording period of 270 ms in the next overload.
        return startFileRecoding(recordFileName,  recordFormat, 1);
    }

    @Override
    public boolean startFileRecoding(String recordFileName, String recordFormat, int recordFrameRate) {
        return startFileRecoding(recordFileName,  recordFormat, recordFrameRate, 270);
    }

    @Override
    public boolean startFileRecoding(String recordFileName, String recordFormat, int recordFrameRate, int recodingPeriodInMs){
        // A failed start also sends FILE_RECODING_FAILED here, in addition to any code
        // startRecordingInternal sent.
        boolean ret =  startRecordingInternal(recordFileName, recordFormat, recordFrameRate, recodingPeriodInMs);
        if( !ret ) {
            notifyStatusCode(GeneralEvent.FILE_RECODING_FAILED);
        }
        return ret;
    }

    /**
     * Starts native recording into the configured directory. It needs a prepared player, an mp4,
     * flv or gif format and a writable directory, and takes its min and max durations from the
     * settings for that format. Success is judged by recordState after the native call.
     */
    private boolean startRecordingInternal(String recordFileName, String recordFormat, int recordFrameRate, int recodingPeriodInMs){
        if( mediaPlayer == null ){
            return false;
        }
        if( !isPrepared() ){
            ALog.e(logTag, "视频还未准备就绪，无法录制");
            return false;
        }
        if( TextUtils.isEmpty(recordFormat)
                || !(recordFormat.equals("mp4") || recordFormat.equals("flv") || recordFormat.equals("gif")) ){
            ALog.e(logTag, "录制的格式不正确");
            return false;
        }
        // Stored before the directory checks, so it holds the last requested format even when the
        // start fails.
        recordingFormat = recordFormat;

        String dirPath = settings.getFileRecodingPath();
        File dirFile = null;
        if( !TextUtils.isEmpty(dirPath) ){
            dirFile = new File( dirPath );
        }
        boolean isCanWrite = false;
        if( dirFile != null ){
            // mkdir creates only the last path level, so a missing parent leaves the directory
            // unwritable and the start fails with an invalid-path code.
            if( !dirFile.exists() ){
                dirFile.mkdir();
            }
            if( dirFile.canWrite() ){
                isCanWrite = true;
            }
        }
        if( !isCanWrite ){
            notifyStatusCode(GeneralEvent.FILE_RECODING_INVALID_STORAGE_PATH);
            return false;
        }

        IjkMediaPlayer player = getIjkMediaPlayer();

        int duration;
        int durationEnd;
        // mp4 and flv share the MP4 duration limits; gif uses its own limits, both already clamped
        // by applyConfigLimits.
        if( recordFormat.equals("mp4") || recordFormat.equals("flv") ) {
            duration = settings.getMinMp4RecodingTimeInMs();
            durationEnd = settings.getMaxMp4RecodingTimeInMs() ;
        }else{
            duration = settings.getMinGifRecodingTimeInMs();
            durationEnd = settings.getMaxGifRecodingTimeInMs();
        }

        if( TextUtils.isEmpty(recordFileName) ){
            recordFileName = "" + getCurrentDataString();
        }
        // For example directory D, no name and format mp4 gives D/<timestamp>.mp4, with the
        // temporary SEI file at that path plus ".cncmediaplayer.tmpSeiText", which
        // prepareRecordingDir later deletes.
        recordFilePath = dirFile.getAbsolutePath() + "/" + recordFileName + "." + recordFormat;
        String tmpSeiFile = recordFilePath + ".cncmediaplayer.tmpSeiText";
        int quality = 100;

        int addRet = player.startFileRecoding(recordFormat, dirFile.getAbsolutePath()
                , recordFilePath, tmpSeiFile, duration, durationEnd, recordFrameRate, quality, recodingPeriodInMs);
        // A non-negative native result marks recording as started; a negative one leaves the state
        // unchanged.
        if( addRet >= 0 ){
            recordState = Record.RecordState.STARTED;
        }

        if( isFileRecoding() ){
            if(recordingListener != null) {
                recordingListener.onFileRecodingStart(recordFilePath);
            }
        }else{
            notifyStatusCode(GeneralEvent.FILE_RECODING_FAILED);
        }
        return isFileRecoding();
    }

    @Override
    public boolean stopFileRecoding(){
        return stopRecordingInternal(Record.RecordStopReason.NORMAL);
    }

    private synchronized boolean stopRecordingInternal(Record.RecordStopReason stopReason){
        if( mediaPlayer == null ){
            return false;
        }
        // Returns true when there is nothing to stop or a stop is already running. The STOPING
        // state keeps background stop threads from entering twice. Synchronized like release, so
        // a background stop never reaches a released player.
        if( !isFileRecoding() || isFileRecodingStoping() ){
            return true;
        }

        // The reason is stored before the native stop, so the completion report from info code
        // 99994 carries it.
        recordStopReason = stopReason;
        notifyRecordingStopping();

        IjkMediaPlayer player = getIjkMediaPlayer();
        recordState = Record.RecordState.STOPING;
        int stopRet = player.stopFileRecoding();
        // The state returns to IDLE whatever the native result, so a failed stop does not leave
        // the view stuck in STOPING.
        recordState = Record.RecordState.IDLE;

        return stopRet >= 0;
    }

    @Override
    public void stopFileRecodingAsync(){
        stopRecordingInBackground(Record.RecordStopReason.NORMAL);
    }

    /**
     * Each call starts a new thread; the synchronized stopRecordingInternal runs them one at a
     * time, and the later ones return early once the state is IDLE.
     */
    private void stopRecordingInBackground(final Record.RecordStopReason stopReason){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.d(logTag, "结束录制的thread id = "+Thread.currentThread().getId());
                stopRecordingInternal(stopReason);
            }
        }).start();
    }


    @Override
    public boolean isFileRecoding(){
        return recordState != Record.RecordState.IDLE;
    }

    @Override
    public boolean isFileRecodingStoping(){
        return recordState == Record.RecordState.STOPING || recordState == Record.RecordState.STOPING_INSTANT;
    }

    private boolean isStoppingInstant(){
        return recordState == Record.RecordState.STOPING_INSTANT;
    }

    @Override
    public boolean stopFileRecodingInstant(){
        return stopRecordingInstantInternal(Record.RecordStopReason.NORMAL);
    }

    /**
     * Not synchronized, so release can call it while holding its own lock. It still proceeds while
     * a normal stop is in progress; only an instant stop already running makes it return.
     */
    private boolean stopRecordingInstantInternal(Record.RecordStopReason stopReason){
        if( mediaPlayer == null ){
            return false;
        }
        if( !isFileRecoding() || isStoppingInstant() ){
            return true;
        }

        recordStopReason = stopReason;
        notifyRecordingStopping();

        IjkMediaPlayer player = getIjkMediaPlayer();
        recordState = Record.RecordState.STOPING_INSTANT;
        int stopRet = player.stopFileRecodingInstant();
        recordState = Record.RecordState.IDLE;

        return stopRet >= 0;
    }

    @Override
    public int getFileRecodingCurrentDuration(){
        if( mediaPlayer == null ){
            // -1 signals that there is no player; otherwise the native recording duration is
            // narrowed to int.
            return -1;
        }
        return (int)getIjkMediaPlayer().getFileRecodingCurrentDuration();
    }

    /**
     * The listener receives the path of the recording being stopped; a status code is sent as
     * well.
     */
    private void notifyRecordingStopping(){
        ALog.i(logTag, "onFileRecodingStoping");
        if (recordingListener != null){
            recordingListener.onFileRecodingStoping(recordFilePath);
        }

        notifyStatusCode(GeneralEvent.FILE_RECODING_STOPING);
    }


    /**
     * Falls back to the epoch milliseconds if the formatter is missing.
     */
    protected String getCurrentDataString() {
        if (dateFormat != null)
            return dateFormat.format(new Date(System.currentTimeMillis()));
        return "" + System.currentTimeMillis();
    }


    /**
     * Starts at 0, so the first enabled render type is used.
     */
    private int renderTypeIndex = 0;

    /**
     * 按设置收集可用的显示模式，未设置任何模式时默认使用SurfaceView
     */
    private void initRenderViews() {
        // Order of preference: SurfaceView, TextureView (from API 14), then no view; for example
        // TextureView and no view enabled selects TextureView, and nothing enabled falls back to
        // SurfaceView.
        renderTypes.clear();
        if (settings != null) {
            if (settings.isEnableSurfaceView()) {
                renderTypes.add(RENDER_SURFACE_VIEW);
            }
            if (settings.isEnableTextureView() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                renderTypes.add(RENDER_TEXTURE_VIEW);
            }
            if (settings.isEnableNoView()) {
                renderTypes.add(RENDER_NONE);
            }
        }

        if (renderTypes.isEmpty()) {
            renderTypes.add(RENDER_SURFACE_VIEW);
        }

        currentRenderType = renderTypes.get(renderTypeIndex);
        setRender(currentRenderType);
    }

    private boolean isNullOrEmpty(String str) {
        if (str == null || "".equals(str))
            return true;
        return false;
    }

    private boolean isStreamUrl() {
        // Substrings are matched anywhere in the whole URI string, not only in the scheme or the
        // extension; ".ts" keeps its dot, so a folder such as assets is not taken for a stream.
        if(videoUri != null)
            return videoUri.toString().contains("m3u8") || videoUri.toString().contains(".ts") || videoUri.toString().contains("rtmp");
        else
            return false;
    }

    /**
     * Creates and configures a new IjkMediaPlayer from the settings; every option must be set
     * before prepareAsync to take effect. The result is wrapped in TextureMediaPlayer when
     * detached surface textures are enabled.
     */
    private IMediaPlayer createMediaPlayer() {
        IjkMediaPlayer ijkMediaPlayer = null;
        if (videoUri != null) {
            ijkMediaPlayer = new IjkMediaPlayer();
            IjkMediaPlayer.native_setLogLevel(toIjkLogLevel(settings.getLogLevel()));
            // Cache file and map options are set only for non-stream sources with caching on,
            // matching the check in openVideo.
            if (this.settings != null && this.settings.isUsingLocalCache() && this.localCacheManager != null && !isStreamUrl()){
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", this.localCacheManager.getVideoDataPath(videoUri.toString()));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", this.localCacheManager.getVideoMapPath(videoUri.toString()));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);
            }

            // start-on-prepared 0 keeps the player paused after prepare, so playback begins only
            // through start.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            if (settings != null) {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", settings.isUsingMediaCodec() ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", settings.isUsingMediaCodec() ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", settings.isUsingMediaCodecAutoRotate() ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", settings.isUsingOpenSLES() ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cnc-disable-decode-video-in-background", settings.isDisableDecodeVideoInBackground() ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", settings.isEnhanceVideoDecodeQuality() ? 0 : 48);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", settings.getFramedrop());
                if (settings.isEnableConnectionTimeout()) {
                    // The option takes microseconds, so 30 seconds becomes 30 000 000.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", settings.getConnectionTimeoutInSecond() * 1000 * 1000);
                }

                int packetBufferingTime = settings.getBufferingTimeInMs();
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cnc-min-buffering-time-ms", packetBufferingTime);
                // A zero buffering time also turns packet buffering off.
                if (packetBufferingTime == 0) {
                    //直接消除包缓存
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                }

                //overlay-format
                String overlayFormat = settings.getOverlayFormat();
                // Without a configured overlay format, RV32 is used.
                if (TextUtils.isEmpty(overlayFormat))
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                else
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", overlayFormat);

                //DRM
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_mp4_drm_head_key", settings.getMp4DrmHeadKey());
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_mp4_drm_body_key", settings.getMp4DrmBodyKey());

                // First-screen acceleration shrinks stream probing, setting the probe size to
                // 1024000 bytes, for a faster start.
                if (settings.isEnableFirstScreenAcceleration()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fpsprobesize", 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max_ts_probe", 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024000);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_first_screen_acceleration", 1);
                }

                if (settings.isUsingHlsAdaptation()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_hls_adaptation", 1);
                    if(settings.getInitBitrate() > 0)
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_init_bitrate", settings.getInitBitrate());
                }

                if (settings.isUsingAccurateSeek()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
                }

                if (settings.isUsingSocks5()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_use_socks5", settings.isUsingSocks5() ? 1 : 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_socks5_hostname", settings.getProxyHostname());
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_socks5_port", settings.getProxyPort());
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_socks5_username", settings.getProxyUsername());
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_socks5_password", settings.getProxyPassword());
                }

                if (settings.isUsingHttp() || settings.isUsingHttps()) {
                    String proxyScheme = "http";
                    String proxyUrl = null;

                    boolean isUsingAuth = ((!isNullOrEmpty(settings.getProxyUsername())) && (!isNullOrEmpty(settings.getProxyPassword())));
                    if (isUsingAuth) {
                        // with auth info
                        proxyUrl = proxyScheme + "://" + settings.getProxyUsername() + ":" + settings.getProxyPassword() + "@" + settings.getProxyHostname() + ":" + settings.getProxyPort();
                    } else {
                        // without auth info
                        proxyUrl = proxyScheme + "://" + settings.getProxyHostname() + ":" + settings.getProxyPort();
                    }
                    if (settings.isUsingHttp()) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_proxy", proxyUrl);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "https_proxy", proxyUrl);
                    }
                }

                // SOCKS4 options carry no credentials, unlike SOCKS5.
                if (settings.isUsingSocks4()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_use_socks4", settings.isUsingSocks4() ? 1 : 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_socks4_hostname", settings.getProxyHostname());
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cnc_socks4_port", settings.getProxyPort());
                }

                // use soundtouch by default
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            }else{
                notifyStatusCode(GeneralEvent.SDK_INIT_FAILED);
            }

            // Applied after the built-in options, on the new player, which setIjkOption reaches.
            if (advanceOptions != null) {
                mediaPlayer = ijkMediaPlayer;
                advanceOptions.apply();
            }

        }
        // Callers get the wrapper when detached textures are on, and getIjkMediaPlayer unwraps it
        // when direct access is needed.
        IMediaPlayer mediaPlayer = ijkMediaPlayer;
        if (settings != null && settings.isEnableDetachedSurfaceTextureView()) {
            mediaPlayer = new TextureMediaPlayer(ijkMediaPlayer);
        }
        notifyStatusCode(GeneralEvent.SDK_INIT_SUCCESS);
        return mediaPlayer;
    }

    //--------------------
    // CNCVideoView extend
    //--------------------
    /**
     * The engine behind mediaPlayer, which createMediaPlayer wraps in TextureMediaPlayer when the
     * detached surface texture option is on.
     */
    private IjkMediaPlayer getIjkMediaPlayer() {
        if (mediaPlayer instanceof TextureMediaPlayer) {
            return (IjkMediaPlayer) ((TextureMediaPlayer) mediaPlayer).getInternalMediaPlayer();
        }
        return (IjkMediaPlayer) mediaPlayer;
    }

    /**
     * Starts the service and adopts whatever player it holds, for example one registered by
     * onStop.
     */
    private void bindPlayerService() {
        MediaPlayerService.intentToStart(getContext());
        mediaPlayer = MediaPlayerService.getMediaPlayer();
    }

    /**
     * onStop registers the current player with the service, and onDestroy clears it.
     */
    private void registerPlayerService() {
        MediaPlayerService.setMediaPlayer(mediaPlayer);
    }

    private void unregisterPlayerService() {
        MediaPlayerService.setMediaPlayer(null);
    }


    /**
     * Listener for prepare, start, pause, completion, buffering, info and error events.
     */
    public void setMediaEventsListener(IMediaEventsListener l) {
        mediaEventsListener = l;
    }


    public void setFileRecodingEventsListener(IFileRecodingEventsListener recodingListener){
        this.recordingListener = recodingListener;
    }


    /*
        直播流延时追赶：缓存超过设定阈值时清除音视频缓存
     */
    {
        // Created with no Looper argument, so it runs on the Looper of the thread that constructs
        // the view. Message 1 is the catch-up loop and message 2 the HLS bad-network notice.
        catchLiveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // A missing player or disabled catch-up ends the loop without
                        // rescheduling; a new one starts at the next prepare.
                        if (mediaPlayer == null || settings == null || !settings.isLive() || !settings.isUsingCatchLiveDelay()) {
                            ALog.i(logTag, "error, mediaPlayer == null || !settings.isLive() || !settings.isUsingCatchLiveDelay()");
                            return;
                        }
                        // Catch-up is skipped while buffering, since the cache is draining anyway;
                        // the loop is still rescheduled.
                        if (buffering) {
                            // 缓冲中不追赶
                        } else {
                            if (mediaPlayer == null) {
                                break;
                            }

                            IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer();
                            long audioCachedDuration = ijkMediaPlayer.getAudioCachedDuration();    //得到音频已缓存时间
                            long videoCachedDuration = ijkMediaPlayer.getVideoCachedDuration();    //得到视频已缓存时间
                            // Example with threshold 6000: a video cache of 6500 clears both
                            // buffers; with no video track selected, an audio cache of 7000 does.
                            int threshold = settings.getCatchLiveDelayTimeInMs();
                            //只有音频时按音频缓存判断
                            if (videoCachedDuration > threshold || (ijkMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) < 0 && audioCachedDuration > threshold)) {
                                ALog.i(logTag, "开始延时追赶, audioCachedDuration = "
                                        + audioCachedDuration + ", videoCachedDuration = "
                                        + videoCachedDuration + ", catchLiveDelayTimeInMs = " + threshold);

                                clearAvBuffer();                           //清除音视频缓存
                            }
                        }

                        // Removing pending messages first keeps at most one loop tick queued.
                        removeMessages(1);
                        sendEmptyMessageDelayed(1, 100);
                        break;
                    case 2:
                        notifyStatusCode(GeneralEvent.HLS_ADAPTION_NOTIFY_NETWORK_BAD);// 通知HLS码率自适应缓冲超时
                        break;
                }
            }
        };
    }

    /**
     * Clears cached audio and video in the player, moving playback closer to the live edge.
     */
    private void clearAvBuffer() {
        if (mediaPlayer == null) {
            return;
        }
        getIjkMediaPlayer().clearAVBuffer();
    }


    /**
     * Applied during the next createMediaPlayer, after the built-in options.
     */
    public void setAdvanceOptionsSetting(AdvancedOptions o)
    {
        advanceOptions= o;
    }

    /**
     * Sets an option on the current player only; before any open the call is logged and dropped,
     * and reopening creates a player without it.
     */
    public void setIjkOption(int  optionCategory,  String  name,  String  value)
    {
        if (mediaPlayer == null) {
            ALog.e(logTag, "setIjkOption error, mediaPlayer is null");
            return;
        }
        getIjkMediaPlayer().setOption(optionCategory,  name,  value);
    }

    public void setIjkOption(int  optionCategory,  String  name,  long  value)
    {
        if (mediaPlayer == null) {
            ALog.e(logTag, "setIjkOption error, mediaPlayer is null");
            return;
        }
        getIjkMediaPlayer().setOption(optionCategory,  name,  value);
    }

    /**
     * Reflects the current source only; openVideo resets it to false.
     */
    public boolean isPrepared() {
        return prepared;
    }

    /*
        此方法检测并修正开发者不正确的调用，用于规范代码，减少问题
     */
    private void applyConfigLimits(Uri uri) {
        //检测buffering time不在合理范围内
        int bufferingTimeInMs = settings.getBufferingTimeInMs();
        // Corrects out-of-range settings, writing the fixes back to the shared settings and
        // sending PARAMETER_ERROR for each. A buffering time outside 0 to 5000 ms becomes 0.
        if (bufferingTimeInMs < 0 || bufferingTimeInMs > 1000 * 5) {
            settings.setBufferingTimeInMs(0);
            notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
        }

        //检测catch live time不在合理范围内
        if(settings.isLive() && settings.isUsingCatchLiveDelay()) {
            int catchLiveDelayTimeInMs = settings.getCatchLiveDelayTimeInMs();
            // The catch-up threshold must lie between 200 and 10000 ms, otherwise it becomes 6000.
            if(catchLiveDelayTimeInMs < 200 || catchLiveDelayTimeInMs > 1000 * 10) {
                settings.setCatchLiveDelayTimeInMs(6000);
                notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
            }

            //检测catch live time与缓存时间之间的差是否过小
            if(settings.getCatchLiveDelayTimeInMs() - settings.getBufferingTimeInMs() < 100) {
                // The threshold must exceed the buffering time by at least 100 ms; for example
                // buffering 4000 and threshold 4050 resets both to 6000 and 0.
                settings.setCatchLiveDelayTimeInMs(6000);
                settings.setBufferingTimeInMs(0);
                notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
            }
        }

        //检测通信超时时间不在合理范围内
        if(settings.isEnableConnectionTimeout()) {
            int connectionTimeoutInSecond = settings.getConnectionTimeoutInSecond();
            // The connection timeout must be 5 to 300 seconds, otherwise it becomes 30.
            if (connectionTimeoutInSecond < 5 || connectionTimeoutInSecond > 300) {
                settings.setConnectionTimeoutInSecond(30);
                notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
            }
        }

        int framedrop = settings.getFramedrop();
        // framedrop must be between -1 and 120, otherwise it becomes 3.
        if (framedrop < -1 || framedrop > 120) {
            settings.setFramedrop(3);
            notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
        }

        //MP4录制的视频长度不在3至60s之间，则为默认值
        if(settings.getMinMp4RecodingTimeInMs() < 1000 * 3 || settings.getMaxMp4RecodingTimeInMs() > 1000 * 60) {
            // Either MP4 bound out of range resets both, to 3000 and 60000 ms.
            settings.setMinMp4RecodingTimeInMs(3000);
            settings.setMaxMp4RecodingTimeInMs(60000);
            notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
        }

        //GIF录制的视频长度不在100ms至30s之间，则重设最大值
        if(settings.getMinGifRecodingTimeInMs() < 100 || settings.getMaxGifRecodingTimeInMs() > 1000 * 30) {
            // For GIF only the maximum is reset, to 30000 ms; the minimum keeps its value.
            settings.setMaxGifRecodingTimeInMs(30000);
            notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
        }

        //直播不支持本地缓存
        if(settings.isLive() && settings.isUsingLocalCache()) {
            // Local caching is turned off for live streams. For other non-stream URIs the cache
            // prefix is added once, and the contains check keeps reconnect, which reuses the
            // prefixed URI, from doubling it.
            settings.setUsingLocalCache(false);
            notifyStatusCode(GeneralEvent.PARAMETER_ERROR);
        } else if(settings.isUsingLocalCache()) {
            if (!isStreamUrl())
                if (!uri.toString().contains("ijkio:cache:ffio:")){
                    this.videoUri = Uri.parse("ijkio:cache:ffio:" + uri.toString());
                }
        }
    }

    // ====================================
    // 信息获取
    // ====================================
    public int getVideoDecoder() {
        // Each getter here returns 0 when no player exists and otherwise reads the value from the
        // underlying IjkMediaPlayer.
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getVideoDecoder();
    }

    public float getVideoOutputFramesPerSecond() {
        if (mediaPlayer == null)
            return 0.0f;
        return getIjkMediaPlayer().getVideoOutputFramesPerSecond();
    }

    public float getVideoDecodeFramesPerSecond() {
        if (mediaPlayer == null)
            return 0.0f;
        return getIjkMediaPlayer().getVideoDecodeFramesPerSecond();
    }

    public long getVideoCachedDuration() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getVideoCachedDuration();
    }

    public long getAudioCachedDuration() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getAudioCachedDuration();
    }

    public long getVideoCachedBytes() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getVideoCachedBytes();
    }

    public long getAudioCachedBytes() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getAudioCachedBytes();
    }

    public long getVideoCachedPackets() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getVideoCachedPackets();
    }

    public long getAudioCachedPackets() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getAudioCachedPackets();
    }

    public long getBitRate() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getBitRate();
    }

    public long getTcpSpeed() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getTcpSpeed();
    }

    public long getSeekLoadDuration() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getSeekLoadDuration();
    }

    /**
     * Costs stay 0 until measured, and keep their values across reopen until overwritten.
     */
    public long getLoadCost() {
        return loadCost;
    }

    public long getFirstScreenCost() {
        return firstScreenCost;
    }

    public long getSeekCost() {
        return seekCost;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoSarNum() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getVideoSarNum();
    }

    public int getVideoSarDen() {
        if (mediaPlayer == null)
            return 0;
        return getIjkMediaPlayer().getVideoSarDen();
    }

    /**
     * Null without a player; otherwise a new parser reads the current metadata on each call.
     */
    public MediaMetaEntry getMediaMetaEntry() {
        if (mediaPlayer == null) {
            return null;
        }

        return new MediaMetaParser(getIjkMediaPlayer()).parse();
    }

    /**
     * The pending seek position, 0 once applied or when none is pending.
     */
    public int getLastSeekWhenPrepared() {
        return seekWhenPrepared;
    }

    /**
     * Static and loads the native libraries first, so it can be called before any view exists.
     */
    public static int getCNCLibType() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        return IjkMediaPlayer.getCNCLibType();
    }

    public static void loadLibrariesOnce() {
        IjkMediaPlayer.loadLibrariesOnce(null);
    }

    /**
     * Total data loaded by the player, 0 without one.
     */
    public long getTotalLoadedData() {
        long loadedData = 0;
        if (mediaPlayer != null) {
            loadedData = getIjkMediaPlayer().getTotalDataTillStop();
        }
        return loadedData;
    }

    /**
     * Receives every status code that has an event string, together with that string.
     */
    public void setOnStatusCodeEventListener(OnStatusCodeEventListener listener) {
        this.statusCodeListener = listener;
    }

    /*
        将播放过程中的错误码转换为状态码并通知
     */
    private void reportMediaError(int err) {
        // Maps a player error code to a status code: decoder codes pass through unchanged, HTTP
        // and proxy errors map to their events, and other codes are matched by absolute errno.
        // Codes that match nothing send no status code.
        int what = 0;
        if (err == PlayEvent.HW_DECODER_INIT_FAILED
                || err == PlayEvent.SW_DECODER_INIT_FAILED
                || err == PlayEvent.VIDEO_DECODING_FIALED
                || err == PlayEvent.AUDIO_DECODING_FIALED) {
            what = err;
        } else if (err == PlayEvent.AVERROR_HTTP_BAD_REQUEST) {
            what = PlayEvent.HTTP_BAD_REQUEST;
        } else if (err == PlayEvent.AVERROR_HTTP_UNAUTHORIZED) {
            what = PlayEvent.HTTP_UNAUTHORIZED;
        } else if (err == PlayEvent.AVERROR_HTTP_FORBIDDEN) {
            what = PlayEvent.HTTP_FORBIDDEN;
        } else if (err == PlayEvent.AVERROR_HTTP_NOT_FOUND) {
            what = PlayEvent.HTTP_NOT_FOUND;
        } else if (err == PlayEvent.AVERROR_HTTP_OTHER_4XX) {
            what = PlayEvent.HTTP_OTHER_4XX;
        } else if (err == PlayEvent.AVERROR_HTTP_SERVER_ERROR) {
            what = PlayEvent.HTTP_SERVER_ERROR;
        } else if (err == PlayEvent.CNC_AVERROR_SOCKS5_PROXY_ERROR ||
                err == PlayEvent.CNC_AVERROR_SOCKS4_PROXY_ERROR) {
            what = GeneralEvent.PROXY_PORT_CONNECT_FAILED;
        } else {
            // For example -ETIMEDOUT becomes REQUEST_MEDIADATA_TIMEOUT, and EIO and ENETUNREACH
            // both become POOR_NETWORK_CONDITION.
            err = Math.abs(err);
            if (err == PlayEvent.ENOENT) {
                what = PlayEvent.UNRESOLVED_LOCAL_PATH;
            } else if (err == PlayEvent.EIO) {
                what = GeneralEvent.POOR_NETWORK_CONDITION;
            } else if (err == PlayEvent.ETIMEDOUT) {
                what = PlayEvent.REQUEST_MEDIADATA_TIMEOUT;
            } else if (err == PlayEvent.ENETUNREACH) {
                what = GeneralEvent.POOR_NETWORK_CONDITION;
            }
        }

        if (what != 0) {
            notifyStatusCode(what);
            // A hardware init failure is followed by SW_DECODER_SWITCHED_ON, matching the 99999
            // info case that turns MediaCodec off and reconnects.
            if (what == PlayEvent.HW_DECODER_INIT_FAILED) {
                notifyStatusCode(PlayEvent.SW_DECODER_SWITCHED_ON);
            }
        }
    }

    /**
     * May include the cache prefix added by applyConfigLimits.
     */
    public String getUrl() {
        if (videoUri != null)
            return videoUri.toString();
        else
            return "";
    }

    public long getSeekStartTime() {
        return seekStartTime;
    }

    public long getSeekEndTime() {
        return seekEndTime;
    }

    public Bitmap getVideoViewScreenShot() {

        // Only a TextureRenderView can return a bitmap; in every other case SCREENSHOT_FAILED is
        // sent and null returned.
        if (null != renderView && renderView instanceof TextureRenderView) {
            ALog.d(logTag, "getVideoViewScreenShot TextureRenderView");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                return ((TextureRenderView) renderView).getBitmap();

        }

        notifyStatusCode(GeneralEvent.SCREENSHOT_FAILED);
        return null;
    }

    /**
     * The render view offset is reported only for TextureRenderView, and 0 otherwise.
     */
    public int getRenderViewTopHeight() {
        if (null != renderView && renderView instanceof TextureRenderView) {
            return renderView.getView().getTop();
        } else
            return 0;

    }

    public int getRenderViewToLeft() {
        if (null != renderView && renderView instanceof TextureRenderView) {
            return renderView.getView().getLeft();
        } else
            return 0;
    }

    /**
     * OnHevcDecoderListener
     */
    private OnHevcDecoderListener hevcDecoderListener =
            new OnHevcDecoderListener() {

                // Installed only in HW HEVC/AVC mode; the stream flag set here decides whether the
                // other callbacks act.
                @Override
                public void onIsHevcStream(boolean ishevc){
                    ALog.d(logTag, "onIsHevcStream: " + ishevc);
                    hevcStream = ishevc;
                }

                @Override
                public void onHevcHwDecoderSupported(boolean supported) {
                    ALog.d(logTag, "onHevcHwDecoderSupported: " + supported);

                    // For an HEVC stream without hardware support, when stored state index 1 is 1
                    // (the state under which selectVideoSource plays the given URL), the failure
                    // is counted, the first failure is reported, and state 2 is stored so the next
                    // selection uses the H264 URL and votes again.
                    if(!supported && hevcStream){
                        // 获取当前解码状态，若为服务器模式则统计播放失败次数
                        if(HevcFailureStore.getState(mAppContext,1) == 1){
                            // The count is read before incrementing, so report(2) is sent only on
                            // the first failure.
                            int failedTimes =  HevcFailureStore.getFailedTimes(mAppContext);
                            ALog.d("failedTimes,", ""+failedTimes);

                            if(failedTimes == 0){
                                HevcServerCheck.report(2);
                            }

                            HevcFailureStore.addFailedTime(mAppContext);

                            HevcFailureStore.setState(mAppContext, 2, 1);
                        }

                        // 切换为H264码流
                        fallbackToH264();

                    }
                    notifyStatusCode(PlayEvent.HW_DECODER_INIT_FAILED);
                }

                // hwDecoderInfo可得解码器名称与版本号
                @Override
                public void OnHevcHwDecodeSuccess(boolean hwDecoderSuccess, String hwDecoderInfo) {
                    ALog.d(logTag, "OnHevcHwDecodeSuccess："+hwDecoderSuccess+ " codecinfo: " + hwDecoderInfo);

                    // A successful HEVC hardware decode clears any failure count with report(1),
                    // and reports success once when state index 0 is 2 or 0 and nothing has been
                    // reported yet.
                    if(hwDecoderSuccess && hevcStream){
                        // 获取解码标识
                        int verdictSource = HevcFailureStore.getState(mAppContext,0);

                        // 若有失败次数记录，则上报并清零
                        if(HevcFailureStore.getFailedTimes(mAppContext) != 0){
                            HevcServerCheck.report(1);
                            HevcFailureStore.resetFailedTimes(mAppContext);
                        }

                        // 若解码状态为服务器or缓存且尚未上报，则上报播放成功情况
                        if((verdictSource == 2 || verdictSource == 0) && !HevcFailureStore.isReported(mAppContext)){
                            HevcServerCheck.report(1);

                            HevcFailureStore.markReported(mAppContext);
                        }
                    }
                }
            };

    /* 切换h264码流，业务逻辑如下：
       1.清理mediaPlayer
       2.设置url为h264
       3.开始setVideo，startPlayer */
    void fallbackToH264() {
        // 清理播放器
        release(true);
        // 设置url为h264地址并重新播放
        setVideoURI(Uri.parse(getH264VideoUrl()));
        // setVideoURI bypasses selectVideoSource, so the fallback cannot choose HEVC again; start
        // sets targetState to 3 so the H264 source plays once prepared.
        start();
    }

    /**
     * Native mapping: 0 gives verbose, 1 warn, 2 silent, any other value verbose.
     */
    private int toIjkLogLevel(int level){
        if(level == 0)
            return IjkMediaPlayer.IJK_LOG_VERBOSE;
        if(level == 1)
            return IjkMediaPlayer.IJK_LOG_WARN;
        if(level == 2)
            return IjkMediaPlayer.IJK_LOG_SILENT;
        else
            return IjkMediaPlayer.IJK_LOG_VERBOSE;

    }

    /**
     * Android mapping differs for the same setting: 1 gives DEBUG rather than WARN, and 2 gives
     * WARN; 0 and unknown values give 0.
     */
    private int toAndroidLogLevel(int level){
        if (level == 0)
            return 0;
        if(level == 1)
            return android.util.Log.DEBUG;
        if(level == 2)
            return android.util.Log.WARN;
        else
            return 0;
    }


    /**
     * Without a player nothing changes, not even inBackground.
     */
    private void setBackground(boolean background) {
        if (mediaPlayer == null)
            return;
        inBackground = background;
        getIjkMediaPlayer().setBackgroundOrFront(background);
    }

    /**
     * Uses the configured directory, or a "recoding" folder under the log base directory, which is
     * saved back to settings only when it was the default. A writable directory is then cleared of
     * temporary SEI files left by earlier recordings.
     */
    private boolean prepareRecordingDir() {
        String dirPath = settings.getFileRecodingPath();
        File dirFile = null;
        boolean isCanWrite = false;
        if (!TextUtils.isEmpty(dirPath)) {
            dirFile = new File(dirPath);
        } else {
            File baseDir = LogDirectory.getBaseDir(mAppContext);
            if (baseDir != null) {
                dirFile = new File(baseDir, "recoding");
            }
        }
        if (dirFile != null) {
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            if (dirFile.canWrite()) {
                isCanWrite = true;
                if (TextUtils.isEmpty(dirPath)) {
                    settings.setFileRecodingPath(dirFile.getAbsolutePath());
                }
            }
        }

        if (!isCanWrite) {
            ALog.e(logTag, "初始化录制路径出错，无效路径");
            return false;
        }
        File[] tmpSeiFile = dirFile.listFiles();
        for (File file : tmpSeiFile) {
            if (file.isFile() && file.getName().endsWith(".cncmediaplayer.tmpSeiText")) {
                file.delete();
            }
        }
        return true;
    }

    /**
     * Codes follow the playState comment near the field declarations.
     */
    public int getCurrentPlayState() {
        return playState;
    }

    public boolean isPlayingState(int state) {
        return state == 3;
    }

    /**
     * Saves the current state only when nothing is saved, so an earlier onPause value wins. True
     * pauses; false does not resume, which happens only through restoreLastStateIfNeed.
     */
    public void setKeepPause(boolean isKeep) {
        keepPaused = isKeep;
        if (savedPlayState == 0) {
            savedPlayState = getCurrentPlayState();
        }
        if(isKeep) {
            pause();
        }
    }

    /**
     * Restarts only in the foreground or with background play, without keep-pause, and with a
     * player in playback state; the saved state is cleared only in that case.
     */
    public void restoreLastStateIfNeed() {
        if (!inBackground || settings.isEnableBackgroundPlay()) {
            if (!keepPaused) {
                if (isInPlaybackState()) {
                    if (savedPlayState == 3) {
                        start();
                    }
                    savedPlayState = 0;
                }
            }
        }
    }

    /**
     * Saves the state unless kept paused, marks the player as backgrounded and pauses it when
     * background play is off.
     */
    public void onPause() {
        if (!keepPaused) {
            savedPlayState = getCurrentPlayState();
        }
        setBackground(true);

        if (!settings.isEnableBackgroundPlay() && isInPlaybackState()) {
            pause();
        }

        if (!settings.isEnableBackgroundRecoding()
                && isFileRecoding()) {
            // Without background recording, a recording under 3000 ms stops with PERIOD_NOT_ENOUGH
            // and one under 60000 ms stops normally, for example 2500 and 10000 ms; from 60000 ms
            // it keeps running.
            if (getFileRecodingCurrentDuration() < 1000 * 3) {
                stopRecordingInstantInternal(Record.RecordStopReason.PERIOD_NOT_ENOUGH);
            } else if(getFileRecodingCurrentDuration() < 1000 * 60) {
                stopRecordingInstantInternal(Record.RecordStopReason.NORMAL);
            }
        }
    }

    /**
     * Clears the background flag before restoring, since restoreLastStateIfNeed checks it.
     */
    public void onResume() {
        setBackground(false);
        restoreLastStateIfNeed();
    }

    public void onStart() {
    }

    public void onStop() {
        ALog.i(logTag, "onStop", true);
        // Hands the player to the service so a later bindPlayerService can adopt it.
        registerPlayerService();
    }

    /**
     * Synchronized with release. The player is released, the service cleared and stopped, the bit
     * rate reporter halted and instance cleared, then the cache pair for the last URI is checked.
     */
    public synchronized void onDestroy() {
        ALog.i(logTag, "onDestroy", true);
        release(true);
        unregisterPlayerService();
        MediaPlayerService.intentToStop(getContext());
        if (bitRateReporter != null && bitRateReporter.isAlive()) {
            bitRateReporter.interrupt();
            bitRateReporter.setRunning(false);
        }
        bitRateReporter = null;
        instance = null;

        if (settings != null && settings.isUsingLocalCache() && this.localCacheManager != null && videoUri != null){
            this.localCacheManager.checkPair(videoUri.toString());
        }
    }

    /**
     * View state is not restored into the player; SDK_ERROR is reported instead.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        ALog.e(logTag, "onRestoreInstanceState");
        notifyStatusCode(GeneralEvent.SDK_ERROR);
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    /**
     * Reads the device id once, only with READ_PHONE_STATE granted, and caches it; without the
     * permission the empty string is returned and the read is retried next time.
     */
    @SuppressLint("MissingPermission")
    public String getImei() {
        if (imei == null || "".equals(imei)) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null)
                    imei = tm.getDeviceId();
            }
        }

        return imei;
    }

    /**
     * Also replaces the QoS client id set during initPlayer.
     */
    public void setImei(String imei){
        QosReporter.setClientId(imei);
        this.imei = imei;
    }

    private int videoRotation;
    private IMediaPlayer.OnSeiTextListener seiTextListener;
    /**
     * Installed on every new player; the caller's listener can be swapped at any time without
     * touching the player.
     */
    private IMediaPlayer.OnSeiTextListener seiTextForwarder = new IMediaPlayer.OnSeiTextListener() {
        @Override
        public void onSeiText(IMediaPlayer mp, String text) {
            if (seiTextListener != null)
                seiTextListener.onSeiText(mp, text);
        }
    };
    private OnStatusCodeEventListener statusCodeListener;
    private String recordingFormat;
    /**
     * Starts empty, so getImei attempts a read on first use.
     */
    private String imei = "";

    /**
     * HLS calls reach the underlying IjkMediaPlayer and are ignored without a player.
     */
    public void closeHlsAdaptation() {
        if((this.mediaPlayer != null)) {
            IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer();
            if(ijkMediaPlayer != null)
                ijkMediaPlayer.closeHlsAdaptation();
        }
    }

    public void selectHlsBitrate(long bandwidth) {
        if((this.mediaPlayer != null)) {
            IjkMediaPlayer ijkMediaPlayer = getIjkMediaPlayer();
            if(ijkMediaPlayer != null) {
                ijkMediaPlayer.selectHlsBitrate(bandwidth);
                // Enables the buffering watcher thread in infoListener.
                hlsAdaptationSelected = true;
            }
        }
    }

    public void setOnHlsCurrentBitrateListener(IHlsCurrentBitrate cb) {
        hlsCurrentBitrateCallback = cb;
    }

    public void setOnHlsBitrateListListener(IHlsBitrateList cb) {
        hlsBitrateListCallback = cb;
    }

    /**
     * Receives the bandwidth list, or null when the stream offers no usable list.
     */
    public interface IHlsBitrateList {
        public void hlsBitrateList (long[] bandwidth);
    }

    /**
     * adaptStatus is true when the player reports a non-zero width with the bitrate.
     */
    public interface IHlsCurrentBitrate {
        public void hlsCurrentBitrateAvaliable (long bitrate, boolean adaptStatus);
    }

    /**
     * 开始设备检查和投票校验
     *
     */
    public void checkHevcSupportFromServer(){
        // Acts only in HW HEVC/AVC mode; it re-initialises the server check before querying.
        if(CNCSDKSettings.getInstance().isUsingHWHevcAvc()){
            HevcServerCheck.init();

            HevcServerCheck.checkFromServer(mAppContext);
        }
    }

    /**
     * 获取H264备份的媒体流地址
     *
     */
    private String getH264VideoUrl() {
        // Empty when no backup URL was set.
        return TextUtils.isEmpty(h264Url)?"":h264Url;
    }

    // edited for select hardware hevc
    public void setH264VideoUrl(String h264Url) {
        // Ignored unless HW HEVC/AVC mode is on at the time of the call.
        if(CNCSDKSettings.getInstance().isUsingHWHevcAvc()){
            this.h264Url = h264Url;
        }
    }
    /*
     * 切换播放编码流程：
     */
    private void selectVideoSource(String url) {
        // 从当前编码格式的缓存中获取编码的返回标识位
        int decodeState = HevcFailureStore.getState(mAppContext,1);

        // Chooses the source from stored state index 1: -1 plays H264, 1 plays the given URL, 0
        // asks the device, and 2 plays H264 while a new state is decided for next time.
        switch (decodeState){
            case -1:
                setVideoURI(Uri.parse(getH264VideoUrl()));

                break;
            case 1:
                setVideoURI(Uri.parse(url));
                break;
            // 若为本地检测结果，则由设备判断是否支持HEVC
            case 0:
                // Only a device that reports HEVC support gets the given URL; otherwise the H264
                // backup is used.
                if(HevcDeviceCheck.isHevcSupported()){
                    setVideoURI(Uri.parse(url));
                }else{
                    setVideoURI(Uri.parse(getH264VideoUrl()));
                }
                break;
            case 2:
                setVideoURI(Uri.parse(getH264VideoUrl()));

                // A failed vote stores -1; otherwise five device checks vote, for example 3
                // supported against 2 stores 1. With five votes a tie cannot occur.
                if(HevcFailureStore.isVoteFailed(mAppContext)){
                    // 投票失败将投票结果置为h264
                    HevcFailureStore.setState(mAppContext, -1, 1);
                }else{
                    // 通过设备5次检测来投票，将投票结果置于缓存内
                    int supportedVotes = 0;
                    int unsupportedVotes = 0;
                    for(int i=0;i<5;i++){
                        if(HevcDeviceCheck.isHevcSupported()){
                            supportedVotes++;
                        }else{
                            unsupportedVotes++;
                        }
                    }

                    if(supportedVotes > unsupportedVotes){
                        HevcFailureStore.setState(mAppContext, 1, 1);
                    }else{
                        HevcFailureStore.setState(mAppContext, -1, 1);
                    }
                }

                // 获得当前的解码结果
                int verdictSource = HevcFailureStore.getState(mAppContext,0);

                // When state index 0 is 1 or 0, report(2) is sent once and then marked as
                // reported.
                if( verdictSource == 1 || verdictSource == 0){
                    if(!HevcFailureStore.isReported(mAppContext)){
                        HevcServerCheck.report(2);

                        HevcFailureStore.markReported(mAppContext);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Result listener for authentication: code 0 is ignored, any other code is mapped and sent as
     * a status code and a media error; onComplete routes code -2 to onError.
     */
    private ValidListener authListener = new ValidListener() {
        public void onInfo(int i, String s) {

        }

        @Override
        public void onError(int code, String s) {
            switch (code){
                case 0:
                    break;
                default:
                    notifyStatusCode(CNCMediaPlayerAuthentication.getErrorCode(code));
                    if (mediaEventsListener != null) {
                        mediaEventsListener.onMediaError(0, CNCMediaPlayerAuthentication.getErrorCode(code));
                    }
                    break;
            }
        }

        public void onComplete(int code, String s) {
            if (code == -2) {
                onError(code, s);
            }
        }
    };

    private boolean checkAuthentication() {
        // -2 and -1 block playback without a status code here; 0 blocks it with status 2001, and
        // any other result allows it.
        switch (CNCMediaPlayerAuthentication.checkValid(getContext().getApplicationContext(), authListener)) {
            case -2:
            case -1:
                return false;
            case 0:
                notifyStatusCode(2001);
                return false;
            default:
                ALog.d(logTag, "鉴权成功");
                return true;
        }
    }

    /**
     * With local caching only a null URI is rejected; otherwise the URI must also have a non-empty
     * path, so a URI with only a scheme and host fails.
     */
    private boolean checkDataSource() {
        if (settings.isUsingLocalCache()) {
            if (videoUri == null) {
                notifyStatusCode(GeneralEvent.INVALID_URL);
                return false;
            }
        } else {
            if ((videoUri == null) || TextUtils.isEmpty(videoUri.getPath())) {
                notifyStatusCode(GeneralEvent.INVALID_URL);
                return false;
            }
        }
        return true;
    }

    /**
     * Codes without an event string give a null message, which dispatchStatusCode drops without
     * logging.
     */
    private void notifyStatusCode(int code) {
        String codeString = GeneralEvent.getEventString(code);
        dispatchStatusCode(code, codeString);
    }

    private void dispatchStatusCode(int code, String msg) {
        if(msg == null) {
            return;
        }

        ALog.i(logTag, "[状态码] " + code + ": " + msg);

        if (statusCodeListener != null) {
            statusCodeListener.onStatusCodeCallback(code, msg);
        }
    }

    /**
     * Null is ignored, so this cannot clear a listener already set.
     */
    public void setAudioFocusChangeListene(AudioManager.OnAudioFocusChangeListener listener) {
        if (listener == null) {
            return;
        }
        audioFocusListener = listener;
    }

    /**
     * Mute sets both channels to 0, unmute to full volume; it acts on the current player only.
     */
    public void setMute(boolean mute) {
        if (mediaPlayer == null) {
            return;
        }
        if (mute) {
            mediaPlayer.setVolume(0.0f,0.0f);
        } else {
            mediaPlayer.setVolume(1.0f,1.0f);
        }
    }


    /**
     * 设置播放速度
     * @param speed 播放速度
     */
    public boolean setSpeed(float speed) {
        // Accepts speeds above 0 and up to 32 on a bare IjkMediaPlayer; a TextureMediaPlayer
        // wrapper returns false.
        if ((!(speed <= 0) && !(speed > 32.0f)) && mediaPlayer != null) {
            if (!(mediaPlayer instanceof IjkMediaPlayer)) {
                ALog.e(logTag, "mediaPlayer is not IjkMediaPlayer");
                return false;
            }
            ALog.d(logTag, "speed value=" + speed);
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
            return true;
        }
        ALog.e(logTag, "mediaPlayer is null");
        return false;
    }

    /**
     * Installed once per player when AV data interception is on; frames are dropped while no
     * caller listener is set.
     */
    private IjkMediaPlayer.OnAudioPCMListener audioPcmForwarder =
            new IjkMediaPlayer.OnAudioPCMListener() {
                @Override
                public void onAudioPCMAvailable(IMediaPlayer mp, ByteBuffer pcm, int numOfFrames, long sampleRate, int channels, int bitsPreSample, int sourceType) {
                    if (audioPcmListener == null) {
                        return;
                    }

                    audioPcmListener.onAudioPCMAvailable(mp, pcm, numOfFrames, sampleRate, channels, bitsPreSample, sourceType);
                }
            };

    private IjkMediaPlayer.OnVideoRawDataListener videoRawForwarder = new IjkMediaPlayer.OnVideoRawDataListener() {
        @Override
        public void onVideoRawDataAvailable(IMediaPlayer mp, ByteBuffer raw, int lineSize, long timeOfPresentationInNanos, int err, int flags, int bytesPerPixel) {
            if (videoRawListener == null) {
                return;
            }
            videoRawListener.onVideoRawDataAvailable(mp, raw, lineSize, timeOfPresentationInNanos, err, flags, bytesPerPixel);
        }
    };

    public void setOnAudioDataListener(IjkMediaPlayer.OnAudioPCMListener listener) {
        audioPcmListener = listener;
    }

    public void setOnVideoDataListener(IjkMediaPlayer.OnVideoRawDataListener listener) {
        videoRawListener = listener;
    }

    /**
     * 设置本地音/视频是否循环播放
     * @param isLooping
     */
    public void setLooping(boolean isLooping) {
        // Looping is set on the current player only; a player rebuilt by reconnect or restart does
        // not keep it.
        if (mediaPlayer != null)
            mediaPlayer.setLooping(isLooping);
    }

    /**
     * 设置本地音/视频播放循环播放的次数
     * @param loops 播放次数，需>0.
     */
    public void setLooping(int loops) {
        if (mediaPlayer != null)
            mediaPlayer.setLooping(loops);
    }
}

/*
 * Stand-in for the native player engine (its native build cannot be had here). It decodes
 * nothing: it keeps the state that the calls set and answers with the engine's callbacks, posted
 * on the main looper. What only a decoder could know (duration, video size, stream figures and
 * events) it reports when a driver, a test or a try, calls the driver methods at the end.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.hevc.OnHevcDecoderListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_WARN = 5;
    public static final int IJK_LOG_SILENT = 8;

    public static final String SDL_FCC_RV32 = "fcc-rv32";

    /** getVideoDecoder: software decoding, or MediaCodec when the "mediacodec" option is on. */
    public static final int DECODER_AVCODEC = 1;
    public static final int DECODER_MEDIACODEC = 2;

    /** The info posted when a recorded file is finished; extra is its duration in ms. */
    public static final int MEDIA_INFO_FILE_RECODING_FINISHED = 99994;

    /** The prefix of the engine's caching protocol, followed by the source it reads. */
    private static final String CACHE_PROTOCOL = "ijkio:cache:ffio:";

    private static int logLevel = IJK_LOG_VERBOSE;
    private static boolean librariesLoaded;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private final Map<String, Number> figures = new HashMap<>();
    private final Map<Integer, Integer> selectedTracks = new HashMap<>();
    private int[] trackTypes = new int[0];

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnSeiTextListener onSeiTextListener;
    private OnHevcDecoderListener onHevcDecoderListener;
    private OnHlsBitrateListListener onHlsBitrateListListener;
    private OnHlsCurrentBitrateListener onHlsCurrentBitrateListener;
    private OnAudioPCMListener onAudioPCMListener;
    private OnVideoRawDataListener onVideoRawDataListener;
    private boolean avDataFastest;

    private String dataSource;
    private Map<String, String> headers;
    private SurfaceHolder display;
    private Surface surface;
    private boolean released;
    private boolean playing;
    private boolean screenOnWhilePlaying;
    private boolean background;
    private int audioStreamType;
    private int loops = 1;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private float speed = 1.0f;
    private long position;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private long selectedHlsBitrate = -1;
    private boolean hlsAdaptationClosed;

    private String recordPath;
    private int recordFrameRate;
    private long recordStartMs = -1;

    public static void native_setLogLevel(int level) {
        // Only stores the level, which nothing here reads; ijkplayer's native_setLogLevel sets the
        // native library's log level.
        logLevel = level;
    }

    /** The stand-in has no native libraries: it only notes that loading was asked for. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        librariesLoaded = true;
    }

    /** The stand-in plays the full build's part: 0, as CNCVideoView.CNC_LIB_TYPE_FULL. */
    public static int getCNCLibType() {
        return 0;
    }

    // ---- IMediaPlayer ----

    @Override
    public void setDisplay(SurfaceHolder sh) {
        display = sh;
    }

    @Override
    public void setSurface(Surface surface) {
        // Leaves a holder set by setDisplay in place, unlike ijkplayer, which drops the holder
        // when a surface is set directly.
        this.surface = surface;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.headers = headers;
        // Keeps the headers in a field and the full URI string as the source. ijkplayer instead
        // opens a file: URI by its path alone and passes headers to the engine as an option.
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        dataSource = path;
    }

    /**
     * Opens the cache files the options name, then answers onPrepared, or onError(UNKNOWN, -2)
     * (ENOENT) for a local file that does not exist.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (dataSource == null || released) {
            throw new IllegalStateException("no data source");
        }
        createFile(options.get(OPT_CATEGORY_FORMAT + ":cache_file_path"));
        createFile(options.get(OPT_CATEGORY_FORMAT + ":cache_map_path"));
        String source = dataSource.startsWith(CACHE_PROTOCOL) ? dataSource.substring(CACHE_PROTOCOL.length()) : dataSource;
        Uri uri = Uri.parse(source);
        final boolean missing = (uri.getScheme() == null || "file".equals(uri.getScheme()))
                && !new File(uri.getPath()).exists();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (missing) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, -2);
                    }
                } else if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    private static void createFile(Object path) {
        if (path instanceof String && !((String) path).isEmpty()) {
            try {
                new File((String) path).createNewFile();
            } catch (IOException ignored) {
                // the engine plays on without its cache file
            }
        }
    }

    @Override
    public void start() throws IllegalStateException {
        // Only sets the flag; ijkplayer's start also takes the wake lock and keeps the screen on
        // when asked, both of which the stub ignores.
        playing = true;
    }

    @Override
    public void stop() throws IllegalStateException {
        playing = false;
    }

    @Override
    public void pause() throws IllegalStateException {
        playing = false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    @Override
    public int getVideoWidth() {
        // Stays 0 until a driver calls setVideoSize, where ijkplayer takes the size from the
        // decoder.
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return videoSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return videoSarDen;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // The seek completes at once: onSeekComplete is posted on every call, with no decoding in
        // between.
        position = msec;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        // Does not advance while playing, unlike ijkplayer's position; only seekTo and reset
        // change it.
        return position;
    }

    @Override
    public long getDuration() {
        // Stays 0 until a driver calls setDuration, where ijkplayer reports the opened stream's
        // length.
        return duration;
    }

    /** Posts nothing more: callbacks still queued are dropped. */
    @Override
    public void release() {
        released = true;
        playing = false;
        // Listeners stay set, so the driver methods can still reach them after release, whereas
        // ijkplayer's release clears its listeners.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        // Unlike ijkplayer's reset, this one lets callbacks already posted still run and keeps the
        // video size.
        playing = false;
        dataSource = null;
        position = 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        audioStreamType = streamtype;
    }

    @Override
    public void setLooping(boolean looping) {
        loops = looping ? 0 : 1;
    }

    /** 0 loops for ever; n plays the source n times. */
    @Override
    public void setLooping(int loops) {
        this.loops = loops;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnSeiTextListener(OnSeiTextListener listener) {
        onSeiTextListener = listener;
    }

    @Override
    public void setOnHevcDecodeListener(OnHevcDecoderListener listener) {
        onHevcDecoderListener = listener;
    }

    // ---- engine options and figures ----

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBackgroundOrFront(boolean background) {
        this.background = background;
    }

    public int getVideoDecoder() {
        // Derived from the option alone, where ijkplayer asks the engine which decoder it opened.
        // Only a long option of 1 counts, so the String overload of setOption with "1" gives
        // DECODER_AVCODEC.
        return Long.valueOf(1).equals(options.get(OPT_CATEGORY_PLAYER + ":mediacodec")) ? DECODER_MEDIACODEC : DECODER_AVCODEC;
    }

    public float getVideoOutputFramesPerSecond() {
        return figure("videoOutputFramesPerSecond").floatValue();
    }

    public float getVideoDecodeFramesPerSecond() {
        return figure("videoDecodeFramesPerSecond").floatValue();
    }

    public long getVideoCachedDuration() {
        return figure("videoCachedDuration").longValue();
    }

    public long getAudioCachedDuration() {
        return figure("audioCachedDuration").longValue();
    }

    public long getVideoCachedBytes() {
        return figure("videoCachedBytes").longValue();
    }

    public long getAudioCachedBytes() {
        return figure("audioCachedBytes").longValue();
    }

    public long getVideoCachedPackets() {
        return figure("videoCachedPackets").longValue();
    }

    public long getAudioCachedPackets() {
        return figure("audioCachedPackets").longValue();
    }

    public long getBitRate() {
        return figure("bitRate").longValue();
    }

    public long getTcpSpeed() {
        return figure("tcpSpeed").longValue();
    }

    public long getSeekLoadDuration() {
        return figure("seekLoadDuration").longValue();
    }

    public long getTotalDataTillStop() {
        return figure("totalDataTillStop").longValue();
    }

    private Number figure(String name) {
        Number value = figures.get(name);
        // Unset figures read 0; ijkplayer reads these figures from the running engine instead.
        return value == null ? 0 : value;
    }

    /** Empties the audio and video buffers: nothing is cached any more. */
    public void clearAVBuffer() {
        for (String name : new String[]{"videoCachedDuration", "audioCachedDuration", "videoCachedBytes",
                "audioCachedBytes", "videoCachedPackets", "audioCachedPackets"}) {
            figures.remove(name);
        }
    }

    // ---- tracks ----

    public int getSelectedTrack(int trackType) {
        Integer stream = selectedTracks.get(trackType);
        return stream == null ? -1 : stream;
    }

    public void selectTrack(int stream) {
        if (stream >= 0 && stream < trackTypes.length) {
            selectedTracks.put(trackTypes[stream], stream);
        }
    }

    public void deselectTrack(int stream) {
        if (stream >= 0 && stream < trackTypes.length && getSelectedTrack(trackTypes[stream]) == stream) {
            selectedTracks.remove(trackTypes[stream]);
        }
    }

    // ---- HLS ----

    public void setOnHlsBitrateListListener(OnHlsBitrateListListener listener) {
        onHlsBitrateListListener = listener;
    }

    public void setOnHlsCurrentBitrateListener(OnHlsCurrentBitrateListener listener) {
        onHlsCurrentBitrateListener = listener;
    }

    public void selectHlsBitrate(long bandwidth) {
        selectedHlsBitrate = bandwidth;
        hlsAdaptationClosed = false;
    }

    public void closeHlsAdaptation() {
        hlsAdaptationClosed = true;
    }

    // ---- AV data ----

    public void setOnAVDataAvailableListener(OnAudioPCMListener audioListener, OnVideoRawDataListener videoListener, boolean fastest) {
        onAudioPCMListener = audioListener;
        onVideoRawDataListener = videoListener;
        avDataFastest = fastest;
    }

    // ---- recording ----

    /**
     * Keeps the arguments, creates the output file and returns 0, or -1 when the file cannot be
     * created.
     */
    public int startFileRecoding(String format, String dirPath, String filePath, String tmpSeiFilePath,
                                 int minDurationInMs, int maxDurationInMs, int frameRate, int quality, int periodInMs) {
        try {
            new File(filePath).createNewFile();
        } catch (IOException e) {
            return -1;
        }
        recordPath = filePath;
        recordFrameRate = frameRate;
        recordStartMs = SystemClock.uptimeMillis();
        return 0;
    }

    public long getFileRecodingCurrentDuration() {
        return recordStartMs < 0 ? 0 : SystemClock.uptimeMillis() - recordStartMs;
    }

    public int stopFileRecoding() {
        return finishRecording();
    }

    public int stopFileRecodingInstant() {
        return finishRecording();
    }

    /** Posts info 99994 with the recorded duration; -1 when nothing is being recorded. */
    private int finishRecording() {
        if (recordStartMs < 0) {
            return -1;
        }
        final int recorded = (int) getFileRecodingCurrentDuration();
        recordStartMs = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyInfo(MEDIA_INFO_FILE_RECODING_FINISHED, recorded);
            }
        });
        return 0;
    }

    // ---- what the stand-in keeps, for its driver ----

    public Object getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    public String getDataSource() {
        return dataSource;
    }

    public float getSpeed() {
        return speed;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public int getLoops() {
        return loops;
    }

    public boolean isBackground() {
        return background;
    }

    public long getSelectedHlsBitrate() {
        return selectedHlsBitrate;
    }

    public boolean isHlsAdaptationClosed() {
        return hlsAdaptationClosed;
    }

    public int getRecordFrameRate() {
        return recordFrameRate;
    }

    // ---- driver: what a decoder would report ----

    public void setDuration(long durationInMs) {
        duration = durationInMs;
    }

    /** Sets a stream figure by its getter's name without "get", e.g. "bitRate", "videoCachedDuration". */
    public void setFigure(String name, Number value) {
        figures.put(name, value);
    }

    /** The streams' types (ITrackInfo); the first stream of each type is selected. */
    public void setTrackTypes(int... types) {
        trackTypes = types;
        selectedTracks.clear();
        for (int stream = types.length - 1; stream >= 0; stream--) {
            selectedTracks.put(types[stream], stream);
        }
    }

    public void setVideoSize(int width, int height, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        videoSarNum = sarNum;
        videoSarDen = sarDen;
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    public void notifyInfo(int what, int extra) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, extra);
        }
    }

    public void notifyError(int what, int extra) {
        playing = false;
        if (onErrorListener != null) {
            onErrorListener.onError(this, what, extra);
        }
    }

    public void notifyCompletion() {
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    public void notifyBufferingUpdate(int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    public void notifySeiText(String text) {
        if (onSeiTextListener != null) {
            onSeiTextListener.onSeiText(this, text);
        }
    }

    public OnHevcDecoderListener getHevcDecoderListener() {
        return onHevcDecoderListener;
    }

    public void notifyHlsBitrateList(long[] bandwidths) {
        if (onHlsBitrateListListener != null) {
            onHlsBitrateListListener.onHlsBitrateList(this, bandwidths, bandwidths.length);
        }
    }

    public void notifyHlsCurrentBitrate(long bandwidth, int width) {
        if (onHlsCurrentBitrateListener != null) {
            onHlsCurrentBitrateListener.onHlsCurrentBitrate(this, bandwidth, width);
        }
    }

    public void notifyAudioData(ByteBuffer pcm, int numOfFrames, long sampleRate, int channels, int bitsPerSample) {
        if (onAudioPCMListener != null) {
            onAudioPCMListener.onAudioPCMAvailable(this, pcm, numOfFrames, sampleRate, channels, bitsPerSample, 0);
        }
    }

    public void notifyVideoData(ByteBuffer raw, int lineSize, long timeOfPresentationInNanos, int bytesPerPixel) {
        if (onVideoRawDataListener != null) {
            onVideoRawDataListener.onVideoRawDataAvailable(this, raw, lineSize, timeOfPresentationInNanos, 0, 0, bytesPerPixel);
        }
    }

    public interface OnHlsBitrateListListener {
        void onHlsBitrateList(IMediaPlayer mp, long[] bandwidths, int numOfTrack);
    }

    public interface OnHlsCurrentBitrateListener {
        void onHlsCurrentBitrate(IMediaPlayer mp, long bandwidth, int width);
    }

    public interface OnAudioPCMListener {
        void onAudioPCMAvailable(IMediaPlayer mp, ByteBuffer pcm, int numOfFrames, long sampleRate, int channels, int bitsPerSample, int sourceType);
    }

    public interface OnVideoRawDataListener {
        void onVideoRawDataAvailable(IMediaPlayer mp, ByteBuffer raw, int lineSize, long timeOfPresentationInNanos, int err, int flags, int bytesPerPixel);
    }
}

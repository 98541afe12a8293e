/*
 * Holds one process-wide, mutable set of player options as plain fields, each with a getter and a
 * setter. getInstance builds the single object on first use, and every caller after that shares
 * it, so a setter call changes the value for all readers. No setter checks, clamps or converts its
 * argument, so ranges and pairings such as a minimum below its maximum are left to the code that
 * reads them. Of the shown code, QosReporter reads isEnableQos for every record, so that flag
 * takes effect from the next event.
 */
package com.renvavan.mediaplayer.sdk.lib.settings;

/**
 * Process-wide SDK settings. The app sets them before it creates a CNCVideoView; the view reads
 * them when it opens a source. The defaults pass CNCVideoView.applyConfigLimits unchanged.
 */
public class CNCSDKSettings {

    /**
     * Volatile so the double-checked getInstance never hands out a reference to an object whose
     * field defaults are not yet visible to the reading thread.
     */
    private static volatile CNCSDKSettings instance;

    /**
     * Every boolean field here starts false, the Java default, since none of them has an
     * initializer.
     */
    private boolean live;  // whether the source is a live stream
    private int logLevel = 1;  // 0 verbose, 1 debug, 2 warn
    private boolean enableQos;
    /**
     * Four separate view flags, all false by default; being independent booleans, nothing in this
     * class stops more than one of them from being true at once.
     */
    private boolean enableSurfaceView;
    private boolean enableTextureView;
    private boolean enableNoView;
    private boolean enableDetachedSurfaceTextureView;
    /**
     * These flags are likewise independent and start false; each setter changes only its own
     * field.
     */
    private boolean enableBackgroundPlay;
    private boolean enableBackgroundRecoding;
    private boolean disableDecodeVideoInBackground;
    private boolean enhanceVideoDecodeQuality;
    private boolean enableFirstScreenAcceleration;
    private boolean enableConnectionTimeout;
    /**
     * Seconds, 30 by default; this value is kept whatever enableConnectionTimeout holds, and that
     * flag starts false.
     */
    private int connectionTimeoutInSecond = 30;
    /**
     * Milliseconds, 0 by default.
     */
    private int bufferingTimeInMs = 0;
    private boolean usingCatchLiveDelay;
    /**
     * Milliseconds, 6000 (6 s) by default; stored apart from usingCatchLiveDelay, which starts
     * false.
     */
    private int catchLiveDelayTimeInMs = 6000;
    private int framedrop = 3;
    /**
     * Recording bounds in milliseconds: MP4 from 3000 to 60000 (3 s to 60 s) and GIF from 1000 to
     * 30000 (1 s to 30 s) by default.
     */
    private int minMp4RecodingTimeInMs = 3000;
    private int maxMp4RecodingTimeInMs = 60000;
    private int minGifRecodingTimeInMs = 1000;
    private int maxGifRecodingTimeInMs = 30000;
    /**
     * Starts as an empty string rather than null.
     */
    private String fileRecodingPath = "";
    /**
     * Starts at 1.0f and is held as a float with no range.
     */
    private float currentSelectedSpeed = 1.0f;
    private boolean usingMediaCodec;
    private boolean usingMediaCodecAutoRotate;
    private boolean usingOpenSLES;
    private boolean usingAccurateSeek;
    private boolean usingLocalCache;
    private boolean usingHlsAdaptation;
    /**
     * Held as a long, 0 by default.
     */
    private long initBitrate = 0;
    private boolean usingHWHevcAvc;
    private String hevcServerUrl = "";  // base address of the HEVC configuration server; empty means no request
    private boolean interceptAVData;
    private boolean getAVDataFastest;
    /**
     * These strings start empty and are returned exactly as they were last set.
     */
    private String overlayFormat = "";
    private String mp4DrmHeadKey = "";
    private String mp4DrmBodyKey = "";
    /**
     * Four independent proxy-type flags, all false by default; nothing here keeps more than one
     * from being true.
     */
    private boolean usingHttp;
    private boolean usingHttps;
    private boolean usingSocks4;
    private boolean usingSocks5;
    /**
     * Hostname and credentials start as empty strings and the port at 0.
     */
    private String proxyHostname = "";
    private int proxyPort = 0;
    private String proxyUsername = "";
    private String proxyPassword = "";
    /**
     * Both start as empty strings and are stored exactly as given.
     */
    private String authAppId = "";
    private String authKey = "";

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from building two objects.
     */
    public static CNCSDKSettings getInstance() {
        if (instance == null) {
            synchronized (CNCSDKSettings.class) {
                if (instance == null) {
                    instance = new CNCSDKSettings();
                }
            }
        }
        return instance;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        // Any int is stored; values outside those listed on the field are not rejected.
        this.logLevel = logLevel;
    }

    public boolean isEnableQos() {
        return enableQos;
    }

    public void setEnableQos(boolean enableQos) {
        // QosReporter reads this before every record, so a change applies from the next event on.
        this.enableQos = enableQos;
    }

    public boolean isEnableSurfaceView() {
        return enableSurfaceView;
    }

    public void setEnableSurfaceView(boolean enableSurfaceView) {
        this.enableSurfaceView = enableSurfaceView;
    }

    public boolean isEnableTextureView() {
        return enableTextureView;
    }

    public void setEnableTextureView(boolean enableTextureView) {
        this.enableTextureView = enableTextureView;
    }

    public boolean isEnableNoView() {
        return enableNoView;
    }

    public void setEnableNoView(boolean enableNoView) {
        this.enableNoView = enableNoView;
    }

    public boolean isEnableDetachedSurfaceTextureView() {
        return enableDetachedSurfaceTextureView;
    }

    public void setEnableDetachedSurfaceTextureView(boolean enableDetachedSurfaceTextureView) {
        this.enableDetachedSurfaceTextureView = enableDetachedSurfaceTextureView;
    }

    public boolean isEnableBackgroundPlay() {
        return enableBackgroundPlay;
    }

    public void setEnableBackgroundPlay(boolean enableBackgroundPlay) {
        this.enableBackgroundPlay = enableBackgroundPlay;
    }

    public boolean isEnableBackgroundRecoding() {
        return enableBackgroundRecoding;
    }

    public void setEnableBackgroundRecoding(boolean enableBackgroundRecoding) {
        this.enableBackgroundRecoding = enableBackgroundRecoding;
    }

    public boolean isDisableDecodeVideoInBackground() {
        return disableDecodeVideoInBackground;
    }

    public void setDisableDecodeVideoInBackground(boolean disableDecodeVideoInBackground) {
        this.disableDecodeVideoInBackground = disableDecodeVideoInBackground;
    }

    public boolean isEnhanceVideoDecodeQuality() {
        return enhanceVideoDecodeQuality;
    }

    public void setEnhanceVideoDecodeQuality(boolean enhanceVideoDecodeQuality) {
        this.enhanceVideoDecodeQuality = enhanceVideoDecodeQuality;
    }

    public boolean isEnableFirstScreenAcceleration() {
        return enableFirstScreenAcceleration;
    }

    public void setEnableFirstScreenAcceleration(boolean enableFirstScreenAcceleration) {
        this.enableFirstScreenAcceleration = enableFirstScreenAcceleration;
    }

    public boolean isEnableConnectionTimeout() {
        return enableConnectionTimeout;
    }

    public void setEnableConnectionTimeout(boolean enableConnectionTimeout) {
        this.enableConnectionTimeout = enableConnectionTimeout;
    }

    public int getConnectionTimeoutInSecond() {
        return connectionTimeoutInSecond;
    }

    public void setConnectionTimeoutInSecond(int connectionTimeoutInSecond) {
        // Stored as given: zero or a negative number is kept without complaint.
        this.connectionTimeoutInSecond = connectionTimeoutInSecond;
    }

    public int getBufferingTimeInMs() {
        return bufferingTimeInMs;
    }

    public void setBufferingTimeInMs(int bufferingTimeInMs) {
        this.bufferingTimeInMs = bufferingTimeInMs;
    }

    public boolean isUsingCatchLiveDelay() {
        return usingCatchLiveDelay;
    }

    public void setUsingCatchLiveDelay(boolean usingCatchLiveDelay) {
        this.usingCatchLiveDelay = usingCatchLiveDelay;
    }

    public int getCatchLiveDelayTimeInMs() {
        return catchLiveDelayTimeInMs;
    }

    public void setCatchLiveDelayTimeInMs(int catchLiveDelayTimeInMs) {
        this.catchLiveDelayTimeInMs = catchLiveDelayTimeInMs;
    }

    public int getFramedrop() {
        return framedrop;
    }

    public void setFramedrop(int framedrop) {
        // Stored unchanged; no range is enforced here.
        this.framedrop = framedrop;
    }

    public int getMinMp4RecodingTimeInMs() {
        return minMp4RecodingTimeInMs;
    }

    public void setMinMp4RecodingTimeInMs(int minMp4RecodingTimeInMs) {
        // Each bound is set on its own, so a minimum above the current maximum is accepted; the
        // same holds for the other three recording bounds.
        this.minMp4RecodingTimeInMs = minMp4RecodingTimeInMs;
    }

    public int getMaxMp4RecodingTimeInMs() {
        return maxMp4RecodingTimeInMs;
    }

    public void setMaxMp4RecodingTimeInMs(int maxMp4RecodingTimeInMs) {
        this.maxMp4RecodingTimeInMs = maxMp4RecodingTimeInMs;
    }

    public int getMinGifRecodingTimeInMs() {
        return minGifRecodingTimeInMs;
    }

    public void setMinGifRecodingTimeInMs(int minGifRecodingTimeInMs) {
        this.minGifRecodingTimeInMs = minGifRecodingTimeInMs;
    }

    public int getMaxGifRecodingTimeInMs() {
        return maxGifRecodingTimeInMs;
    }

    public void setMaxGifRecodingTimeInMs(int maxGifRecodingTimeInMs) {
        this.maxGifRecodingTimeInMs = maxGifRecodingTimeInMs;
    }

    public String getFileRecodingPath() {
        return fileRecodingPath;
    }

    public void setFileRecodingPath(String fileRecodingPath) {
        // A null path is stored as null, unlike the empty-string default.
        this.fileRecodingPath = fileRecodingPath;
    }

    public float getCurrentSelectedSpeed() {
        return currentSelectedSpeed;
    }

    public void setCurrentSelectedSpeed(float currentSelectedSpeed) {
        // No range check; zero or a negative value is kept.
        this.currentSelectedSpeed = currentSelectedSpeed;
    }

    public boolean isUsingMediaCodec() {
        return usingMediaCodec;
    }

    public void setUsingMediaCodec(boolean usingMediaCodec) {
        this.usingMediaCodec = usingMediaCodec;
    }

    public boolean isUsingMediaCodecAutoRotate() {
        return usingMediaCodecAutoRotate;
    }

    public void setUsingMediaCodecAutoRotate(boolean usingMediaCodecAutoRotate) {
        this.usingMediaCodecAutoRotate = usingMediaCodecAutoRotate;
    }

    public boolean isUsingOpenSLES() {
        return usingOpenSLES;
    }

    public void setUsingOpenSLES(boolean usingOpenSLES) {
        this.usingOpenSLES = usingOpenSLES;
    }

    public boolean isUsingAccurateSeek() {
        return usingAccurateSeek;
    }

    public void setUsingAccurateSeek(boolean usingAccurateSeek) {
        this.usingAccurateSeek = usingAccurateSeek;
    }

    public boolean isUsingLocalCache() {
        return usingLocalCache;
    }

    public void setUsingLocalCache(boolean usingLocalCache) {
        this.usingLocalCache = usingLocalCache;
    }

    public boolean isUsingHlsAdaptation() {
        return usingHlsAdaptation;
    }

    public void setUsingHlsAdaptation(boolean usingHlsAdaptation) {
        this.usingHlsAdaptation = usingHlsAdaptation;
    }

    public long getInitBitrate() {
        return initBitrate;
    }

    public void setInitBitrate(long initBitrate) {
        // Stored as given; a negative value is not rejected.
        this.initBitrate = initBitrate;
    }

    public boolean isUsingHWHevcAvc() {
        return usingHWHevcAvc;
    }

    public void setUsingHWHevcAvc(boolean usingHWHevcAvc) {
        this.usingHWHevcAvc = usingHWHevcAvc;
    }

    public String getHevcServerUrl() {
        return hevcServerUrl;
    }

    public void setHevcServerUrl(String hevcServerUrl) {
        // Stored as given; a null is not turned into an empty string, so a later reader sees null
        // rather than the empty default.
        this.hevcServerUrl = hevcServerUrl;
    }

    public boolean isInterceptAVData() {
        return interceptAVData;
    }

    public void setInterceptAVData(boolean interceptAVData) {
        this.interceptAVData = interceptAVData;
    }

    public boolean isGetAVDataFastest() {
        return getAVDataFastest;
    }

    public void setGetAVDataFastest(boolean getAVDataFastest) {
        this.getAVDataFastest = getAVDataFastest;
    }

    public String getOverlayFormat() {
        return overlayFormat;
    }

    public void setOverlayFormat(String overlayFormat) {
        this.overlayFormat = overlayFormat;
    }

    public String getMp4DrmHeadKey() {
        return mp4DrmHeadKey;
    }

    public void setMp4DrmHeadKey(String mp4DrmHeadKey) {
        this.mp4DrmHeadKey = mp4DrmHeadKey;
    }

    public String getMp4DrmBodyKey() {
        return mp4DrmBodyKey;
    }

    public void setMp4DrmBodyKey(String mp4DrmBodyKey) {
        this.mp4DrmBodyKey = mp4DrmBodyKey;
    }

    public boolean isUsingHttp() {
        return usingHttp;
    }

    public void setUsingHttp(boolean usingHttp) {
        this.usingHttp = usingHttp;
    }

    public boolean isUsingHttps() {
        return usingHttps;
    }

    public void setUsingHttps(boolean usingHttps) {
        this.usingHttps = usingHttps;
    }

    public boolean isUsingSocks4() {
        return usingSocks4;
    }

    public void setUsingSocks4(boolean usingSocks4) {
        this.usingSocks4 = usingSocks4;
    }

    public boolean isUsingSocks5() {
        return usingSocks5;
    }

    public void setUsingSocks5(boolean usingSocks5) {
        this.usingSocks5 = usingSocks5;
    }

    public String getProxyHostname() {
        return proxyHostname;
    }

    public void setProxyHostname(String proxyHostname) {
        this.proxyHostname = proxyHostname;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        // Any int is kept, including 0, the default, and values outside the TCP port range 0 to
        // 65535.
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getAuthAppId() {
        return authAppId;
    }

    public void setAuthAppId(String authAppId) {
        this.authAppId = authAppId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        // Stored as given and returned unchanged by getAuthKey.
        this.authKey = authKey;
    }
}

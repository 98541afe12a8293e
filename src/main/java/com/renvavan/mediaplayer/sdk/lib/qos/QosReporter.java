/*
 * Builds one text line per playback event and writes it through ALog.i. Both onEvent and
 * onStopEvent go through report, which checks the QoS switch and appends the shared client id, the
 * subclass's stream type, the event and the view's URL. It then adds the event's figures from
 * appendFigures, and last a reason, which only onStopEvent can supply. The client id is static, so
 * the live and vod reporters print the same one.
 */
package com.renvavan.mediaplayer.sdk.lib.qos;

import com.renvavan.mediaplayer.sdk.lib.settings.CNCSDKSettings;
import com.renvavan.mediaplayer.sdk.lib.utils.log.ALog;
import com.renvavan.mediaplayer.sdk.lib.videoview.CNCVideoView;

/**
 * Quality-of-service records of playback. A record is one log line with the client id, the
 * stream type, the event, the URL and the view's figures for that event; records are written only
 * while CNCSDKSettings.isEnableQos() is on, at every log level.
 */
public abstract class QosReporter {

    public static final String TAG = "QosReporter";

    /** The reasons a stop record gives. */
    public enum PlayerEvent {
        PLAY_STOP, PLAY_PAUSE, TIMEOUT, DATA_ERR
    }

    /**
     * Volatile static so an id set on one thread is seen by reports made on any other thread;
     * empty until setClientId is called.
     */
    private static volatile String clientId = "";

    public static void setClientId(String id) {
        // A null id is stored as an empty string, because StringBuilder.append would otherwise
        // print the word null into every record.
        clientId = id == null ? "" : id;
    }

    /** "live" or "vod". */
    protected abstract String getStreamType();

    public void onEvent(String event, CNCVideoView view) {
        report(event, view, null);
    }

    public void onStopEvent(String event, CNCVideoView view, String reason) {
        report(event, view, reason);
    }

    private void report(String event, CNCVideoView view, String reason) {
        // The switch is read on every event, so turning QoS off stops records from the very next
        // event.
        if (!CNCSDKSettings.getInstance().isEnableQos()) {
            return;
        }
        StringBuilder record = new StringBuilder()
                .append("client=").append(clientId)
                .append(" type=").append(getStreamType())
                .append(" event=").append(event)
                .append(" url=").append(view.getUrl());
        appendFigures(record, event, view);
        if (reason != null) {
            record.append(" reason=").append(reason);
        }
        ALog.i(TAG, record.toString(), true);
    }

    private void appendFigures(StringBuilder record, String event, CNCVideoView view) {
        // Picks the figures by exact event name; any name not listed, such as a stop event, falls
        // to the default and gets position and duration.
        switch (event) {
            case "DECODE_TO_SHOW_FIRST":
                record.append(" loadCost=").append(view.getLoadCost())
                        .append(" firstScreenCost=").append(view.getFirstScreenCost());
                break;
            case "MEDIADATA_ARRIVE":
                record.append(" loadCost=").append(view.getLoadCost());
                break;
            case "SEEKING_START":
                record.append(" position=").append(view.getCurrentPosition());
                break;
            case "SEEKING_END":
                record.append(" seekCost=").append(view.getSeekCost());
                break;
            case "BUFFERING_START":
            case "BUFFERING_END":
                record.append(" bufferPercent=").append(view.getBufferPercentage());
                break;
            case "BITRATE":
                record.append(" bitRate=").append(view.getBitRate())
                        .append(" tcpSpeed=").append(view.getTcpSpeed());
                break;
            default:
                record.append(" position=").append(view.getCurrentPosition())
                        .append(" duration=").append(view.getDuration());
                break;
        }
    }
}

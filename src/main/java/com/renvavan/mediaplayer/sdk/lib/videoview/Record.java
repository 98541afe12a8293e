/*
 * Holds the two enums used by recordings; each stop reason carries a Chinese description, which
 * getReasonString returns.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * The states of a recording and the reasons it stops.
 */
public class Record {

    public enum RecordState {
        IDLE, STARTED, STOPING, STOPING_INSTANT
    }

    /**
     * One of these is passed with each succeeded or failed event of IFileRecodingEventsListener.
     */
    public enum RecordStopReason {
        NORMAL("正常结束"),
        PLAY_END("播放结束"),
        PERIOD_EXCEEDS("录制时长超过上限"),
        PERIOD_NOT_ENOUGH("录制时长不足"),
        UNKNOW("未知原因");

        private final String reasonString;

        RecordStopReason(String reasonString) {
            this.reasonString = reasonString;
        }

        public String getReasonString() {
            return reasonString;
        }
    }
}

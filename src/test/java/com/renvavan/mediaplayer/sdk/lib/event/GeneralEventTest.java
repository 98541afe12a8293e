/*
 * Checks that getEventString finds messages in each code table and falls back when none matches.
 * Both signs of a Linux error number give the same text, as -110 and 110 show. An unknown negative
 * code is reported as a Linux error with its absolute value (-42 gives 42). An unknown positive
 * one is reported as an error type with the code itself (405).
 */
package com.renvavan.mediaplayer.sdk.lib.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeneralEventTest {

    @Test
    public void answersEachTableAndTheFallbacks() {
        assertEquals("SDK初始化成功", GeneralEvent.getEventString(1001));
        assertEquals("Expired SDK", GeneralEvent.getEventString(2101));
        assertEquals("http 404错误", GeneralEvent.getEventString(404));
        assertEquals("硬件解码器初始化失败", GeneralEvent.getEventString(3441));
        assertEquals("End of file", GeneralEvent.getEventString(PlayEvent.AVERROR_EOF));
        assertEquals("Server returned 404 Not Found", GeneralEvent.getEventString(PlayEvent.AVERROR_HTTP_NOT_FOUND));
        assertEquals("Connection timed out", GeneralEvent.getEventString(-110));
        assertEquals("Connection timed out", GeneralEvent.getEventString(110));
        assertEquals("linux错误码：42", GeneralEvent.getEventString(-42));
        assertEquals("错误类型：405", GeneralEvent.getEventString(405));
    }

    @Test
    public void errorTagsHaveFfmpegValues() {
        assertEquals(-541478725, PlayEvent.AVERROR_EOF);
        assertEquals(-0x343034F8, PlayEvent.AVERROR_HTTP_NOT_FOUND);
    }
}

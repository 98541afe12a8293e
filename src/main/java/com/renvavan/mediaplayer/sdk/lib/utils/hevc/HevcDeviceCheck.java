package com.renvavan.mediaplayer.sdk.lib.utils.hevc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Tells whether the device has a hardware HEVC (H.265) decoder.
 */
public class HevcDeviceCheck {

    private static final String HEVC_MIME = "video/hevc";

    public static boolean isHevcSupported() {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder())
                continue;
            for (String type : info.getSupportedTypes()) {
                if (HEVC_MIME.equalsIgnoreCase(type) && isHardware(info))
                    return true;
            }
        }
        return false;
    }

    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return info.isHardwareAccelerated();
        // Before API 29 the software codecs are known by their name prefix.
        String name = info.getName();
        return !name.startsWith("OMX.google.") && !name.startsWith("c2.android.");
    }
}

/*
 * Defines the playback-side event codes and turns any of them into readable text. The codes come
 * from four families: HTTP status values reported as-is, SDK playback codes in the 34xx and 54xx
 * ranges, FFmpeg-style tags built by FourCcUtil.makeErrorTag, and Linux errno numbers.
 * getPlayMessage checks these in that order, first through an if-chain and then through a switch
 * on the absolute value. It finishes with a numeric fallback, so it never returns null or "none".
 * GeneralEvent.getEventString calls it last, after the general and authorization tables.
 */
package com.renvavan.mediaplayer.sdk.lib.event;

import com.renvavan.mediaplayer.sdk.lib.utils.FourCcUtil;

public class PlayEvent
{
    /*
     * 播放请求返回相关错误码
     */
    public static final int HTTP_BAD_REQUEST                  = 400;//http错误:400
    public static final int HTTP_UNAUTHORIZED                 = 401;//http错误:401
    public static final int HTTP_FORBIDDEN                    = 403;//http错误:403
    public static final int HTTP_NOT_FOUND                    = 404;//http错误:404
    public static final int HTTP_OTHER_4XX                    = 499;//http错误:4xx
    public static final int HTTP_SERVER_ERROR                 = 599;//http错误:5xx

    /**
     * The 5xxx codes here report a success or a notice, and the 34xx codes report failures. For
     * example, 5441 is the notice for switching to software decoding, listed next to 3441, the
     * hardware decoder init failure.
     */
    public static final int PLAY_REQUEST_SUCCSS               = 5401;//请求成功

    public static final int PLAYER_INIT_FAILED                = 3401;//播放器初始化失败
    public static final int UNRESOLVED_LOCAL_PATH             = 3402;//本地文件路径解析失败
    public static final int REQUEST_MEDIADATA_TIMEOUT         = 3403;//请求媒体数据超时

    public static final int HW_DECODER_INIT_FAILED            = 3441;//硬件解码器初始化失败
    public static final int SW_DECODER_SWITCHED_ON            = 5441;//自动切换至软解
    public static final int SW_DECODER_INIT_FAILED            = 3442;//软解码器初始化失败

    public static final int VIDEO_DECODING_FIALED             = 3443;//视频解码失败
    public static final int AUDIO_DECODING_FIALED             = 3444;//音频解码失败

    /*
     * FFMPEG相关错误码
     */
    public static final int AVERROR_BSF_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'B','S','F');
    public static final int AVERROR_BUG           = FourCcUtil.makeErrorTag('B','U','G','!');
    public static final int AVERROR_BUFFER_TOO_SMALL = FourCcUtil.makeErrorTag('B','U','F','S');
    public static final int AVERROR_DECODER_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'D','E','C');
    public static final int AVERROR_DEMUXER_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'D','E','M');
    public static final int AVERROR_ENCODER_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'E','N','C');
    public static final int AVERROR_EOF           = FourCcUtil.makeErrorTag('E','O','F',' ');
    public static final int AVERROR_EXIT          = FourCcUtil.makeErrorTag('E','X','I','T');
    public static final int AVERROR_EXTERNAL      = FourCcUtil.makeErrorTag('E','X','T',' ');
    public static final int AVERROR_FILTER_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'F','I','L');
    public static final int AVERROR_INVALIDDATA   = FourCcUtil.makeErrorTag('I','N','D','A');
    public static final int AVERROR_MUXER_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'M','U','X');
    public static final int AVERROR_OPTION_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'O','P','T');
    public static final int AVERROR_PATCHWELCOME  = FourCcUtil.makeErrorTag('P','A','W','E');
    public static final int AVERROR_PROTOCOL_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'P','R','O');
    public static final int AVERROR_STREAM_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'S','T','R');
    /**
     * AVERROR_BUG2 differs from AVERROR_BUG only in its last character, a space instead of '!'.
     * They are therefore separate codes with separate messages.
     */
    public static final int AVERROR_BUG2          = FourCcUtil.makeErrorTag('B','U','G',' ');
    /**
     * The four letters U, N, K, N give a tag that is distinct from GeneralEvent's 1199 and
     * AuthEvent's 2199 unknown codes, and it gets its own English message.
     */
    public static final int AVERROR_UNKNOWN       = FourCcUtil.makeErrorTag( 'U', 'N', 'K', 'N');//其它外部库产生的未设置的其它错误代码
    /**
     * Unlike the tags above, the experimental and input/output-changed codes are literal negative
     * constants. They are still compared in the same if-chain as the tags.
     */
    public static final int AVERROR_EXPERIMENTAL  = (-0x2bb2afa8);//实验类特性
    //输入改变，需要重新配置播放器（能够通过OR与AVERROR_OUTPUT_CHANGED结合使用）
    public static final int AVERROR_INPUT_CHANGED = (0x01 | (-0x636e6701));
    //输出改变，需要重新配置播放器（能够通过OR与AVERROR_INPUT_CHANGED结合使用）
    public static final int AVERROR_OUTPUT_CHANGED = (-0x636e6702);

    /**
     * The AVERROR_HTTP_* tags are a separate set from the plain 400–599 codes above.
     * getPlayMessage gives these tags English server-reply messages, while the plain codes get
     * short Chinese ones; for example, HTTP_NOT_FOUND gives "http 404错误".
     */
    public static final int AVERROR_HTTP_BAD_REQUEST = FourCcUtil.makeErrorTag(0xF8,'4','0','0'); ///< 400
    public static final int AVERROR_HTTP_UNAUTHORIZED = FourCcUtil.makeErrorTag(0xF8,'4','0','1'); ///< 401
    public static final int AVERROR_HTTP_FORBIDDEN = FourCcUtil.makeErrorTag(0xF8,'4','0','3'); ///< 403
    public static final int AVERROR_HTTP_NOT_FOUND = FourCcUtil.makeErrorTag(0xF8,'4','0','4'); ///< 404
    public static final int AVERROR_HTTP_OTHER_4XX = FourCcUtil.makeErrorTag(0xF8,'4','X','X'); ///< 4XX
    public static final int AVERROR_HTTP_SERVER_ERROR = FourCcUtil.makeErrorTag(0xF8,'5','X','X'); ///< 5XX

    //socks5 and socks4 proxy errors
    public static final int CNC_AVERROR_SOCKS5_PROXY_ERROR = FourCcUtil.makeErrorTag('S','5','P','E');
    public static final int CNC_AVERROR_SOCKS4_PROXY_ERROR = FourCcUtil.makeErrorTag('S','4','P','E');

    /**
     * Linux errno numbers, stored as positive values. getPlayMessage matches them against the
     * absolute value of the event, so both 22 and -22 resolve to "Invalid argument". Only the
     * numbers listed here get named messages; any other magnitude below 200 gets a numbered Linux
     * message at the end.
     */
    public static final int E2BIG             =           (7); /* Argument list too long */
    public static final int EACCES            =               (13); /* Permission denied */
    public static final int EAGAIN            =              (11); /* Try again */
    public static final int EBADF             =               (9); /* Bad file number */
    public static final int EBUSY             =              (16); /* Device or resource busy */
    public static final int ECHILD            =              (10); /* No child processes */
    public static final int EDEADLK           =             (35); /* Resource deadlock avoided */
    public static final int EDOM              =          (33); /* Math argument out of domain of func */
    public static final int EEXIST            =              (17); /* File exists */
    public static final int EFAULT            =               (14); /* Bad address */
    public static final int EFBIG             =              (27); /* File too large */
    public static final int EILSEQ            =         (84); /* Illegal byte sequence. */
    public static final int EINTR             =               (4); /* Interrupted system call */
    public static final int EINVAL            =              (22); /* Invalid argument */
    public static final int EIO               =                 (5); /* I/O error */
    public static final int EISDIR            =              (21); /* Is a directory */
    public static final int EMFILE            =              (24); /* Too many open files */
    public static final int EMLINK            =              (31); /* Too many links */
    public static final int ENAMETOOLONG      =        (36); /* Filename too long */
    public static final int ENFILE            =              (23); /* File table overflow */
    public static final int ENODEV            =              (19); /* No such device */
    public static final int ENOENT            =              (2);  /* No such file or directory */
    public static final int ENOEXEC           =             (8);  /* Exec format error */
    public static final int ENOLCK            =              (37); /* No record locks available */
    public static final int ENOMEM            =              (12); /* Out of memory */
    public static final int ENOSPC            =              (28); /* No space left on device */
    public static final int ENOSYS            =          (38); /* Function not implemented. */
    public static final int ENOTDIR           =              (20); /* Not a directory */
    public static final int ENOTEMPTY         =        (39); /* Directory not empty */
    public static final int ENOTTY            =             (25); /* Not a typewriter */
    public static final int ENXIO             =               (6); /* No such device or address */
    public static final int EPERM             =              (1);  /* Operation not permitted */
    public static final int EPIPE             =              (32); /* Broken pipe */
    public static final int ERANGE            =              (34); /* Math result not representable */
    public static final int EROFS             =              (30); /* Read-only file system */
    public static final int ESPIPE            =              (29); /* Illegal seek */
    public static final int ESRCH             =               (3);  /* No such process */
    public static final int EXDEV             =              (18); /* Cross-device link */
    /**
     * The network errno values (100 and above) have no trailing comments but are matched in the
     * same way; for example, -110 gives "Connection timed out".
     */
    public static final int ENETDOWN          =              (100);
    public static final int ENETUNREACH       =              (101);
    public static final int ECONNRESET        =              (104);
    public static final int ETIMEDOUT         =              (110);
    public static final int ECONNREFUSED      =              (111);
    public static final int EHOSTUNREACH      =              (113);

    /**
     * Resolves a play event number to text in three stages. First it compares the value exactly
     * against each HTTP, playback and tag constant. Then it runs a switch over the errno values on
     * Math.abs(playEvent). Last, it applies two fallbacks split at 200. Every path returns a
     * non-null string, which is what lets GeneralEvent.getEventString stop here.
     */
    public static String getPlayMessage(int playEvent)
    {
        // Each match returns at once, so the first equal constant wins. A later constant with the
        // same value as an earlier one would never be reached. For example, 401 returns "http
        // 401错误" before any tag is checked.
        if (playEvent == PlayEvent.HTTP_BAD_REQUEST)//http返回码
        {
            return "http 400错误";
        }
        else if (playEvent == PlayEvent.HTTP_UNAUTHORIZED)
        {
            return "http 401错误";
        }
        else if (playEvent == PlayEvent.HTTP_FORBIDDEN)
        {
            return "http 403错误";
        }
        else if (playEvent == PlayEvent.HTTP_NOT_FOUND)
        {
            return "http 404错误";
        }
        else if (playEvent == PlayEvent.HTTP_OTHER_4XX)
        {
            return "http 4xx错误";
        }
        else if (playEvent == PlayEvent.HTTP_SERVER_ERROR)
        {
            return "http 5xx错误";
        }
        else if (playEvent == PlayEvent.PLAY_REQUEST_SUCCSS)
        {
            return "请求成功";
        }
        else if (playEvent == PlayEvent.PLAYER_INIT_FAILED)
        {
            return "播放器初始化失败";
        }
        else if (playEvent == PlayEvent.UNRESOLVED_LOCAL_PATH)
        {
            return "路径解析失败";
        }
        else if (playEvent == PlayEvent.REQUEST_MEDIADATA_TIMEOUT)
        {
            return "请求媒体数据超时";
        }
        else if (playEvent == PlayEvent.HW_DECODER_INIT_FAILED)
        {
            return "硬件解码器初始化失败";
        }
        else if (playEvent == PlayEvent.SW_DECODER_SWITCHED_ON)
        {
            return "自动切换至软解提示";
        }
        else if (playEvent == PlayEvent.SW_DECODER_INIT_FAILED)
        {
            return "软件解码器初始化失败";
        }
        else if (playEvent == PlayEvent.VIDEO_DECODING_FIALED)
        {
            return "视频解码失败";
        }
        else if (playEvent == PlayEvent.AUDIO_DECODING_FIALED)
        {
            return "音频解码失败";
        }
        //****FFMPEG相关错误码描述****
        else if (playEvent == PlayEvent.AVERROR_BSF_NOT_FOUND)
        {
            return "Bitstream filter not found";
        }
        else if (playEvent == PlayEvent.AVERROR_BUG)
        {
            return "Internal bug, also see AVERROR_BUG2";
        }
        else if (playEvent == PlayEvent.AVERROR_BUFFER_TOO_SMALL)
        {
            return "Buffer too small";
        }
        else if (playEvent == PlayEvent.AVERROR_DECODER_NOT_FOUND)
        {
            return "Decoder not found";
        }
        else if (playEvent == PlayEvent.AVERROR_DEMUXER_NOT_FOUND)
        {
            return "Demuxer not found";
        }
        else if (playEvent == PlayEvent.AVERROR_ENCODER_NOT_FOUND)
        {
            return "Encoder not found";
        }
        else if (playEvent == PlayEvent.AVERROR_EOF)
        {
            return "End of file";
        }
        else if (playEvent == PlayEvent.AVERROR_EXIT)
        {
            return "Immediate exit was requested; the called function should not be restarted";
        }
        else if (playEvent == PlayEvent.AVERROR_EXTERNAL)
        {
            return "Generic error in an external library";
        }
        else if (playEvent == PlayEvent.AVERROR_FILTER_NOT_FOUND)
        {
            return "Filter not found";
        }
        else if (playEvent == PlayEvent.AVERROR_INVALIDDATA)
        {
            return "Invalid data found when processing input";
        }
        else if (playEvent == PlayEvent.AVERROR_MUXER_NOT_FOUND)
        {
            return "Muxer not found";
        }
        else if (playEvent == PlayEvent.AVERROR_OPTION_NOT_FOUND)
        {
            return "Option not found";
        }
        else if (playEvent == PlayEvent.AVERROR_PATCHWELCOME)
        {
            return "Not yet implemented in FFmpeg, patches welcome";
        }
        else if (playEvent == PlayEvent.AVERROR_PROTOCOL_NOT_FOUND)
        {
            return "Protocol not found";
        }
        else if (playEvent == PlayEvent.AVERROR_STREAM_NOT_FOUND)
        {
            return "Stream not found";
        }
        else if (playEvent == PlayEvent.AVERROR_BUG2)
        {
            return "Internal bug";
        }
        else if (playEvent == PlayEvent.AVERROR_UNKNOWN)
        {
            return "Unknown error, typically from an external library";
        }
        else if (playEvent == PlayEvent.AVERROR_EXPERIMENTAL)
        {
            return "Experimental feature";
        }
        else if (playEvent == PlayEvent.AVERROR_INPUT_CHANGED)
        {
            return "Input changed between calls. Reconfiguration is required. (can be OR-ed with AVERROR_OUTPUT_CHANGED)";
        }
        else if (playEvent == PlayEvent.AVERROR_OUTPUT_CHANGED)
        {
            return "Output changed between calls. Reconfiguration is required. (can be OR-ed with AVERROR_INPUT_CHANGED)";
        }
        else if (playEvent == PlayEvent.AVERROR_HTTP_BAD_REQUEST)
        {
            return "Server returned 400 Bad Request";
        }
        else if (playEvent == PlayEvent.AVERROR_HTTP_UNAUTHORIZED)
        {
            return "Server returned 401 Unauthorized (authorization failed)";
        }
        else if (playEvent == PlayEvent.AVERROR_HTTP_FORBIDDEN)
        {
            return "Server returned 403 Forbidden (access denied)";
        }
        else if (playEvent == PlayEvent.AVERROR_HTTP_NOT_FOUND)
        {
            return "Server returned 404 Not Found";
        }
        else if (playEvent == PlayEvent.AVERROR_HTTP_OTHER_4XX)
        {
            // This text excludes 400, 401, 403 and 404 because those statuses have their own tags,
            // which are tested just above.
            return "Server returned 4XX Client Error, but not one of 40{0,1,3,4}";
        }
        else if (playEvent == PlayEvent.AVERROR_HTTP_SERVER_ERROR)
        {
            return "Server returned 5XX Server Error reply";
        }
        else if (playEvent == PlayEvent.CNC_AVERROR_SOCKS5_PROXY_ERROR)
        {
            return "socks5代理连接错误";
        }
        else if (playEvent == PlayEvent.CNC_AVERROR_SOCKS4_PROXY_ERROR)
        {
            return "socks4代理连接错误";
        }
        //****linux错误码描述****
        switch (Math.abs(playEvent))
        {
            case PlayEvent.E2BIG:
                return "Argument list too long";
            case PlayEvent.EACCES:
                return "Permission denied";
            case PlayEvent.EAGAIN:
                return "Resource temporarily unavailable";
            case PlayEvent.EBADF:
                return "Bad file descriptor";
            case PlayEvent.EBUSY:
                return "Device or resource busy";
            case PlayEvent.ECHILD:
                return "No child processes";
            case PlayEvent.EDEADLK:
                return "Resource deadlock avoided";
            case PlayEvent.EDOM:
                return "Numerical argument out of domain";
            case PlayEvent.EEXIST:
                return "File exists";
            case PlayEvent.EFAULT:
                return "Bad address";
            case PlayEvent.EFBIG:
                return "File too large";
            case PlayEvent.EILSEQ:
                return "Illegal byte sequence";
            case PlayEvent.EINTR:
                return "Interrupted system call";
            case PlayEvent.EINVAL:
                return "Invalid argument";
            case PlayEvent.EIO:
                return "I/O error";
            case PlayEvent.EISDIR:
                return "Is a directory";
            case PlayEvent.EMFILE:
                return "Too many open files";
            case PlayEvent.EMLINK:
                return "Too many links";
            case PlayEvent.ENAMETOOLONG:
                return "File name too long";
            case PlayEvent.ENFILE:
                return "Too many open files in system";
            case PlayEvent.ENODEV:
                return "No such device";
            case PlayEvent.ENOENT:
                return "No such file or directory";
            case PlayEvent.ENOEXEC:
                return "Exec format error";
            case PlayEvent.ENOLCK:
                return "No locks available";
            case PlayEvent.ENOMEM:
                return "Cannot allocate memory";
            case PlayEvent.ENOSPC:
                return "No space left on device";
            case PlayEvent.ENOSYS:
                return "Function not implemented";
            case PlayEvent.ENOTDIR:
                return "Not a directory";
            case PlayEvent.ENOTEMPTY:
                return "Directory not empty";
            case PlayEvent.ENOTTY:
                return "Inappropriate I/O control operation";
            case PlayEvent.ENXIO:
                return "No such device or address";
            case PlayEvent.EPERM:
                return "Operation not permitted";
            case PlayEvent.EPIPE:
                return "Broken pipe";
            case PlayEvent.ERANGE:
                return "Result too large";
            case PlayEvent.EROFS:
                return "Read-only file system";
            case PlayEvent.ESPIPE:
                return "Illegal seek";
            case PlayEvent.ESRCH:
                return "No such process";
            case PlayEvent.EXDEV:
                return "Cross-device link";
            case PlayEvent.ENETDOWN:
                return "Network is down";
            case PlayEvent.ENETUNREACH:
                return "Network is unreachable";
            case PlayEvent.ECONNRESET:
                return "Connection reset by peer";
            case PlayEvent.ETIMEDOUT:
                return "Connection timed out";
            case PlayEvent.ECONNREFUSED:
                return "Connection refused";
            case PlayEvent.EHOSTUNREACH:
                return "No route to host";
            // Unmatched values break out to the range test below instead of returning, so the
            // method always goes on to produce a fallback message.
            default:
                break;

        }
        // Values with a magnitude under 200 are still reported as Linux codes with their number;
        // for example, -150 gives "linux错误码：150".
        if (Math.abs(playEvent) < 200)
        {
            return "linux错误码：" + Math.abs(playEvent);
        }
        // Larger or unclassified values end here with their original signed number, so callers
        // always receive text. For example, 5000 gives "错误类型：5000" and -500 gives "错误类型：-500".
        return "错误类型：" + playEvent;
    }
}

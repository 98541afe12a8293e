/*
 * Holds the general SDK event codes with their Chinese message strings, and provides the public
 * entry point that turns any event number into text. The codes cover initialisation, requests,
 * recording and screenshots (1xxx), storage and network warnings (15xx) and adaptive-bitrate
 * notices (16xx). getEventString tries the general table first, then AuthEvent, then PlayEvent. It
 * moves on only while the result still equals the "none" sentinel. PlayEvent.getPlayMessage always
 * builds some text, so the chain as a whole never returns "none".
 */
package com.renvavan.mediaplayer.sdk.lib.event;

public class GeneralEvent
{
    public static final int SDK_INIT_SUCCESS                  = 1001;//表示SDK初始化成功事件
    public static final int PARAMETER_ERROR                   = 1101;//输入参数错误

    public static final int SDK_ERROR                         = 1103;
    public static final int SDK_INIT_FAILED                   = 1104;
    public static final int SERVER_RESPONSE_ERROR             = 1105;//服务器响应错误
    public static final int SDK_UNINIT                        = 1106;//SDK未初始化
    public static final int SERVER_NO_RESPONSE                = 1107;//服务器响应超时
    public static final int INVALID_URL                       = 1108;//URL无效
    public static final int URL_UNRESOLVED                    = 1109;//无法解析url
    public static final int FILE_RECODING_FAILED              = 1110;//录制失败
    /**
     * The recording-stop and recording-success codes use the 100x range next to SDK_INIT_SUCCESS,
     * not the 11xx failure range beside FILE_RECODING_FAILED. Lookups go by value, so this
     * placement only affects which numbers callers see.
     */
    public static final int FILE_RECODING_STOPING             = 1002;//录制结束
    public static final int FILE_RECODING_SUCCEED             = 1003;//录制成功
    public static final int SCREENSHOT_FAILED                 = 1113;//截图失败
    public static final int PROXY_PORT_CONNECT_FAILED         = 1116;//代理端口连接失败
    public static final int UNKNOWN_ERROR                     = 1199;//未知错误

    /**
     * The disk-space failure is 1114, which falls numerically between the screenshot (1113) and
     * proxy (1116) codes even though it is declared after them. The switch matches by value, so
     * declaration order has no effect.
     */
    public static final int FILE_RECODING_NOT_ENOUGH_DISK_SPACE = 1114;//磁盘空间不足

    public static final int FILE_RECODING_INVALID_STORAGE_PATH     = 1501;//存储路径无效
    public static final int FILE_RECODING_EARLY_TERMINATION_RISK   = 1502;//行为提前结束风险
    public static final int POOR_NETWORK_CONDITION                 = 1503;//网络环境差

    public static final int HLS_CURRENT_BITRATE_CHANGED            = 1600;//播放的码率改变
    public static final int HLS_ADAPTION_NOTIFY_NETWORK_BAD        = 1601;//当前网络差，建议降低码率

    //通用的event_string
    public static final String INIT_EVENT_STR              = "none";
    public static final String SDK_INIT_SUCCESS_STR        = "SDK初始化成功";
    public static final String PARAMETER_ERROR_STR         = "输入参数错误";
    public static final String SDK_ERROR_STR               = "SDK工作异常";
    public static final String SDK_INIT_FAILED_STR         = "SDK初始化失败";
    public static final String SERVER_RESPONSE_ERROR_STR   = "服务器响应错误";
    public static final String SDK_UNINIT_STR              = "SDK未初始化";
    public static final String SERVER_NO_RESPONSE_STR      = "服务器响应超时";
    public static final String INVALID_URL_STR             = "无效URL";
    public static final String URL_UNRESOLVED_STR          = "域名解析错误";
    public static final String FILE_RECODING_FAILED_STR    = "录制失败";
    public static final String FILE_RECODING_STOPING_STR   = "触发录制结束";
    public static final String FILE_RECODING_SUCCEED_STR   = "录制成功";
    public static final String SCREENSHOT_FAILED_STR       = "截图失败";
    public static final String PROXY_PORT_CONNECT_FAILED_STR = "代理接口连接失败";
    public static final String UNKNOWN_ERROR_STR           = "未知错误";

    public static final String FILE_RECODING_NOT_ENOUGH_DISK_SPACE_STR = "磁盘空间不足";
    public static final String FILE_RECODING_INVALID_STORAGE_PATH_STR = "存储路径无效";
    public static final String FILE_RECODING_EARLY_TERMINATION_RISK_STR = "行为提前结束风险";
    public static final String POOR_NETWORK_CONDITION_STR          = "网络环境差";
    public static final String HLS_CURRENT_BITRATE_CHANGED_STR     = "开始播放新的码率";
    public static final String HLS_HLS_ADAPTION_NETWORK_BAD_STR    = "当前网络差，建议降低码率";

    /**
     * A private exact-value switch over every int code declared in this class; for example, 1503
     * gives "网络环境差". Any unlisted value, including the auth 2xxx codes and all play codes, returns
     * "none" so that getEventString can fall through.
     */
    private static String getGeneralMessage(int event)
    {
        String ret = "none";
        switch (event)
        {
            case SDK_INIT_SUCCESS:
                ret = SDK_INIT_SUCCESS_STR;
                break;
            case PARAMETER_ERROR:
                ret = PARAMETER_ERROR_STR;
                break;
            case SDK_ERROR:
                ret = SDK_ERROR_STR;
                break;
            case SDK_INIT_FAILED:
                ret = SDK_INIT_FAILED_STR;
                break;
            case SERVER_RESPONSE_ERROR:
                ret = SERVER_RESPONSE_ERROR_STR;
                break;
            case SDK_UNINIT:
                ret = SDK_UNINIT_STR;
                break;
            case SERVER_NO_RESPONSE:
                ret = SERVER_NO_RESPONSE_STR;
                break;
            case INVALID_URL:
                ret = INVALID_URL_STR;
                break;
            case URL_UNRESOLVED:
                ret = URL_UNRESOLVED_STR;
                break;
            case FILE_RECODING_FAILED:
                ret = FILE_RECODING_FAILED_STR;
                break;
            case FILE_RECODING_STOPING:
                ret = FILE_RECODING_STOPING_STR;
                break;
            case FILE_RECODING_SUCCEED:
                ret = FILE_RECODING_SUCCEED_STR;
                break;
            case SCREENSHOT_FAILED:
                ret = SCREENSHOT_FAILED_STR;
                break;
            case PROXY_PORT_CONNECT_FAILED:
                ret = PROXY_PORT_CONNECT_FAILED_STR;
                break;
            case UNKNOWN_ERROR:
                ret = UNKNOWN_ERROR_STR;
                break;

            case FILE_RECODING_NOT_ENOUGH_DISK_SPACE:
                ret = FILE_RECODING_NOT_ENOUGH_DISK_SPACE_STR;
                break;

            case FILE_RECODING_INVALID_STORAGE_PATH:
                ret = FILE_RECODING_INVALID_STORAGE_PATH_STR;
                break;
            case FILE_RECODING_EARLY_TERMINATION_RISK:
                ret = FILE_RECODING_EARLY_TERMINATION_RISK_STR;
                break;
            case POOR_NETWORK_CONDITION:
                ret = POOR_NETWORK_CONDITION_STR;
                break;
            case HLS_CURRENT_BITRATE_CHANGED:
                ret = HLS_CURRENT_BITRATE_CHANGED_STR;
                break;
            case HLS_ADAPTION_NOTIFY_NETWORK_BAD:
                ret = HLS_HLS_ADAPTION_NETWORK_BAD_STR;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 根据事件号获取事件字符串
     * @param event 事件号
     * @return  事件号对应的事件字符串
     */
    public static String getEventString(int event)
    {
        // The general table goes first. Its 1xxx codes do not overlap AuthEvent's 2xxx codes, so
        // the order of these two lookups does not change any result.
        String output = getGeneralMessage(event);
        // equals is used instead of ==, so the test compares content and does not rely on both
        // sides being the same string instance.
        if (output.equals(GeneralEvent.INIT_EVENT_STR))
        {
            output = AuthEvent.getAuthMessage(event);
        }
        // This is reached only when neither table recognised the code. PlayEvent always returns
        // text: it covers HTTP, decoder, tag and errno codes, and ends with a generic message. For
        // example, 7777 comes back as "错误类型：7777".
        if (output.equals(GeneralEvent.INIT_EVENT_STR))
        {
            output = PlayEvent.getPlayMessage(event);
        }
        return output;
    }
}

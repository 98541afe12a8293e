/*
 * Defines the integer codes for SDK authorization events and maps each one to a fixed English
 * message. 2001 marks authorization in progress, the 21xx codes are result errors, 2151 is a
 * response error and 2199 is the catch-all. GeneralEvent.getEventString calls getAuthMessage
 * second, after the general codes. It relies on the "none" result to pass any code not listed here
 * on to the play-event lookup.
 */
package com.renvavan.mediaplayer.sdk.lib.event;

public class AuthEvent
{
    public static final int AUTHORIZING = 2001;//正在鉴权

    /*
     * 授权结果类相关错误码
     */
    public static final int SDK_EXPIRED               = 2101;//SDK过期
    public static final int VERSION_OLD               = 2102;//SDK版本太低
    public static final int SDK_UNMATCHED             = 2103;//SDK不匹配
    public static final int AUTHID_UNMATCHED          = 2104;//APPID不匹配
    public static final int AUTHKEY_UNMATCHED         = 2105;//AUTH_KEY不匹配

    public static final int AUTH_NETWORK_ERROR        = 2106;//授权网络错误

    /*
     * 授权异常返回错误码
     */
    public static final int RESP_ERROR                = 2151;//响应错误

    /*
     * 授权其他错误
     */
    public static final int UNKNOWN_ERROR             = 2199;//未知错误

    //授权类相关event_string
    public static final String AUTHORIZING_STR             = "Authorizing..";
    public static final String AUTHORIZATION_NETWORK_ERROR = "authorization network error";
    public static final String EXPIRED_SDK                 = "Expired SDK";
    public static final String VERSION_OUT_OF_DATE         = "Version out of date";
    public static final String SDK_UNMATCHED_STR           = "SDK unmatched";
    public static final String APPID_UNMATCHED             = "APPID unmatched";
    public static final String AUTH_KEY_UNMATCHED          = "AuthKey unmatched";
    public static final String RESPONSE_ERROR              = "Response error";
    public static final String UNKNOWN_AUTHORIZATION_ERROR = "Unknown authorization error";

    /**
     * Maps each code declared above to its message with an exact switch; for example, 2105 gives
     * "AuthKey unmatched". Any other value, including the general 1xxx codes or the HTTP codes,
     * leaves ret at "none". Callers treat "none" as "not found", not as a message, so this default
     * must stay equal to GeneralEvent.INIT_EVENT_STR.
     */
    public static String getAuthMessage(int event)
    {
        String ret = "none";
        switch (event)
        {
            case AUTHORIZING:
                ret = AUTHORIZING_STR;
                break;
            //授权类参数错误码解析
            case SDK_EXPIRED:
                ret = EXPIRED_SDK;
                break;
            case VERSION_OLD:
                ret = VERSION_OUT_OF_DATE;
                break;
            case SDK_UNMATCHED:
                ret = SDK_UNMATCHED_STR;
                break;
            case AUTHID_UNMATCHED:
                ret = APPID_UNMATCHED;
                break;
            case AUTHKEY_UNMATCHED:
                ret = AUTH_KEY_UNMATCHED;
                break;
            case AUTH_NETWORK_ERROR:
                ret = AUTHORIZATION_NETWORK_ERROR;
                break;
            case RESP_ERROR:
                ret = RESPONSE_ERROR;
                break;
            case UNKNOWN_ERROR:
                ret = UNKNOWN_AUTHORIZATION_ERROR;
                break;
            default:
                break;
        }
        return ret;
    }
}

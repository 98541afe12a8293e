/*
 * Authenticates the media player SDK through ValidSdk with an app id and key, and reports the
 * outcome as integer codes. requestAuth builds the shared static ValidParam and starts validation
 * with the caller's listener. checkValid reuses that parameter, or builds one from CNCSDKSettings
 * when none exists yet. It then starts validation again and polls until a result other than
 * validating appears or the wait runs out. getErrorCode turns a status into a public error code.
 */
package com.renvavan.mediaplayer.sdk.lib.auth;

import android.content.Context;
import android.text.TextUtils;

import cnc.cad.validsdk.ValidListener;
import cnc.cad.validsdk.ValidParam;
import cnc.cad.validsdk.ValidSdk;

import com.renvavan.mediaplayer.sdk.lib.event.GeneralEvent;
import com.renvavan.mediaplayer.sdk.lib.settings.CNCSDKSettings;
import com.renvavan.mediaplayer.sdk.lib.utils.log.ALog;

public class CNCMediaPlayerAuthentication {

  private static final String TAG = CNCMediaPlayerAuthentication.class.getSimpleName();
  // 验证模块出错
  public static final int RESULT_VALID_FAILED_ERROR_ID_KEY = -2;
  // 验证通信失败
  public static final int RESULT_VALID_FAILED = -1;
  // 认证中
  public static final int RESULT_VALIDATING = 0;
  // 验证成功
  public static final int RESULT_VALID_SUCCESS = 1;
  // 验证有效期过期
  public final static int RES_STATUS_OUTOFDATE = 2101;
  // 验证版本号太低
  public final static int RES_STATUS_LOW_VERSION = 2102;
  // 验证SDK类型不符
  public final static int RES_STATUS_WRONG_SDK = 2103;
  // 验证APPID与验证的不相符
  public final static int RES_STATUS_WRONG_APPID = 2104;
  // 验证APPKEY与验证的不相符
  public final static int RES_STATUS_WRONG_APPKEY = 2105;
  // 验证请求缺少参数
  public final static int RES_STATUS_PARAM_ERROR = 2106;
  // 验证通信失败
  public static final int RES_NETWORK_ERROR = -2;
  // 验证成功
  public final static int RES_STATUS_SUCCESS = 0;

  /**
   * Shared by requestAuth and checkValid; while it is null, waitForValidation makes no request and
   * returns RESULT_VALID_FAILED_ERROR_ID_KEY.
   */
  private static ValidParam validParam;

  /**
   * Milliseconds slept between two polls in waitForValidation.
   */
  public static final int CHECK_INTERVAL_TIME = 200;

  /**
   * Returns null instead of a parameter when either value is null or empty, so callers must check
   * the result.
   */
  private static ValidParam buildValidParam(String appId, String authKey) {
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(authKey)) {
      ALog.e(TAG, "authenticate appId or authKey is empty, you must provider all of them.");
      return null;
    }
    return new ValidParam("MEDIAPLAYER_SDK", 1,
        appId, authKey);
  }

  public static void requestAuth(Context context, String authAppId, String authKey, ValidListener validListener) {
    // With an empty id or key and a non-null listener, the listener gets error 1101 and no request
    // is made.
    if (TextUtils.isEmpty(authAppId) || TextUtils.isEmpty(authKey)) {
      if (validListener != null) {
        validListener.onError(1101, GeneralEvent.getEventString(1101));
        return;
      }
    }

    // Overwrites the shared parameter even with null, so a later checkValid reloads the id and key
    // from settings.
    validParam = buildValidParam(authAppId, authKey);
    if (validParam != null && context != null) {
      ValidSdk.valid(validParam, context.getApplicationContext(), validListener, 1, false);
    } else {
      ALog.e(TAG, "authenticate appId or authKey or context is empty, you must provider all of them.");
    }
  }

  private static int waitForValidation(Context context, ValidListener validListener) {
    // Stays at -2 when there is no parameter or context.
    int resultValid = RESULT_VALID_FAILED_ERROR_ID_KEY;
    if (validParam != null && context != null) {
      context = context.getApplicationContext();
      ValidSdk.valid(validParam, context, validListener, 1, false);
      resultValid = ValidSdk.checkValid(validParam, context, validListener);
      int count = 0;
      //查询等待时长，超过等待时长后就认为失败，目前设置成2s
      final int maxWaitInter = 50;
      // maxWaitInter / 5 is 10, so at most ten further polls of CHECK_INTERVAL_TIME (200 ms) run;
      // any result other than RESULT_VALIDATING ends the loop early, and a still-validating result
      // is returned as 0.
      while (resultValid == RESULT_VALIDATING && count < maxWaitInter / 5) {
        try {
          Thread.sleep(CHECK_INTERVAL_TIME);
        } catch (InterruptedException e) {
          // An interrupt is only printed, and polling carries on.
          e.printStackTrace();
        }
        resultValid = ValidSdk.checkValid(validParam, context, validListener);
        count++;
        ALog.e(TAG, " waiting authenticate  " + count + " times");
      }
    } else {
      ALog.e(TAG, "validParam or context is empty!");
    }
    return resultValid;
  }

  public static int checkValid(Context context, ValidListener validListener) {
    if (null == validParam) {
      CNCSDKSettings settings = CNCSDKSettings.getInstance();
      String authAppId = settings.getAuthAppId();
      String authKey = settings.getAuthKey();
      validParam = buildValidParam(authAppId, authKey);
    }
    return waitForValidation(context, validListener);
  }

  public static int getErrorCode(int errorType){
    // Falls back to 2199 for any status not listed below.
    int errCode = 2199;
    switch (errorType){
      case RES_STATUS_OUTOFDATE:
        errCode = 2101;
        break;
      case RES_STATUS_LOW_VERSION:
        errCode = 2102;
        break;
      case RES_STATUS_WRONG_SDK:
        errCode = 2103;
        break;
      case RES_STATUS_WRONG_APPID:
        errCode = 2104;
        break;
      case RES_STATUS_WRONG_APPKEY:
        errCode = 2105;
        break;
      // RES_NETWORK_ERROR is -2, the same value as RESULT_VALID_FAILED_ERROR_ID_KEY, so
      // getErrorCode(-2) returns 2106.
      case RES_NETWORK_ERROR:
        errCode = 2106;
        break;
      case 1101:
        errCode = 1101;
        break;
    }
    return errCode;
  }
}

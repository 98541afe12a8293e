/*
 * Robolectric tests of CNCMediaPlayerAuthentication, in which an anonymous ValidListener appends
 * each onError code to a list that the tests check. They cover requestAuth, checkValid and the
 * getErrorCode mapping. Before each test the settings singleton is reset and an empty request with
 * no listener is made, so stored parameters from an earlier test do not carry over.
 */
package com.renvavan.mediaplayer.sdk.lib.auth;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cnc.cad.validsdk.ValidListener;

import com.renvavan.mediaplayer.sdk.lib.TestSupport;
import com.renvavan.mediaplayer.sdk.lib.settings.CNCSDKSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CNCMediaPlayerAuthenticationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> errors = new ArrayList<>();
    private final ValidListener listener = new ValidListener() {
        public void onError(int code, String message) {
            errors.add(code);
        }

        public void onInfo(int code, String message) {
        }

        public void onComplete(int code, String message) {
        }
    };

    @Before
    public void clearStoredParameters() {
        TestSupport.resetSettings();
        CNCMediaPlayerAuthentication.requestAuth(context, "", "", null);
    }

    @Test
    public void requestAuthReportsMissingIdAndTheLicenceRefusal() {
        // An empty id is refused with 1101 and a full pair with -2, which getErrorCode turns into
        // 2106.
        CNCMediaPlayerAuthentication.requestAuth(context, "", "key", listener);
        CNCMediaPlayerAuthentication.requestAuth(context, "app", "key", listener);
        assertEquals(List.of(1101, -2), errors);
        assertEquals(2106, CNCMediaPlayerAuthentication.getErrorCode(errors.get(1)));
    }

    @Test
    public void checkValidTakesSettingsAndFailsWithoutParameters() {
        // With no id or key in the settings, checkValid returns the id/key failure without calling
        // the listener.
        assertEquals(CNCMediaPlayerAuthentication.RESULT_VALID_FAILED_ERROR_ID_KEY,
                CNCMediaPlayerAuthentication.checkValid(context, listener));
        assertEquals(List.of(), errors);

        CNCSDKSettings.getInstance().setAuthAppId("app");
        CNCSDKSettings.getInstance().setAuthKey("key");
        // Once both are set, checkValid goes on to the licence check, which fails and reports -2
        // through the listener.
        assertEquals(CNCMediaPlayerAuthentication.RESULT_VALID_FAILED,
                CNCMediaPlayerAuthentication.checkValid(context, listener));
        assertEquals(List.of(-2), errors);
    }

    @Test
    public void errorCodesMapAsDocumented() {
        // Codes 2101 to 2105 and 1101 pass through unchanged, the network error becomes 2106, and
        // the parameter error and 0 both map to 2199.
        for (int code = 2101; code <= 2105; code++) {
            assertEquals(code, CNCMediaPlayerAuthentication.getErrorCode(code));
        }
        assertEquals(2106, CNCMediaPlayerAuthentication.getErrorCode(CNCMediaPlayerAuthentication.RES_NETWORK_ERROR));
        assertEquals(1101, CNCMediaPlayerAuthentication.getErrorCode(1101));
        assertEquals(2199, CNCMediaPlayerAuthentication.getErrorCode(CNCMediaPlayerAuthentication.RES_STATUS_PARAM_ERROR));
        assertEquals(2199, CNCMediaPlayerAuthentication.getErrorCode(0));
    }
}

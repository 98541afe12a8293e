/*
 * Stand-in for the maker's licence SDK. Its licence server cannot be had here, so every
 * validation is refused: no key, setting or call makes it accept.
 */
package cnc.cad.validsdk;

import android.content.Context;

public class ValidSdk {
    public static final int RESULT_VALID_FAILED = -1;

    /** The refusal reported to the listener: the licence server could not be reached. */
    public static final int ERROR_NETWORK = -2;

    /**
     * Refuses the validation: the listener, when given, hears onError once per call.
     */
    public static void valid(ValidParam param, Context context, ValidListener listener, int mode, boolean force) {
        if (listener != null) {
            listener.onError(ERROR_NETWORK, "licence server unreachable: validation refused");
        }
    }

    /**
     * Always answers RESULT_VALID_FAILED.
     */
    public static int checkValid(ValidParam param, Context context, ValidListener listener) {
        return RESULT_VALID_FAILED;
    }
}

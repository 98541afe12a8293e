/*
 * Stand-in for the maker's licence SDK (its licence server cannot be had here): the callbacks of
 * a validation.
 */
package cnc.cad.validsdk;

public interface ValidListener {
    void onError(int code, String message);

    void onInfo(int code, String message);

    void onComplete(int code, String message);
}

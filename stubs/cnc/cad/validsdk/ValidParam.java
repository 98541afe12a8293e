/*
 * Stand-in for the maker's licence SDK (its licence server cannot be had here): the parameters of
 * one validation request.
 */
package cnc.cad.validsdk;

public class ValidParam {
    public final String sdkType;
    public final int version;
    public final String appId;
    public final String appKey;

    public ValidParam(String sdkType, int version, String appId, String appKey) {
        this.sdkType = sdkType;
        this.version = version;
        this.appId = appId;
        this.appKey = appKey;
    }
}

package responses;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

import java.util.List;

/**
 * Reply of the OneID keep-alive: the server's current versions, the credential hashes, and on
 * failure the numeric error.
 */
public class KeepAliveResponse extends OneIdBaseResponseContract {
    @SerializedName("postureVersion")
    public long postureVersion;

    @SerializedName("policyVersion")
    public long policyVersion;

    @SerializedName("companyConfigVersion")
    public long companyConfigVersion;

    @SerializedName("entitlementVersion")
    public long entitlementVersion;

    @SerializedName("logFetchTs")
    public long logFetchTs;

    @SerializedName("zidMigrationRollback")
    public boolean zidMigrationRollback;

    @SerializedName("deviceOtpSha256Array")
    public List<String> deviceOtpSha256Array;

    @SerializedName("error")
    public int error;
}

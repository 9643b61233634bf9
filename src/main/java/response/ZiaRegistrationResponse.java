package response;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

/**
 * Reply of the OneID ZIA registration. orgId is a numeric string.
 */
public class ZiaRegistrationResponse extends OneIdBaseResponseContract {
    @SerializedName("smcaId")
    public String smcaId;

    @SerializedName("userId")
    public long userId;

    @SerializedName("proxyUsername")
    public String proxyUsername;

    @SerializedName("proxyPassword")
    public String proxyPassword;

    @SerializedName("orgId")
    public String orgId;
}

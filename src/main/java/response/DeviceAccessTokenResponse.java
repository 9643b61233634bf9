package response;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

/**
 * Reply of the OneID token calls. success, errorCode and errorDesc come from the base contract.
 */
public class DeviceAccessTokenResponse extends OneIdBaseResponseContract {
    @SerializedName("id_token")
    public String idToken;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("expires_in")
    public long expiresIn;
}

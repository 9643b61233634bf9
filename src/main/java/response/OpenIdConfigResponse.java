package response;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

/**
 * Reply of the OneID discovery call: the identity provider's OpenID configuration (standard
 * discovery keys). success and the error fields come from the base contract.
 */
public class OpenIdConfigResponse extends OneIdBaseResponseContract {
    @SerializedName("token_endpoint")
    public String tokenEndpoint;

    @SerializedName("authorization_endpoint")
    public String authorizationEndpoint;

    @SerializedName("jwks_uri")
    public String jwks_uri;
}

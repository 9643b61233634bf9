package contracts;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

/**
 * Reply of the OneID service entitlement call: which services the user may use, and the token
 * that registers the device.
 */
public class EntitlementResponseContract extends OneIdBaseResponseContract {
    @SerializedName("ziaEnabled")
    public boolean ziaEnabled;

    @SerializedName("zpaEnabled")
    public boolean zpaEnabled;

    @SerializedName("zdxEnabled")
    public boolean zdxEnabled;

    @SerializedName("registrationToken")
    public String registrationToken;
}

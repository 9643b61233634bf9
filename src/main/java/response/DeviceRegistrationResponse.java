package response;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

/**
 * Reply of the OneID device registration: the device's key pair and ids.
 */
public class DeviceRegistrationResponse extends OneIdBaseResponseContract {
    @SerializedName("devicePrivKey")
    public String devicePrivKey;

    @SerializedName("devicePubKey")
    public String devicePubKey;

    @SerializedName("oneIdDeviceId")
    public String oneIdDeviceId;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("companyId")
    public int companyId;
}

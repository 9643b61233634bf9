package response;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

/**
 * Reply of the OneID ZPA registration: the signed device certificate and where to connect.
 */
public class ZpaRegistrationResponse extends OneIdBaseResponseContract {
    @SerializedName("signedCert")
    public String signedCert;

    @SerializedName("zpaCloudName")
    public String zpaCloudName;

    @SerializedName("zpaBrokerUrl")
    public String zpaBrokerUrl;

    @SerializedName("zpaRootCa")
    public String zpaRootCa;

    @SerializedName("zpaRootCaV2")
    public String zpaRootCaV2;

    @SerializedName("zpaPort")
    public int zpaPort;
}

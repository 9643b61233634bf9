package response;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

import java.util.List;

/**
 * Reply of the OneID AUP call. devicePosture holds one JSON text per posture profile.
 */
public class AupResponse extends OneIdBaseResponseContract {
    @SerializedName("aupEnabled")
    public boolean aupEnabled;

    @SerializedName("ziaCloudName")
    public String ziaCloudName;

    @SerializedName("aupType")
    public int aupType;

    @SerializedName("aupData")
    public String aupData;

    @SerializedName("aup_days")
    public int aup_days;

    @SerializedName("enablePKCE")
    public boolean enablePKCE;

    @SerializedName("postureVersion")
    public long postureVersion;

    @SerializedName("devicePosture")
    public List<String> devicePosture;

    @SerializedName("companyId")
    public int companyId;
}

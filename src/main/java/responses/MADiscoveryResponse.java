package responses;

import cloud.CloudAppEntry;

import com.google.gson.annotations.SerializedName;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;

import java.util.List;

/**
 * Reply of the OneID Mobile Admin discovery: the clouds the user can enroll with.
 */
public class MADiscoveryResponse extends OneIdBaseResponseContract {
    @SerializedName("maCloudContract")
    public List<CloudAppEntry> maCloudContract;
}

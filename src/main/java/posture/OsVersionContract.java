package posture;

import com.google.gson.annotations.SerializedName;

/**
 * One allowed OS level of an OS posture check: the Android SDK version and the security patch
 * date, both as the policy sends them.
 */
public class OsVersionContract {
    @SerializedName("sdkVersion")
    public String sdkVersion;

    @SerializedName("securityPatchDate")
    public String securityPatchDate;
}

/*
 * Plain Gson request body for MDM enrollment, with seven public string fields and no constructor,
 * so callers set each field. autoEnrollWithMDM is a String, so it serializes as a JSON string
 * rather than a boolean.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

public class MdmEnrollmentContract {
    @SerializedName("deviceIdentifier") public String deviceIdentifier;

    @SerializedName("cloudName") public String cloudName;

    @SerializedName("userName") public String userName;

    @SerializedName("userDomain") public String userDomain;

    @SerializedName("deviceToken") public String deviceToken;

    @SerializedName("ownership") public String ownership;

    @SerializedName("autoEnrollWithMDM") public String autoEnrollWithMDM;
}

/*
 * Error reply for device registration, carrying a success flag, a general code from the error key
 * and a separate code from smca_error.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class DeviceRegisterErrorResponseContract {

    @SerializedName("success")
    public String success;

    @SerializedName("error")
    public String errorCode;

    @SerializedName("smca_error")
    public String smcaErrorCode;

}

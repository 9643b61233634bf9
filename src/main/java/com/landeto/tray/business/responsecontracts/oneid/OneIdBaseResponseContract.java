/*
 * Common Gson response fields: a success flag, an error code and description, a failure kind and a
 * service name.
 */
package com.landeto.tray.business.responsecontracts.oneid;

import com.google.gson.annotations.SerializedName;

public class OneIdBaseResponseContract {
    public enum ZSOneIdFailType {
        UNINITIAL,
        INVALID_PARAMETER,
        NO_NETWORK_CONNECTION,
        INVALID_TOKEN,
        TIME_OUT,
        DATA_PARSING_ERROR,
        BAD_REQUEST,
        SERVER_ERROR;
    }
    @SerializedName("success")
    public boolean success;

    @SerializedName("error_code")
    public String errorCode;

    @SerializedName("error_desc")
    public String errorDesc;

    /**
     * Gson fills this from the enum constant name, such as "TIME_OUT", because the constants carry
     * no SerializedName.
     */
    @SerializedName("fail_type")
    public ZSOneIdFailType failType;

    @SerializedName("service_name")
    public String serviceName;
}

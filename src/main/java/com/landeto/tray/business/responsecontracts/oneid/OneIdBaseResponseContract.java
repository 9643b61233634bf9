package com.landeto.tray.business.responsecontracts.oneid;

import w3.c_2;

/**
 * Common response fields. success defaults to false, and the other fields stay null unless filled.
 */
public class OneIdBaseResponseContract {
    /**
     * Kinds of failure a response can report in failType.
     */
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
    @c_2("success")
    public boolean success;

    @c_2("error_code")
    public String errorCode;

    @c_2("error_desc")
    public String errorDesc;

    @c_2("fail_type")
    public ZSOneIdFailType failType;

    @c_2("service_name")
    public String serviceName;
}

/*
 * Request body that reports the result of a log fetch. The constructor stamps logAckTs with the
 * current epoch milliseconds and stores the url and return code. logTs stays 0 unless the caller
 * sets it.
 */
package com.landeto.business.requestcontracts;

import java.util.Date;

import json.JsonKey;

public class LogFetchInfoContract {

    @JsonKey("logUrl")
    public String logUrl;

    @JsonKey("logTs")
    public long logTs;

    @JsonKey("logAckTs")
    public long logAckTs;

    @JsonKey("error")
    public int error;

    public LogFetchInfoContract(String url, int returnCode) {
        logAckTs = new Date().getTime();
        logUrl = url;
        error = returnCode;
    }
}

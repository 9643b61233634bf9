/*
 * Reports the outcome of a log fetch. It carries the URL and error code passed in, an
 * acknowledgement time in epoch milliseconds taken when the object is created, and a logTs that
 * stays 0 unless assigned.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LogFetchInfoContract {
    @SerializedName("logTs")
    public long logTs;
    @SerializedName("logAckTs")
    public final long logAckTs = new Date().getTime();
    @SerializedName("logUrl")
    public final String logUrl;
    @SerializedName("error")
    public final int error;

    public LogFetchInfoContract(String logUrl, int error) {
        this.logUrl = logUrl;
        this.error = error;
    }
}

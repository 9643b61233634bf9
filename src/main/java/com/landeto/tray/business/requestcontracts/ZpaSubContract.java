/*
 * JSON sub-object carrying an org id, a cookie and a server, built by
 * DeviceRegisterContract.setZpaSubContract. toString prints HIDDEN for a non-null org id or cookie
 * and shows the server as is.
 */
package com.landeto.tray.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

public class ZpaSubContract {

    @SerializedName("orgId") public String orgId;
    @SerializedName("cookie") public String cookie;
    @SerializedName("server") public String server;

    @Override
    public String toString() {
        return "orgId : " + (orgId != null ? "HIDDEN" : "null")
                + ", cookie : " + (cookie != null ? "HIDDEN" : "null")
                + ", server : " + server;
    }
}

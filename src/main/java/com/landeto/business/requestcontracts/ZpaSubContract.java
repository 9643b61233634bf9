/*
 * Holds the organisation id, cookie and server for a sub-request. toString prints HIDDEN for a
 * non-null orgId or cookie, so those values stay out of logs, but prints server as it is.
 */
package com.landeto.business.requestcontracts;

import json.JsonKey;

public class ZpaSubContract {

    @JsonKey("orgId")
    public String orgId;

    @JsonKey("cookie")
    public String cookie;

    @JsonKey("server")
    public String server;

    @Override
    public String toString() {
        return "orgId : " + ((orgId != null) ? "HIDDEN" : "null") + ", cookie : " +
                ((cookie != null) ? "HIDDEN" : "null") + ", server : " + server;
    }
}

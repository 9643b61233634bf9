/*
 * Carries an id, a user id, and a proxy username and password read through JsonKey annotations. It
 * defines no toString of its own, so nothing in it is masked.
 */
package com.landeto.business.responsecontracts;

import json.JsonKey;

public class SMCAResponseContract {

    @JsonKey("smca_id")
    public String smcaId;

    @JsonKey("user_id")
    public String userId;

    @JsonKey("proxy_password")
    public String proxyPassword;

    @JsonKey("proxy_username")
    public String proxyUserName;
}

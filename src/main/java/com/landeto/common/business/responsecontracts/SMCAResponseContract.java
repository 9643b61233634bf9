package com.landeto.common.business.responsecontracts;

import json.JsonName;

public class SMCAResponseContract
{
    @JsonName("user_id")
    public String userId;

    @JsonName("proxy_username")
    public String proxyUserName;

    @JsonName("proxy_password")
    public String proxyPassword;

    @JsonName("group_ids")
    public String group_ids;

    @JsonName("smca_id")
    public String smcaId;

    /**
     * A null name and an empty name both count as absent.
     */
    public boolean hasProxyUserName()
    {
        return proxyUserName != null && !proxyUserName.isEmpty();
    }
}

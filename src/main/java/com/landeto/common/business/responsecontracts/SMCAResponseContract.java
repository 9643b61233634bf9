/*
 * Gson-mapped SMCA response holding user, proxy credential, group and SMCA identifiers.
 */
package com.landeto.common.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class SMCAResponseContract
{
    @SerializedName("user_id")
    public String userId;

    @SerializedName("proxy_username")
    public String proxyUserName;

    @SerializedName("proxy_password")
    public String proxyPassword;

    @SerializedName("group_ids")
    public String group_ids;

    @SerializedName("smca_id")
    public String smcaId;

    /**
     * False for both a null and an empty name, so callers need only this one check.
     */
    public boolean hasProxyUserName()
    {
        return proxyUserName != null && !proxyUserName.isEmpty();
    }
}

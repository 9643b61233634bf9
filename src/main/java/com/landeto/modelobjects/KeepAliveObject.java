/*
 * Bundles three long version values, a log fetch timestamp and a PolicyType, all set by one
 * constructor.
 */
package com.landeto.modelobjects;

import enums.PolicyType;

public class KeepAliveObject
{
    /**
     * The version values are copied straight from the constructor with no range or ordering check.
     */
    private long newPolicyVersion;
    
    /**
     * logFetchTs and policyDownloadType are public, so callers can read or overwrite them directly
     * as well as through getPolicyDownloadType, while the version fields stay private.
     */
    public long logFetchTs;
    
    private long newCompanyConfigVersion;
    
    private long newPostureVersion;
    
    public PolicyType policyDownloadType;


    public KeepAliveObject(long newPolicyVersion, long logFetchTs, long newCompanyConfigVersion, long newPostureVersion, PolicyType policyDownloadType)
    {
        this.newPolicyVersion = newPolicyVersion;
        this.logFetchTs = logFetchTs;
        this.newCompanyConfigVersion = newCompanyConfigVersion;
        this.newPostureVersion = newPostureVersion;
        this.policyDownloadType = policyDownloadType;
    }


    public long getNewPolicyVersion()
    {
        return newPolicyVersion;
    }
    
    public long getNewPostureVersion()
    {
        return newPostureVersion;
    }
    
    public PolicyType getPolicyDownloadType()
    {
        return policyDownloadType;
    }

}

/*
 * Carries the values a keep-alive reply delivers: new policy, company-config and posture version
 * numbers, a log-fetch timestamp and a policy download type. All are fixed at construction, and
 * two getters expose the policy and posture versions under the other names callers use.
 */
package com.landeto.tray.modelobjects;

import app.codes.PolicyDownloadType;

public class KeepAliveObject {
    public final long logFetchTs;
    private final long newPolicyVersion;
    private final long newCompanyConfigVersion;
    private final long newPostureVersion;
    public final PolicyDownloadType policyDownloadType;

    /**
     * The policy version comes first here, ahead of the timestamp, unlike the field order.
     */
    public KeepAliveObject(long newPolicyVersion, long logFetchTs, long newCompanyConfigVersion, long newPostureVersion, PolicyDownloadType policyDownloadType) {
        this.newPolicyVersion = newPolicyVersion;
        this.logFetchTs = logFetchTs;
        this.newCompanyConfigVersion = newCompanyConfigVersion;
        this.newPostureVersion = newPostureVersion;
        this.policyDownloadType = policyDownloadType;
    }

    public long getNewPolicyVersion() {
        return newPolicyVersion;
    }

    public long getNewPostureVersion() {
        return newPostureVersion;
    }

    /**
     * The same versions under the names other callers use.
     */
    public long getPolicyVersion() {
        return newPolicyVersion;
    }

    /**
     * Returns the posture version, the same value getNewPostureVersion gives.
     */
    public long getPolicyDetails() {
        return newPostureVersion;
    }

    public PolicyDownloadType getPolicyDownloadType() {
        return policyDownloadType;
    }
}

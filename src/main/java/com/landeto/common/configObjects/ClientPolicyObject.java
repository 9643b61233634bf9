package com.landeto.common.configObjects;

import posture.PostureProfileData;

import java.util.List;

import json.JsonName;

/**
 * Client policy response that bundles device, posture, policy, company and entitlement data, each
 * with its own version number.
 */
public class ClientPolicyObject 
{
    @JsonName("success")
    public String success;

    @JsonName("error")
    public String error;

    /**
     * The four sub-objects start as empty instances, not null. They are public and can still be
     * set to null, which is why toString checks each one.
     */
    @JsonName("deviceInfo")
    public DeviceInfoObject deviceInfo = new DeviceInfoObject();

    @JsonName("postureInfo")
    public PostureInfoObject postureInfo = new PostureInfoObject();

    @JsonName("policyInfo")
    public PolicyInfoObject policyInfo = new PolicyInfoObject();

    @JsonName("companyInfo")
    public CompanyInfoObject companyInfo = new CompanyInfoObject();

    @JsonName("postureVersion")
    public long postureVersion;

    @JsonName("companyConfigVersion")
    public long companyConfigVersion;

    @JsonName("policyVersion")
    public long policyVersion;

    @JsonName("entitlementVersion")
    public long entitlementVersion;

    @JsonName("dbStatus")
    public int dbStatus;

    /**
     * No default, so this stays null unless it is assigned.
     */
    @JsonName("entitlementInfo")
    public EntitlementInfoObject entitlementInfo;

    /**
     * This version and orgConfigVersion are ints, while the other version fields are longs.
     */
    @JsonName("magPolicyVersion")
    public int magPolicyVersion;

    @JsonName("orgConfigVersion")
    public int orgConfigVersion;

    @JsonName("orgId")
    public int orgId;

    @JsonName("policyId")
    public int policyId;

    @JsonName("policyTimestamp")
    public long policyTimestamp;

    @Override
    public String toString() {

        // This builds the same trailing ", " list as AupInfoObject. Only postureInfo.devicePosture
        // is read here.
        StringBuilder sbPostureDeviceProfile = new StringBuilder();
        if(postureInfo != null && postureInfo.devicePosture != null && !postureInfo.devicePosture.isEmpty()){
            for(PostureProfileData postureProfile : postureInfo.devicePosture){
                sbPostureDeviceProfile.append("{").append(postureProfile.toString()).append("}").append(", ");
            }
        }

        // The output order differs from the declaration order. devicePosture prints "null" when
        // either postureInfo or its list is null, and "{}" when the list is empty. Other
        // postureInfo fields are not printed.
        return "success : " + success + ", " +
                "error : " + error + ", " +
                "deviceInfo : " + ((deviceInfo==null)?"null":deviceInfo.toString()) + ", " + // DeviceInfoObject
                "companyInfo : " + ((companyInfo==null)?"null":companyInfo.toString())+ ", " + // CompanyInfoObject
                "policyInfo : " + ((policyInfo==null)?"null":policyInfo.toString())+ ", " + // PolicyInfoObject
                "devicePosture : " + ((postureInfo==null || (postureInfo.devicePosture == null)) ? "null" : ("{" + sbPostureDeviceProfile + "}")) + ", "+
                "postureVersion : " + postureVersion + ", " +
                "companyConfigVersion : " + companyConfigVersion + ", " +
                "policyVersion : " + policyVersion + ", " +
                "entitlementVersion : " + entitlementVersion + ", " +
                "dbStatus : " + dbStatus + ", " +
                "entitlementInfo : " + ((entitlementInfo==null)?"null":entitlementInfo.toString())+ ", " +
                "magPolicyVersion : " + magPolicyVersion + ", " +
                "orgConfigVersion : " + orgConfigVersion + ", " +
                "orgId : " + orgId + ", " +
                "policyId : " + policyId + ", " +
                "policyTimestamp : " + policyTimestamp;


    }
}

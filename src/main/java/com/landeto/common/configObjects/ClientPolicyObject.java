/*
 * Gson-mapped client policy response. It groups device, posture, policy, company and entitlement
 * sections with their version counters and org and policy ids. toString prints one line, and from
 * the posture section it shows only the device posture list.
 */
package com.landeto.common.configObjects;

import com.landeto.business.responsecontracts.DevicePostureContract;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ClientPolicyObject 
{
    @SerializedName("success")
    public String success;

    @SerializedName("error")
    public String error;

    /**
     * The four nested sections start as empty instances, so a response without these keys still
     * gives non-null objects. An explicit JSON null replaces them with null, which toString checks
     * for.
     */
    @SerializedName("deviceInfo")
    public DeviceInfoObject deviceInfo = new DeviceInfoObject();

    @SerializedName("postureInfo")
    public PostureInfoObject postureInfo = new PostureInfoObject();

    @SerializedName("policyInfo")
    public PolicyInfoObject policyInfo = new PolicyInfoObject();

    @SerializedName("companyInfo")
    public CompanyInfoObject companyInfo = new CompanyInfoObject();

    /**
     * These versions are longs, while the mag policy and org config versions below are ints. A
     * missing key leaves 0 for either type.
     */
    @SerializedName("postureVersion")
    public long postureVersion;

    @SerializedName("companyConfigVersion")
    public long companyConfigVersion;

    @SerializedName("policyVersion")
    public long policyVersion;

    @SerializedName("entitlementVersion")
    public long entitlementVersion;

    @SerializedName("dbStatus")
    public int dbStatus;

    /**
     * Unlike the sections above, this has no default and stays null when the key is missing.
     */
    @SerializedName("entitlementInfo")
    public EntitlementInfoObject entitlementInfo;

    @SerializedName("magPolicyVersion")
    public int magPolicyVersion;

    @SerializedName("orgConfigVersion")
    public int orgConfigVersion;

    @SerializedName("orgId")
    public int orgId;

    @SerializedName("policyId")
    public int policyId;

    @SerializedName("policyTimestamp")
    public long policyTimestamp;

    @Override
    public String toString() {

        // Posture entries are formatted as in the AUP object, with each one as "{entry}, ". The
        // guard covers a null posture section, a null list and an empty list.
        StringBuilder sbPostureDeviceProfile = new StringBuilder();
        if(postureInfo != null && postureInfo.devicePosture != null && !postureInfo.devicePosture.isEmpty()){
            for(DevicePostureContract postureProfile : postureInfo.devicePosture){
                sbPostureDeviceProfile.append("{").append(postureProfile.toString()).append("}").append(", ");
            }
        }

        // The posture section is not printed as a whole. Only its device posture list appears,
        // shown as "null" when the section or the list is null and as "{}" when the list is empty.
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

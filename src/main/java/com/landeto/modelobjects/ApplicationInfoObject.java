/*
 * Gathers the sections of an application configuration payload into one object, with Gson mapping
 * each section from a named JSON key. getDevicePostureObjects converts the posture profile list
 * into DevicePostureObject entries. toString renders every section for logging but masks the
 * smcaInfo section.
 */
package com.landeto.modelobjects;

import com.landeto.common.configObjects.UserPrivacyObject;
import com.landeto.common.modelobjects.DevicePostureObject;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;
import com.landeto.common.modelobjects.ZpnObject;
import com.landeto.common.modelobjects.ZDXConfigObject;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApplicationInfoObject {

    @SerializedName("application")
    public ApplicationObject applicationObject;

    @SerializedName("company")
    public CompanyObject companyObject;

    @SerializedName("aup")
    public AupObject aupObject;

    @SerializedName("zdx")
    public ZDXConfigObject zdxObject;

    @SerializedName("zpn")
    public ZpnObject zpnObject;

    @SerializedName("proxy")
    public ProxyPolicyObject proxyPolicyObject;

    @SerializedName("postureProfiles")
    public List<PostureProfileTunnelObject> postureProfileTunnelObjects;

    @SerializedName("smcaInfo")
    public SmcaInfoObject smcaInfoObject;

    @SerializedName("userPrivacy")
    public UserPrivacyObject userPrivacyObject;

    /**
     * Builds a new list on every call, so changes to the result don't reach
     * postureProfileTunnelObjects; a null or empty source gives an empty list, never null. Each
     * entry copies the type, posture id, result code, name and udid, in that order.
     */
    public List<DevicePostureObject> getDevicePostureObjects() {
        List<DevicePostureObject> devicePostureObjects = new ArrayList<>();
        if (postureProfileTunnelObjects != null) {
            for (PostureProfileTunnelObject postureProfileTunnelObject : postureProfileTunnelObjects) {
                DevicePostureObject devicePostureObject = new DevicePostureObject(postureProfileTunnelObject.getType(), postureProfileTunnelObject.getPostureId(), postureProfileTunnelObject.getResultCode(), postureProfileTunnelObject.getName(), postureProfileTunnelObject.getUdid());
                devicePostureObjects.add(devicePostureObject);
            }
        }
        return devicePostureObjects;
    }

    @Override
    public String toString() {
        StringBuilder postureBuilder = new StringBuilder();
        // Wraps each entry in braces and follows it with a comma and space, so two profiles A and
        // B give {A}, {B}, with the trailing separator kept.
        if (postureProfileTunnelObjects != null && !postureProfileTunnelObjects.isEmpty()) {
            //Prepare string to log.
            for(PostureProfileTunnelObject postureProfileTunnelObject : postureProfileTunnelObjects) {
                postureBuilder.append("{").append(postureProfileTunnelObject.toString()).append("}").append(", ");
            }
        }

        // Each section prints as null when absent or as its own toString in braces. An empty but
        // non-null posture list prints as {}, a null one prints null, and the example with
        // profiles A and B above prints {{A}, {B}, }.
        return "applicationObject : " + (applicationObject != null ? "{" + applicationObject.toString() + "}" : "null") +
                ", aupObject : " + (aupObject != null ? "{" + aupObject.toString() + "}" : "null") +
                ", companyObject : " + (companyObject != null ? "{" + companyObject.toString() + "}" : "null") +
                ", proxyPolicyObject : " + (proxyPolicyObject != null ? "{" + proxyPolicyObject.toString() + "}" : "null") +
                ", smcaInfoObject : " + (smcaInfoObject != null ? "HIDDEN" : "null") +
                ", zpnObject : " + (zpnObject != null ? "{" + zpnObject.toString() + "}" : "null") +
                ", zdxObject : " + (zdxObject != null ? "{" + zdxObject.toString() + "}" : "null") +
                ", userPrivacyObject : " + (userPrivacyObject != null ? "{" + userPrivacyObject.toString() + "}" : "null") + 
                ", postureProfileTunnelObjects : " + (postureProfileTunnelObjects != null ? "{" + postureBuilder + "}" : "null");

    }
}

/*
 * Describes one entry of the policy's devicePosture list: its name, type, udid and postureId, then
 * one list of criteria objects per kind of check, covering certificates, file paths, disk
 * encryption, ownership, unauthorized modification, client certificates and OS versions.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

import posture.OsVersionContract;

import java.util.List;

public class DevicePostureContract {
    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public int type;

    @SerializedName("udid")
    public String udid;

    @SerializedName("postureId")
    public long postureId;

    /**
     * certs and clientCerts share PostureProfileCertContract but come from separate keys and stay
     * separate lists.
     */
    @SerializedName("certs")
    public List<PostureProfileCertContract> certs;

    /**
     * Each list stays null, not empty, when its key is missing from the entry.
     */
    @SerializedName("filePaths")
    public List<PostureProfileFilePathContract> filePaths;

    @SerializedName("diskEncryption")
    public List<PostureProfileEncryptionContract> diskEncryption;

    @SerializedName("ownership")
    public List<PostureProfileOwnershipContract> ownership;

    @SerializedName("unauthorizedModification")
    public List<PostureProfileRootContract> unauthorizedModification;

    @SerializedName("clientCerts")
    public List<PostureProfileCertContract> clientCerts;

    @SerializedName("osVersionContracts")
    public List<OsVersionContract> osVersionContracts;
}

/*
 * Immutable description of one posture profile for a device: its id, name and type plus the
 * certificates, file paths, encryption check flag, ownership values and OS requirements it lists.
 * Lists are stored as passed, so a caller's later changes to them show through the getters.
 */
package com.landeto.common.modelobjects;

import java.util.List;

public class PostureProfileObject {
    private final String udid;
    private final long postureId;
    private final String name;
    private final int type;
    private final List<String> certs;
    private final List<String> filePaths;
    private final boolean encCheck;
    private final List<String> ownership;
    private final List<OsPostureObject> osPostureObjects;

    public PostureProfileObject(String udid, long postureId, String name, int type, List<String> certs, List<String> filePaths, boolean encCheck, boolean ownershipCheck, List<String> ownership,
                         List<OsPostureObject> osPostureObjects) {
        this.udid = udid;
        this.postureId = postureId;
        this.name = name;
        this.type = type;
        this.certs = certs;
        this.filePaths = filePaths;
        this.encCheck = encCheck;
        this.ownership = ownership;
        this.osPostureObjects = osPostureObjects;
    }

    /**
     * Returns the stored list, which is null if the constructor got null; no empty default is
     * supplied.
     */
    public List<String> getCerts() {
        return this.certs;
    }

    public List<String> getFilePaths() {
        return this.filePaths;
    }

    public String getName() {
        return this.name;
    }

    public List<OsPostureObject> getOsPostureObjects() {
        return this.osPostureObjects;
    }

    public List<String> getOwnership() {
        return this.ownership;
    }

    public long getPostureId() {
        return this.postureId;
    }

    public int getType() {
        return this.type;
    }

    public String getUdid() {
        return this.udid;
    }

    public boolean isEncCheck() {
        return this.encCheck;
    }
}

/*
 * Immutable result of one posture check: type, name, udid, posture id and a pass flag. equals and
 * hashCode compare all five fields, so duplicates collapse in hash sets and maps. toString prints
 * the result as a number.
 */
package com.landeto.common.modelobjects;

import java.util.Objects;

public class PostureProfileTunnelObject {
    private final int type;
    private final String name;
    private final String udid;
    private final long postureId;
    private final boolean result;

    public PostureProfileTunnelObject(int type, String name, String udid, long postureId, boolean result) {
        this.type = type;
        this.name = name;
        this.udid = udid;
        this.postureId = postureId;
        this.result = result;
    }

    public String getName() {
        return this.name;
    }

    public long getPostureId() {
        return this.postureId;
    }

    /**
     * Converts the flag to a code: true gives 1, false gives 0.
     */
    public int getResultCode() {
        return this.result ? 1 : 0;
    }

    public int getType() {
        return this.type;
    }

    public String getUdid() {
        return this.udid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PostureProfileTunnelObject that = (PostureProfileTunnelObject) o;
        return this.type == that.type &&
                this.postureId == that.postureId &&
                this.result == that.result &&
                Objects.equals(this.name, that.name) &&
                Objects.equals(this.udid, that.udid);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, in a different order, which does not affect the
        // equality contract; a null name or udid hashes as 0 inside Objects.hash.
        return Objects.hash(type, name, postureId, udid, result);
    }

    @Override
    public String toString() {
        return "type : " + this.getType()
                + ", name : " + this.getName()
                + ", udid : " + this.getUdid()
                + ", result : " + this.getResultCode()
                + ", postureId : " + this.getPostureId();
    }
}

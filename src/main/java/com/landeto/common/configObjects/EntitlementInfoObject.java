package com.landeto.common.configObjects;

import json.JsonKey;

/**
 * Primitive booleans have no null state, so a flag never set reads false, the same as an explicit
 * false.
 */
public class EntitlementInfoObject {

    @JsonKey("upmEnabledForUser")
    public boolean upmEnabledForUser;

    @JsonKey("zadEnabledForUser")
    public boolean zadEnabledForUser;

    @JsonKey("ziaEnabledForUser")
    public boolean ziaEnabledForUser;

    @JsonKey("zpaEnabledForUser")
    public boolean zpaEnabledForUser;

    @Override
    public String toString() {
        return "upmEnabledForUser : " + this.upmEnabledForUser +
                ", zadEnabledForUser : " + this.zadEnabledForUser +
                ", ziaEnabledForUser : " + this.ziaEnabledForUser +
                ", zpaEnabledForUser : " + this.zpaEnabledForUser;
    }
}

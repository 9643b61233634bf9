package com.landeto.common.configObjects;

import json.JsonKey;

/**
 * Fields are private bytes with getters only, so each holds -128 to 127. toString prints them as
 * decimal numbers in a different order from the declarations.
 */
public class ForwardingProfileZpnAction {

    @JsonKey("actionTypeNonTrusted")
    private byte actionTypeNonTrusted;

    @JsonKey("actionTypeTrusted")
    private byte actionTypeTrusted;

    @JsonKey("actionTypeVPN")
    private byte actionTypeVPN;


    public byte getActionTypeNonTrusted() {
        return actionTypeNonTrusted;
    }

    public byte getActionTypeTrusted() {
        return actionTypeTrusted;
    }

    public byte getActionTypeVPN() {
        return actionTypeVPN;
    }

    @Override
    public String toString() {
        return "actionTypeTrusted : " + getActionTypeTrusted() +
                ", actionTypeVPN : " + getActionTypeVPN() +
                ", actionTypeNonTrusted : " + getActionTypeNonTrusted();
    }
}

package com.landeto.business.responsecontracts;

import json.JsonKey;

/**
 * The three action types are bytes, so the JSON values must fit in -128..127.
 */
public class ForwardingProfileZpnActionContract {

    @JsonKey("actionTypeTrusted")
    public byte actionTypeTrusted;

    @JsonKey("actionTypeVPN")
    public byte actionTypeVPN;

    @JsonKey("actionTypeNonTrusted")
    public byte actionTypeNonTrusted;

    @Override
    public String toString() {
        return "actionTypeTrusted : " + actionTypeTrusted + ", actionTypeVPN : " +actionTypeVPN +
                ", actionTypeNonTrusted : " + actionTypeNonTrusted;
    }
}

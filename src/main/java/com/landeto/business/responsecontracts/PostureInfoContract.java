package com.landeto.business.responsecontracts;

import java.util.List;

import contracts.PostureRule;

import json.JsonKey;

/**
 * Posture rules from the "devicePosture" key. There is no toString override.
 */
public class PostureInfoContract {

    @JsonKey("devicePosture")
    public List<PostureRule> devicePosture;
}

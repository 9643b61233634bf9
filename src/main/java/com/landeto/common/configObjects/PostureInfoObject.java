/*
 * Gson target for the devicePosture key: a list of DevicePostureContract entries, null when the
 * key is absent.
 */
package com.landeto.common.configObjects;

import com.landeto.business.responsecontracts.DevicePostureContract;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PostureInfoObject
{
  @SerializedName("devicePosture")
  public List<DevicePostureContract> devicePosture;
}

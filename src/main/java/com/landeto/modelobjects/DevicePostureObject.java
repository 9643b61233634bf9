package com.landeto.modelobjects;

import x6.c_2;

/**
 * Both fields are private, with no getters or setters.
 */
public class DevicePostureObject
{
    @c_2("id")
    private long postureId;

    private int result;


    public DevicePostureObject(long postureId, int result)
    {
        this.postureId = postureId;
        this.result = result;
    }


}

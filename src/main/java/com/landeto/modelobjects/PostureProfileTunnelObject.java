/*
 * Records a posture result for one posture id, udid and name, all fixed by the constructor.
 */
package com.landeto.modelobjects;

public class PostureProfileTunnelObject
{
    private String name;

    private String udid;

    private long postureId;

    private boolean result;


    public PostureProfileTunnelObject(String name, String udid, long postureId, boolean result)
    {
        this.name = name;
        this.udid = udid;
        this.postureId = postureId;
        this.result = result;
    }


    public String getName()
    {
        return name;
    }


    public long getPostureId()
    {
        return postureId;
    }


    /**
     * The result is stored as a boolean but reported as 1 for true and 0 for false, and toString
     * prints that number.
     */
    public int getResult()
    {
        return result ? 1 : 0;
    }


    public String getUdid()
    {
        return udid;
    }


    public String toString()
    {
        return "name : " + getName() + ", " + "udid : " + getUdid() + ", " + "result : " + getResult() + ", "
            + "postureId : " + getPostureId();
    }

}

/*
 * Describes one posture profile: its udid, id, name and type, plus certificates, file paths,
 * ownership values, per-OS posture entries and two flags. The constructor fixes all ten values and
 * getters read them. Lists are stored and returned by reference, so later edits to a caller's list
 * show through.
 */
package com.landeto.modelobjects;

import java.util.List;

public class PostureProfileObject
{
    private String udid;

    private long postureId;

    private String name;

    private int type;

    private List<String> certs;

    private List<String> filePaths;

    private boolean encCheck;

    private boolean unauthorizedModification;

    private List<String> ownership;

    private List<OsPostureObject> osPostureObjects;


    /**
     * Stores every argument unchecked, so null lists stay null and readers must test for them
     * before iterating.
     */
    public PostureProfileObject(String udid, long postureId, String name, int type, List<String> certs, List<String> filePaths,boolean encCheck,
        boolean unauthorizedModification, List<String> ownership,List<OsPostureObject> osPostureObjects)
    {
        this.udid = udid;
        this.postureId = postureId;
        this.name = name;
        this.type = type;
        this.certs = certs;
        this.filePaths = filePaths;
        this.encCheck = encCheck;
        this.unauthorizedModification = unauthorizedModification;
        this.ownership = ownership;
        this.osPostureObjects = osPostureObjects;
    }


    public List<String> getCerts()
    {
        return certs;
    }


    public List<String> getFilePaths()
    {
        return filePaths;
    }


    public String getName()
    {
        return name;
    }


    public List<OsPostureObject> getOsPostureObjects()
    {
        return osPostureObjects;
    }


    public List<String> getOwnership()
    {
        return ownership;
    }


    public long getPostureId()
    {
        return postureId;
    }


    public int getType()
    {
        return type;
    }


    public String getUdid()
    {
        return udid;
    }

    public boolean getEncCheck() {
        return encCheck;
    }
}

/*
 * Holds the aup type, day count, enablePkce flag and data string, fixed at construction with no
 * setters.
 */
package com.landeto.modelobjects;

public class AupObject {

    private int aupType;
    private int aupDays;
    private boolean enablePkce;

    private String aupData;

    public AupObject(int aupType, int aupDays, boolean enablePkce, String aupData) {
        this.aupType = aupType;
        this.aupDays = aupDays;
        this.enablePkce = enablePkce;
        this.aupData = aupData;
    }

    public String getAupData() {
        return aupData;
    }

    public int getAupDays() {
        return aupDays;
    }

    public int getAupType() {
        return aupType;
    }

    public boolean getEnablePkce() {
        return enablePkce;
    }

    @Override
    public String toString() {
        // aupData prints in full here, so whatever text it holds reaches any log that prints this
        // object or ApplicationInfoObject.
        return "aupType : " + getAupType() +
                ", aupDays : " + getAupDays() +
                ", aupData : " + getAupData()+
                ", enablePkce : " + getEnablePkce();

    }
}

/*
 * Describes one entry of a forwarding profile's forwardingProfileZpaActions list as Gson reads it
 * from JSON: integer settings for timeouts, lbs probe values, MTU, transport and network type,
 * plus an optional nested partnerInfo block. toString flattens both levels into one line,
 * delegating to PartnerInfoObject.toString for the nested part.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class ForwardingProfileZpaActionObject {

    @SerializedName("DTLSTimeout")
    public int DTLSTimeout;

    @SerializedName("TLSTimeout")
    public int TLSTimeout;

    @SerializedName("actionType")
    public int actionType;

    @SerializedName("latencyBasedServerEnablement")
    public int latencyBasedServerEnablement;

    @SerializedName("latencyBasedServerMTEnablement")
    public int latencyBasedServerMTEnablement;

    @SerializedName("lbsProbeInterval")
    public int lbsProbeInterval;

    @SerializedName("lbsProbeSampleSize")
    public int lbsProbeSampleSize;

    @SerializedName("lbsThresholdLimit")
    public int lbsThresholdLimit;

    @SerializedName("mtuForZadapter")
    public int mtuForZadapter;

    @SerializedName("networkType")
    public int networkType;

    /**
     * Stays null when the JSON has no partnerInfo key; toString checks this and prints "null"
     * instead of calling into it.
     */
    @SerializedName("partnerInfo")
    public PartnerInfoObject partnerInfo;

    @SerializedName("primaryTransport")
    public int primaryTransport;

    @SerializedName("sendTrustedNetworkResultToZpa")
    public int sendTrustedNetworkResultToZpa;

    /**
     * actionType is the only field with accessors; they read and write the public field directly
     * with no validation, so any int is accepted.
     */
    public int getActionType() {
        return this.actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        return "DTLSTimeout : " + this.DTLSTimeout +
                ", TLSTimeout : " + this.TLSTimeout +
                ", actionType : " + this.actionType +
                ", latencyBasedServerEnablement : " + this.latencyBasedServerEnablement +
                ", latencyBasedServerMTEnablement : " + this.latencyBasedServerMTEnablement +
                ", lbsProbeInterval : " + this.lbsProbeInterval +
                ", lbsProbeSampleSize : " + this.lbsProbeSampleSize +
                ", lbsThresholdLimit : " + this.lbsThresholdLimit +
                ", mtuForZadapter : " + this.mtuForZadapter +
                ", networkType : " + this.networkType +
                ", partnerInfo : " + (this.partnerInfo != null ? "{" + this.partnerInfo.toString() + "}" : "null") +
                ", primaryTransport : " + this.primaryTransport +
                ", sendTrustedNetworkResultToZpa : " + this.sendTrustedNetworkResultToZpa;
    }

    /**
     * Being static, it is created without an enclosing action instance; its mtuForZadapter and
     * primaryTransport are separate values from the outer fields of the same names.
     */
    public static class PartnerInfoObject {

        @SerializedName("allowTlsFallback")
        public int allowTlsFallback;

        @SerializedName("mtuForZadapter")
        public int mtuForZadapter;

        @SerializedName("primaryTransport")
        public int primaryTransport;

        @Override
        public String toString() {
            return "allowTlsFallback : " + this.allowTlsFallback +
                    ", mtuForZadapter : " + this.mtuForZadapter +
                    ", primaryTransport : " + this.primaryTransport;
        }
    }
}

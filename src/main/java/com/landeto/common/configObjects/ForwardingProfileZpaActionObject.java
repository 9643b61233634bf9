package com.landeto.common.configObjects;

import json.JsonKey;

public class ForwardingProfileZpaActionObject {

    /**
     * Timeouts and latency probe settings are raw ints with no range check here, so zero or
     * negative values pass through as given.
     */
    @JsonKey("DTLSTimeout")
    public int DTLSTimeout;

    @JsonKey("TLSTimeout")
    public int TLSTimeout;

    @JsonKey("actionType")
    public int actionType;

    @JsonKey("latencyBasedServerEnablement")
    public int latencyBasedServerEnablement;

    @JsonKey("latencyBasedServerMTEnablement")
    public int latencyBasedServerMTEnablement;

    @JsonKey("lbsProbeInterval")
    public int lbsProbeInterval;

    @JsonKey("lbsProbeSampleSize")
    public int lbsProbeSampleSize;

    @JsonKey("lbsThresholdLimit")
    public int lbsThresholdLimit;

    @JsonKey("mtuForZadapter")
    public int mtuForZadapter;

    @JsonKey("networkType")
    public int networkType;

    /**
     * mtuForZadapter and primaryTransport also exist on partnerInfo. The two copies are separate
     * values, and toString prints both.
     */
    @JsonKey("partnerInfo")
    public PartnerInfoObject partnerInfo;

    @JsonKey("primaryTransport")
    public int primaryTransport;

    @JsonKey("sendTrustedNetworkResultToZpa")
    public int sendTrustedNetworkResultToZpa;

    /**
     * actionType is the only field with accessors, but it stays public, so direct writes bypass
     * setActionType.
     */
    public int getActionType() {
        return this.actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        // A null partnerInfo prints as null; otherwise its text is wrapped in braces.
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
     * Static, so it can be constructed without an enclosing ForwardingProfileZpaActionObject
     * instance.
     */
    public static class PartnerInfoObject {

        @JsonKey("allowTlsFallback")
        public int allowTlsFallback;

        @JsonKey("mtuForZadapter")
        public int mtuForZadapter;

        @JsonKey("primaryTransport")
        public int primaryTransport;

        @Override
        public String toString() {
            return "allowTlsFallback : " + this.allowTlsFallback +
                    ", mtuForZadapter : " + this.mtuForZadapter +
                    ", primaryTransport : " + this.primaryTransport;
        }
    }
}

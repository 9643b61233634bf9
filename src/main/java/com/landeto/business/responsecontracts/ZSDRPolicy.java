/*
 * Holds a policy read by Gson from JSON, where each SerializedName maps a key that differs from
 * the field name. It covers ZIA and ZPA enable and test flags, a method number, a broker, database
 * URLs, domains, RSA public keys and a check interval.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ZSDRPolicy {
    /**
     * The four boolean flags start false, and the int fields default to 0, so a payload lacking
     * those keys leaves these values.
     */
    @SerializedName("enableZiaDR")
    public boolean ziaAllowed = false;

    @SerializedName("enableZpaDR")
    public boolean zpaAllowed = false;

    @SerializedName("ziaDRMethod")
    public int ziaMethod;

    @SerializedName("zpaDRBroker")
    public String zpaBroker;

    @SerializedName("ziaGlobalDbUrl")
    public String globalDBUrl;

    @SerializedName("ziaCustomDbUrl")
    public String customDBUrl;

    @SerializedName("ziaDomainName")
    public String ziaDomain;

    @SerializedName("zpaDomainName")
    public String zpaDomain;

    @SerializedName("ziaRSAPubKey")
    public String ziaRSAPubKey;

    @SerializedName("zpaRSAPubKey")
    public String zpaRSAPubKey;

    @SerializedName("checkInterval")
    public int checkInterval;

    @SerializedName("allowZiaTest")
    public boolean ziaTestAllowed = false;

    @SerializedName("allowZpaTest")
    public boolean zpaTestAllowed = false;


    @Override
    public String toString() {
        // Masks both RSA keys as HIDDEN when present but prints URLs, domains and the broker in
        // full.
        return "ziaAllowed : " + ziaAllowed + ", zpaAllowed : " +  zpaAllowed + ", ziaTestAllowed : " + ziaTestAllowed + ", zpaTestAllowed : " + zpaTestAllowed + ", ziaMethod : " + ziaMethod +
                ", zpaBroker : " + zpaBroker + ", globalDBUrl : " + globalDBUrl + ", customDBUrl : " + customDBUrl + ", ziaDomain : " + ziaDomain + ", zpaDomain : " +
                zpaDomain + ", ziaRSAPubKey : " + (ziaRSAPubKey != null ? "HIDDEN" : "null") + ", zpaRSAPubKey : " + (zpaRSAPubKey != null ? "HIDDEN" : "null") +
                ", checkInterval : " + checkInterval;

    }
}

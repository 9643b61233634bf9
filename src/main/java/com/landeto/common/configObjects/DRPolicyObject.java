/*
 * Holds the DR policy that Gson maps from JSON through each field's @SerializedName key, with
 * several Java names shorter than their keys (ziaDRMethod to ziaMethod, ziaGlobalDbUrl to
 * globalDBUrl). Every switch starts false, ziaMethod starts at 3 and checkInterval at 0. These
 * values remain whenever the JSON omits the key, because Gson runs the field initialisers first.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class DRPolicyObject {
    /**
     * The four permission flags default to false, so a policy missing them allows nothing.
     */
    @SerializedName("enableZiaDR")
    public boolean ziaAllowed = false;

    @SerializedName("enableZpaDR")
    public boolean zpaAllowed = false;

    @SerializedName("allowZiaTest")
    public boolean ziaTestAllowed = false;

    @SerializedName("allowZpaTest")
    public boolean zpaTestAllowed = false;

    /**
     * Defaults to 3 when the key is absent; no constant or helper in this class names the method
     * numbers.
     */
    @SerializedName("ziaDRMethod")
    public int ziaMethod = 3;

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

    /**
     * A value of 0 is also what a missing key yields, so the two cases look the same.
     */
    @SerializedName("checkInterval")
    public int checkInterval = 0;

    @SerializedName("useZiaGlobalDb")
    public boolean useZiaGlobalDb;

    @SerializedName("ziaGlobalDbUrlv2")
    public String ziaGlobalDbUrlv2;

    @SerializedName("ziaRSAPubKeyName")
    public String ziaRSAPubKeyName ;

    @SerializedName("zpaRSAPubKeyName")
    public String zpaRSAPubKeyName ;

    /**
     * Masks only the two RSA public keys, showing HIDDEN when set and "null" when absent; their
     * key names print in full.
     */
    @Override
    public String toString() {
        return "ziaAllowed : " + ziaAllowed +
                ", zpaAllowed : " + zpaAllowed +
                ", ziaTestAllowed : " + ziaTestAllowed +
                ", zpaTestAllowed : " + zpaTestAllowed +
                ", ziaMethod : " + ziaMethod +
                ", zpaBroker : " + zpaBroker +
                ", globalDBUrl : " + globalDBUrl +
                ", customDBUrl : " + customDBUrl +
                ", ziaDomain : " + ziaDomain +
                ", zpaDomain : " + zpaDomain +
                ", ziaRSAPubKey : " + ((ziaRSAPubKey != null) ? "HIDDEN" : ziaRSAPubKey) +
                ", zpaRSAPubKey : " + ((zpaRSAPubKey != null) ? "HIDDEN" : zpaRSAPubKey) +
                ", checkInterval : " + checkInterval +
                ", useZiaGlobalDb : " + useZiaGlobalDb +
                ", ziaGlobalDbUrlv2 : " + ziaGlobalDbUrlv2 +
                ", ziaRSAPubKeyName : " + ziaRSAPubKeyName +
                ", zpaRSAPubKeyName : " + zpaRSAPubKeyName;
    }
}

package com.landeto.common.configObjects;

import w3.c_2;

/**
 * Field names differ from their annotation strings (ziaAllowed vs "enableZiaDR", globalDBUrl vs
 * "ziaGlobalDbUrl"), so search for both. All four permission flags start false, so a directly
 * constructed object allows nothing until they are set.
 */
public class DRPolicyObject {
    @c_2("enableZiaDR")
    public boolean ziaAllowed = false;

    @c_2("enableZpaDR")
    public boolean zpaAllowed = false;

    @c_2("allowZiaTest")
    public boolean ziaTestAllowed = false;

    @c_2("allowZpaTest")
    public boolean zpaTestAllowed = false;

    /**
     * Starts at 3. This class does not interpret other values.
     */
    @c_2("ziaDRMethod")
    public int ziaMethod = 3;

    @c_2("zpaDRBroker")
    public String zpaBroker;

    @c_2("ziaGlobalDbUrl")
    public String globalDBUrl;

    @c_2("ziaCustomDbUrl")
    public String customDBUrl;

    @c_2("ziaDomainName")
    public String ziaDomain;

    @c_2("zpaDomainName")
    public String zpaDomain;

    @c_2("ziaRSAPubKey")
    public String ziaRSAPubKey;

    @c_2("zpaRSAPubKey")
    public String zpaRSAPubKey;

    /**
     * Starts at 0. No unit or meaning is applied to it in this class.
     */
    @c_2("checkInterval")
    public int checkInterval = 0;

    @c_2("useZiaGlobalDb")
    public boolean useZiaGlobalDb;

    @c_2("ziaGlobalDbUrlv2")
    public String ziaGlobalDbUrlv2;

    @c_2("ziaRSAPubKeyName")
    public String ziaRSAPubKeyName ;

    @c_2("zpaRSAPubKeyName")
    public String zpaRSAPubKeyName ;

    /**
     * Both RSA public keys print as HIDDEN when present, while their key names print in full.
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

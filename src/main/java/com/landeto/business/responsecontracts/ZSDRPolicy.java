package com.landeto.business.responsecontracts;

import x6.c_2;

/**
 * The boolean switches start false and the numeric fields start at zero until something assigns
 * them.
 */
public class ZSDRPolicy {
    @c_2("enableZiaDR")
    public boolean ziaAllowed = false;

    @c_2("enableZpaDR")
    public boolean zpaAllowed = false;

    @c_2("ziaDRMethod")
    public int ziaMethod;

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

    @c_2("checkInterval")
    public int checkInterval;

    @c_2("allowZiaTest")
    public boolean ziaTestAllowed = false;

    @c_2("allowZpaTest")
    public boolean zpaTestAllowed = false;


    /**
     * Both RSA public keys print only as HIDDEN or null, so logs show whether a key is present
     * without its text.
     */
    @Override
    public String toString() {
        return "ziaAllowed : " + ziaAllowed + ", zpaAllowed : " +  zpaAllowed + ", ziaTestAllowed : " + ziaTestAllowed + ", zpaTestAllowed : " + zpaTestAllowed + ", ziaMethod : " + ziaMethod +
                ", zpaBroker : " + zpaBroker + ", globalDBUrl : " + globalDBUrl + ", customDBUrl : " + customDBUrl + ", ziaDomain : " + ziaDomain + ", zpaDomain : " +
                zpaDomain + ", ziaRSAPubKey : " + (ziaRSAPubKey != null ? "HIDDEN" : "null") + ", zpaRSAPubKey : " + (zpaRSAPubKey != null ? "HIDDEN" : "null") +
                ", checkInterval : " + checkInterval;

    }
}

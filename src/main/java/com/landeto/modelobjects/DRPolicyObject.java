/*
 * Copies the public fields of a ZSDRPolicy into a flat holder and renders them as one
 * comma-separated text line, with the two RSA public keys masked. The constructor is the only
 * entry point. After it runs, callers read the public fields directly and may also write them,
 * since none is final.
 */
package com.landeto.modelobjects;

import com.landeto.business.responsecontracts.ZSDRPolicy;

public class DRPolicyObject
{

    /**
     * The four flags start false and the remaining fields start at 0 or null, and that is exactly
     * what an object built from a null policy holds.
     */
    public boolean ziaAllowed = false;
    public boolean zpaAllowed = false;
    public boolean ziaTestAllowed = false;
    public boolean zpaTestAllowed = false;
    public int ziaMethod;
    public String zpaBroker;
    public String globalDBUrl;
    public String customDBUrl;
    public String ziaDomain;
    public String zpaDomain;
    public String ziaRSAPubKey;
    public String zpaRSAPubKey;
    public int checkInterval;

    public DRPolicyObject(ZSDRPolicy zsDispersionResiliencyPolicy)
    {
        // A null policy raises no exception; every field simply keeps its default, giving an
        // all-false, zero and null object.
        if (zsDispersionResiliencyPolicy != null)
        {
            ziaAllowed = zsDispersionResiliencyPolicy.ziaAllowed;
            zpaAllowed = zsDispersionResiliencyPolicy.zpaAllowed;
            ziaTestAllowed = zsDispersionResiliencyPolicy.ziaTestAllowed;
            zpaTestAllowed = zsDispersionResiliencyPolicy.zpaTestAllowed;
            ziaMethod = zsDispersionResiliencyPolicy.ziaMethod;
            zpaBroker = zsDispersionResiliencyPolicy.zpaBroker;
            globalDBUrl = zsDispersionResiliencyPolicy.globalDBUrl;
            customDBUrl = zsDispersionResiliencyPolicy.customDBUrl;
            ziaDomain = zsDispersionResiliencyPolicy.ziaDomain;
            zpaDomain = zsDispersionResiliencyPolicy.zpaDomain;
            ziaRSAPubKey = zsDispersionResiliencyPolicy.ziaRSAPubKey;
            zpaRSAPubKey = zsDispersionResiliencyPolicy.zpaRSAPubKey;
            checkInterval = zsDispersionResiliencyPolicy.checkInterval;
        }
    }

    @Override
    public String toString()
    {
        // Each key prints only as HIDDEN or null, so its text never appears; the two ternaries
        // test opposite conditions but yield the same mapping. Other strings print as given, so a
        // null domain or URL shows as null.
        return ("ziaAllowed : " + ziaAllowed) + ", " + ("zpaAllowed : " + zpaAllowed) + ", "
                + ("ziaTestAllowed : " + ziaTestAllowed) + ", " + ("zpaTestAllowed : " + zpaTestAllowed) + ", "
                + ("ziaMethod : " + ziaMethod) + ", " + ("zpaBroker : " + zpaBroker) + ", "
                + ("globalDBUrl : " + globalDBUrl) + ", " + ("customDBUrl : " + customDBUrl) + ", "
                + ("ziaDomain : " + ziaDomain) + ", " + ("zpaDomain : " + zpaDomain) + ", "
                + ("ziaRSAPubKey : " + ((ziaRSAPubKey != null) ? "HIDDEN" : "null")) + ", "
                + ("zpaRSAPubKey : " + ((zpaRSAPubKey == null) ? "null" : "HIDDEN")) + ", "
                + ("checkInterval : " + checkInterval);
    }

}

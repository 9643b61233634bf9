package com.landeto.business.requestcontracts;

/**
 * Class that represents the parameters expected by the MobileAdminIDP method
 */
@SuppressWarnings({"CanBeFinal"})
public class MobileAdminIDPRequestContract {

    public String samlRequest;

    public String passphrase;

    // The user's cloud, which the program's MobileAdminIdpManager sends with the request.
    public String cloudName;

    // Both values are stored unchecked, so nulls pass straight through.
    public MobileAdminIDPRequestContract(String samlRequest, String passphrase) {
        this.samlRequest = samlRequest;
        this.passphrase = passphrase;
    }
}

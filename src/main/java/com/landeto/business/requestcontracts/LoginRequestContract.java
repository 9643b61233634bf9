package com.landeto.business.requestcontracts;

/**
 * Class that represents the parameters expected by the login method
 */
@SuppressWarnings({"CanBeFinal"})
public class LoginRequestContract {

    public String username;

    // Password and passphrase are held as plain strings in public fields.
    public String password;

    public String redirectURL;

    public String passphrase;

    public String cloudName;

    // Device details the program's LoginManager sends with the login.
    public String deviceId;

    public String osInfo;

    public String appVersion;

    public String deviceType;

    // Values are stored as given, with no null or empty checks.
    public LoginRequestContract(String username, String password, String redirectURL, String passphrase, String cloudName) {
        this.username = username;
        this.password = password;
        this.redirectURL = redirectURL;
        this.passphrase = passphrase;
        this.cloudName = cloudName;
    }
}

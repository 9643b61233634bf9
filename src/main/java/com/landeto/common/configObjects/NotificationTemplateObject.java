package com.landeto.common.configObjects;

import json.JsonKey;

/**
 * Most switches here are Strings rather than booleans, so they are kept exactly as given and never
 * parsed. Only customTimer and zpaReauthNotificationTime are ints, and they read 0 when never set.
 */
public class NotificationTemplateObject {

    @JsonKey("createdBy")
    public String createdBy;

    @JsonKey("customTimer")
    public int customTimer;

    @JsonKey("defaultTemplate")
    public String defaultTemplate;

    @JsonKey("doNotDisturb")
    public String doNotDisturb;

    @JsonKey("editedBy")
    public String editedBy;

    @JsonKey("enableAppUpdatesNotification")
    public String enableAppUpdatesNotification;

    @JsonKey("enableClientNotification")
    public String enableClientNotification;

    @JsonKey("enableNotificationForZPAReauth")
    public String enableNotificationForZPAReauth;

    @JsonKey("enablePersistantNotification")
    public String enablePersistantNotification;

    @JsonKey("enableServiceStatusNotification")
    public String enableServiceStatusNotification;

    @JsonKey("enableZiaNotification")
    public String enableZiaNotification;

    @JsonKey("templateName")
    public String templateName;

    @JsonKey("ziaDNS")
    public String ziaDNS;

    @JsonKey("ziaDNSPopup")
    public String ziaDNSPopup;

    @JsonKey("ziaFirewall")
    public String ziaFirewall;

    @JsonKey("ziaFirewallPopup")
    public String ziaFirewallPopup;

    @JsonKey("ziaIPS")
    public String ziaIPS;

    @JsonKey("ziaIPSPopup")
    public String ziaIPSPopup;

    @JsonKey("ziaNotificationPersistant")
    public String ziaNotificationPersistant;

    @JsonKey("zpaReauthNotificationTime")
    public int zpaReauthNotificationTime;

    /**
     * Uses key=value pairs, unlike the " : " style of the sibling classes. String fields are
     * single-quoted, so a null field prints 'null', which can't be told apart from the text
     * "null". The two ints print unquoted.
     */
    @Override
    public String toString() {
        return "createdBy='" + this.createdBy + "', " +
                "customTimer=" + this.customTimer + ", " +
                "defaultTemplate='" + this.defaultTemplate + "', " +
                "doNotDisturb='" + this.doNotDisturb + "', " +
                "editedBy='" + this.editedBy + "', " +
                "enableAppUpdatesNotification='" + this.enableAppUpdatesNotification + "', " +
                "enableClientNotification='" + this.enableClientNotification + "', " +
                "enableNotificationForZPAReauth='" + this.enableNotificationForZPAReauth + "', " +
                "enablePersistantNotification='" + this.enablePersistantNotification + "', " +
                "enableServiceStatusNotification='" + this.enableServiceStatusNotification + "', " +
                "enableZiaNotification='" + this.enableZiaNotification + "', " +
                "templateName='" + this.templateName + "', " +
                "ziaDNS='" + this.ziaDNS + "', " +
                "ziaDNSPopup='" + this.ziaDNSPopup + "', " +
                "ziaFirewall='" + this.ziaFirewall + "', " +
                "ziaFirewallPopup='" + this.ziaFirewallPopup + "', " +
                "ziaIPS='" + this.ziaIPS + "', " +
                "ziaIPSPopup='" + this.ziaIPSPopup + "', " +
                "ziaNotificationPersistant='" + this.ziaNotificationPersistant + "', " +
                "zpaReauthNotificationTime=" + this.zpaReauthNotificationTime;
    }

}

/*
 * Mirrors a notification template as Gson reads it from JSON: two integer timing values, and every
 * other setting, including the enable flags, as a String holding whatever text the JSON supplied.
 * toString lists all twenty fields in declaration order for logging. Nothing here interprets the
 * string values, so callers must compare the text themselves.
 */
package com.landeto.common.configObjects;

import com.google.gson.annotations.SerializedName;

public class NotificationTemplateObject {

    @SerializedName("createdBy")
    public String createdBy;

    /**
     * One of only two int fields; a missing key leaves it 0, which cannot be told apart from an
     * explicit 0 in the JSON.
     */
    @SerializedName("customTimer")
    public int customTimer;

    @SerializedName("defaultTemplate")
    public String defaultTemplate;

    @SerializedName("doNotDisturb")
    public String doNotDisturb;

    @SerializedName("editedBy")
    public String editedBy;

    @SerializedName("enableAppUpdatesNotification")
    public String enableAppUpdatesNotification;

    @SerializedName("enableClientNotification")
    public String enableClientNotification;

    @SerializedName("enableNotificationForZPAReauth")
    public String enableNotificationForZPAReauth;

    @SerializedName("enablePersistantNotification")
    public String enablePersistantNotification;

    @SerializedName("enableServiceStatusNotification")
    public String enableServiceStatusNotification;

    @SerializedName("enableZiaNotification")
    public String enableZiaNotification;

    @SerializedName("templateName")
    public String templateName;

    @SerializedName("ziaDNS")
    public String ziaDNS;

    @SerializedName("ziaDNSPopup")
    public String ziaDNSPopup;

    @SerializedName("ziaFirewall")
    public String ziaFirewall;

    @SerializedName("ziaFirewallPopup")
    public String ziaFirewallPopup;

    @SerializedName("ziaIPS")
    public String ziaIPS;

    @SerializedName("ziaIPSPopup")
    public String ziaIPSPopup;

    @SerializedName("ziaNotificationPersistant")
    public String ziaNotificationPersistant;

    /**
     * Also an int, so it defaults to 0 when absent, while the String fields default to null.
     */
    @SerializedName("zpaReauthNotificationTime")
    public int zpaReauthNotificationTime;

    @Override
    public String toString() {
        // String values are wrapped in single quotes and ints are not; a null field prints as
        // 'null', so an absent createdBy gives "createdBy='null', " exactly like a JSON value of
        // the text null. Entries are joined by ", " with no separator after the last one.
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

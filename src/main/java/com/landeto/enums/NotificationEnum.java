/*
 * Gives each notification event a numeric code from -2 to 37 and converts in both directions.
 * fromInteger turns an incoming integer into a constant, getValue returns the code as a short, and
 * getResId picks the Android string resource shown for the event. getValue and getResId read the
 * private value field rather than ordinal(), so the codes stay fixed even though declaration
 * starts at -2. Unrecognised integers resolve to UNKNOWN, and codes without a message of their own
 * resolve to R.string.other.
 */
package com.landeto.enums;

import landeto.com.landeto.R;

public enum  NotificationEnum {

    /**
     * The two negative codes are declared first, so ordinal() and value differ by 2 from here on.
     * For example, ZSATUNNEL_PROXY_ON has ordinal 2 but code 0.
     */
    ZSATUNNEL_VPN_RESTART(-2),
    UNKNOWN(-1),
    ZSATUNNEL_PROXY_ON(0),
    ZSATUNNEL_PROXY_OFF(1),
    ZSATUNNEL_PROXY_SERVICE_UP(2),
    ZSATUNNEL_PROXY_SERVICE_DOWN(3),
    ZSATUNNEL_ZPN_ON(4),
    ZSATUNNEL_ZPN_OFF(5),
    ZSATUNNEL_ZPN_SERVICE_UP(6),
    ZSATUNNEL_ZPN_SERVICE_DOWN(7),
    ZSATUNNEL_CAPTIVE_PORTAL_DETECTED(8),
    ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED(9),
    ZSATUNNEL_ENFORCEMENT_STARTED(10),
    ZSATUNNEL_ENFORCEMENT_STOPPED(11),
    ZSATUNNEL_START_VPN_SERVICE(12),
    ZSATUNNEL_START_COMPLETE(13),
    ZSATUNNEL_EXTERNAL_PROXY_REFRESH(14),
    ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE(15),
    ZSATUNNEL_ZPN_REGISTRATION_REQUIRED(16),
    ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED(17),
    ZSATUNNEL_QUOTA_NOTIFICATION(18),
    ZSATUNNEL_WARNING_NOTIFICATION(19),
    ZS_NO_DEFAULT_INTERFACE(20),
    ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS(21),
    ZSATUNNEL_VPN_CONNECTED(22),
    ZSATUNNEL_VPN_DISCONNECTED(23),
    ZSATUNNEL_SET_SEARCHDOMAIN(24),
    EXPORT_LOG_FAILED(25),
    EXPORT_LOG_IN_DOWNLOAD(26),
    ZPA_ACCESS_ENABLED(27),
    ZPA_ACCESS_DISABLED(28),
    DEVICE_RETIRED(29),
    SAMSUNG_LICENSE_ACTIVATION(30),
    ZAPP_UPGRADED(31),
    ISSUE_REPORTED(32),
    ERROR_COLLECTING_LOGS(33),
    ERROR_REPORTING_ISSUE(34),
    ZPA_REATUH_REQUIRED(35),
    START_PACKET_CAPTURE(36),
    STOP_PACKET_CAPTURE(37);

    /**
     * Narrows the code to a short. Every declared code, -2 through 37, lies inside the short
     * range, so the cast keeps the number unchanged.
     */
    public short getValue()
    {
        return (short)value;
    }

    /**
     * Looks up a constant by its code through a switch that must match the constructor arguments.
     * For example, fromInteger(22) returns ZSATUNNEL_VPN_CONNECTED and fromInteger(38) returns
     * UNKNOWN.
     */
    public static NotificationEnum fromInteger(int value)
    {
        switch (value)
        {
            case 0:
                return ZSATUNNEL_PROXY_ON;
            case 1:
                return ZSATUNNEL_PROXY_OFF;
            case 2:
                return ZSATUNNEL_PROXY_SERVICE_UP;
            case 3:
                return ZSATUNNEL_PROXY_SERVICE_DOWN;
            case 4:
                return ZSATUNNEL_ZPN_ON;
            case 5:
                return ZSATUNNEL_ZPN_OFF;
            case 6:
                return ZSATUNNEL_ZPN_SERVICE_UP;
            case 7:
                return ZSATUNNEL_ZPN_SERVICE_DOWN;
            case 8:
                return ZSATUNNEL_CAPTIVE_PORTAL_DETECTED;
            case 9:
                return ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED;
            case 10:
                return ZSATUNNEL_ENFORCEMENT_STARTED;
            case 11:
                return ZSATUNNEL_ENFORCEMENT_STOPPED;
            case 12:
                return ZSATUNNEL_START_VPN_SERVICE;
            case 13:
                return ZSATUNNEL_START_COMPLETE;
            case 14:
                return ZSATUNNEL_EXTERNAL_PROXY_REFRESH;
            case 15:
                return ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE;
            case 16:
                return ZSATUNNEL_ZPN_REGISTRATION_REQUIRED;
            case 17:
                return ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED;
            case 18:
                return ZSATUNNEL_QUOTA_NOTIFICATION;
            case 19:
                return ZSATUNNEL_WARNING_NOTIFICATION;
            case 20:
                return ZS_NO_DEFAULT_INTERFACE;
            case 21:
                return ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS;
            case 22:
                return ZSATUNNEL_VPN_CONNECTED;
            case 23:
                return ZSATUNNEL_VPN_DISCONNECTED;
            case 24:
                return ZSATUNNEL_SET_SEARCHDOMAIN;
            case 25:
                return EXPORT_LOG_FAILED;
            case 26:
                return EXPORT_LOG_IN_DOWNLOAD;
            case 27:
                return ZPA_ACCESS_ENABLED;
            case 28:
                return ZPA_ACCESS_DISABLED;
            case 29:
                return DEVICE_RETIRED;
            case 30:
                return SAMSUNG_LICENSE_ACTIVATION;
            case 31:
                return ZAPP_UPGRADED;
            case 32:
                return ISSUE_REPORTED;
            case 33:
                return ERROR_COLLECTING_LOGS;
            case 34:
                return ERROR_REPORTING_ISSUE;
            case 35:
                return ZPA_REATUH_REQUIRED;
            case 36:
                return START_PACKET_CAPTURE;
            case 37:
                return STOP_PACKET_CAPTURE;
            // -2 is the only negative code matched explicitly; every other negative number reaches
            // default.
            case -2:
                return ZSATUNNEL_VPN_RESTART;
            case -1:
            default:
                return UNKNOWN;
        }
    }

    /**
     * Returns an Android string resource id chosen by this constant's code, not its name. Codes
     * 10, 11, 13 and 14 have no case, so ZSATUNNEL_ENFORCEMENT_STARTED,
     * ZSATUNNEL_ENFORCEMENT_STOPPED, ZSATUNNEL_START_COMPLETE and ZSATUNNEL_EXTERNAL_PROXY_REFRESH
     * fall through to R.string.other together with UNKNOWN.
     */
    public int getResId(){
        switch (value){
            case 0:
                return R.string.internet_access_started;
            case 1:
                return R.string.internet_access_stopped;
            case 2:
                return R.string.internet_access_service_up;
            case 3:
                return R.string.internet_access_service_down;
            case 4:
                return R.string.secure_access_started;
            case 5:
                return R.string.secure_access_stopped;
            case 6:
                return R.string.secure_access_service_up;
            case 7:
                return R.string.secure_access_service_down;
            case 8:
                return R.string.captive_portal_detected;
            case 9:
                return R.string.zpn_saml_expired;
            case 12:
                return R.string.landeto_vpn_service;
            // Constants and resources are paired by number only. Code 15
            // (ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE) is shown with R.string.zpn_auth_required, so
            // renaming a constant or a resource does not change which text appears.
            case 15:
                return R.string.zpn_auth_required;
            case 16:
                return R.string.zpn_registration_required;
            case 17:
                return R.string.zpn_access_blocked;
            case 18:
                return R.string.quota_notification;
            case 19:
                return R.string.warning_notification;
            // Code 20 reuses the same string resource that ServiceStateEnum shows for its code 54,
            // so editing that text changes both labels.
            case 20:
                return R.string.internal_unreachable_error;
            case 21:
                return R.string.auth_success;
            case 22:
                return R.string.vpn_connected;
            case 23:
                return R.string.vpn_disconnected;
            case 24:
                return R.string.search_domain_changed;
            case 25:
                return R.string.export_log_failed;
            case 26:
                return R.string.export_log_in_download;
            case 27:
                return R.string.zpa_access_enabled;
            case 28:
                return R.string.zpa_access_disbled;
            case 29:
                return R.string.device_retired;
            case 30:
                return R.string.knox_license_activation;
            case 31:
                return R.string.zapp_upgraded;
            case 32:
                return R.string.report_issue_success;
            case 33:
                return R.string.error_collecting_logs;
            case 34:
                return R.string.report_issue_error;
            case 35:
                return R.string.reauth_required;
            case 36:
                return R.string.start_packet_capture;
            case 37:
                return R.string.stop_packet_capture;
            case -2:
                return R.string.vpn_restarted;
            // -1 and every code without its own case share R.string.other.
            case -1:
            default:
                return R.string.other;
        }
    }

    /**
     * Set by the constructor and read by getValue and getResId. Java allows the field to be
     * declared after the methods that use it. The static fromInteger does not read it.
     */
    private final int value;
    NotificationEnum(int value)
    {
        this.value = value;
    }
}

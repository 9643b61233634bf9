package app.tunnel;

import app.resources.StringIds;

/**
 * Events the tunnel and the app report to the user. The code is the event number carried in
 * NotificationInfoObject.event; codes -2 to 37 are the tunnel's event numbers, 38 and up are the
 * app's own events.
 */
public enum NotificationType {
    UNKNOWN(-1, ServiceType.UNKNOWN, StringIds.other),
    ZSATUNNEL_VPN_RESTART(-2, ServiceType.UNKNOWN, StringIds.vpn_restarted),
    ZSATUNNEL_PROXY_ON(0, ServiceType.ZIA, StringIds.internet_access_started),
    ZSATUNNEL_PROXY_OFF(1, ServiceType.ZIA, StringIds.internet_access_stopped),
    ZUSER_NOTIFY_ZSATUNNEL_PROXY_SERVICE_UP(2, ServiceType.ZIA, StringIds.internet_access_service_up),
    ZSATUNNEL_PROXY_SERVICE_DOWN(3, ServiceType.ZIA, StringIds.internet_access_service_down),
    ZSATUNNEL_ZPN_ON(4, ServiceType.ZPA, StringIds.secure_access_started),
    ZUSER_NOTIFY_ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED(9, ServiceType.ZPA, StringIds.zpn_saml_expired),
    ZSATUNNEL_ZPN_OFF(5, ServiceType.ZPA, StringIds.secure_access_stopped),
    ZUSER_NOTIFY_ZSATUNNEL_ZPN_SERVICE_UP(6, ServiceType.ZPA, StringIds.secure_access_service_up),
    ZSATUNNEL_ZPN_SERVICE_DOWN(7, ServiceType.ZPA, StringIds.secure_access_service_down),
    ZSATUNNEL_CAPTIVE_PORTAL_DETECTED(8, ServiceType.ZIA, StringIds.captive_portal_detected),
    ZSATUNNEL_ENFORCEMENT_STARTED(10, ServiceType.ZIA, StringIds.other),
    ZSATUNNEL_ENFORCEMENT_STOPPED(11, ServiceType.ZIA, StringIds.other),
    ZSATUNNEL_START_VPN_SERVICE(12, ServiceType.UNKNOWN, StringIds.landeto_vpn_service),
    ZSATUNNEL_START_COMPLETE(13, ServiceType.UNKNOWN, StringIds.other),
    ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED(17, ServiceType.ZPA, StringIds.zpn_access_blocked),
    ZSATUNNEL_QUOTA_NOTIFICATION(18, ServiceType.ZIA, StringIds.quota_notification),
    ZSATUNNEL_EXTERNAL_PROXY_REFRESH(14, ServiceType.ZIA, StringIds.other),
    ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE(15, ServiceType.ZPA, StringIds.zpn_auth_required),
    ZSATUNNEL_NO_DEFAULT_INTERFACE(20, ServiceType.UNKNOWN, StringIds.internal_unreachable_error),
    ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS(21, ServiceType.ZPA, StringIds.auth_success),
    ZSATUNNEL_VPN_CONNECTED(22, ServiceType.UNKNOWN, StringIds.vpn_connected),
    ZSATUNNEL_VPN_DISCONNECTED(23, ServiceType.UNKNOWN, StringIds.vpn_disconnected),
    ZSATUNNEL_SET_SEARCHDOMAIN(24, ServiceType.ZPA, StringIds.search_domain_changed),
    EXPORT_LOG_FAILED(25, ServiceType.UNKNOWN, StringIds.export_log_failed),
    EXPORT_LOG_IN_DOWNLOAD(26, ServiceType.UNKNOWN, StringIds.logs_saved_to_downloads),
    ZPA_ACCESS_ENABLED(27, ServiceType.UNKNOWN, StringIds.zpa_access_enabled),
    ZPA_ACCESS_DISABLED(28, ServiceType.UNKNOWN, StringIds.zpa_access_disabled),
    DEVICE_RETIRED(29, ServiceType.UNKNOWN, StringIds.device_retired),
    SAMSUNG_LICENSE_ACTIVATION(30, ServiceType.UNKNOWN, StringIds.other),
    ZAPP_UPGRADED(31, ServiceType.UNKNOWN, StringIds.zapp_upgraded),
    ZSATUNNEL_WARNING_NOTIFICATION(19, ServiceType.UNKNOWN, StringIds.warning_notification),
    ISSUE_REPORTED(32, ServiceType.UNKNOWN, StringIds.report_issue_success),
    ERROR_COLLECTING_LOGS(33, ServiceType.UNKNOWN, StringIds.log_collect_failed),
    ERROR_REPORTING_ISSUE(34, ServiceType.UNKNOWN, StringIds.report_issue_error),
    ZPA_REAUTH_REQUIRED(35, ServiceType.ZPA, StringIds.reauth_required),
    START_PACKET_CAPTURE(36, ServiceType.UNKNOWN, StringIds.packet_capture_started),
    STOP_PACKET_CAPTURE(37, ServiceType.UNKNOWN, StringIds.packet_capture_stopped),
    ZSATRAY_NOTIFY_USER(38, ServiceType.UNKNOWN, StringIds.other),
    ZSATUNNEL_UPDATE_CONFIG(39, ServiceType.UNKNOWN, StringIds.other),
    ZSATUNNEL_PREFIX_CHANGED(40, ServiceType.UNKNOWN, StringIds.other),
    NOTIFY_ICON_CHANGE(41, ServiceType.UNKNOWN, StringIds.other),
    ZSATUNNEL_STOP_PACKET_CAPTURE(42, ServiceType.UNKNOWN, StringIds.packet_capture_stopped),
    ZSASERVICE_LAUNCH_FAILED(43, ServiceType.UNKNOWN, StringIds.service_launch_failed),
    VPN_PREPARE_FAILED(44, ServiceType.UNKNOWN, StringIds.vpn_prepare_failed),
    BROWSER_NOT_AVAILABLE(45, ServiceType.UNKNOWN, StringIds.browser_not_available),
    INTERNET_SECURITY_ENABLED(46, ServiceType.UNKNOWN, StringIds.internet_security_enabled),
    ZUSER_NOTIFY_ZSATUNNEL_CAPTIVE_PORTAL_DETECTED_FAILOPEN(47, ServiceType.ZIA, StringIds.captive_portal_failopen),
    ZUSER_NOTIFY_ZSATUNNEL_ZPN_REGISTRATION_REQUIRED(16, ServiceType.ZPA, StringIds.zpn_registration_required),
    INTERNET_SECURITY_DISABLED(48, ServiceType.UNKNOWN, StringIds.internet_security_disabled),
    RELOGIN_FOR_ZIA_ACCESS(49, ServiceType.UNKNOWN, StringIds.relogin_for_zia_access),
    RELOGIN_FOR_UPM_ACCESS(50, ServiceType.UNKNOWN, StringIds.relogin_for_upm_access),
    ZDX_NOTIFY(51, ServiceType.ZDX, StringIds.zdx_notification),
    ZDX_ENABLED(52, ServiceType.UNKNOWN, StringIds.zdx_enabled),
    ZDX_DISABLED(53, ServiceType.UNKNOWN, StringIds.zdx_disabled),
    ZUSER_NOTIFY_ZSAUPM_SERVICE_DOWN(54, ServiceType.ZDX, StringIds.zdx_service_down),
    UPDATE_POLICY_SUCCESS(55, ServiceType.UNKNOWN, StringIds.update_policy_success),
    UPDATE_POLICY_FAILURE(56, ServiceType.UNKNOWN, StringIds.update_policy_failure);

    private final int code;
    private final ServiceType serviceType;
    private final int messageResId;

    NotificationType(int code, ServiceType serviceType, int messageResId) {
        this.code = code;
        this.serviceType = serviceType;
        this.messageResId = messageResId;
    }

    /**
     * Any code without a constant gives UNKNOWN.
     */
    public static NotificationType fromValue(int value) {
        for (NotificationType type : values()) {
            if (type.code == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static NotificationType fromEvent(int event) {
        return fromValue(event);
    }

    public int getCode() {
        return code;
    }

    public short getValue() {
        return (short) code;
    }

    /**
     * The service the event belongs to; UNKNOWN events are shown whatever services are enabled.
     */
    public ServiceType getServiceType() {
        return serviceType;
    }

    public ServiceType getServiceCommand() {
        return serviceType;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public int getMessageRes() {
        return messageResId;
    }

    public int getStringResId() {
        return messageResId;
    }

    public int getTitleResId() {
        return messageResId;
    }
}

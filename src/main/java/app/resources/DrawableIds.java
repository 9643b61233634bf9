/*
 * Maps drawable names to resource IDs, eleven as fixed hex literals and the rest copied from
 * R.drawable during class initialization, with several names sharing one entry.
 */
package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>DRAWABLE</code> symbols from the Android resource file.
 */
public final class DrawableIds
{
    /**
     * Each literal field carries its value in its name, so drawable_7f08009b is 0x7f08009b.
     */
    public static int drawable_7f08009b = 0x7f08009b;
    public static int drawable_7f0800a1 = 0x7f0800a1;
    public static int drawable_7f0800b5 = 0x7f0800b5;
    public static int drawable_7f0800d0 = 0x7f0800d0;
    public static int drawable_7f0800d2 = 0x7f0800d2;
    public static int drawable_7f0800da = 0x7f0800da;
    public static int drawable_7f0800db = 0x7f0800db;
    public static int drawable_7f0800dc = 0x7f0800dc;
    public static int drawable_7f0800e5 = 0x7f0800e5;
    public static int drawable_7f0800e8 = 0x7f0800e8;
    public static int drawable_7f0800fe = 0x7f0800fe;

    /**
     * ALTERNATE_ICON and reauthNotificationIcon, DEFAULT_ICON and notificationIcon, and
     * DIALOG_ICON and app_icon each pair up on a single R.drawable entry.
     */
    public static int ALTERNATE_ICON = R.drawable.reauth_notification_icon;
    public static int app_icon = R.drawable.app_icon;
    public static int DEFAULT_ICON = R.drawable.notification_icon;
    public static int DIALOG_ICON = R.drawable.app_icon;
    public static int ICON_ACTIVE = R.drawable.icon_active;
    public static int ICON_INACTIVE = R.drawable.icon_inactive;
    public static int logo = R.drawable.logo;
    public static int notificationIcon = R.drawable.notification_icon;
    public static int off_icon = R.drawable.off_icon;
    public static int off_icon_alt = R.drawable.off_icon_alt;
    public static int pa_tunnel_icon = R.drawable.pa_tunnel_icon;
    public static int pa_tunnel_icon_alt = R.drawable.pa_tunnel_icon_alt;
    public static int reauthNotificationIcon = R.drawable.reauth_notification_icon;
    public static int report_icon = R.drawable.report_icon;
    public static int report_icon_alt = R.drawable.report_icon_alt;
    public static int shortcutAuthenticate = R.drawable.shortcut_authenticate;
    public static int shortcutExportLogs = R.drawable.shortcut_export_logs;
    public static int shortcutReportIssue = R.drawable.shortcut_report_issue;
    /**
     * status_icon_error and statusError, like status_icon_ok and statusOk, start equal; being
     * non-final, each can be reassigned without affecting its partner.
     */
    public static int status_icon_error = R.drawable.status_error;
    public static int status_icon_ok = R.drawable.status_ok;
    public static int statusError = R.drawable.status_error;
    public static int statusOk = R.drawable.status_ok;
    /**
     * The z_ fields each read a distinct R.drawable entry, unlike the aliased pairs above.
     */
    public static int z_app_icon = R.drawable.z_app_icon;
    public static int z_app_icon_alt = R.drawable.z_app_icon_alt;
    public static int z_inspect_icon = R.drawable.z_inspect_icon;
    public static int z_inspect_icon_alt = R.drawable.z_inspect_icon_alt;

}

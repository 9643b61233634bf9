package app.resources;

import landeto.com.landeto.R;

/**
 * Public class of <code>LAYOUT</code> symbols from the Android resource file.
 */
public final class LayoutIds
{
    public static int action_listview_item_layout = R.layout.action_listview_item_layout;
    public static int activity_full_screen_webview = R.layout.activity_full_screen_webview;
    public static int activity_idp_auth = R.layout.activity_idp_auth;
    public static int activity_main = R.layout.activity_main;
    public static int activity_notification_detail = R.layout.activity_notification_detail;
    public static int activity_report_issue = R.layout.activity_report_issue;
    public static int activityAup = R.layout.activity_aup;
    public static int activityBaseNavDrawer = R.layout.activity_base_nav_drawer;
    public static int alert_dialog_with_message = R.layout.alert_dialog_with_message;
    public static int alert_dialog_with_two_buttons = R.layout.alert_dialog_with_two_buttons;
    public static int dialog = R.layout.dialog;
    public static int dialog_about = R.layout.dialog_about;
    public static int dialog_browser_auth = R.layout.dialog_browser_auth;
    public static int dialog_enable_service = R.layout.dialog_enable_service;
    public static int dialog_licenses = R.layout.dialog_licenses;
    public static int dialog_message = R.layout.dialog_message;
    public static int dialog_password = R.layout.dialog_password;
    public static int dialog_tunnel_error = R.layout.dialog_tunnel_error;
    public static int dialogCloudName = R.layout.dialog_cloud_name;
    public static int fragment_more = R.layout.fragment_more;
    public static int fragment_notification = R.layout.fragment_notification;
    public static int fragment_options = R.layout.fragment_options;
    public static int fragment_secure_access = R.layout.fragment_secure_access;
    public static int fragmentWebSecurity = R.layout.fragment_web_security;
    public static int INSTALL_CERT_DIALOG = R.layout.install_cert_dialog;
    public static int license_list_item = R.layout.license_list_item;
    public static int LIST_ITEM = R.layout.list_item_layout;
    public static int list_item_layout = R.layout.list_item_layout;
    public static int login = R.layout.login;
    public static int messageDialog = R.layout.message_dialog;
    public static int navigationFooter = R.layout.navigation_footer;
    public static int report_issue_result = R.layout.report_issue_result;
    public static int ZDX_FRAGMENT = R.layout.zdx_fragment;

    public static int ACTIVITY_ABOUT = R.layout.activity_about;
    public static int ACTIVITY_MAIN_VIEW = R.layout.activity_main_view;
    public static int ACTIVITY_NOTIFICATION = R.layout.activity_notification;
    public static int ACTIVITY_PREFERENCE = R.layout.activity_preference;
    public static int activity_settings = R.layout.activity_settings;
    public static int activity_troubleshoot = R.layout.activity_troubleshoot;
    public static int networkInfoLayout = R.layout.activity_network_info;
}

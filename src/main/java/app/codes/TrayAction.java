/*
 * Lists tray menu actions, each stored with an integer code; 7 has no constant, so the codes run 1
 * to 6 and 8 to 14.
 */
package app.codes;

public enum TrayAction {
    REPORT_ISSUE(1),
    UPDATE_POLICY(2),
    RESTART_SERVICE(3),
    CLEAR_LOGS(4),
    EXPORT_LOGS(5),
    INSTALL_CERTIFICATES(6),

    BANDWIDTH_QUOTA_CONTROL(8),
    VERSION(9),
    POLICY_NAME(10),
    LICENSE_AGREEMENT(11),

    RESTART_ZDX(12),
    CLEAR_ZDX_DATA(13),
    UPDATE_APP(14);



    private final int code;

    TrayAction(int code) {
        this.code = code;
    }}

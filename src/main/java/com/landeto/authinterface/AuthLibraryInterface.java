/*
 * Declares the Java entry points into a native library. Every method is a static native call whose
 * body lives in the loaded shared libraries, and most of them return their result as a String. The
 * static initialiser runs once, when the class is first initialised, so the libraries are loaded
 * before any of these methods can run. There is no Java-side state: callers pass all context, such
 * as cloud names, organisation ids, cookies and device ids, as arguments on each call.
 */
package com.landeto.authinterface;

import com.landeto.modelobjects.DevicePostureObject;

public class AuthLibraryInterface {

    static {
        // The order matters: c++_shared, the shared C++ runtime, is loaded before authlibrary so
        // the runtime it links against is already in the process. If either load fails,
        // UnsatisfiedLinkError is thrown from class initialisation, and later uses of the class
        // fail as well.
        System.loadLibrary("c++_shared");
        System.loadLibrary("authlibrary");
    }

    public static native String authinterface(String[] postBody, int context, String key);

    public static native String getSHA2Hash(String input, String salt);

    public static native String getCookieFromRedirectUrl(String cookie, String url);

    /**
     * The primitive arguments (log interval, sleep-mode flag, connect duration, reset prompt)
     * cross into native code by value. deviceSpecificInfo is passed as an array of Java objects
     * for the native side to read.
     */
    public static native String downloadPolicy(String command, String cloud_name, String username,
                                               String loginname, String org, String device_id,
                                               String cookie,String companyID, String appVersion,
                                               int gpsLogInterval, int disableSleepMode,
                                               long connectDuration, boolean bPromptReset,
                                               DevicePostureObject[] deviceSpecificInfo);

    public static native String doLogin(String username, String hashedPassword, String cloudName, String orgId,
                            String deviceId, String customerPassword, String json);

    public static native String sendKeepAlive(String upmCloud, String username, String orgId, String customerPassword,
                                               int appUserState,
                                               boolean isActionNeeded, int  networkType);

    public static native String sendAup(String cloud_name, String username, String orgid, String deviceid, String cookie);

    public static native String registerWithZIA(String cloud_name, String postbody, String device_data) ;

    public static native String registerWithZPA(String orgId, String orgIdHash, String cookie) ;

    public static native String deviceDeregister(String da, String cs, String mc, String loginname);

    public static native String deregisterWithZIA(String da, String cs, String mc, String org, int orderID);

    public static native String deregisterWithZPA(String da, String cs, String mc, String org, int orderID);

    public static native String checkHealth();

    /**
     * One of two void methods (with setLogMode), so nothing about the outcome comes back to Java.
     */
    public static native void clearLogs();

    public static native String generateCodeChallangeForPKCE();

    public static native String getCloudMapping(String cloudName, String companyOrgID, String computerName);

    public static native String updateServices(String cloudName, String org, String deviceId, String userId);

    public static native String uploadAndroidApplications(String cloudName, String username, String orgId, String password,
                                                          String installedApps);

    public static native String reportAnIssue(String org, String loginName, String uniqueDuid, String imsi,
                                              String email, String title, int issueType);

    public static native String getUserType(String userName, String org, String companyOrgID,
                                            String cookie, String imsi, String email, String ip,
                                            String userAgent, String base64encodedSig);

    public static native String processZpaRedirectUrl(String desUrl, String cookie,String urlPath);

    public static native String processMobileAdminSAMLIDPRequest(String requestid, String response);

    public static native void setLogMode(int logMode);

    public static native String generateCsr(String uuidString);

    /**
     * Returns a boolean rather than a String, so callers learn only whether the archive call
     * succeeded, with no detail.
     */
    public static native boolean createEncryptedZipArchive(String absPath, String[] filenamesArray,
                                                           boolean encrypt,  String password, String logtype);

}

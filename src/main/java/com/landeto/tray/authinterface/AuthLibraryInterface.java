/*
 * Declares static JNI entry points whose bodies live in the zccnative library. The class's static
 * initializer loads that library, together with the shared C++ runtime, the first time the class
 * is used. Callers pass plain strings, numbers, arrays and DevicePostureObject arrays. Most calls
 * hand a String back from native code, and the rest return an int, a boolean or nothing. No Java
 * state is kept here, so once loading succeeds any caller can reach the native layer directly.
 */
package com.landeto.tray.authinterface;

import com.landeto.common.modelobjects.DevicePostureObject;

public class AuthLibraryInterface {

    static {
        // The shared C++ runtime is loaded before zccnative so that it is already in the process
        // when zccnative is linked. Reversing the order can make the second load fail on Android
        // versions that do not resolve an app library's own dependencies.
        System.loadLibrary("c++_shared");
        System.loadLibrary("zccnative");
    }

    /**
     * JNI binds each native declaration to a native symbol derived from this package, class,
     * method name and parameter types, or to one registered by name from native code. Renaming,
     * moving or changing the parameters of any declaration therefore needs a matching native
     * change, or the call throws UnsatisfiedLinkError.
     */
    public static native String authinterface(String[] command, int index, String JsonArguments);
    public static native String getNativeCoreFeature1();
    public static native String getNativeCoreFeature2();
    public static native String doLogin(String cloudName, String loginName, String password, String udid, String deviceType, String appType, String deviceId);
    public static native String registerWithZIA(String cloudName, String token, String deviceId, int landetoService);
    public static native int isFipsEnabled();
    public static native void setLogMode(int mode);
    public static native void clearLogs();
    public static native void setProxyPort(int portNumber);
    public static native String getSHA2Hash(String hashString, String hashSalt);
    public static native String processZpaRedirectUrl(String entireUrl, String emailAddress, String idpLookupToken);
    public static native String registerWithZPA(String cloudName, String token, String deviceId, int landetoService);
    public static native String checkHealth();
    public static native String generateCsr(String learnedOrganizationContextBytesB64);
    public static native boolean encryptFile(String filePathCsv, String inputPath, String encryptionKeysB64);
    public static native boolean createEncryptedZipArchive(String filePathCsv, String[] zipFilePath, boolean filePathLiteral, String outputFileName, String encryptionKeysB64);
    public static native String downloadBypassAppIdentities(String cloudName, String authToken, int zpaCapable, String deviceId, long[] appIds, long[] versions);
    public static native String downloadPolicy(String cloudName, String loginName, String deviceId, String osType, String appVersion, String authToken,
                                               String certPemData, String csrPemData, String extraRequestParam, String sshHostFingerPrintsInfo,
                                               String distEnv, int checkCount, int deviceTrust, long endtime, boolean enableSsh, DevicePostureObject[] lastPostureInfo);
    public static native String sendAup(String cloudName, String authToken, String deviceId, String upmVersion, String appVersion);
    /**
     * Most calls here take deviceId as a String, but this one and the next four take it as an int,
     * so callers must convert it before calling.
     */
    public static native String updateServices(String cloudName, String authToken, String settings, String appversion, int deviceId);
    public static native String deviceDeregister(String cloudName, String authToken, String nodeType, String resultSuccessOrFailed, int deviceId);
    public static native String deregisterWithZPA( String cloudName, String authToken, String appType, String failureOrSuccessTime, int deviceId);
    public static native String deregisterWithZIA( String cloudName, String authToken, String appType, String failureOrSuccessTime, int deviceId);
    public static native String refreshZidMigrateToken(String cloudName, String authToken, String appVersion, int deviceId);
    public static native String getUserType(String cloudName, String loginName, String authToken, String errorMessage, String groupNameString, String lastErrorCode, String lastPingFailureCount, String misc,
                                            String osType, String ownerName, String upmVersion, String deviceId);
    public static native String reportAnIssue(String cloudName, String authToken, String response, String category, String cc, String expectedUdid);
    public static native String getCookieFromRedirectUrl(String commaSeparatedUrl, String redirectHost);
    public static native String sendKeepAlive(String cloudName, String authToken, String deviceId, String udid,
                                              int isDeviceTrusted, boolean deviceFlobStuckForPeriod, int keepAliveFailureCount, boolean enableSystemInfo);
    public static native String getCloudMapping(String loginName, String preferredCloudName, String emailAddressEntered);
    public static native String processMobileAdminSAMLIDPRequest(String samlRequest, String userName);
    public static native String uploadAndroidApplications(String cloudName, String token, String tokenName, String tokenValue, String uploadAppArray);
    public static native String generateCodeChallangeForPKCE();
}

/*
 * Declares a second set of static JNI entry points in the same zccnative library, loaded by a
 * static initializer identical to AuthLibraryInterface's. Most calls here return only a boolean
 * and take a completion interface object, so their outcome comes back through that object rather
 * than the return value. A few return a string, a string array or a flag directly. Two take an
 * IDeviceAccessTokenUpdate listener and return nothing. The class holds no Java state.
 */
package com.landeto.tray.authinterface;

import com.landeto.tray.oneidentity.oneidinterface.IDeviceAccessTokenUpdate;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdDeviceRegistrationCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdDeviceUnregistrationCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdDiscoveryCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdFetchPolicyCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdGetAupCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdKeepAliveCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdMADiscoveryCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdSAMLAssertionCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdServiceEntitlementsCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdUpdateOtpCompletion;
import com.landeto.tray.oneidentity.oneidinterface.IUserAuthencitationCompletion;
import com.landeto.tray.oneidentity.oneidinterface.OneIdZidDeviceUpdateCompletion;

import java.util.List;

public class OneIdAuthLibraryInterface {

    static {
        // The order matches AuthLibraryInterface: the shared C++ runtime must be in the process
        // before zccnative is linked.
        System.loadLibrary("c++_shared");
        System.loadLibrary("zccnative");
    }

    /**
     * As with every native method, the Java name, package and parameter types form the JNI
     * binding. Changing any of them without the matching native change leads to
     * UnsatisfiedLinkError at the first call.
     */
    public static native String[] generateECP256KeyPair();
    public static native String getAuthenticationQueryParameter(boolean duplicateResponses, String redirectData);
    public static native boolean isTokenExpired(String token);
    public static native String extractTokenForKey(String token, String refreshToken);
    /**
     * The completion argument is handed to native code as a Java object reference. The boolean
     * returned here is separate from whatever the native side reports through that object.
     */
    public static native boolean oneIdGetAUP(String cloudName, String userName, String accessToken, String postureVersion, IOneIdGetAupCompletion completion);
    public static native boolean fetchUserAccessTokenForZSLoginAsIdp(String code, String verifier, String token, String nodeIdentifier, IUserAuthencitationCompletion completion);
    public static native boolean updateOtp(String accessToken, String refreshToken, String[] receiverName, String portNumber, IOneIdUpdateOtpCompletion completion);
    public static native boolean discoverOneIdMACloud(String userName, String cloudName, IOneIdMADiscoveryCompletion completion);
    public static native boolean exchangeUserAccessToken(String oneIdResponse,String tokenName,String tokenArray, String subTokenName, String refreshArray, IUserAuthencitationCompletion completion);
    public static native boolean fetchOpenIdConfig(String userName, IOneIdDiscoveryCompletion completion);
    public static native boolean fetchOneIDUserAccessToken(String applicationType, String userName, String hostName, IUserAuthencitationCompletion completion);
    public static native String oneidauthinterface(String[] command, int index, String JsonArguments);
    public static native boolean registerWithZPA(String cloudName, String userName, String token, String deviceId, IOneIdDeviceRegistrationCompletion completion);
    /**
     * The List parameters here and in fetchDevicePolicy are passed as java.util.List objects, not
     * arrays, so the native side has to read them through the List interface.
     */
    public static native boolean fetchServiceEntitlements(String cloudName, String userName, String accessToken, List<String> enabledConfigFeature, String nodeType, IOneIdServiceEntitlementsCompletion completion);
    public static native boolean triggerKeepAlive(String cloudName, String userName, String accessToken, IOneIdKeepAliveCompletion completion);
    public static native boolean fetchDevicePolicy(String cloudName, String userName, long companyId, String nodeType, String nodeAddress, String serverName, String authToken, String refreshToken, String appVersion, int releaseVersion, int timeOutError, long serverTimeStamp, List<String> fingerprintArray, IOneIdFetchPolicyCompletion completion);
    /**
     * This method and registerAccessTokenUpdateListener return nothing. Their only channel back to
     * Java is the IDeviceAccessTokenUpdate listener passed in.
     */
    public static native void refreshDeviceAccessToken(IDeviceAccessTokenUpdate listener);
    public static native void registerAccessTokenUpdateListener(String tokenName, String errorMessage, String tokenValue, String tokenType, String cloudName, IDeviceAccessTokenUpdate listener);
    /**
     * nodeType is a boolean here, whereas fetchServiceEntitlements and fetchDevicePolicy take a
     * String nodeType.
     */
    public static native boolean updateZidMigratedDevice(String cloudName, String userName, String deviceId, String jsonZposInfo, String authToken, boolean nodeType, OneIdZidDeviceUpdateCompletion iMigrationCompletion);
    public static native boolean unregisterWithZPA(String cloudName, String userName, String token, IOneIdDeviceUnregistrationCompletion completion);
    public static native boolean registerDevice(String cloudName, String userName, String token, String deviceId, IOneIdDeviceRegistrationCompletion completion);
    public static native boolean unregisterDevice(String cloudName, String userName, String token, IOneIdDeviceUnregistrationCompletion completion);
    public static native boolean unregisterWithZIA(String cloudName, String userName, String token, IOneIdDeviceUnregistrationCompletion completion);
    public static native boolean registerWithZIA(String cloudName, String userName, String token, String deviceId, IOneIdDeviceRegistrationCompletion completion);
    public static native boolean fetchSAMLAsssertion(String cloudName, String userName, String token, IOneIdSAMLAssertionCompletion completion);
    public static native String getRedirectURI();
}

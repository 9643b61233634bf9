/*
 * Loads the native library securityconstants when the class initializes and exposes static native
 * getters, each returning a String from it; BaseNavDrawerActivity compiles three of them as
 * cloud-name patterns.
 */
package com.landeto.common.utilities;

/** @noinspection JniMissingFunction*/
public class SecurityConstantsInterface {
    static {
        // If loading fails, class initialization fails and none of the getters can be called.
        System.loadLibrary("securityconstants");
    }
    public static native String getAlgorithmForHashing();
    public static native String getKeyForHashing();
    public static native String getPBKDF2AlgorithmForHashing();
    public static native String getPBKDF2DerivationAlgorithm();
    public static native String getCipherAlgorithm();
    public static native String getEncryptionKey();
    public static native String getEmailRegex();
    public static native String getCloudRegex();
    public static native String getZRegex();
    public static native String getModRegex();
}

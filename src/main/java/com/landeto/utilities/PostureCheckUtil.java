/*
 * Offers a root check implemented in a native library, which the static initializer loads the
 * first time the class is used. isRooted is the only public entry. It calls the native
 * isDeviceRooted and logs the result; the other native checks are protected.
 */
package com.landeto.utilities;

import com.landeto.common.Logger.ZLogger;

public class PostureCheckUtil {

    private static final String TAG = PostureCheckUtil.class.getName();
    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError
        // and every later use of the class fails too.
        System.loadLibrary("tunnellibrary");
    }

    public static boolean isRooted() {
        boolean result = isDeviceRooted();
        ZLogger.i(TAG, "Root check result : "+result);
        return result;
    }

    /**
     * Each native method needs a matching JNI symbol in the loaded library; calling one that has
     * none throws UnsatisfiedLinkError.
     */
    protected static native boolean isDeviceRooted();

    protected static native boolean isDetectedTestKeys();

    protected static native boolean isAccessedSuperuserApk();

    protected static native boolean isFoundDangerousProps();

    protected static native boolean isPermissiveSelinux();

    protected static native boolean isSuExists();

    protected static native boolean isFoundResetprop();

    protected static native boolean isFoundWrongPathPermission();

    protected static native boolean isFoundHooks();

    protected static native boolean isNotFoundReleaseKeys();
    
    protected static native boolean isFoundXposed();

    protected static native boolean isFoundSuBinary();

    protected static native boolean isFoundBusyboxBinary();
}

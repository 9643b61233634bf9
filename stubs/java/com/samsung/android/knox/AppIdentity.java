/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. Names an application by package (the signature is not checked here).
 */
package com.samsung.android.knox;

public class AppIdentity {

    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return packageName;
    }
}

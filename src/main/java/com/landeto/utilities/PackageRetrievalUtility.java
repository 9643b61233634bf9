/*
 * Collects, in sorted order, the names of installed packages that declare a permission whose name
 * contains SMS, MMS, call log or messaging text. One fixed package name is also added whenever it
 * is installed. getMsgPackages relies on isPackageAvailable for that fixed package and on the
 * package manager for everything else.
 */
package com.landeto.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PackageRetrievalUtility {

    private static final String TAG = PackageRetrievalUtility.class.getName();
    /**
     * The TreeSet keeps the names sorted and drops duplicates, so the fixed package appears once
     * even when it also matches a permission.
     */
    public static Set<String> getMsgPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Set<String> apkWithPermission = new TreeSet<String>();
        boolean packageAvailable = isPackageAvailable(Application.getAppContext(), "com.sec.providers.assisteddialing");
        if (packageAvailable) {
            apkWithPermission.add("com.sec.providers.assisteddialing");
        }
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        Iterator<PackageInfo> pkgItr = packageList.iterator();

        while (pkgItr.hasNext()) {
            PackageInfo pkgInfo = pkgItr.next();
            String packageName = pkgInfo.packageName;
            // This app and the system "android" package are never reported.
            if (packageName.equals(context.getPackageName())
                    || packageName.equals("android")) {
                continue;
            }
            try {
                // GET_PERMISSIONS fills permissions with the permissions the package declares
                // itself, not the ones it requests. A package is therefore found only if it
                // defines a matching permission.
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName, PackageManager.GET_PERMISSIONS);
                if (packageInfo.permissions != null) {
                    PermissionInfo[] perms = packageInfo.permissions;
                    for (PermissionInfo permission : perms) {
                        // The match is a case-sensitive substring test. "messag" matches message
                        // or messaging in lower case, but a name containing MESSAGE does not
                        // match.
                        boolean messagePackageFound =
                                (permission.name.contains(
                                        "android.permission.RECEIVE_MMS")
                                        || permission.name.contains(
                                        "SEND_SMS")
                                        || permission.name.contains(
                                        "WRITE_SMS")
                                        || permission.name.contains(
                                        "android.permission.BROADCAST_CALLLOG_INFO")
                                        || permission.name
                                        .contains("com.samsung.android.communicationservice.permission.BACKGROUND_SEND")
                                        || permission.name
                                        .contains("messag"));
                        if (messagePackageFound) {
                            apkWithPermission.add(packageName.trim());
                            ZLogger.d(TAG, "Messaging package found : " + packageName +
                                            " permission name : " + permission.name+
                                            " ID : " + (pkgInfo.sharedUserId != null ?
                                    pkgInfo.sharedUserId : "<null>"));
                            // Stops at the first matching permission, so each package is added and
                            // logged once.
                            break;
                        }
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Thrown when the name no longer resolves, for example after an uninstall during
                // the scan. That package is skipped and the scan goes on.
                ZLogger.logErrorWithTrace(TAG, "getPackageInfo exception : ", e);
            }
        }

        ZLogger.i(TAG, "getMsgPackages : " + apkWithPermission);
        return apkWithPermission;
    }

    /**
     * Looks the package up with no extra flags. Returns true when it resolves and false on
     * NameNotFoundException.
     */
    public static final boolean isPackageAvailable(Context context, String packageName) {
        boolean isAvailable = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            isAvailable = (packageInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return isAvailable;
    }



}

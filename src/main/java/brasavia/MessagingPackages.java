/*
 * Builds a sorted set of installed packages that look like messaging or telephony apps. Every
 * installed package except this app and the system package "android" is looked up again with its
 * declared permissions. A package is kept if any permission name contains one of a fixed list of
 * substrings. One fixed dialing package is also added whenever isPackageInstalled finds it.
 */
package brasavia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.landeto.common.Logger.ZLogger;

import app.core.AppContext;

import java.util.Set;
import java.util.TreeSet;

public class MessagingPackages {
    private static final String TAG = "q4.b";

    public static Set<String> getMessagingPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // A TreeSet keeps the names in alphabetical order and drops duplicates.
        Set<String> packages = new TreeSet<>();
        if (isPackageInstalled(AppContext.getContext(), "com.sec.providers.assisteddialing")) {
            packages.add("com.sec.providers.assisteddialing");
        }
        // API 33 and later use the PackageInfoFlags overload; earlier releases use the int flags
        // form.
        for (PackageInfo packageInfo : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA)) : packageManager.getInstalledPackages(PackageManager.GET_META_DATA)) {
            if (!packageInfo.packageName.equals(context.getPackageName()) && !packageInfo.packageName.equals("android")) {
                try {
                    // GET_PERMISSIONS fills in the permissions the package declares.
                    // The field is null when it declares none.
                    PackageInfo permissionsInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? packageManager.getPackageInfo(packageInfo.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS)) : packageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                    if (permissionsInfo.permissions != null) {
                        for (PermissionInfo permissionInfo : permissionsInfo.permissions) {
                            // These are substring checks, not equality, so "messag" matches any
                            // name containing "message" or "messaging". Because of the break, a
                            // package is added and logged once, on its first matching permission.
                            if (permissionInfo.name.contains("android.permission.RECEIVE_MMS") || permissionInfo.name.contains("SEND_SMS") || permissionInfo.name.contains("WRITE_SMS") || permissionInfo.name.contains("android.permission.BROADCAST_CALLLOG_INFO") || permissionInfo.name.contains("com.samsung.android.communicationservice.permission.BACKGROUND_SEND") || permissionInfo.name.contains("messag")) {
                                packages.add(packageInfo.packageName.trim());
                                StringBuilder sb = new StringBuilder();
                                sb.append("Messaging package found : ");
                                sb.append(packageInfo.packageName);
                                sb.append(" permission name : ");
                                sb.append(permissionInfo.name);
                                sb.append(" ID : ");
                                // sharedUserId is null for packages that declare none, so a
                                // placeholder keeps the log line readable.
                                String sharedUserId = packageInfo.sharedUserId;
                                if (sharedUserId == null) {
                                    sharedUserId = "<null>";
                                }
                                sb.append(sharedUserId);
                                ZLogger.d(TAG, sb.toString());
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    ZLogger.logErrorWithTrace(TAG, "getPackageInfo exception ", e);
                }
            }
        }
        ZLogger.i(TAG, "getMsgPackages : " + packages);
        return packages;
    }

    /**
     * Queries with no extra flags and returns false when the package manager throws
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L)) : packageManager.getPackageInfo(packageName, 0)) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
        }
        return false;
    }
}

/*
 * Stand-in for the Samsung Knox SDK (knoxsdk.jar, supplied by Samsung and on no registry): only the
 * members that the app calls. Keeps the package lists and the uninstall block in memory.
 */
package com.samsung.android.knox.application;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationPolicy {

    private final Set<String> forceStopBlackList = new HashSet<>();
    private final Set<String> clearCacheBlackList = new HashSet<>();
    private final Set<String> clearDataBlackList = new HashSet<>();
    private final Set<String> uninstallDisabled = new HashSet<>();

    public boolean addPackagesToForceStopBlackList(List<String> packages) {
        return update(forceStopBlackList, packages, true);
    }

    public boolean removePackagesFromForceStopBlackList(List<String> packages) {
        return update(forceStopBlackList, packages, false);
    }

    public boolean addPackagesToClearCacheBlackList(List<String> packages) {
        return update(clearCacheBlackList, packages, true);
    }

    public boolean removePackagesFromClearCacheBlackList(List<String> packages) {
        return update(clearCacheBlackList, packages, false);
    }

    public boolean addPackagesToClearDataBlackList(List<String> packages) {
        return update(clearDataBlackList, packages, true);
    }

    public boolean removePackagesFromClearDataBlackList(List<String> packages) {
        return update(clearDataBlackList, packages, false);
    }

    public void setApplicationUninstallationDisabled(String packageName) {
        uninstallDisabled.add(packageName);
    }

    public void setApplicationUninstallationEnabled(String packageName) {
        uninstallDisabled.remove(packageName);
    }

    private static boolean update(Set<String> list, List<String> packages, boolean add) {
        if (packages == null) {
            return false;
        }
        if (add) {
            list.addAll(packages);
        } else {
            list.removeAll(packages);
        }
        return true;
    }
}

/*
 * Loads the app info object from its JSON file in the meta directory on first use and keeps it for
 * later reads. getInstance builds the single instance lazily with double-checked locking on the
 * class, and the volatile field makes the finished instance visible to other threads. Reads go
 * through getApplicationInfoObject, which reloads from disk only while the cached object is null,
 * so a file written by other code is not picked up once an object is cached. Writes replace the
 * cache only after the file write reports success.
 */
package com.landeto.application;

import com.landeto.tray.application.Application;

import android.content.Context;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.FileManager;
import com.landeto.modelobjects.ApplicationInfoObject;
import app.util.JsonManager;

/**
 * Process-wide cache of the app info stored as JSON in the internal file
 * "Landeto-Android-AppInfo".
 */
public class ApplicationInfo {

    private static final String TAG = "ApplicationInfo";
    /**
     * Cached object. Null means it is not loaded yet or the file was empty, missing or deleted,
     * and the next read then tries the file again.
     */
    private volatile ApplicationInfoObject applicationInfoObject;
    private Context context;
    private static volatile ApplicationInfo appInfoInstance;

    private ApplicationInfo(){
        this.context = Application.getAppContext();
        updateAppInfo();
    }

    public static ApplicationInfo getInstance(){
        if(appInfoInstance == null){
            synchronized (ApplicationInfo.class){
                if(appInfoInstance == null){
                    appInfoInstance = new ApplicationInfo();
                }
            }
        }
        return appInfoInstance;
    }

    /**
     * Synchronized with the writers so a load cannot interleave with an update. Null or empty file
     * content leaves the cache null and logs a warning.
     */
    private synchronized void updateAppInfo(){
        if(applicationInfoObject == null) {
            FileManager fileManager = new FileManager(context);
            String data = getAppinfo(fileManager);

            if (data != null && !data.isEmpty()) {
                applicationInfoObject = JsonManager.fromJson(data, ApplicationInfoObject.class);

            } else {
                ZLogger.w(TAG, " appInfo file is null");
                applicationInfoObject = null;
            }
        }
    }

    private String getAppinfo(FileManager fileManager){
        return fileManager.readFromCustomStorage(Application.getMetaDirPath(), "Landeto-Android-AppInfo");
    }

    /**
     * A null object is refused with false. Any exception from the write is logged and also
     * reported as false, leaving the cached object unchanged.
     */
    public synchronized boolean updateApplicationInfoFile(ApplicationInfoObject applicationInfoObject){
        if(applicationInfoObject != null){

            try {
                ZLogger.v(TAG, "update policy file called");
               return writeToInternalDir(applicationInfoObject);
            } catch (Exception e) {
                ZLogger.v(TAG, "Exception updating policy file");
                return false;
            }
        }else{
            return false;
        }
    }

    private boolean writeToInternalDir(ApplicationInfoObject applicationInfoObject){

        try {
            FileManager fileManager = new FileManager(context);
            // The cache is replaced only after the write returns true, so a failed write keeps the
            // previous object.
            if (fileManager.writeToCustomStorage(Application.getMetaDirPath(), "Landeto-Android-AppInfo", JsonManager.toJson(applicationInfoObject))) {
                this.applicationInfoObject = applicationInfoObject;
                ZLogger.v(TAG, "File write success, updated object");
                return true;
            }else{
              return false;
            }

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }


    }

    private boolean writeToExternalDir(ApplicationInfoObject applicationInfoObject){

        try {
            FileManager fileManager = new FileManager(context);
            if (fileManager.writeToCustomStorage(Application.getLogDirPath(), "Landeto-Android-AppInfo", JsonManager.toJson(applicationInfoObject))) {
                this.applicationInfoObject = applicationInfoObject;
                ZLogger.v(TAG, "File write success, updated object");
                return true;
            }else{
                return false;
            }

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }


    }

    /**
     * The cache is cleared even if deleting throws, so the next getApplicationInfoObject reads the
     * file again.
     */
    public void removeApplicationInfoFile(){
        try {
            ZLogger.v(TAG, "delete policy file called");
            FileManager fileManager = new FileManager(context);
            fileManager.deleteFile("Landeto-Android-AppInfo");
        }catch(Exception e){
            ZLogger.v(TAG, "File delete fail");
        }
        this.applicationInfoObject = null;

    }

    /**
     * Triggers a load only while nothing is cached, then returns the cached object, which can be
     * null.
     */
    public ApplicationInfoObject getApplicationInfoObject(){
        updateAppInfo();
        return applicationInfoObject;
    }
}

/*
 * Handles the broadcast received when the app is replaced. It initializes the app and logger,
 * moves the stored app-info JSON from a file into DeviceManager, and, when no app version is
 * stored yet, sets the ZIA and services flags from the company settings. It then fills in missing
 * support info by parsing the stored JSON again and saving the result back. For a logged-in
 * session on a supported device it stops packet capture, restarts the tunnel when ZIA or ZPN
 * should be on, posts an upgrade notification, starts ZDX and sends a keep-alive; without a
 * session, auto-enrollment may start. The current version is stored last.
 */
package com.landeto.receivers;

import android.content.Context;
import android.content.Intent;

import json.JsonParser;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.SupportInfoObject;

import appinfo.AppInfoHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import enrollment.AutoEnrollTask;

import notification.NotificationType;

import managers.DeviceManager;
import managers.EventNotifier;
import managers.SessionManager;

import w6.e_2;
import w6.m_2;

import device.DeviceInfoProvider;

import resources.AppStrings;

import vpn.VpnControl;

import startup.AppInitializer;

public class AppReplaceReceiver extends BaseReceiver {
    private static final String TAG = "AppReplaceReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        // The instance is created only for its constructor's side effects and is not kept.
        new AppInitializer(context);
        String version = Application.getAppVersionName();
        // The logger is initialized only when it is not already open, so a repeated delivery does
        // not initialize it again.
        if (!ZLogger.isOpen()) {
            ZLogger.init("ZCC_Android", Application.getLogDirPath());
        }
        ZLogger.d(TAG, "ZApp has been replaced to version " + version);
        AppBootstrap.ensureInitialized();
        DeviceManager dm = DeviceManager.getInstance();
        SessionManager sm = SessionManager.getInstance();
        // This must run before the support-info block below, which reads getAppInfoJson and would
        // find nothing if the JSON were still only in a file.
        migrateConfigFiles(context);


        // No stored app version yet: initialise the ZIA state from the company settings
        if (AppInfoHolder.getInstance().getApplicationInfo() != null && AppInfoHolder.getInstance().getApplicationInfo().companyObject != null) {
            // The version is written only at the end of onReceive, so this seeding happens on the
            // first run that stores a version. For example, proxy enabled and ZDX off sets ZIA
            // enabled and also marks services as updated.
            if (dm.getAppVersion() == null || dm.getAppVersion().isEmpty()) {
                ZLogger.d(TAG, "AppVersion is either null or empty!");
                if
                (AppInfoHolder.getInstance().getApplicationInfo().companyObject.getProxyEnabled()) {
                    ZLogger.d(TAG, "setting DeviceZiaEnabled to true");
                    dm.setDeviceZiaEnabled(true);
                }
                if (AppInfoHolder.getInstance().getApplicationInfo().companyObject.getZdxEnabledForUser() || AppInfoHolder.getInstance().getApplicationInfo().companyObject.getProxyEnabled()) {
                    sm.setServicesUpdated(true);
                }
            }
            // Support info is filled in only when the in-memory company object has none; once it
            // is saved below, later runs skip this block.
            if (AppInfoHolder.getInstance().getApplicationInfo().companyObject.getSupportInfo() == null) {
                try {
                    e_2 gson = new e_2();
                    String companyResponseJson = DeviceManager.getInstance().getAppInfoJson();
                    // Parses the stored app-info JSON; every field used below comes from its
                    // "company" entry.
                    m_2 root = gson.j(companyResponseJson, m_2.class);

                    // Ensure root contains "company"
                    if (root != null && root.H("company")) {
                        m_2 company = root.G("company");

                        // The first six arguments are read from the named company fields; the last
                        // four are passed as empty strings.
                        SupportInfoObject supportInfoObject = new SupportInfoObject(
                                company.E("enableRectifyUtils").c(),
                                company.E("disableSupportability").c(),
                                company.E("supportEnabled").c(),
                                company.E("supportTicketEnabled").c(),
                                company.E("supportAdminEmail").h(),
                                company.E("mobileSupportUrl").h(),
                                "",
                                "",
                                "",
                                ""
                        );

                        AppInfoHolder appInfoHolder = AppInfoHolder.getInstance();

                        // Assign supportInfoObject to existing object
                        CompanyObject companyObject = appInfoHolder.getApplicationInfo().companyObject;
                        companyObject.setSupportInfo(supportInfoObject);
                        appInfoHolder.getApplicationInfo().companyObject = companyObject;

                        // Serialize updated object to JSON
                        String updatedCompanyResponseJson = JsonParser.toJson(appInfoHolder.getApplicationInfo());
                        DeviceManager.getInstance().setAppInfoJson(updatedCompanyResponseJson);

                    } else {
                        ZLogger.e(TAG, "Error processing JsonObject");
                        // Returning here also skips the session handling and the final
                        // setAppVersion, so the stored version stays unchanged for this delivery.
                        return;
                    }
                } catch (Exception e) {
                    ZLogger.e(TAG, "Error processing support info: " + e.getMessage());
                    // The support info stays unset and the session is still resumed below.
                }

            }
        }


        if (sm.isLoggedIn()) {
            ZLogger.d(TAG, "session logged in");
            // Emulator check
            if (DeviceInfoProvider.isEmulator() && !dm.isEmulatorAllowed()) {
                ZLogger.e(TAG, "ZCC running on Emulator");
                DeviceManager.getInstance().handleUnsupportedDevice(context);
            } else if (DeviceInfoProvider.isRooted() && !dm.isRootedDeviceAllowed()) {
                ZLogger.v(TAG, "ZCC running on Rooted device");
                DeviceManager.getInstance().handleUnsupportedDevice(context);
            } else {
                //check if packet capture enabled and stop packet capture
                if (dm.isPacketCaptureEnabled()) {
                    ZLogger.d(TAG, "stopping packet capture on app replace");
                    dm.setPacketCaptureEnabled(false);
                    EventNotifier stopPacketCaptureNotification = new EventNotifier(Application.getAppContext(), NotificationType.STOP_PACKET_CAPTURE);
                    stopPacketCaptureNotification.setTitle(AppStrings.notificationTitle);
                    stopPacketCaptureNotification.send();
                }

                if (AppInfoHolder.getInstance().getApplicationInfo() != null && AppInfoHolder.getInstance().getApplicationInfo().companyObject != null) {
                    CompanyObject companyObject = AppInfoHolder.getInstance().getApplicationInfo().companyObject;
                    // Without selective ZPN support, the device's ZPN flag is overwritten with the
                    // company setting before the start condition below reads it.
                    if (!dm.isSelectiveZpnSupported()) {
                        ZLogger.d(TAG, "SelectiveZpnSupported is false");
                        dm.setZpnEnabled(companyObject.getZpnEnabled());
                    }
                    // The tunnel starts if ZIA is on and not disabled by the user, or if ZPN is on
                    // and either not disabled by the user or has a positive disable timeout. For
                    // example, ZIA off and ZPN on, disabled by the user with a timeout of 300,
                    // still starts it.
                    if ((dm.isZiaEnabled() && !dm.isZiaDisabledByUser()) || (dm.isZpnEnabled() && (!dm.isZpnDisabledByUser() || dm.getZpnDisableTimeout() > 0))) {
                        ZLogger.d(TAG, "starting vpn");
                        if (AppInfoHolder.getInstance().getApplicationInfo().companyObject != null) {
                            // The config and policy versions are set to -1 and the posture version
                            // to 0 on the in-memory company object before startVpn runs.
                            AppInfoHolder.getInstance().getApplicationInfo().companyObject.setCompanyConfigVersion(-1L);
                            AppInfoHolder.getInstance().getApplicationInfo().companyObject.setPolicyVersion(-1L);
                            AppInfoHolder.getInstance().getApplicationInfo().companyObject.setPostureVersion(0L);
                        } else {
                            ZLogger.e(TAG, "onReceive : proxyPolicyObject is null");
                            Application.clearSessionData(context);
                        }

                        startVpn(context);
                    }
                    // This is posted whenever company info exists, whether or not the tunnel was
                    // started; the message is formatted with the new version name.
                    EventNotifier upgradeNotification = new EventNotifier(context, NotificationType.ZAPP_UPGRADED, String.format(context.getString(AppStrings.appUpgradedMessage), version));
                    upgradeNotification.setTitle(AppStrings.notificationTitle);
                    upgradeNotification.send();

                    // ZDX starts independently of the tunnel decision, when it is enabled for the
                    // user and the user has not disabled it.
                    if (AppInfoHolder.getInstance().getApplicationInfo().companyObject.getZdxEnabledForUser() && !dm.isZdxDisabledByUser()) {
                        VpnControl.startZdx();
                    }
                } else {
                    // Missing application info or a missing company object ends the session; the
                    // keep-alive below still runs.
                    ZLogger.e(TAG, "onReceive : " + (AppInfoHolder.getInstance()
                            .getApplicationInfo() == null ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                    Application.clearSessionData(context);
                }

                // This runs for every supported logged-in device after either company branch; the
                // last keep-alive time is set to -1 before a keep-alive is sent.
                sm.setLastKeepAliveTime(-1L);
                new KeepAliveReceiver(context).sendKeepAlive();
            }

        } else {
            // Reached only when no session is logged in; the emulator and root checks do not apply
            // on this path.
            if (Application.isAutoEnrollReady())
                new AutoEnrollTask(context).start();
        }

        // The version is stored on every delivery that gets here, logged in or not, and the
        // empty-version check above relies on it the next time.
        dm.setAppVersion(version);
    }

    /**
     * Copies the app-info JSON from a file into DeviceManager only when DeviceManager holds none
     * yet. The content is stored, and the file deleted, only after the whole file has been read.
     */
    public static void migrateConfigFiles(Context context) {
        ZLogger.d(TAG, "migrateConfigFiles called");
        if (DeviceManager.getInstance().getAppInfoJson() == null) {
            File oldAppInfoFile = new File(context.getFilesDir(), "Landeto-Android-AppInfo");
            File newAppInfoFile = new File(Application.getLogDirPath(), "Landeto-Android-AppInfo");
            ZLogger.d(TAG, " old : " + oldAppInfoFile + "exists : " + oldAppInfoFile.exists() + ", new file : " + newAppInfoFile + " exits : " + newAppInfoFile.exists());
            BufferedReader reader = null;
            // The file in the files directory is used only when the one in the log directory is
            // absent; if both exist, or neither does, no branch runs and no file is touched.
            if (!newAppInfoFile.exists() && oldAppInfoFile.exists()) {
                ZLogger.d(TAG, "Old AppInfo File exists");
                try {
                    // If opening the file fails, the method logs and returns without changing the
                    // stored JSON.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(oldAppInfoFile), StandardCharsets.UTF_8));
                } catch (IOException e1) {
                    ZLogger.e(TAG, "migrateConfigFiles error: " + e1.getLocalizedMessage());
                    e1.printStackTrace();
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return;
                }
                try {
                    StringBuilder builder = new StringBuilder();

                    String line;
                    // readLine drops line terminators and the lines are appended with no
                    // separator, so the two lines "ab" and "cd" are stored as "abcd".
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    line = builder.toString();
                    // The JSON is stored before the file is closed and deleted, so a read failure
                    // leaves DeviceManager without JSON and leaves the source file in place.
                    DeviceManager.getInstance().setAppInfoJson(line);
                    reader.close();
                    oldAppInfoFile.delete();
                } catch (IOException e1) {
                    ZLogger.e(TAG, "migrateConfigFiles error: " + e1.getLocalizedMessage());
                    e1.printStackTrace();
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return;
                } catch (Throwable e1) {
                    // Close the reader before passing on any other failure
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Rethrowing a Throwable compiles here because IOException is caught above, so
                    // only unchecked throwables reach this point.
                    throw e1;
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }


            } else if (newAppInfoFile.exists() && !oldAppInfoFile.exists()) {
                // The same read, store and delete steps as above, applied to the file in the log
                // directory.
                ZLogger.d(TAG, "New AppInfo File exists");
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(newAppInfoFile), StandardCharsets.UTF_8));
                } catch (IOException e1) {
                    ZLogger.e(TAG, "migrateConfigFiles error: " + e1.getLocalizedMessage());
                    e1.printStackTrace();
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return;
                }

                try {
                    StringBuilder builder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    line = builder.toString();
                    DeviceManager.getInstance().setAppInfoJson(line);
                    reader.close();
                    // After the delete, the next call finds the JSON in DeviceManager and skips
                    // all file access.
                    newAppInfoFile.delete();
                } catch (IOException e1) {
                    ZLogger.e(TAG, "migrateConfigFiles error: " + e1.getLocalizedMessage());
                    e1.printStackTrace();
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return;
                } catch (Throwable e1) {
                    // Close the reader before passing on any other failure
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    throw e1;
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }

    }

}

package com.landeto.retrievers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.FileManager;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.security.SHA2HashManager;
import com.landeto.utilities.PostureCheckUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * @Class DeviceInfoRetriever is used to gather all the Device related information like
 *        Operator Name, SerialId, root status, language, OS version, Device Manufacturer, Model,
 *        Android Id, login name, ZPN Id, system proxy and
 *        unique device identifier.
 */

public class DeviceInfoRetriever {
    /**
     * Double-checked singleton; volatile ensures a thread reading the field outside the lock sees
     * a fully constructed instance.
     */
    private static volatile DeviceInfoRetriever deviceInfoRetriever = null;
    private static String TAG = "DeviceInfoRetriever";
    private DeviceObject deviceObject;
    private DeviceManager deviceManager;
    private Context context;
    private static final String XIAOMI = "Xiaomi";
    private Set<String> nativeFdManufacturers = new HashSet();

    /**
     * Every device value is read once here. Later changes to locale, session or build values are
     * not picked up; only UDID and ZPN id are refilled by getDeviceObject when empty.
     */
    private DeviceInfoRetriever(Context context) {
        this.context = context;
        deviceManager = new DeviceManager(context);
        SessionManager sessionManager = new SessionManager(context);
        String operatorName = null;
        String emailID = null;
        String domainName = "";
        try {
            emailID = sessionManager.getUserSessionObject().getEmail();
            if (emailID != null) {
                String[] email = emailID.split("@");
                domainName = email[1];
            } else {
                ZLogger.e(TAG, "email for registration found : null");
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = manager.getNetworkOperatorName();
        } catch (Exception e) {
            ZLogger.e(TAG, " Error in DeviceInfoRetriever ", e);
            operatorName = "";
        }
        // With an empty domainName, getZPNID keeps up to 62 characters of the hash.
        deviceObject = new DeviceObject(getUDID(), "", getNotificationKey(), Build.MANUFACTURER, getModel(), operatorName,
                Build.VERSION.RELEASE, isRooted(), Locale.getDefault().getLanguage(), "", getAndroidId(),
                sessionManager.getUserSessionObject().getLoginName(), getBuildId(), getSerialNumber(),
                getFingerprint(), getZPNID(domainName), getDeviceUniqueIdentifier(), getMachineHostname());
        // Added after the DeviceObject is built; useAndroidProtectFd only reads this set.
        nativeFdManufacturers.add(XIAOMI);
    }

    /**
     * The first caller's context is kept for the life of the process; context arguments on later
     * calls are ignored.
     */
    public static DeviceInfoRetriever getInstance(Context context) {
        if (null == deviceInfoRetriever) {
            synchronized(DeviceInfoRetriever.class) {
                if (null == deviceInfoRetriever) {
                    deviceInfoRetriever = new DeviceInfoRetriever(context);
                }
            }
        }
        return deviceInfoRetriever;
    }

    /**
     * isRooted() to perform a root check on this device.
     *
     * @return true if the device is rooted, false otherwise.
     */
    public static boolean isRooted() {
        boolean checkResult = PostureCheckUtil.isRooted();
        ZLogger.i(TAG, "Rooting check result " + checkResult);
        return checkResult;
    }

    /**
     * getDeviceObject() method is used to retrieve basic device particulars such as build model,
     * manufacturer etc
     *
     * @return {@link DeviceObject} device object with Device details
     */
    public DeviceObject getDeviceObject() {
        // If the device object does not contain udid, get it from the local file system
        if (deviceObject.getUdid() == null || deviceObject.getUdid().isEmpty()) {
            // Retried on every call while empty, so a UDID that failed at construction is filled
            // in later.
            deviceObject.setUdid(getUDID());
        }
        if (deviceObject.getZpnId() == null || deviceObject.getZpnId().isEmpty()) {
            SessionManager sessionManager = new SessionManager(context);
            String emailID = sessionManager.getUserSessionObject().getEmail();
            // Precondition: the session email is non-null and contains "@". Otherwise the split or
            // the index throws to the caller.
            String[] email = emailID.split("@");
            deviceObject.setZpnId(getZPNID(email[1]));
        }
        return deviceObject;
    }

    /**
     * Returns the proxy ServerName:port
     */
    public String getSystemProxy() {
        // Either missing part is reported as "Not Set", e.g. "Not Set:Not Set" or
        // "proxy.example:8080".
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost == null || proxyHost.equals("")) {
            proxyHost = "Not Set";
        }
        if (proxyPort == null || proxyPort.equals("")) {
            proxyPort = "Not Set";
        }
        ZLogger.d(TAG, "Current proxy setting: " + proxyHost + ":" + proxyPort);
        return proxyHost + ":" + proxyPort;
    }

    public boolean useAndroidProtectFd() {
        // Exact, case-sensitive match of Build.MANUFACTURER against nativeFdManufacturers.
        return checkDeviceManufacturer(deviceObject.getManufacturer());
    }

    /**
     * @return unique android id
     */
    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return this method returns a unique UUID for the Landeto application, kept in the
     * Landeto external storage file.
     */
    private String getUDID() {
        // Lookup order: the value cached in DeviceManager, then the file if it holds a well-formed
        // UUID, else a new random UUID written back to that file. Any exception is swallowed and
        // the cached value is returned, which may be null.
        try {
            if (deviceManager.getDeviceUdid() == null) {
                FileManager fileManager = new FileManager(context);
                String uid = null;
                File file = new File(Application.getExtLandetoFilePath(), "Zdinfo");
                if (file.exists()) {
                    uid = getValidUDID(fileManager, "Zdinfo");
                    if (uid != null) {
                        // Valid UDID exists. So using the same value
                        ZLogger.v(TAG, "Valid UDID exists " + uid);
                    } else {
                        ZLogger.v(TAG, "Valid UDID does not exist, so creating new one");
                        UUID uuid = UUID.randomUUID();
                        uid = uuid.toString().toUpperCase(Locale.getDefault());
                        fileManager.writeToCustomStorage(Application.getExtLandetoFilePath(),
                                "Zdinfo", uid);
                    }
                } else {
                    ZLogger.v(TAG, "Valid UDID does not exist, so creating new one");
                    UUID uuid = UUID.randomUUID();
                    uid = uuid.toString().toUpperCase(Locale.getDefault());
                    fileManager.writeToCustomStorage(Application.getExtLandetoFilePath(), "Zdinfo", uid);
                }
                // Cached so later calls skip storage.
                deviceManager.setDeviceUdid(uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceManager.getDeviceUdid();
    }

    /**
     * Accepts only the 8-4-4-4-12 hex layout of UUID.toString(), e.g.
     * "3F2504E0-4F89-11D3-9A0C-0305E82C3301". Pattern.matches needs the whole string to match, so
     * surrounding whitespace yields null and a new UDID.
     */
    private String getValidUDID(FileManager fileManager, String fileName) {
        final String xx = "[a-fA-F0-9]";
        final String pattern = xx + "{8}" + "-" + xx + "{4}" + "-" + xx + "{4}"
                + "-" + xx + "{4}" + "-" + xx + "{12}";
        String uid = fileManager.readFromCustomStorage(Application.getExtLandetoFilePath(), fileName);
        if (Pattern.matches(pattern, uid)) {
            return uid;
        }
        return null;
    }

    /**
     * getNotificationKey() method is used to return the notification registration key
     *
     * @return String. notification registration key
     */
    private String getNotificationKey() {
        return "12345";
    }

    /**
     * Get the current build ID
     *
     * @return the current build ID.
     */
    private String getBuildId() {
        return Build.ID;
    }

    /**
     * Get the Serial Number
     *
     * @return the serial number.
     */
    private String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Get the Fingerprint
     *
     * @return the fingerprint.
     */
    private String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Get the model
     *
     * @return the model.
     */
    private String getModel() {
        return Build.MODEL;
    }

    private String getHardware() {
        return Build.HARDWARE;
    }

    public String getMachineHostname() {
        return Build.HOST;
    }

    /**
     * Get the ZPN Id
     *
     * @return the zpn id.
     */
    private String getZPNID(String domain) {
        // Compute the SHA2 of the udid, shortened so that id and domain fit in 63 characters
        String result = getUDID();
        try {
            // The budget is 63 minus the domain and one separator: "example.com" (11) leaves 51
            // Base64 characters. A 62-character domain leaves 0, giving "". A longer one makes
            // substring throw after hashing, so the untruncated hash is returned. A null domain
            // throws before hashing, so the raw UDID is returned.
            int actualUIDLength = 63 - (domain.length() + 1);
            result = SHA2HashManager.calculateSHA2Base64(result);
            if (actualUIDLength < result.length()) {
                result = result.substring(0, actualUIDLength);
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "ZPA Id Error: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * @return this method returns a unique identifier of the device, hashed from the android id
     * (or the UDID) together with model and hardware.
     */
    public String getDeviceUniqueIdentifier() {
        // The Android id is preferred. The UDID is used only when the Android id is null or empty.
        // Model and hardware are mixed into the hash in both cases.
        String uid = getAndroidId();
        if (uid == null || uid.isEmpty()) {
            // Get UUID of Device
            uid = getUDID();

        }
        String deviceUniqueIdentifier = getSHA2DeviceUid(uid, getModel() + getHardware());
        ZLogger.d(TAG, "device uid: " + deviceUniqueIdentifier);
        return deviceUniqueIdentifier;
    }

    private String getSHA2DeviceUid(String id, String modelAndHardware) {
        // "" is returned when hashing throws.
        String deviceUID = "";
        try {
            deviceUID = SHA2HashManager.calculateSHA2HashAuthLib(id, modelAndHardware);
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while retrieving device UID");
            e.printStackTrace();
        }
        return deviceUID;
    }

    private boolean checkDeviceManufacturer(String deviceManufacturer) {
        return nativeFdManufacturers.contains(deviceManufacturer);
    }
}

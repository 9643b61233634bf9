/*
 * Collects identifiers and build, locale, carrier and network facts for the current Android device
 * into one shared DeviceObject, which is built when the singleton is first requested. The udid
 * comes from the first available of these sources: a stored external device id joined with the
 * user's email, a udid already in DevicePreferences, a UUID read from the "Zdinfo" file in the log
 * directory, or a name-based UUID derived from the Android id. Whatever is chosen is persisted so
 * later calls reuse it. The device uid and the Zpa id are hashes derived from the Android id or
 * the udid. getDeviceObject fills in an empty udid or Zpn id on demand, and updateChromeOsNetwork
 * parses getprop output to add IP, DNS and gateway values, while isEmulator is a standalone static
 * check over Build fields, enabled input methods and the ro.kernel.qemu property.
 */
package deviceinfo;

import com.landeto.security.SHA2HashManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.managers.DeviceIntegrityChecker;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.FileManager;

import app.tunnel.LogLevel;

import errors.ExceptionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Utility class to retrieve device specific information and populate the {@link DeviceObject} class
 */
public class DeviceInfoRetriever {

    private final String TAG = "DeviceInfoRetriever";
    /**
     * Holds the persisted udid and external device id; it is assigned in the constructor before
     * initDeviceObject runs, because getUdid reads it during that call.
     */
    private final DevicePreferences store;

    /**
     * Instance of the current class
     */
    private static volatile DeviceInfoRetriever instance;
    /**
     * Volatile and replaced wholesale by setDeviceObject; getDeviceObject rebuilds it when it is
     * null.
     */
    private volatile DeviceObject deviceObject;
    /**
     * Filled at the end of every initDeviceObject call; being a set, repeated initialisation adds
     * no duplicate names.
     */
    private final Set<String> vendorNames = new HashSet<>();


    /**
     * This function retrieves the udid. If a valid udid already exists, then return that info,
     * otherwise, generate a new uuid based upon the android id, store it and return it to the caller.
     *
     * @return String udid
     */
    private String getUdid() {
        // An external device id takes priority over every other source: a stored udid is reused as
        // it is, otherwise the udid becomes the external id, a hyphen and the lowercased email,
        // and that value is stored.
        String externalDeviceId = store.getExternalDeviceId();
        if (externalDeviceId != null && !externalDeviceId.isEmpty()) {
            String uuid = store.getUdid();
            if(uuid != null && !uuid.isEmpty()) {
                return uuid;
            } else {
                uuid = withEmailSuffix(externalDeviceId);
                store.setUdid(uuid);
                return uuid;
            }
        }

        String uuid;
        try {
            // Generation happens only when nothing is stored; any non-null stored value, even an
            // empty one, skips this block and is returned by the final read.
            if (store.getUdid() == null) {

                FileManager fileUtil = new FileManager(Application.getAppContext());
                File file = new File(Application.getLogDirPath(), "Zdinfo");
                // The log-directory file is consulted first so that a UUID written there survives;
                // readStoredUdid yields null for content not in UUID form, and then the Android-id
                // fallback is used.
                if (file.exists()) {
                    uuid = readStoredUdid(fileUtil, "Zdinfo");
                    if (uuid == null) {
                        ZLogger.logWithCallback(TAG, "Valid UDID does not exist, so returning android id", LogLevel.DEBUG);
                        // nameUUIDFromBytes builds a name-based (version 3) UUID, so the same
                        // Android id always maps to the same udid.
                        uuid = UUID.nameUUIDFromBytes(getAndroidId().getBytes()).toString();
                    } else {
                        ZLogger.logWithCallback(TAG, "Valid UDID exists " + uuid, LogLevel.DEBUG);
                    }
                } else {
                    ZLogger.logWithCallback(TAG, "Valid UDID does not exist, so returning android id", LogLevel.DEBUG);
                    uuid = UUID.nameUUIDFromBytes(getAndroidId().getBytes()).toString();
                }
                // Persisting here means later calls skip the file read and the hashing.
                store.setUdid(uuid);
            }

        } catch (Exception e) {
            // On any exception nothing new is stored, so the final read returns whatever the store
            // already held, possibly null.
            ZLogger.logWithCallback(TAG, "Error while getting UDID: " + e.getLocalizedMessage(), LogLevel.ERROR);
            ZLogger.logWithCallback(TAG, Arrays.toString(e.getStackTrace()), LogLevel.ERROR);
        }

        // The store is the single source of the returned value, whether it was set just now or on
        // an earlier call.
        return store.getUdid();
    }

    public static String withEmailSuffix(String externalDeviceId) {
        String email = AppPreferences.getInstance().getUserObject().getEmail();
        // The email is lowercased with the default locale, so the same address in different cases
        // yields the same udid.
        return externalDeviceId + "-" + email.toLowerCase();
    }

    private String readStoredUdid(FileManager fileUtil, String fileIdName) {
        String fileId = fileUtil.readFromCustomStorage(Application.getLogDirPath(), fileIdName);
        // Pattern.matches must cover the whole string: only the 8-4-4-4-12 hex layout (either
        // letter case) passes, and any surrounding whitespace or other content turns the result
        // into null.
        if(fileId != null && ! Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", fileId)) {
            fileId=null;
        }
        return fileId;
    }

    /**
     * This function retrieves the Zpa id value
     *
     * @return String
     */
    private String getZpaId(String domain) {
        // The udid is hashed to Base64 SHA-2 and cut to fit in 63 characters together with a
        // separator and the domain. If hashing throws, the raw udid is returned unchanged.
        String zpnId = getUdid();
        try {
            // Domain max length - 63 characters
            int maxLen = 63 - (domain.length() + 1);

            zpnId = SHA2HashManager.calculateSHA2Base64(zpnId);

            // With an 11-character domain, maxLen is 63 - 12 = 51, so a longer hash keeps its
            // first 51 characters. With a domain of 62 characters maxLen is 0 and the id becomes
            // "". Beyond that maxLen is negative, substring throws, and the catch leaves the
            // untrimmed hash.
            if (zpnId != null && maxLen < zpnId.length()) {
                zpnId = zpnId.substring(0, maxLen);
            }

        } catch (Exception e) {
            ZLogger.e(TAG,"ZPA Id Error: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.format(e));
        }

        return zpnId;
    }

    /**
     * This function retrieves the array of supported ABIs
     *
     * @return String
     */
    public String getAbiList() {
        StringBuilder abi = new StringBuilder();
        for (String s : Build.SUPPORTED_ABIS) {
            abi.append(s).append(",");
        }
        // Drops the trailing comma; for ABIs {"arm64-v8a", "armeabi-v7a"} the result is
        // "arm64-v8a,armeabi-v7a".
        return abi.substring(0, abi.length() - 1);
    }


    /**
     * This function retrieves the operating system version
     *
     * @return String
     */
    private String getOsVersionString() {
        return "Android-" + Build.VERSION.RELEASE;
    }


    /**
     * This function retrieves the device uid
     *
     * @return String
     */
    public String getDeviceUid() {
        // The Android id is preferred and the udid is used only when it is null or empty. Model
        // plus hardware is passed as the second hash input, so the uid also changes with those
        // build values. The result is "" when computeHash fails.
        String androidId = getAndroidId();
        if (androidId == null || androidId.isEmpty()) {
            androidId = getUdid();
        }
        String unique = getModel() + getHardware();
        String deviceUid = computeHash(androidId, unique);
        ZLogger.d(TAG, "device uid: " + deviceUid);
        return deviceUid;
    }

    /**
     * This function retrieves the device name
     *
     * @return String
     */
    public String getDeviceName() {
        // Reads the user-visible device name from global settings and falls back to Build.MODEL
        // when that setting is absent.
        String deviceName = Settings.Global.getString(Application.getAppContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        if (deviceName == null) {
            deviceName = Build.MODEL;
        }
        return deviceName;
    }

    /**
     * This function retrieves the os information
     *
     * @return String
     */
    public String getOsInfo() {
        // Joins the OS string and ABI list with a semicolon, e.g.
        // "Android-14;arm64-v8a,armeabi-v7a".
        return getOsVersionString() + ";" + getAbiList();
    }

    /**
     * This function retrieves the hardware name of the device.
     *
     * @return String
     */
    private String getHardware() {
        return Build.HARDWARE;
    }

    /**
     * This function retrieves the build id of the device.
     *
     * @return String
     */
    private String getBuildId() {
        return Build.ID;
    }

    /**
     * This function retrieves the build fingerprint of the device.
     *
     * @return String
     */
    private String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Retrieves the single instance of the class
     *
     * @return DeviceInfoRetriever
     */
    public static DeviceInfoRetriever getInstance() {
        // Double-checked locking on a volatile field: only the first caller runs the constructor,
        // and that first call does the preference reads, file I/O and hashing of initDeviceObject.
        if (instance == null) {
            synchronized (DeviceInfoRetriever.class) {
                if (instance == null) {
                    instance = new DeviceInfoRetriever();
                }
            }
        }
        return instance;
    }

    /**
     * Private Constructor to ensure singleton, also calls for the initialization of all the values
     * in {@link DeviceObject}
     */
    private DeviceInfoRetriever() {
        // The store must be assigned before initDeviceObject, since getUdid, called from there,
        // dereferences it.
        store = DevicePreferences.getInstance();
        initDeviceObject();
    }

    /**
     * This function computes the hash of the string passed as input paramter
     *
     * @param val Input string value
     * @return String hash of the value
     */
    private String computeHash(String val, String idHash) {
        String computedHash = "";
        try {
            // Any exception from the hash call is logged and swallowed, so callers receive ""
            // rather than an exception.
            computedHash = AuthLibraryInterface.getSHA2Hash(val, idHash);
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while retrieving device UID: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.format(e));
        }
        return computedHash;
    }

    /**
     * This function returns the model of the current device.
     *
     * @return String
     */
    private String getModel() {
        return Build.MODEL;
    }

    /**
     * Helper method which returns a place holder ID string
     *
     * @return String
     */
    private String getPlaceholderId() {
        return "12345";
    }

    /**
     * This method retrieves the android id of the current device.
     *
     * @return String
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        // Read from secure settings on every call; nothing is cached here.
        return Settings.Secure.getString(Application.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns true at the first enabled input method whose service name or id contains "memuime",
     * compared in lowercase; an empty list gives false.
     */
    private static boolean hasMemuInputMethod() {//this method checks all enabled Input methods for memu's
        List<InputMethodInfo> enabledInputMethodList = ((InputMethodManager) Application.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList();
        if (!enabledInputMethodList.isEmpty()) {
            for (InputMethodInfo info : enabledInputMethodList) {
                String serviceName = info.getServiceName().toLowerCase(Locale.ROOT);
                String id = info.getId().toLowerCase(Locale.ROOT);
                if (serviceName.contains("memuime".toLowerCase(Locale.ROOT)) || id.contains("memuime".toLowerCase(Locale.ROOT))) {
                    ZLogger.v("DeviceInfoRetriever", "serviceName : " + serviceName + " id : " + id);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This function helps to detect if the application is running on an emulator or a production
     * device.
     * @return {@code true} if the application runs on an emulator, {@code false} otherwise.
     */
    public static boolean isEmulator() {
        BufferedReader bufferedReader = null;
        String output = "";

        try {
            // Only the first line of getprop output is read; an I/O error leaves output as "", and
            // a command with no output leaves it null, which Objects.equals below treats as no
            // match.
            Process process = Runtime.getRuntime().exec("getprop ro.kernel.qemu");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            output = bufferedReader.readLine();
        } catch (IOException ignored) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }

        boolean value = false;
        // Kept separately for the Xiaomi comparison and for the log line below.
        String temp = Build.MANUFACTURER;
        // A single matching condition is enough, and short-circuit evaluation means
        // hasMemuInputMethod runs only when no Build-field test matched. The Google case needs
        // exactly "Google"/"google" plus matching sdk_gphone or sdk_gphone64 fingerprint, product
        // and model. The QC_Reference_Phone board counts unless the manufacturer is Xiaomi,
        // ignoring case, and a host starting with "Build" counts unless the manufacturer is
        // exactly "Sony".
        if (
                (Build.MANUFACTURER.equals("Google") && Build.BRAND.equals("google") &&
                        (
                                (Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                                        && Build.FINGERPRINT.endsWith(":user/release-keys")
                                        && Build.PRODUCT.startsWith("sdk_gphone_")
                                        && Build.MODEL.startsWith("sdk_gphone_"))
                                        //alternative
                                        || (Build.FINGERPRINT.startsWith("google/sdk_gphone64_")
                                        && (Build.FINGERPRINT.endsWith(":userdebug/dev-keys") || Build.FINGERPRINT.endsWith(":user/release-keys"))
                                        && Build.PRODUCT.startsWith("sdk_gphone64_")
                                        && Build.MODEL.startsWith("sdk_gphone64_"))
                        ))
                        || Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.HARDWARE.contains("goldfish")
                        || Build.HARDWARE.contains("ranchu")
                        || Build.MODEL.toLowerCase(Locale.ROOT).contains("droid4x")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")
                        || Build.PRODUCT.contains("sdk_google")
                        || Build.PRODUCT.contains("sdk")
                        || Build.PRODUCT.contains("sdk_x86")
                        || Build.PRODUCT.contains("sdk_gphone64_arm64")
                        || Build.PRODUCT.contains("vbox86p")
                        || Build.PRODUCT.contains("emulator")
                        || Build.PRODUCT.contains("simulator")
                        || (("QC_Reference_Phone".equals(Build.BOARD)) && (!"Xiaomi".equalsIgnoreCase(temp)))
                        || Build.MANUFACTURER.contains("Genymotion")
                        || (Build.HOST.startsWith("Build") && !Build.MANUFACTURER.equals("Sony"))
                        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                        || "google_sdk".equals(Build.PRODUCT)
                        || Build.PRODUCT.toLowerCase(Locale.ROOT).contains("nox")
                        || Build.BOARD.toLowerCase(Locale.ROOT).contains("nox")
                        || hasMemuInputMethod()
                        || Objects.equals(output, "1")
        ) {
            value = true;
        }

        // The build details are logged only for a positive result.
        if (value) {


            ZLogger.v("DeviceInfoRetriever", "getprop ro.kernel.qemu : " + output);
            ZLogger.v("DeviceInfoRetriever", "Build.MANUFACTURER : " + temp);
            ZLogger.v("DeviceInfoRetriever", "Build.BRAND : " + Build.BRAND);
            ZLogger.v("DeviceInfoRetriever", "Build.FINGERPRINT : " + Build.FINGERPRINT);
            ZLogger.v("DeviceInfoRetriever", "Build.PRODUCT : " + Build.PRODUCT);
            ZLogger.v("DeviceInfoRetriever", "Build.MODEL : " + Build.MODEL);
            ZLogger.v("DeviceInfoRetriever", "Build.HARDWARE : " + Build.HARDWARE);
            ZLogger.v("DeviceInfoRetriever", "Build.BOARD : " + Build.BOARD);
            ZLogger.v("DeviceInfoRetriever", "Build.HOST : " + Build.HOST);
        }
        return value;
    }


    /**
     * Initializes all the values of {@link DeviceObject}
     */
    synchronized private void initDeviceObject() {

        // The domain is the text after the first "@" of the registered email. When there is no
        // "@", the index error is caught and the domain stays "", and then getZpaId's limit is 62.
        AppPreferences appPrefs = AppPreferences.getInstance();
        String domain = "";
        try {
            String email = appPrefs.getUserObject().getEmail();
            if (email != null)
                domain = email.split("@")[1];
            else {
                ZLogger.e(TAG, "email for registration found : null");
            }
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, " Error while fetching domain", e);
        }


        // This is the carrier name cached by NetworkRetrieverUtil, which stays "" until
        // updateActiveNetwork has run.
        String carrierName = NetworkRetrieverUtil.getInstance().getCarrierName();

        // Arguments must follow the DeviceObject constructor order. getZpaId and getDeviceUid each
        // call getUdid again, which by then returns the value stored by the first call.
        deviceObject = new DeviceObject(
                getUdid(),
                "",
                getPlaceholderId(),
                Build.MANUFACTURER,
                getModel(),
                carrierName,    //Setting carrier name
                Build.VERSION.RELEASE,
                DeviceIntegrityChecker.isDeviceRooted(),
                Locale.getDefault().getLanguage(),
                "",
                getAndroidId(),
                appPrefs.getUserObject().getUserName(),
                getBuildId(),
                getBuildFingerprint(),
                getZpaId(domain),
                getDeviceUid(),
                getDeviceName()
        );

        vendorNames.add("Xiaomi");
        vendorNames.add("FUJITSU");
    }


    /**
     * Thread Safe function which returns, the current application device object.
     *
     * @return DeviceObject
     */
    synchronized public DeviceObject getDeviceObject() {
        // Rebuilds after setDeviceObject(null), then fills in an empty udid or Zpn id, so a caller
        // always gets an object with both populated when they can be derived.
        if (deviceObject == null)
            initDeviceObject();

        if (deviceObject.getUdid() == null || deviceObject.getUdid().isEmpty())
            deviceObject.setUdid(getUdid());

        // This covers the case where the email was unavailable during initialisation and the Zpn
        // id was left empty; unlike initDeviceObject, the domain lookup here is not wrapped in a
        // try.
        if (deviceObject.getZpnId() == null || deviceObject.getZpnId().isEmpty()) {
            String email = AppPreferences.getInstance().getUserObject().getEmail();
            String domain = email.split("@")[1];
            deviceObject.setZpnId(getZpaId(domain));
        }

        return this.deviceObject;
    }


    /**
     * Thread Safe function which sets the {@link DeviceObject} earlier returned by getDeviceObject().
     * item DeviceObject object to be set
     */
    synchronized public void setDeviceObject(DeviceObject object) {
        // Later getDeviceObject calls will still fill an empty udid or Zpn id on the object given
        // here.
        this.deviceObject = object;
    }

    /**
     * This method retrieves the Proxy setting being used for tunneling.
     * @return ProxyHost:Proxy Port
     */
    public String getProxySetting(){
        // Reads JVM system properties, not Android settings. Each missing part becomes "Not Set"
        // independently, e.g. a host with no port gives "host:Not Set".
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        if (proxyHost == null ||
                proxyHost.isEmpty()) {
            proxyHost = "Not Set";
        }
        if (proxyPort == null ||
                proxyPort.isEmpty()) {
            proxyPort = "Not Set";
        }
        ZLogger.d(TAG, "Current proxy setting: " + proxyHost + ":" + proxyPort);
        return proxyHost + ":" + proxyPort;
    }

    /**
     * Returns 0 for ethernet, 1 for wifi, 2 for bluetooth, 3 for cellular and -1 otherwise.
     */
    private int getTransportType() {
        // The check order decides mixed transports: ethernet beats cellular, and cellular beats
        // wifi. The network is the handle recorded in NetworkRetrieverUtil, so the result is -1
        // until updateActiveNetwork has supplied one.
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        } else {
            if(NetworkRetrieverUtil.getInstance().getActiveNetwork() == null)
                return -1;
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(NetworkRetrieverUtil.getInstance().getActiveNetwork());
            if (networkCapabilities == null) {
                return -1;
            } else {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return 0;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 3;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 1;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return 2;
                }
            }
        }
        return -1;
    }

    /**
     * Reads the system properties and updates the ChromeOS IP, DNS and gateway of the device object.
     */
    public void updateChromeOsNetwork(){

        // The transport is read first because it selects the per-transport fallback keys below.
        int transportType = getTransportType();
        HashMap<String, String> systemPropMap = new HashMap<>();
        BufferedReader reader = null;

        try {
            String cmd = "/system/bin/getprop";
            // Running getprop with no arguments lists every property; stderr is merged so errors
            // do not block the reader.
            final Process process = new ProcessBuilder().command(cmd)
                    .redirectErrorStream(true
                    ).start();
            // Reading output stream of the command
            reader
                    =
                    new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
            String propertyLine;
            while ((propertyLine = reader.readLine()) != null) {
                String[] lineArray = propertyLine.split(":", 2);
                if (lineArray.length == 2) {
                    lineArray[0] = lineArray[0].replace("[", "");
                    lineArray[0] = lineArray[0].replace("]", "");
                    lineArray[0] = lineArray[0].trim();
                    lineArray[1] = lineArray[1].replace("[", "");
                    lineArray[1] = lineArray[1].replace("]", "");
                    lineArray[1] = lineArray[1].trim();
                    systemPropMap.put(lineArray[0], lineArray[1]);
                }
            }
        } catch (IOException e) {
            ZLogger.d(TAG, "Exception updateChromeOsIpAndDNS : " + e.getMessage());
        }
        if (reader != null){
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }

        // When nothing was parsed, for example because the command failed, the device object is
        // left untouched.
        if (systemPropMap.isEmpty()) return;

        // The generic host address wins. Per-transport keys are tried only when it is empty, and
        // bluetooth (2) or an unknown transport (-1) leave the IP as "".
        String ip = getNetworkProperty(systemPropMap, "ipv4.host_address");
        if (TextUtils.isEmpty(ip)) {
            switch (transportType){
                case 0: // ethernet
                    ip = getNetworkProperty(systemPropMap, "ipv4.host_eth_address");
                    break;
                case 1: // wifi
                    ip = getNetworkProperty(systemPropMap, "ipv4.host_wifi_address");
                    break;
                case 3: // cellular
                    ip = getNetworkProperty(systemPropMap, "ipv4.host_cell_address");
                    break;
                default:
                    //Here the active network can be VPN or any other unknown fields,
                    // your logic depends on your requirement.
            }
        }

        // getDeviceObject may build or repair the object before the setter runs.
        getDeviceObject().setChromeDeviceIp(ip);

        String dns = getNetworkProperty(systemPropMap, "host_dns");
        if(TextUtils.isEmpty(dns)){
            switch (transportType){
                case 0: // ethernet
                    dns = getNetworkProperty(systemPropMap, "host_eth_dns");
                    break;
                case 1: // wifi
                    dns = getNetworkProperty(systemPropMap, "host_wifi_dns");
                    break;
                case 3: // cellular
                    dns = getNetworkProperty(systemPropMap, "host_cell_dns");
                    break;
                default:
                    //Here the active network can be VPN or any other unknown fields,
                    // your logic depends on your requirement.
            }
        }

        List<String> dnsIPs = new ArrayList<>();
        // Splitting only non-empty text keeps an absent DNS value as an empty list rather than
        // [""]; "a,b" becomes two entries.
        if(!TextUtils.isEmpty(dns)) {

            dnsIPs.addAll(Arrays.asList(dns.split(",")));
        }
        ZLogger.d(TAG, " All Client DNS IPs:" + dnsIPs);

        getDeviceObject().setChromeDeviceDNS(dnsIPs);

        // The gateway has no per-transport fallback and is "" when the property is absent.
        String gateway = getNetworkProperty(systemPropMap, "ipv4.host_gateway");
        getDeviceObject().setChromeGatewayIp(gateway);

        ZLogger.i(TAG, "updatedChromebookIPs ip:" + ip + " gateway:" + gateway + " dns:" + dns);
    }

    private String getNetworkProperty(HashMap<String, String> systemPropMap, String key) {
        // The key gets the "arc.net." prefix, and the "vendor." variant wins when it is non-empty;
        // for "host_dns" that is "vendor.arc.net.host_dns", then "arc.net.host_dns". The result is
        // never null.
        key = "arc.net." + key;

        String result = systemPropMap.get("vendor." + key);
        if ( result == null || result.isEmpty()) {
            result = systemPropMap.get(key);
            if ( result == null)
                result = "";
        }

        return result;
    }
}

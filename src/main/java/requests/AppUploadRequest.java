package requests;

import android.util.Log;

import app.api.response.ErrorResponse;
import app.codes.ApiErrorCode;
import app.codes.DeviceType;
import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;
import app.diagnostics.TrayUtilities;
import app.util.JsonManager;
import auth.manager.AuthManagerBase;
import auth.manager.CloudManager;
import auth.manager.CustomAppsDownloadManager;
import auth.manager.DeviceDeregisterManager;
import auth.manager.DeviceRegManager;
import auth.manager.KeepAliveManager;
import auth.manager.LoginManager;
import auth.manager.MobileAdminIdpManager;
import auth.manager.PolicyDownloadManager;
import auth.manager.ReportIssueManager;
import auth.manager.SamlRedirectManager;
import auth.manager.UpdateServicesManager;
import auth.manager.UserTypeManager;
import auth.manager.ZpaRedirectManager;
import callbacks.ResponseCallback;
import config.ClientConfiguration;
import deviceinfo.DeviceInfoRetriever;
import errors.ExceptionUtils;
import schedulers.Schedulers;
import store.ConfigStore;

import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.business.requestcontracts.MobileAdminIDPRequestContract;
import com.landeto.business.requestcontracts.UploadApplicationsContract;
import com.landeto.business.requestcontracts.UserTypeRequestContract;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.AupInfoObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.DevicePostureObject;
import com.landeto.common.modelobjects.ZpnObject;
import com.landeto.security.SHA1HashManager;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.DeviceLoginContract;
import com.landeto.tray.business.requestcontracts.SupportTicketContract;
import com.landeto.tray.business.requestcontracts.UpdateServicesContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.InstalledAppInfo;
import com.landeto.tray.modelobjects.ServerResponseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;

/**
 * Runs one cloud request for the callback given at construction: the request's manager is built
 * on the caller's thread, its reply is fetched on an I/O thread, and the result (or the error)
 * reaches the callback on the main looper. Each method returns the subscription, which the
 * caller may keep in its CompositeSubscription to drop the delivery.
 */
public class AppUploadRequest {

    private static final String TAG = "AppUploadRequest";
    private static final String DEVICE_TYPE = String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode());

    private final ResponseCallback<ServerResponseObject> callback;

    public AppUploadRequest(ResponseCallback<ServerResponseObject> callback) {
        this.callback = callback;
    }

    private Subscription run(Callable<ServerResponseObject> request) {
        return Observable.fromCallable(request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .subscribe(callback);
    }

    private Subscription run(AuthManagerBase manager) {
        return run(manager::execute);
    }

    public Subscription getCloud(String loginName) {
        return run(new CloudManager(new DeviceLoginContract(loginName, DEVICE_TYPE)));
    }

    /**
     * Asks for the AUP and company settings of the user's cloud and keeps them as the
     * configuration's aupData. The older AupManager's native call, with the MA host last.
     */
    public Subscription getAup(String loginName, String cloudName, String maHostName) {
        return run(() -> processAupResponse(AuthLibraryInterface.sendAup(getRequestTimestamp(), loginName,
                DEVICE_TYPE, cloudName, maHostName)));
    }

    public Subscription getUserType(String loginName, String cloudName, String maHostName, String mobileHostName,
                                    String loginHostName, String gatewayHostName, String redirectUrl, String macAddress,
                                    String udid, String displayName, String deviceToken, String codeChallenge) {
        UserTypeRequestContract contract = new UserTypeRequestContract(loginName, cloudName, redirectUrl, macAddress,
                udid, displayName, deviceToken);
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        contract.domain = loginName.contains("@") ? loginName.substring(loginName.indexOf('@') + 1) : "";
        contract.deviceType = DEVICE_TYPE;
        contract.deviceId = udid;
        contract.osVersion = deviceObject.getOSVersion();
        contract.appVersion = Application.getAppVersionName();
        contract.manufacturer = deviceObject.getManufacturer();
        contract.model = deviceObject.getModel();
        contract.hostname = deviceObject.getDeviceHostname();
        contract.language = deviceObject.getLocale();
        contract.clientId = deviceToken;
        return run(new UserTypeManager(contract));
    }

    public Subscription doLogin(String loginName, String password, String redirectUrl, String passphrase,
                                String cloudName, String codeChallenge, String loginUrl) {
        LoginRequestContract contract = new LoginRequestContract(loginName, password, redirectUrl, passphrase, cloudName);
        contract.deviceId = AppPreferences.getInstance().getUserObject().getDeviceId();
        contract.osInfo = DeviceInfoRetriever.getInstance().getOsInfo();
        contract.appVersion = Application.getAppVersionName();
        contract.deviceType = DEVICE_TYPE;
        return run(new LoginManager(contract));
    }

    public Subscription processMobileAdminIdp(String samlRequest, String passphrase) {
        MobileAdminIDPRequestContract contract = new MobileAdminIDPRequestContract(samlRequest, passphrase);
        contract.cloudName = AppPreferences.getInstance().getUserObject().getCloudName();
        return run(new MobileAdminIdpManager(contract));
    }

    public Subscription processMobileAdminIdpRequest(String samlRequest, String passphrase) {
        return processMobileAdminIdp(samlRequest, passphrase);
    }

    public Subscription samlUrlRedirect(String redirectUrl, String passphrase) {
        return run(new SamlRedirectManager(redirectUrl, passphrase));
    }

    public Subscription zpaUrlRedirect(String redirectUrl, String codeVerifier, String username) {
        return run(new ZpaRedirectManager(redirectUrl, codeVerifier, username));
    }

    public Subscription registerDevice(TrafficScope serviceType, String loginName, DeviceObject deviceObject,
                                       String carrier, String appVersion, String registrationToken, String registrationCookie,
                                       String ziaCloudName, String maHostName, String codeVerifier, boolean enablePkce,
                                       int companyId) {
        return run(new DeviceRegManager(serviceType, loginName, deviceObject, carrier, appVersion, registrationToken,
                registrationCookie, ziaCloudName, maHostName, codeVerifier, enablePkce, companyId));
    }

    public Subscription deregister(TrafficScope serviceType, String loginName, DeviceObject deviceObject, String deviceId,
                                   String ziaCloudName, String maHostName, String osInfo, int companyId) {
        return run(new DeviceDeregisterManager(serviceType, loginName, deviceObject, deviceId, ziaCloudName, maHostName,
                osInfo, companyId));
    }

    public Subscription deregisterDevice(TrafficScope serviceType, String loginName, DeviceObject deviceObject,
                                         String deviceId, String ziaCloudName, String maHostName, String osInfo,
                                         int companyId) {
        return deregister(serviceType, loginName, deviceObject, deviceId, ziaCloudName, maHostName, osInfo, companyId);
    }

    public Subscription keepAlive(String deviceId, DeviceObject deviceObject, String appVersion, String upmVersion,
                                  String cloudName, String maHostName, String osInfo, String loginName,
                                  String ziaEnabled, String zpaEnabled, String zdxEnabled, long postureVersion,
                                  long companyConfigVersion, long policyVersion, int deviceTrust,
                                  boolean initialKeepAlive, boolean sendPostureResults) {
        return run(new KeepAliveManager(deviceId, deviceObject, appVersion, upmVersion, cloudName, maHostName, osInfo,
                loginName, ziaEnabled, zpaEnabled, zdxEnabled, postureVersion, companyConfigVersion,
                String.valueOf(policyVersion), deviceTrust, initialKeepAlive, sendPostureResults));
    }

    public Subscription sendKeepAlive(String deviceId, DeviceObject deviceObject, String appVersion, String upmVersion,
                                      String cloudName, String maHostName, String osInfo, String loginName,
                                      String ziaEnabled, String zpaEnabled, String zdxEnabled, long postureVersion,
                                      long companyConfigVersion, long policyVersion, int deviceTrust,
                                      boolean initialKeepAlive, boolean sendPostureResults) {
        return keepAlive(deviceId, deviceObject, appVersion, upmVersion, cloudName, maHostName, osInfo, loginName,
                ziaEnabled, zpaEnabled, zdxEnabled, postureVersion, companyConfigVersion, policyVersion, deviceTrust,
                initialKeepAlive, sendPostureResults);
    }

    /**
     * Downloads the part of the policy that downloadType names.
     */
    public Subscription downloadPolicy(String deviceId, DeviceObject deviceObject, String ziaCloudName,
                                       String maHostName, PolicyDownloadType downloadType, long requestTime,
                                       List<DevicePostureObject> devicePostures) {
        return run(new PolicyDownloadManager(deviceId, deviceObject, ziaCloudName, maHostName, true, downloadType,
                requestTime, devicePostures));
    }

    public Subscription updatePolicy(String deviceId, DeviceObject deviceObject, String ziaCloudName,
                                     String maHostName, PolicyDownloadType downloadType, long requestTime,
                                     List<DevicePostureObject> devicePostures) {
        return downloadPolicy(deviceId, deviceObject, ziaCloudName, maHostName, downloadType, requestTime,
                devicePostures);
    }

    public Subscription updateServices(UpdateServicesContract contract, int companyId) {
        return run(new UpdateServicesManager(contract, companyId));
    }

    public Subscription send(UpdateServicesContract contract, int companyId) {
        return updateServices(contract, companyId);
    }

    /**
     * Downloads the IP endpoints of the custom apps to bypass.
     */
    public Subscription execute(String ziaCloudName, String maHostName, int companyId, String deviceId,
                                long[] bypassAppIds, long[] knownAppIds) {
        return run(new CustomAppsDownloadManager(ziaCloudName, maHostName, companyId, deviceId, knownAppIds,
                bypassAppIds));
    }

    /**
     * Sends a support ticket with its log bundle; the ticket carries the subject and comments.
     */
    public Subscription upload(SupportTicketContract contract, String logFilePath, int userId,
                               String msHostname, String apiKey, String publicKey) {
        return reportIssue(contract, logFilePath);
    }

    public Subscription buildRequest(SupportTicketContract contract, String logFilePath, String cloudName,
                                     String msHostname, String apiKey, String publicKey) {
        return reportIssue(contract, logFilePath);
    }

    private Subscription reportIssue(SupportTicketContract contract, String logFilePath) {
        return run(new ReportIssueManager(contract, contract.userSubject, contract.userComments, logFilePath,
                Application.getAppVersionName(), DeviceInfoRetriever.getInstance().getDeviceObject().getOSVersion()));
    }

    /**
     * Uploads the launchable apps with a hash of the device's udid, as the older
     * AndroidApplicationManager did, with the MA host before the body.
     */
    public Subscription upload(String deviceId, String cloudName, String maHostName, String udid) {
        return run(() -> {
            List<Map<String, String>> apps = new ArrayList<>();
            for (InstalledAppInfo appInfo : TrayUtilities.getLaunchableApps()) {
                Map<String, String> app = new LinkedHashMap<>();
                app.put("appName", appInfo.getAppName());
                app.put("packageName", appInfo.getPackageName());
                app.put("appIcon", appInfo.getAppIcon());
                apps.add(app);
            }
            String timestamp = getRequestTimestamp();
            UploadApplicationsContract contract = new UploadApplicationsContract();
            contract.applications = JsonManager.toJson(apps);
            contract.deviceHash = SHA1HashManager.calculateSHA1Base64(udid + ":" + DEVICE_TYPE + ":" + timestamp);
            String reply = AuthLibraryInterface.uploadAndroidApplications(timestamp, cloudName, deviceId, maHostName,
                    JsonManager.toJson(contract));
            return processUploadResponse(reply);
        });
    }

    /**
     * Whole seconds since the epoch.
     */
    private static String getRequestTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static ServerResponseObject processAupResponse(String reply) {
        ServerResponseObject result = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            AupInfoObject aupInfo = JsonManager.fromJson(reply, AupInfoObject.class);
            if (aupInfo.success.equalsIgnoreCase("true")) {
                ConfigStore configStore = ConfigStore.getInstance();
                ClientConfiguration configuration = configStore.getConfiguration();
                if (configuration == null) {
                    configuration = new ClientConfiguration();
                }
                configuration.aupData = aupInfo;
                // A OneID cloud names its identity domain; sign-in then goes through OneID, with
                // host and cloud name set as after a ZID migration.
                if (aupInfo.oneidDomain != null && !aupInfo.oneidDomain.isEmpty()) {
                    configuration.oneIdDataObject.setOneIdEnabled(true);
                    configuration.oneIdDataObject.setOneIdCloudHost(aupInfo.oneidDomain);
                    configuration.oneIdDataObject.setOneIdCloudName(aupInfo.oneidDomain.substring(aupInfo.oneidDomain.indexOf('.') + 1));
                }
                // The private-access sign-in page and servers, kept as the older AupManager kept them.
                if (aupInfo.zpnAuthRedirect != null && !aupInfo.zpnAuthRedirect.isEmpty()) {
                    configuration.zpnObject = new ZpnObject(aupInfo.zpnServer, aupInfo.zpnAuthRedirect, aupInfo.zpnPort,
                            aupInfo.zpnCloud, aupInfo.zpnServerV2);
                }
                // Success reflects whether the configuration was saved.
                result.setSuccess(configStore.saveConfiguration(configuration));
                result.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d(TAG, "Failed getting AUP. Response: " + reply);
                result.setErrorCode(Integer.parseInt(aupInfo.errorCode));
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Error processing AUP response: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(e));
        }
        return result;
    }

    private static ServerResponseObject processUploadResponse(String reply) {
        ServerResponseObject result = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            ErrorResponse response = JsonManager.fromJson(reply, ErrorResponse.class);
            if (response.success.equalsIgnoreCase("true")) {
                result.setSuccess(true);
                result.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
            } else {
                result.setErrorCode(Integer.parseInt(response.errorCode));
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Error processing upload apps response: " + e.getLocalizedMessage());
        }
        return result;
    }
}

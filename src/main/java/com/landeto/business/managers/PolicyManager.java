/*
 * Downloads the device policy through AuthLibraryInterface and turns the reply into the model
 * objects kept in the shared ApplicationInfoObject. sendRequest passes the stored request fields
 * to downloadPolicy and hands the raw reply to processResponseString. That method parses the reply
 * and builds the proxy, application, company, forwarding, fail-open, posture and ZPN objects with
 * the private get helpers. It saves them through ApplicationInfo.updateApplicationInfoFile and
 * then installs or removes root certificates. The custom certificate is written to a file by
 * storeCustomRootCerts and read back from it by installCustomCertOnSamsung, so the store step has
 * to run first.
 */
package com.landeto.business.managers;

import android.content.Context;
import android.util.Base64;

import com.obvevo.api.KnoxApiInteractor;
import com.obvevo.util.KnoxStateManager;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.PolicyRequestContract;
import com.landeto.business.responsecontracts.AndroidPolicyResponseContract;
import com.landeto.business.responsecontracts.DevicePostureContract;
import com.landeto.business.responsecontracts.FailOpenPolicyContract;
import com.landeto.business.responsecontracts.ForwardingProfileActionSubContract;
import com.landeto.business.responsecontracts.ForwardingProfileContract;
import com.landeto.business.responsecontracts.PostureProfileCertContract;
import com.landeto.business.responsecontracts.PostureProfileFilePathContract;
import com.landeto.business.responsecontracts.PostureProfileOwnershipContract;
import com.landeto.business.responsecontracts.SMCAResponseContract;
import com.landeto.database.DatabaseHandler;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.enums.ForwardingProfileActionTypeEnum;
import com.landeto.enums.PostureTypeEnum;
import com.landeto.knoxinterface.ObveVoManager;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.FileManager;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ApplicationObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.FailOpenPolicyObject;
import com.landeto.modelobjects.ForwardingProfileActionObject;
import com.landeto.modelobjects.ForwardingProfileObject;
import com.landeto.modelobjects.ForwardingProfileZpnAction;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.ProxyPolicyObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.ZpnObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PolicyManager extends BaseBusinessManager {

    private static final String TAG = "PolicyManager";

    /**
     * Holds the device id, UDID and hardware id that sendRequest sends; only the four-argument
     * constructor sets it, so only an instance built that way can call sendRequest.
     */
    private PolicyRequestContract policyRequestContract;
    /**
     * When true, processResponseString skips the ZIA credentials, the ZPA certificates and the
     * user notification update, whatever parseZIACreds and parseZPACerts say.
     */
    private boolean policyDownload = false;
    /**
     * Defaults to true and is read only while policyDownload is false, to decide whether the SMCA
     * part of the reply overwrites the stored SMCA id, proxy user name, password and user id.
     */
    private boolean parseZIACreds = true;
    /**
     * Defaults to true and is read only while policyDownload is false, to decide whether zpnCACert
     * and zpnSignedCert are copied into the ZPN object.
     */
    private boolean parseZPACerts = true;
    /**
     * Taken from Application.getContext() in each constructor and reused for the managers, file
     * access and certificate installs below.
     */
    private Context context;
    /**
     * Its isDeviceObveVoEnabled check guards every ObveVoManager install and uninstall call in
     * this class.
     */
    private KnoxStateManager knoxStateManager;

    /**
     * File name under Application.getExtLandetoFilePath() that storeCustomRootCerts writes,
     * installCustomCertOnSamsung reads and uninstallCustomRootCerts deletes.
     */
    private static final String CUSTOM_SSL_ROOT_CERT = "ZCustomRootCert.cer";


    /**
     * Keeps the field defaults (policyDownload false, both parse flags true), so a parsed reply
     * updates credentials, ZPA certificates and the notification setting.
     */
    public PolicyManager() {
        context = Application.getContext();
        this.knoxStateManager = new KnoxStateManager(context);
    }

    /**
     * Builds the request contract from deviceObj's UDID and hardware id; with policyDownload true,
     * the reply refreshes policy without touching the ZIA credentials, ZPA certificates or the
     * notification setting.
     */
    public PolicyManager(String deviceId, DeviceObject deviceObj, String cloudName, boolean policyDownload) {
        this.context = Application.getContext();
        this.policyRequestContract = new PolicyRequestContract(deviceId, deviceObj.getUdid(), deviceObj.getHardwareId());
        this.cloudName = cloudName;
        this.policyDownload = policyDownload;
        this.knoxStateManager = new KnoxStateManager(context);
    }

    /**
     * Lets the caller choose which credential sets processResponseString copies, while
     * policyDownload stays false.
     */
    public PolicyManager(boolean parseZIACreds, boolean parseZPACerts) {
        this.context = Application.getContext();
        this.parseZIACreds = parseZIACreds;
        this.parseZPACerts = parseZPACerts;
        this.knoxStateManager = new KnoxStateManager(context);
    }

    @Override
    public ServerResponseObject sendRequest() {
        String responseString = AuthLibraryInterface.downloadPolicy(getRequestTimestamp(), policyRequestContract.deviceId, DEVICE_TYPE, policyRequestContract.udid, policyRequestContract.hardwareFingerprint, cloudName);

        return processResponseString(responseString);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // Starts as a failure with UNKNOWN_ERROR and is returned unchanged if parsing throws or
        // success is not "true".
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        ApplicationInfoObject applicationInfoObject;
        boolean shouldParseZIACreds = false;
        boolean shouldParseZPACreds = false;

        // Each local flag is true only when policyDownload is false and its field is true; for
        // example, policyDownload false, parseZIACreds true and parseZPACerts false gives ZIA true
        // and ZPA false.
        if(!policyDownload){
            if(parseZIACreds == true){
                shouldParseZIACreds = true;
            }
            if(parseZPACerts == true){
                shouldParseZPACreds = true;
            }
        }

        try {
            // Any exception from here down, such as a missing success field or a non-numeric
            // interval, reaches the catch, and the caller gets the failure result.
            AndroidPolicyResponseContract policyResponse = (AndroidPolicyResponseContract) super.parseResponse(responseString, AndroidPolicyResponseContract.class);
            ZLogger.v(TAG, "response status " + policyResponse.success);
            // success is a string matched against "true" ignoring case, so "TRUE" counts and "1"
            // does not.
            if (policyResponse.success.equalsIgnoreCase("true")) {
                DeviceManager deviceManager = new DeviceManager(this.context);
                deviceManager.setReactivateWebSecurityMinutes(policyResponse.reactivateWebSecurityMinutes);

                // The shared object is changed in place; the new parts reach the info file only
                // through updateApplicationInfoFile below.
                applicationInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject();
                ProxyPolicyObject proxyPolicyObject = getAndroidPolicyFromPolicyResponse(policyResponse);
                SessionManager sessionManager = new SessionManager(this.context);
                ZLogger.v(TAG, "Login-name in response is " + policyResponse.loginName);
                new DatabaseHandler(this.context);
                ApplicationObject applicationObject = getApplicationFromPolicyResponse(policyResponse);
                CompanyObject companyObject = getCompanyFromPolicyResponse(policyResponse);
                List<PostureProfileObject> postureProfileObjects = getPostureProfiles(policyResponse.devicePosture);
                // Passes the current ZPN object so its fields are updated in place rather than
                // replaced.
                ZpnObject zpnObject = getZpnObjectFromPolicyResponse(policyResponse,
                        applicationInfoObject.zpnObject, shouldParseZPACreds);
                applicationInfoObject.proxyPolicyObject = proxyPolicyObject;
                applicationInfoObject.applicationObject = applicationObject;
                applicationInfoObject.companyObject = companyObject;
                applicationInfoObject.zpnObject = zpnObject;
                applicationInfoObject.postureProfileObjects = postureProfileObjects;
                applicationInfoObject.userPrivacyObject = getUserPrivacyResponse(policyResponse.userPrivacy);

                // Only a full refresh updates the stored notification flag for the session user;
                // it reads the applicationObject just assigned, so it must come after that
                // assignment.
                if(!policyDownload){
                    DatabaseHandler db = new DatabaseHandler(Application.getContext());
                    db.updateUserNotification(sessionManager.getUserSessionObject().getUserId(),
                            applicationInfoObject.applicationObject.isClientNotificationEnabled());
                }

                // Updates the existing SMCA object in place; when the flag is off, that object
                // keeps its previous values.
                if(shouldParseZIACreds == true){
                    applicationInfoObject.smcaInfoObject = getSmcaObjectFromPolicyResponse(policyResponse.smcaResponse,
                            applicationInfoObject.smcaInfoObject);
                }
                // Gives the caller the login name and device id from the reply.
                serverResponseObject.setResponseObject(new PolicyInfoObject(policyResponse.loginName, policyResponse.deviceId));
                // success reflects only whether the info file was written, while the error code
                // becomes NO_ERROR whenever the reply parsed; an exception in the certificate
                // steps below leaves these values as set.
                serverResponseObject.setSuccess(ApplicationInfo.getInstance().updateApplicationInfoFile(applicationInfoObject));
                serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());

                // installCertificates is a bit field. Bit 0 installs the Landeto root certs, and
                // any higher bit installs the custom cert on Samsung. For example, 1 installs the
                // root certs only, 2 the custom cert only, 3 both, and 0 uninstalls both.
                int installCertificate = applicationInfoObject.proxyPolicyObject.getInstallCertificates();
                String customCertificate =  applicationInfoObject.proxyPolicyObject.getCustomSslCert();

                // The file is written or removed before the bit checks, so
                // installCustomCertOnSamsung reads the certificate from this same policy; an empty
                // string counts as not configured.
                if ((customCertificate != null) && (!customCertificate.isEmpty())) {
                    ZLogger.e(TAG, "storing customSslCert");
                    storeCustomRootCerts(customCertificate);
                } else {
                    ZLogger.v(TAG, "Custom CA certificate not configured");
                    uninstallCustomRootCerts();
                }
                // Negative values also take the uninstall branch, because the test is strictly
                // greater than zero.
                if (installCertificate > 0) {
                    if ((installCertificate & 0x01) > 0) {
                        installLandetoRootCerts();
                    }
                    if (installCertificate >>> 1 > 0) {
                        installCustomCertOnSamsung();
                    }
                } else {
                    // Delete custom certificates installed
                    uninstallCustomRootCerts();
                    // Un install zCert
                    uninstallLandetoRootCerts();
                }
            } else {
                // Logs the whole reply; on this path nothing in the shared info object has
                // changed.
                ZLogger.v(TAG, "Failed downloading policy. Response: " + responseString);
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing policy download response : " + e.getMessage());
        }

        return serverResponseObject;
    }

    /**
     * Copies the policy fields into a ProxyPolicyObject in constructor order and builds the
     * forwarding and fail-open parts with their helpers, either of which returns null when its
     * part is missing.
     */
    private ProxyPolicyObject getAndroidPolicyFromPolicyResponse(AndroidPolicyResponseContract policyResponse){
        // When endpointIntegration is absent, the tunnel TCP local port falls back to 9000.
        ProxyPolicyObject proxyPolicyObject = new ProxyPolicyObject(policyResponse.policyName,
                policyResponse.configVersion, policyResponse.pacUrl,
                policyResponse.proxyPort, policyResponse.logoutPasswordSha2,
                policyResponse.disablePasswordSha2, policyResponse.uninstallPasswordSha2,
                policyResponse.uninstallPassword, policyResponse.servicePasswordSha2,
                policyResponse.wifiSSID, policyResponse.suppressionMinutes,
                policyResponse.installCertificates, policyResponse.customSslCert,
                policyResponse.quotaEnforced, policyResponse.quotaInRoaming,
                policyResponse.quotalimit, policyResponse.billingDay,
                policyResponse.whiteListedApps, policyResponse.customNotificationText,
                policyResponse.sslCertArray, policyResponse.disableSystemProxy,
                policyResponse.authHeaderPassphrase, policyResponse.bypassMmsApps,
                policyResponse.bypassAndroidApps,
                getForwardingProfileFromPolicyResponse(policyResponse.forwardingProfile),
                getFailOpenFromPolicyResponse(policyResponse.failOpenPolicy),
                policyResponse.endpointIntegration != null ? policyResponse.endpointIntegration.tunnelTCPLocalPort : 9000
        );
        return proxyPolicyObject;
    }

    /**
     * Returns null when the policy has no forwarding profile; otherwise it builds one
     * ForwardingProfileActionObject per non-null action entry, in list order.
     */
    private ForwardingProfileObject getForwardingProfileFromPolicyResponse(ForwardingProfileContract forwardingProfileContract){

        ForwardingProfileObject forwardingProfileObject = null;
        if(forwardingProfileContract != null){

            ForwardingProfileActionObject forwardingProfileActionObject = null;
            ForwardingProfileZpnAction forwardingProfileZpnAction = null;
            List<ForwardingProfileActionObject> forwardingProfileActionObjectList = new ArrayList<>();

            // A missing action list yields an empty list, not null.
            if(forwardingProfileContract.forwardingProfileActions != null) {
                for (int count = 0; count < forwardingProfileContract.forwardingProfileActions.size(); count++) {
                    ForwardingProfileActionSubContract subContract = forwardingProfileContract.forwardingProfileActions.get(count);

                    if(subContract != null) {
                        // Every action type other than NONE is rewritten to TUNNEL, and the write
                        // goes into the parsed contract itself, so later reads of that contract
                        // also see TUNNEL; NONE passes through unchanged.
                        if (ForwardingProfileActionTypeEnum.fromInteger((int) subContract.actionType) != ForwardingProfileActionTypeEnum.NONE) {
                            subContract.actionType = (byte) ForwardingProfileActionTypeEnum.TUNNEL.getValue();
                        }

                        forwardingProfileActionObject = new ForwardingProfileActionObject(subContract.networkType,
                                subContract.actionType, subContract.systemProxy, subContract.customPac);
                        forwardingProfileActionObjectList.add(forwardingProfileActionObject);
                    }
                }
            }

            // The three ZPN action values (trusted, VPN, untrusted) are kept as received, without
            // the rewrite applied to the action list.
            forwardingProfileZpnAction = new ForwardingProfileZpnAction(forwardingProfileContract.forwardingProfileZPNAction.actionTypeTrusted,
                    forwardingProfileContract.forwardingProfileZPNAction.actionTypeVPN, forwardingProfileContract.forwardingProfileZPNAction.actionTypeNonTrusted);

            forwardingProfileObject = new ForwardingProfileObject(forwardingProfileContract.name,
                    forwardingProfileContract.conditionType, forwardingProfileContract.dnsServers,
                    forwardingProfileContract.dnsSearchDomains, forwardingProfileContract.hostname, forwardingProfileContract.resolvedIpsForHostname,
                    forwardingProfileActionObjectList, forwardingProfileZpnAction);
        }

        return forwardingProfileObject;
    }

    /**
     * Returns null when the policy has no fail-open part.
     */
    private FailOpenPolicyObject getFailOpenFromPolicyResponse(FailOpenPolicyContract failOpenPolicyContract){
        FailOpenPolicyObject failOpenPolicyObject = null;
        if(failOpenPolicyContract != null){

            // Only the string "1" (ignoring case) enables either fallback; "0", "true" or any
            // other text gives false.
            boolean captivePortalWebSecEnabled = failOpenPolicyContract.enableWebSecOnProxyUnreachable.equalsIgnoreCase("1")? true : false;
            boolean tunnelFailWebSecEnabled = failOpenPolicyContract.enableWebSecOnTunnelFailure.equalsIgnoreCase("1") ? true : false ;

            failOpenPolicyObject = new FailOpenPolicyObject(failOpenPolicyContract.captivePortalWebSeccDisableMinutes,
                    captivePortalWebSecEnabled, failOpenPolicyContract.tunnelFailureRetryCount, tunnelFailWebSecEnabled);
        }
        return failOpenPolicyObject;
    }

    /**
     * keepAliveInterval, autoUpdateInterval and logInterval arrive as strings and go through
     * Integer.parseInt; an empty or non-numeric value throws NumberFormatException, which
     * processResponseString catches, so the whole policy is rejected.
     */
    private ApplicationObject getApplicationFromPolicyResponse(AndroidPolicyResponseContract policyResponse){
        ApplicationObject applicationObject = new ApplicationObject(Integer.parseInt(policyResponse.keepAliveInterval),
                Integer.parseInt(policyResponse.autoUpdateInterval), policyResponse.reactivateWebSecurityMinutes,
                policyResponse.logMode, policyResponse.logLevel, policyResponse.logFileSize,
                Integer.parseInt(policyResponse.logInterval), policyResponse.enableClientNotification);
        return applicationObject;
    }

    /**
     * proxyEnabled, zpnEnabled and zpaEnabledForUser are strings that count as enabled only when
     * equal to "true" ignoring case; the other fields pass through unchanged.
     */
    private CompanyObject getCompanyFromPolicyResponse(AndroidPolicyResponseContract policyResponse){
        CompanyObject companyObject = new CompanyObject(policyResponse.companyOrgId,
                policyResponse.subscriptionStatus,
                policyResponse.proxyEnabled.equalsIgnoreCase("true"), policyResponse.zpnEnabled.equalsIgnoreCase("true"),
                policyResponse.zpaEnabledForUser.equalsIgnoreCase("true"), policyResponse.supportAdminEmail, policyResponse.supportEnabled,
                policyResponse.supportTicketEnabled, policyResponse.enableRectifyUtils, policyResponse.disableSupportability);
        return companyObject;
    }

    /**
     * Updates the caller's SMCA object in place and returns that same instance; a null response
     * leaves its id, proxy user name, password and user id as they were.
     */
    private SmcaInfoObject getSmcaObjectFromPolicyResponse(SMCAResponseContract smcaResponseContract, SmcaInfoObject smcaInfoObject) {
        if (smcaResponseContract != null) {
            smcaInfoObject.setSmcaId(smcaResponseContract.smcaId);
            smcaInfoObject.setProxyUserName(smcaResponseContract.proxyUserName);
            smcaInfoObject.setProxyPassword(smcaResponseContract.proxyPassword);
            smcaInfoObject.setUserId(smcaResponseContract.userId);
        }

        return smcaInfoObject;
    }

    /**
     * Updates the existing ZPN object in place; when none exists yet, null is returned and stored,
     * so no ZPN settings are kept.
     */
    private ZpnObject getZpnObjectFromPolicyResponse(AndroidPolicyResponseContract policyResponse, ZpnObject zpnObject, boolean shouldParseZPACreds) {
        if (zpnObject != null) {
            // The port is parsed before any setter runs, so a non-numeric port throws while the
            // object is still unchanged.
            int zpnPort = Integer.parseInt(policyResponse.zpnPort);
            zpnObject.setZpnServerV2(policyResponse.zpnServerV2);
            zpnObject.setZpnServer(policyResponse.zpnServer);
            zpnObject.setReauthPeriod(policyResponse.reauthPeriod);

            // The CA and signed certificates change only when the caller asks for it, while
            // zpnCACert2, broker, cloud and port are always refreshed.
            if(shouldParseZPACreds == true) {
                zpnObject.setZpnCACert(policyResponse.zpnCACert);
                zpnObject.setZpnSignedCert(policyResponse.zpnSignedCert);
            }

            zpnObject.setZpnCACert2(policyResponse.zpnCACert2);
            zpnObject.setZpnBroker(policyResponse.zpnBroker);
            zpnObject.setZpnCloud(policyResponse.zpnCloud);
            zpnObject.setZpnPort(zpnPort);
        }

        return zpnObject;
    }

    /**
     * Always returns a list, which is empty when the reply has no posture entries.
     */
    private List<PostureProfileObject> getPostureProfiles(List<DevicePostureContract> postureResponseList) {
        List<PostureProfileObject> postureProfileList = new ArrayList<>();
        if (postureResponseList != null && postureResponseList.size() > 0) {
            for (DevicePostureContract response : postureResponseList) {
                PostureProfileObject postureObject;
                // The type number picks the case; an enum value not listed in the switch adds no
                // profile.
                PostureTypeEnum postureType = PostureTypeEnum.fromInteger(response.type);

                switch (postureType) {
                    case CERTIFICATE:
                        // A certificate profile is added only when it has at least one entry; the
                        // cert strings fill the cert slot, and the file path and ownership slots
                        // stay null.
                        if (response.certs != null) {
                            List<String> certList = new ArrayList<>();
                            for (PostureProfileCertContract path : response.certs) {
                                certList.add(path.cert);
                            }
                            if (certList.size() > 0) {
                                postureObject = new PostureProfileObject(response.udid, response.name,
                                        response.type, certList, null, false, false, null);

                                postureProfileList.add(postureObject);
                            }
                        }
                        break;
                    case CLIENT_CERTIFICATE:
                        // Same rule as the certificate case, but it collects each entry's CACert
                        // field.
                        if (response.clientCerts != null) {
                            List<String> certList = new ArrayList<>();
                            for (PostureProfileCertContract path : response.clientCerts) {
                                certList.add(path.CACert);
                            }
                            if (certList.size() > 0) {
                                postureObject = new PostureProfileObject(response.udid, response.name,
                                        response.type, certList, null, false, false, null);

                                postureProfileList.add(postureObject);
                            }
                        }
                        break;
                    case FILE_PATH:
                        // File paths fill the path slot, with the cert list left null, and at
                        // least one path is needed.
                        if (response.filePaths != null) {
                            List<String> filePathList = new ArrayList<>();
                            for (PostureProfileFilePathContract path : response.filePaths) {
                                filePathList.add(path.path);
                            }
                            if (filePathList.size() > 0) {
                                postureObject = new PostureProfileObject(response.udid, response.name,
                                        response.type, null, filePathList, false, false, null);

                                postureProfileList.add(postureObject);
                            }
                        }
                        break;
                    case DISK_ENCRYPTION:
                        // A disk encryption profile is always added, and only the first status
                        // entry is read; status 1 sets the encryption flag true, status 0 leaves
                        // it false.
                        if (response.diskEncryption.get(0).status > 0) {
                            postureObject = new PostureProfileObject(response.udid, response.name,
                                    response.type, null, null, true, false, null);

                            postureProfileList.add(postureObject);
                        } else {
                            postureObject = new PostureProfileObject(response.udid, response.name,
                                    response.type, null, null, false, false, null);

                            postureProfileList.add(postureObject);
                        }
                        break;
                    case UNAUTHORIZED_MODIFICATION:
                        // Unlike disk encryption, this profile is added only when the first status
                        // is above zero, with the modification flag set; status 0 adds nothing.
                        if (response.unauthorizedModification.get(0).status > 0) {
                            postureObject = new PostureProfileObject(response.udid, response.name,
                                    response.type, null, null, false, true, null);

                            postureProfileList.add(postureObject);
                        }
                        break;

                    case OWNERSHIP:
                        // Ownership strings fill the last slot; an empty ownership list adds no
                        // profile.
                        if(response.ownership != null) {
                            List<String> ownerShipList = new ArrayList<>();
                            for(PostureProfileOwnershipContract ownership : response.ownership) {
                                ownerShipList.add(ownership.ownership);
                            }
                            if(ownerShipList.size() > 0) {
                                postureObject = new PostureProfileObject(response.udid, response.name,
                                        response.type, null, null, false, false, ownerShipList);

                                postureProfileList.add(postureObject);
                            }
                        }
                        break;
                }
            }
        }
        return postureProfileList;
    }

    /**
     * Installs the root certificates only when KnoxApiInteractor.isSamsungDevice() and
     * isDeviceObveVoEnabled() both hold; an exception is only logged, so processResponseString
     * carries on.
     */
    private void installLandetoRootCerts() {
        try {
            if(KnoxApiInteractor.isSamsungDevice()){
                if(knoxStateManager.isDeviceObveVoEnabled()) {
                    ObveVoManager.installLandetoSSLRootCerts(context);
                }
            }
        } catch (Exception e) {
            ZLogger.v("ObveVo", "Failed to install root certs");
        }
    }

    /**
     * Uses the same two checks as the install, and a failure is only logged.
     */
    private void uninstallLandetoRootCerts() {
        try {
            if(KnoxApiInteractor.isSamsungDevice()){
                if(knoxStateManager.isDeviceObveVoEnabled()) {
                    ObveVoManager.uninstallLandetoSSLRootCerts(context);
                }
            }
        } catch (Exception e) {
            ZLogger.v("ObveVo", "Failed to uninstall root certs");
        }
    }

    /**
     * Decodes the Base64 policy value and writes the resulting text to ZCustomRootCert.cer under
     * the external Landeto path. A decode or write failure is only logged, and the later install
     * step then finds no file.
     */
    private void storeCustomRootCerts(String customRootCert) {
        try {
            byte[] data = Base64.decode(customRootCert.getBytes(), Base64.DEFAULT);
            // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
            String customCertificates = new String(data);

            FileManager fileManager = new FileManager(context);
            fileManager.writeToCustomStorage(Application.getExtLandetoFilePath(), CUSTOM_SSL_ROOT_CERT, customCertificates);

        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.v(TAG, "Failed to store custom root certs");
        }
    }

    /**
     * Has no try block of its own, so an exception while reading or installing reaches
     * processResponseString's catch after the success result has already been set.
     */
    private void installCustomCertOnSamsung() {
        DeviceManager deviceManager = new DeviceManager(context);

        if(knoxStateManager.isDeviceObveVoEnabled()) {
            FileManager fileManager = new FileManager(context);
            String data = fileManager.readFromCustomStorage(Application.getExtLandetoFilePath(), CUSTOM_SSL_ROOT_CERT);
            if(data!=null) {
                // The installer's result is saved in DeviceManager so that
                // uninstallCustomRootCerts later knows whether a device removal is needed.
                deviceManager.setCustomCertInstalled(ObveVoManager.installCustomSSLRootCerts(context, data));
            }
            else {
                ZLogger.e(TAG, "custom cert was absent, not installed");
            }
        }
    }

    /**
     * Deletes the stored certificate file first, then removes the installed certificate only if
     * DeviceManager recorded one; both steps share one try, so a failure in either is only logged.
     */
    private void uninstallCustomRootCerts() {
        try {
            DeviceManager deviceManager = new DeviceManager(context);
            File certFile = new File(Application.getExtLandetoFilePath());
            // The directory is checked before the file, so a missing folder skips deletion without
            // an error.
            if(certFile.exists()) {
                certFile = new File(certFile, CUSTOM_SSL_ROOT_CERT);
                if(certFile.exists()) {
                    if(certFile.delete()) {
                        ZLogger.v(TAG, "Custom cert file successfully deleted");
                    }
                }
            }
            if(knoxStateManager.isDeviceObveVoEnabled() && deviceManager.isCustomCertInstalled()) {
                // Stores the negation of the removal result: a removal that returns true records
                // false, while one that returns false keeps the certificate marked as installed,
                // so a later call tries again.
                deviceManager.setCustomCertInstalled(!ObveVoManager.uninstallCustomSSLRootCerts(context));
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Failed to uninstall custom root certs");
        }
    }
}

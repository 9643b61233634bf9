/*
 * Evaluates a list of posture profiles against the device, turns each into a pass/fail tunnel
 * object, and derives a device trust level from those results. evaluateDevicePosture sends each
 * profile, by its type code, to a check such as certificates, file paths, disk encryption, root
 * status, ownership or OS version. It then calls evaluateTrustLevel, which matches the results
 * against the high, medium and low condition JSON in the stored client configuration. A changed
 * trust level is saved, reported to the server through an upload request, and flagged in the
 * static trustLevelChanged field, which callers read after evaluateDevicePosture returns.
 */
package com.landeto.tray.managers;

import callbacks.ResponseCallback;

import app.codes.PostureCheckType;

import store.ConfigStore;

import com.landeto.utilities.CertificateValidator;
import com.landeto.utilities.FilepathValidator;

import app.tunnel.LogLevel;
import app.tunnel.RiskLevel;

import config.ClientConfiguration;

import rx.subscriptions.CompositeSubscription;

import requests.AppUploadRequest;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ZIAPostureObject;
import com.landeto.common.modelobjects.OsPostureObject;
import com.landeto.common.modelobjects.PostureProfileObject;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.business.requestcontracts.UpdateServicesContract;
import com.landeto.tray.modelobjects.ServerResponseObject;

import errors.ExceptionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PostureManager {
    private static final String TAG = "PostureMgr";

    /**
     * Shared by all instances; every evaluateTrustLevel call first resets it to false and sets it
     * to true only when a new level is stored and reported, so it reflects the most recent
     * evaluation only.
     */
    public static boolean trustLevelChanged = false;
    /**
     * Holds the subscription of each trust report sent by reportDeviceTrustToAdmin.
     */
    protected final CompositeSubscription disposables = new CompositeSubscription();

    /**
     * Profiles as given to the constructor; a null or empty list yields no tunnel objects.
     */
    private final List<PostureProfileObject> postureProfiles;

    public PostureManager(List<PostureProfileObject> postureProfiles) {
        this.postureProfiles = postureProfiles;
    }

    /**
     * Method checks if the encryption is enabled for device.
     * On ChromeOS (API 33+) the "getprop" command is used first to read the encryption state;
     * if it does not report "encrypted", the DevicePolicyManager storage encryption status is used.
     *
     * @param context context used to get the DevicePolicyManager
     * @param encryptionCheck whether the encryption check is required
     * @return boolean encryption status
     */
    private boolean isDiskEncrypted(Context context, boolean encryptionCheck) {

        boolean isEncrypted = false;
        String encryptionStatus = "";

        // When the profile does not ask for the check, the method returns false, which is recorded
        // as non-compliant.
        if(encryptionCheck){

            // On ChromeOS with API 33 or later, the getprop output is read first; any state other
            // than encrypted falls through to the DevicePolicyManager check below.
            if (Application.isChromeOs() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BufferedReader reader = null;
                try {
                    Process getpropProcess = null;
                    // running on chrome os , so use getprop command to get encryption info
                    getpropProcess = new ProcessBuilder()
                            .command("/system/bin/getprop")
                            .redirectErrorStream(true)
                            .start();

                     reader = new BufferedReader(new InputStreamReader(getpropProcess.getInputStream()));
                    String getPropLine;
                    // Reads until the first line containing ro.crypto.state; a getprop line such
                    // as [ro.crypto.state]: [encrypted] splits at the colon into " [encrypted]",
                    // which loses its brackets and spaces to become encrypted.
                    while ((getPropLine = reader.readLine()) != null) {
                        if (getPropLine.contains("ro.crypto.state")) {
                            encryptionStatus = getPropLine.split(":")[1].replace("[", "").replace("]", "").trim();
                            ZLogger.d(TAG,"Encryption State : "+encryptionStatus);
                            break;
                        }
                    }

                } catch (IOException e) {
                    // A failed getprop run leaves encryptionStatus empty, so the
                    // DevicePolicyManager check decides.
                    ZLogger.d(TAG,"Exception while running getprop command : "+e.getMessage());
                }finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // Only encrypted, ignoring case, returns early; any other state, such as
                // unencrypted, still gets the second check.
                if (encryptionStatus.equalsIgnoreCase("encrypted")) {
                    return true;
                }

            }

            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            // check if it's qualifies for Disk encryption or Not
            int status = devicePolicyManager.getStorageEncryptionStatus();
            ZLogger.d(TAG, "Encryption Status : " + status);

            // Any of the three active encryption statuses counts as encrypted; every other status
            // gives false.
            isEncrypted =  (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER  || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY) ;

        }

        return isEncrypted;
    }

    /**
     * True only if every path exists: after the first path the loop goes on only while result is
     * true, so it stops at the first missing path. For [a, b] with a missing, result is false
     * after i = 0 and b is never checked. A null or empty list gives false.
     */
    private boolean validateFilePaths(List<String> filePaths) {
        boolean result = false;
        try {
            if (filePaths!= null && !filePaths.isEmpty()){
                for (int i=0; (i == 0 || result) && i< filePaths.size(); i++){
                    result = FilepathValidator.verifyFilepathExists(filePaths.get(i));
                }
            }
        }catch (Exception e){
            ZLogger.e(TAG, "Error validating file path: "+e.getLocalizedMessage());
            Log.e(TAG, "Exception: "+ ExceptionUtils.getStackTraceString(e));
        }

        return result;
    }

    /**
     * Checks every fingerprint with validateOldCertificate and ANDs the results, so one failure
     * fails the whole profile although the rest are still checked; a null or empty list, or an
     * exception, gives false.
     */
    private boolean validateOldCertificates(List<String> fpCerts) {
        try {
            if (fpCerts!= null && !fpCerts.isEmpty()){
                boolean validateOldCert = true;
                for (int i = 0; i< fpCerts.size(); i++){
                    validateOldCert &= CertificateValidator.validateOldCertificate(fpCerts.get(i));
                }
                return validateOldCert;
            }
        }catch (Exception e){
            ZLogger.e(TAG, "Error validating old posture certificates: "+e.getLocalizedMessage());
            Log.e(TAG, "Exception: "+ExceptionUtils.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Passes when any entry names the device's SDK level and isSecurityPatchOutdated accepts its
     * patch month; the loop stops at the first such entry. An SDK string that does not parse,
     * including null, is logged and that entry is skipped; a null list gives false.
     */
    private boolean validateOsVersion(List<OsPostureObject> osPostures) {
        boolean osPostureMatching = false;

        if (osPostures!= null){
            for (int x = 0; !osPostureMatching && x < osPostures.size() ; x++) {
                OsPostureObject osPostureObject = osPostures.get(x);
                try {
                    osPostureMatching = ((Integer.parseInt(osPostureObject.getSdkVersion()) == Build.VERSION.SDK_INT)
                            && isSecurityPatchOutdated(osPostureObject.getSecurityPatchDate()));
                } catch (NumberFormatException e) {
                    ZLogger.e(TAG, "Error validating sdk version: "+e.getLocalizedMessage());
                    Log.e(TAG, "Exception: "+ExceptionUtils.getStackTraceString(e));
                }
            }
        }

        return osPostureMatching;
    }

    /**
     * Returns true when the posture month is null, empty, the text null or not in yyyy-MM form, or
     * when the device reports no security patch. Otherwise month M is turned into the last day of
     * the month before M. The result is true when the device patch date falls after that day, that
     * is on or after the first day of M; a device patch dated in the previous month gives false.
     */
    private boolean isSecurityPatchOutdated(String securityPatchMonth) {
        boolean isSecurityPatchOutdated = false;
        // A four-digit year, a dash, and a two-digit month from 01 to 12.
        Pattern pattern = Pattern.compile("^\\d{4}-(0[1-9]|1[0-2])$");

        if(securityPatchMonth == null || securityPatchMonth.isEmpty()){
            return true;
        }

        // Security Patch Date
        String securityPatch = Build.VERSION.SECURITY_PATCH;
        if (securityPatch.isEmpty() || (securityPatchMonth.equalsIgnoreCase("null")) || (!pattern.matcher(securityPatchMonth).matches())) {
            return true;
        }
        // The device patch level is parsed as a full yyyy-MM-dd date.
        LocalDate deviceDate = LocalDate.parse(securityPatch, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        LocalDate postureMonth = null;

        if (YearMonth.parse(securityPatchMonth, DateTimeFormatter.ofPattern("yyyy-MM")) != null) {
            // "yyyy-MM" format, taken as the last day of the previous month
            postureMonth = YearMonth.parse(securityPatchMonth, DateTimeFormatter.ofPattern("yyyy-MM")).atDay(1).minusDays(1);
        }

        if (deviceDate != null && postureMonth != null) {
            isSecurityPatchOutdated =  postureMonth.isBefore(deviceDate) ;
        }

        return isSecurityPatchOutdated;
    }

    /**
     * Same AND over every entry as validateOldCertificates, but with validateCertificate; null,
     * empty or an exception gives false.
     */
    private boolean validateCertificates(List<String> certs) {
        try {
            if (certs!= null && !certs.isEmpty()){
                boolean validateCert = true;
                for (int i = 0; i< certs.size(); i++){
                    validateCert &= CertificateValidator.validateCertificate(certs.get(i));
                }
                return validateCert;
            }
        }catch (Exception e){
            ZLogger.e(TAG, "Error validating posture certificates: "+e.getLocalizedMessage());
            Log.e(TAG, "Exception: "+ExceptionUtils.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Sends the trust code, narrowed to a byte, with the company id from the stored configuration,
     * or 0 when there is no configuration or client policy. The callback only logs, so a failed
     * report changes no stored state.
     */
    private void reportDeviceTrustToAdmin(int trustResult) {
        ZLogger.d(TAG, "updateDeviceTrustResultToMobileAdmin : trustResult : "+trustResult);
        UpdateServicesContract request = new UpdateServicesContract();
        request.deviceTrust = (byte) trustResult;
        int companyId = 0;
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
        if(clientConfiguration != null && clientConfiguration.clientPolicy != null) {
            companyId = clientConfiguration.clientPolicy.companyInfo.companyId;
        }
        request.serviceId = "";

        ResponseCallback<ServerResponseObject> responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
                //no-op
            }

            @Override
            public void onSuccess(ServerResponseObject response) {
                if(response.isSuccess()){
                    ZLogger.d(TAG, "Device Trust Result updated over Mobile Admin successfully");
                } else {
                    ZLogger.d(TAG, "Failed to update Device Trust Result over Mobile Admin");
                }
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e(TAG, "Error Occurred while updating device trust level over Mobile Admin : "+ e.getLocalizedMessage());
                Log.e(TAG, "Exception: "+ExceptionUtils.getStackTraceString(e));
            }
        };

        // The returned subscription is kept in disposables.
        disposables.add(new AppUploadRequest(responseCallback).updateServices(request,companyId));
    }

    /**
     * Builds one tunnel object per profile whose type reaches a check, in list order, each
     * carrying the profile's type, name, udid, posture id and the check's boolean result; profiles
     * that fall to the default branch get no object. The list goes through evaluateTrustLevel
     * before it is returned, so trustLevelChanged is current once this method returns.
     */
    public List<PostureProfileTunnelObject> evaluateDevicePosture() {
        ZLogger.d(TAG, "evaluateDevicePosture Called");
        boolean result =false;
        DevicePreferences devicePreferences = DevicePreferences.getInstance();
        List<PostureProfileTunnelObject> postureProfileTunnelObjects = new ArrayList<>();

        if(postureProfiles != null && !postureProfiles.isEmpty()) {
            for (int i = 0; i < postureProfiles.size(); i++) {
                PostureProfileObject postureProfileObject = postureProfiles.get(i);

                switch (PostureCheckType.fromCode(postureProfileObject.getType())) {

                    case CERTIFICATE:
                        result = validateOldCertificates(postureProfileObject.getCerts());
                        postureProfileTunnelObjects.add(new PostureProfileTunnelObject(postureProfileObject.getType(), postureProfileObject.getName(), postureProfileObject.getUdid(),
                                postureProfileObject.getPostureId(), result));
                        break;

                    case CLIENT_CERTIFICATE:
                        result = validateCertificates(postureProfileObject.getCerts());
                        postureProfileTunnelObjects.add(new PostureProfileTunnelObject(postureProfileObject.getType(), postureProfileObject.getName(), postureProfileObject.getUdid(),
                                postureProfileObject.getPostureId(), result));
                        break;

                    case FILE_PATH:
                        result = validateFilePaths(postureProfileObject.getFilePaths());
                        postureProfileTunnelObjects.add(new PostureProfileTunnelObject(postureProfileObject.getType(), postureProfileObject.getName(), postureProfileObject.getUdid(),
                                postureProfileObject.getPostureId(), result));
                        break;

                    case DISK_ENCRYPTION:
                        result = isDiskEncrypted(Application.getAppContext(), postureProfileObject.isEncCheck());
                        postureProfileTunnelObjects.add(new PostureProfileTunnelObject(postureProfileObject.getType(), postureProfileObject.getName(), postureProfileObject.getUdid(),
                                postureProfileObject.getPostureId(), result));
                        break;

                    case UNAUTHORIZED_MODIFICATION:
                        // Compliant when not rooted. The value is the stored root status, and the
                        // call also starts a background check whose result only later calls see.
                        result = !DeviceIntegrityChecker.isDeviceRooted();
                        postureProfileTunnelObjects.add(new PostureProfileTunnelObject(postureProfileObject.getType(), postureProfileObject.getName(), postureProfileObject.getUdid(),
                                postureProfileObject.getPostureId(), result));
                        break;

                    case OWNERSHIP:
                        String ownershipStatus = devicePreferences.getOwnership();
                        // Compliant when the profile's allowed ownership values contain the
                        // device's stored ownership.
                        result = postureProfileObject.getOwnership().contains(ownershipStatus);
                        postureProfileTunnelObjects.add(new PostureProfileTunnelObject(postureProfileObject.getType(), postureProfileObject.getName(), postureProfileObject.getUdid(),
                                postureProfileObject.getPostureId(), result));
                        break;

                    case OS:
                        result = validateOsVersion(postureProfileObject.getOsPostureObjects());
                        postureProfileTunnelObjects.add(new PostureProfileTunnelObject(postureProfileObject.getType(), postureProfileObject.getName(), postureProfileObject.getUdid(),
                                postureProfileObject.getPostureId(), result));
                        break;

                    default:
                        break;
                }
                ZLogger.i(TAG, "Posture : "+postureProfileObject.getType() +", result : "+result);
            }
        }

        evaluateTrustLevel(postureProfileTunnelObjects);

        return postureProfileTunnelObjects;
    }

    /**
     * Picks the trust level in the order HIGH, MEDIUM, LOW: the first condition string that
     * matches wins, and no match leaves UNKNOWN. NONE is used only when ZIA posture is not
     * configured; a configured posture with no results, no configuration or no posture object
     * stays UNKNOWN.
     */
    public void evaluateTrustLevel(List<PostureProfileTunnelObject> postureProfileTunnelObjects) {
        ZLogger.d(TAG, "evaluateTrustLevel Called ");

        trustLevelChanged = false;
        RiskLevel deviceTrustLevel = RiskLevel.UNKNOWN;
        AppPreferences appPreferences = AppPreferences.getInstance();
        int currentDeviceTrustLevel = appPreferences.getDeviceTrustLevel();

        // Evaluate Device Trust Level
        if(isZiaPostureConfigured()) {
            if(!postureProfileTunnelObjects.isEmpty()) {

                Map<Long, Boolean> profileResults = new HashMap<>();
                // Fill the above map with posture_id and evaluation result
                for (PostureProfileTunnelObject tunnelObject : postureProfileTunnelObjects){
                    // A result code of 0 maps to false and any other code to true; when two
                    // objects share a posture id, the later one overwrites the earlier.
                    profileResults.put(tunnelObject.getPostureId(), tunnelObject.getResultCode() != 0); // result 0 = non-compliant
                }
                ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
                if(clientConfiguration != null) {
                    ZIAPostureObject ziaPostureObject = clientConfiguration.clientPolicy.policyInfo.ziaPosture;
                    if(ziaPostureObject != null) {

                        // Evaluate trust levels
                        boolean highTrust = evaluateTrustConditions(profileResults, ziaPostureObject.high);
                        if(highTrust) {
                            ZLogger.d(TAG, "Found Trust type as HIGH");
                            deviceTrustLevel = RiskLevel.HIGH;

                        } else if(evaluateTrustConditions(profileResults, clientConfiguration.clientPolicy.policyInfo.ziaPosture.medium)){
                            ZLogger.d(TAG, "Found Trust type as MEDIUM");
                            deviceTrustLevel = RiskLevel.MEDIUM;

                        } else if(evaluateTrustConditions(profileResults, clientConfiguration.clientPolicy.policyInfo.ziaPosture.low)){
                            ZLogger.d(TAG, "Found Trust type as LOW");
                            deviceTrustLevel = RiskLevel.LOW;

                        } else{
                            ZLogger.d(TAG, "Found Trust type as UNKNOWN");
                        }
                    } else {
                        ZLogger.d(TAG, "ZIAPostureObject is null");
                    }
                } else {
                    ZLogger.d(TAG, "ApplicationInfoObject is null");
                }
            } else {
                ZLogger.d(TAG, "no postures to evaluate");
            }
        } else {
            ZLogger.d(TAG, "ZIA posture not configured");
            deviceTrustLevel = RiskLevel.NONE;
        }

        // Store and report the device trust if it changed
        ClientConfiguration storedConfiguration = ConfigStore.getInstance().getConfiguration();
        // The level is stored and reported only when the new code differs from the saved one, a
        // configuration exists and OneID is not enabled; otherwise the saved level is kept and
        // trustLevelChanged stays false.
        if(currentDeviceTrustLevel != deviceTrustLevel.getCode() && storedConfiguration != null && !storedConfiguration.oneIdDataObject.isOneIdEnabled()) {
            trustLevelChanged = true;
            appPreferences.setDeviceTrustLevel(deviceTrustLevel.getCode());
            reportDeviceTrustToAdmin(deviceTrustLevel.getCode());
        } else{
            ZLogger.d(TAG, "Trust Level is same as before!");
        }
    }

    /**
     * The condition JSON holds a cs array of condition sets, each with a cn array of objects
     * carrying a posture id. A set matches when every id in it maps to true, and the string
     * matches when any set does. For {"cs":[{"cn":[{"id":5},{"id":7}]},{"cn":[{"id":9}]}]} and
     * results {5: true, 7: false, 9: true}, the first set fails at id 7 and the second matches, so
     * the result is true. A null or empty string gives false.
     */
    public boolean evaluateTrustConditions(Map<Long, Boolean> profileResults, String trustConditionsString) {
        ZLogger.d(TAG, "getTrustTypeResult Called");
        ZLogger.logWithCallback(TAG, "trustConditions : " + trustConditionsString, LogLevel.DEBUG);
        boolean isTrustConditionMatch = false;
        if(trustConditionsString == null || trustConditionsString.isEmpty()) {
            return false;
        }
        JsonElement trustConditionsElement = new Gson().fromJson(trustConditionsString, JsonElement.class);
        JsonObject trustConditions = trustConditionsElement == null ? null : trustConditionsElement.getAsJsonObject();
        if(trustConditions == null) {
            return false;
        }
        // Each condition is evaluated by AND operator and all conditions are evaluated by OR operator.
        for (JsonElement conditionSet : trustConditions.getAsJsonArray("cs")) {
            boolean conditionSetEvaluation = false;
            // Stops at the first failing id; a set with an empty cn array stays false.
            for (JsonElement condition : conditionSet.getAsJsonObject().getAsJsonArray("cn")) {
                JsonObject conditionObject = condition.getAsJsonObject();
                long postureId = conditionObject.get("id").getAsLong();
                // An id with no result in the map counts as failed.
                conditionSetEvaluation = Boolean.TRUE.equals(profileResults.get(postureId));
                if(!conditionSetEvaluation) {
                    break;
                }
            }
            // ORs across sets; the remaining sets are still evaluated after a match.
            isTrustConditionMatch |= conditionSetEvaluation;
        }
        return isTrustConditionMatch;
    }

    /**
     * True only when the configuration, client policy and policy info exist, proxyEnabled is the
     * string true in any letter case, the ZIA posture object exists, and at least one of its high,
     * medium or low strings is non-empty.
     */
    public boolean isZiaPostureConfigured() {
        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getConfiguration();
        if(clientConfiguration == null || clientConfiguration.clientPolicy == null || clientConfiguration.clientPolicy.policyInfo == null) {
            return false;
        }
        // Posture is only evaluated when the proxy is enabled
        if(!Boolean.TRUE.toString().equalsIgnoreCase(clientConfiguration.clientPolicy.companyInfo.proxyEnabled)) {
            return false;
        }
        ZIAPostureObject ziaPostureObject = clientConfiguration.clientPolicy.policyInfo.ziaPosture;
        if(ziaPostureObject == null) {
            return false;
        }
        String high = ziaPostureObject.high;
        String medium = ziaPostureObject.medium;
        String low = ziaPostureObject.low;

        return (high != null && !high.isEmpty()) || (medium != null && !medium.isEmpty()) || (low != null && !low.isEmpty());
    }
}

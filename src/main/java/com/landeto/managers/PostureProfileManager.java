/*
 * Turns a list of posture profile definitions into pass/fail results for the tunnel.
 * evaluateDevicePosture walks the profiles in order, picks a check by each profile's type (old- or
 * new-style certificate validation, root detection, file-path existence, storage encryption, or
 * managed-config ownership), and wraps each result with the profile's name and udid in a
 * PostureProfileTunnelObject. The private helpers return false on null or empty input, and the
 * certificate helpers also return false on exceptions, so a check that cannot run counts as
 * failed.
 */
package com.landeto.managers;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.enums.PostureTypeEnum;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.PostureProfileTunnelObject;
import com.landeto.retrievers.DeviceInfoRetriever;
import com.landeto.utilities.CertificateValidator;
import com.landeto.utilities.FilepathValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the posture profiles. It accepts a list of posture profiles and checks the
 * status of each one and returns the evaluated profile as a PostureProfileTunnelObject.
 */
public class PostureProfileManager {
    private static final String TAG = "PostureMgr";
    /**
     * Held as given; a null or empty list makes evaluateDevicePosture return an empty list.
     */
    private List<PostureProfileObject> postureProfileObjects;

    public PostureProfileManager(List<PostureProfileObject> postureProfileObjects) {
        this.postureProfileObjects = postureProfileObjects;
    }

    /**
     * Evaluate a posture profile/check.
     */
    public List<PostureProfileTunnelObject> evaluateDevicePosture() {
        // Shared across iterations; each matched case overwrites it before adding its entry.
        boolean result = false;
        PostureProfileObject postureProfileObject;
        DeviceManager deviceManager = new DeviceManager(Application.getContext());
        List<PostureProfileTunnelObject> postureList = new ArrayList<>();
        if (postureProfileObjects != null && postureProfileObjects.size() > 0) {
            for (int i = 0; i < postureProfileObjects.size(); i++) {
                postureProfileObject = postureProfileObjects.get(i);
                PostureTypeEnum postureTypeEnum = PostureTypeEnum.fromInteger(postureProfileObject.getType());
                // Output order follows input order; a type with no case here adds no entry to the
                // result.
                switch (postureTypeEnum) {
                    case CERTIFICATE:
                        result = evaluateOldPostureCerts(postureProfileObject.getCerts());
                        postureList.add(new PostureProfileTunnelObject(postureProfileObject.getName(),
                                                                       postureProfileObject.getUdid(),
                                                                       result));
                        break;
                    case UNAUTHORIZED_MODIFICATION:
                        // Passes when the device is not rooted.
                        result = !DeviceInfoRetriever.isRooted();
                        postureList.add(new PostureProfileTunnelObject(postureProfileObject.getName(),
                                                                       postureProfileObject.getUdid(),
                                                                       result));
                        break;
                    case FILE_PATH:
                        result = evaluateFilePath(postureProfileObject.getFilePaths());
                        postureList.add(new PostureProfileTunnelObject(postureProfileObject.getName(),
                                postureProfileObject.getUdid(),
                                result));
                        break;
                    case DISK_ENCRYPTION:
                        // The DevicePolicyManager is queried only when the profile asks for the
                        // check; otherwise the result is false.
                        result = evaluateEncryption(Application.getContext(), postureProfileObject.isEncryptionCheckNeeded());
                        postureList.add(new PostureProfileTunnelObject(postureProfileObject.getName(),
                                postureProfileObject.getUdid(),
                                result));
                        break;
                    case OWNERSHIP:
                        final String ownership = deviceManager.getManagedConfigOwnership();
                        // Passes when the profile's ownership values contain the ownership string
                        // read from the device's managed configuration.
                        result = postureProfileObject.getOwnership().contains(ownership);
                        postureList.add(new PostureProfileTunnelObject(postureProfileObject.getName(),
                                postureProfileObject.getUdid(),
                                result));
                        break;
                    case CLIENT_CERTIFICATE:
                        result = evaluatePostureCerts(postureProfileObject.getCerts());
                        postureList.add(new PostureProfileTunnelObject(postureProfileObject.getName(),
                                postureProfileObject.getUdid(),
                                result));
                }
                ZLogger.i(TAG, "Posture : " + postureProfileObject.getType() + ", result : " + result);
            }
        }
        return postureList;
    }

    private boolean evaluateFilePath(List<String> filePaths) {
        boolean output = false;
        try {
            if (filePaths != null && filePaths.size() > 0) {
                // The loop continues only while every path so far exists, so the result is true
                // only if all exist. Example: for a, b, c with b missing, a gives true, b gives
                // false, and the loop stops before c, returning false.
                for (int i = 0; (i == 0 || output) && i < filePaths.size(); i++) {
                    output = FilepathValidator.verifyFilepathExists(filePaths.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    private boolean evaluateEncryption(Context context, boolean hasEncryptionCheck) {
        if(hasEncryptionCheck) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            int status = devicePolicyManager.getStorageEncryptionStatus();
            // Any of the three active encryption states passes; every other status reported fails.
            return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE ||
                    status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER ||
                    status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;
        }
        return false;
    }

    /**
     * Validate a list of certs for new posture profile check.
     */
    private boolean evaluatePostureCerts(List<String> certs) {
        // Every certificate is validated even after one fails, because temp is computed before the
        // AND; the result is true only if all pass. A null or empty list, or a thrown exception,
        // yields false.
        boolean result = false;
        try {
            if (certs != null && certs.size() > 0) {
                result = true;
                for (int i = 0; i < certs.size(); i++) {
                    boolean temp = CertificateValidator.validateCertificate(certs.get(i));
                    result = result && temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Validate a list of certs for old posture profile check.
     */
    private boolean evaluateOldPostureCerts(List<String> certs) {
        // Same rule as evaluatePostureCerts, but each entry goes through validateOldCertificate;
        // CERTIFICATE profiles use this, while CLIENT_CERTIFICATE profiles use the newer
        // validator.
        boolean result = false;
        try {
            if (certs != null && certs.size() > 0) {
                result = true;
                for (int i = 0; i < certs.size(); i++) {
                    boolean temp = CertificateValidator.validateOldCertificate(certs.get(i));
                    result = result && temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}

/*
 * Routes a downloaded device policy once the fetch finishes. The in-progress flag is cleared
 * first. After login, the policy is broadcast to the service as result 10 together with its
 * download type. Before login, OTP types are updated and the route depends on the session. During
 * the login flow, a visible login screen is relaunched with the policy; otherwise the policy is
 * parsed in place and ZIA/ZPA registration is handled. Outside the login flow, the policy goes to
 * the activity in a bundle. The token-based callback is empty.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import auth.manager.MobileIdpAutoEnrollManager;
import auth.manager.PolicyDownloadManager;

import app.codes.PolicyDownloadType;
import app.codes.TrafficScope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.activities.LoginActivity;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.ZSOneIdDefines;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdFetchPolicyCompletion;

public class IOneIdFetchPolicyCompletionImpl extends OneIdBaseImpl implements IOneIdFetchPolicyCompletion {

    private static final String TAG = "IOneIdFetchPolicyCompletionImpl";
    private TrafficScope serviceTypeEnum;
    /**
     * Read only in the post-login broadcast, where its type value is sent.
     */
    private PolicyDownloadType policyDownloadType;
    private boolean proceedEnrollmentDone;

    public IOneIdFetchPolicyCompletionImpl(Activity activity, PolicyDownloadType policyDownloadType, boolean proceedEnrollmentDone, TrafficScope serviceTypeEnum) {
        super(activity);
        this.proceedEnrollmentDone = proceedEnrollmentDone;
        this.policyDownloadType = policyDownloadType;
        this.serviceTypeEnum = serviceTypeEnum;
    }

    @Override
    public void onFetchDevicePolicyByTokenCompletion(String s) {
    }


    @Override
    public void onFetchDevicePolicyCompletion(String policyResponse) {
        // The flag is reset before any routing, so every path below sees the fetch as finished.
        sessionManager.setPolicyFetchInProgress(false);
        if (!sessionManager.isPostLogin()) {
            ZLogger.i(TAG, "onFetchDevicePolicyCompletion: " + serviceTypeEnum);
            // The OTP update happens only on the pre-login path.
            OneIdManager.getInstance().updateOtp(ZSOneIdDefines.ZSOneIdOtpConst.otpTypes);
            if (sessionManager.isLoginFlow()) {
                if (sessionManager.isLoginActivityVisible()) {
                    ZLogger.d(TAG, "Login Activity is visible");
                    handleLoginInForeground(policyResponse);
                } else {
                    ZLogger.d(TAG, "Login Activity is not visible");
                    handleLoginInBackground(policyResponse);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("policy_response", policyResponse);
                callActivity(bundle);
            }
        } else {
            handlePolicyFetchPostLogin(policyResponse);
        }
    }


    /**
     * The full policy is parsed once with download type _ALL, and the same server response object
     * is passed to each registration handler. When both ZIA and ZPA are enrolled, both handlers
     * run, ZIA first.
     */
    private void handleLoginInBackground(String policyResponse) {
        ZLogger.d(TAG, "One::ID policy response received");
        MobileIdpAutoEnrollManager mobileIdpAutoEnrollManager = new MobileIdpAutoEnrollManager();
        PolicyDownloadManager policyDownloadManager = new PolicyDownloadManager(sessionManager.isZiaEnrolled(), false);
        ServerResponseObject serverResponseObject = policyDownloadManager.downloadPolicyOfType(policyResponse, PolicyDownloadType._ALL);
        if (sessionManager.isZiaEnrolled()) {
            ZLogger.d(TAG, "ZIA is enrolled");
            mobileIdpAutoEnrollManager.handleZiaRegistration(serverResponseObject);
        }
        if (sessionManager.isZpaEnrolled()) {
            ZLogger.d(TAG, "ZPA is enrolled");
            mobileIdpAutoEnrollManager.handleZpaRegistration(serverResponseObject);
        }
    }

    /**
     * The intent is posted to the main looper so startActivity runs on the main thread.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application context rather than
     * an activity.
     */
    private void handleLoginInForeground(String policyResponse) {
        ZLogger.d(TAG, "calling Login Activity as it is visible");
        Handler handler = new Handler(Application.getAppContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Application.getAppContext(), LoginActivity.class);
                intent.putExtra("policy_response", policyResponse);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getAppContext().startActivity(intent);
            }
        });
    }

    /**
     * setPackage limits the broadcast to this app's own package. policyDownloadType must be
     * non-null here, or getType throws.
     */
    private void handlePolicyFetchPostLogin(String policyResponse) {
        Intent intent = new Intent("landeto_service_intent");
        intent.setPackage(com.landeto.tray.application.Application.getAppContext().getPackageName());
        intent.putExtra("result", 10);
        intent.putExtra("policy_response", policyResponse);
        intent.putExtra("policyDownloadType", policyDownloadType.getType());
        intent.putExtra("showDialogue", 0);
        sendBroadcast(intent);
    }
}

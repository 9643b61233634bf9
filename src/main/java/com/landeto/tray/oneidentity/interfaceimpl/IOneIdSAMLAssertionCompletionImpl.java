/*
 * Handles a fetched SAML assertion in one of three flows, checked in order: a pending ZPA
 * re-register wins over reauth, which wins over initial registration. Each flow stores a non-empty
 * assertion on the ZPN object. Initial registration then marks ZPA registration complete and
 * checks whether policy can be fetched; the other two flows notify the activity through a Bundle.
 * A null or empty assertion is only logged in every flow.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import app.resources.StringIds;

import app.util.JsonManager;

import android.app.Activity;
import android.os.Bundle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;
import com.landeto.tray.business.responsecontracts.oneid.OneIdBaseResponseContract;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdSAMLAssertionCompletion;

public class IOneIdSAMLAssertionCompletionImpl extends OneIdBaseImpl implements IOneIdSAMLAssertionCompletion {
    private String TAG = "IOneIdSAMLAssertionCompletionImpl";
    /**
     * Set by the caller; the reauth path of IUserAuthencitationCompletionImpl passes true.
     */
    private boolean isReauth;

    public IOneIdSAMLAssertionCompletionImpl(Activity activity, boolean isReauth) {
        super(activity);
        this.isReauth = isReauth;
    }

    @Override
    public void onFetchSAMLAssertionComplete(String samlAssertion, String errInfo) {
        if(sessionManager.isZpaRegisterRequired()) {
            processOneIdReRegisterSAMLAssertionComplete(samlAssertion, errInfo);
            return;
        }

        if(isReauth) {
            processOneIdReauthSAMLAssertionComplete(samlAssertion, errInfo);
            return;
        }

        if (null != samlAssertion && !samlAssertion.isEmpty()) {
            clientConfiguration.zpnObject.setSamlAssertion(samlAssertion);
            // The flag is set before checkAndFetchPolicy runs, so that call sees ZPA registration
            // as complete.
            isZPARegistrationComplete = true;
            checkAndFetchPolicy();
        } else {
            // errInfo is parsed only here, and only for the error code in the log; if it does not
            // parse, null is logged.
            OneIdBaseResponseContract baseResponseContract = JsonManager.fromJson(errInfo, OneIdBaseResponseContract.class);
            ZLogger.e(TAG, "One::ID::SAML Assertion fail with err "+(baseResponseContract != null ? baseResponseContract.errorCode : null));
        }
    }

    private void processOneIdReauthSAMLAssertionComplete(String samlAssertion, String errInfo) {
        if (null != samlAssertion && !samlAssertion.isEmpty()) {
            clientConfiguration.zpnObject.setSamlAssertion(samlAssertion);
            ZLogger.i(TAG,"One::ID::SAML Assertion for ZPA reauth success");

            Bundle extras = new Bundle();
            extras.putBoolean("zpa_reauth_success", true);
            callActivity(extras);
        } else {
            ZLogger.e(TAG, "One::ID::SAML Assertion fail");
        }
    }

    private void processOneIdReRegisterSAMLAssertionComplete(String samlAssertion, String errInfo) {
        if (null != samlAssertion && !samlAssertion.isEmpty()) {
            clientConfiguration.zpnObject.setSamlAssertion(samlAssertion);
            ZLogger.i(TAG,"One::ID::SAML Assertion for ZPA re-register success");

            if(sessionManager.isZpaRegisterRequired()) {
                // Clearing the flag ends re-register mode, so later assertion and access-token
                // replies take the reauth or normal paths.
                sessionManager.setZpaRegisterRequired(false);
                ZLogger.i(TAG,"Re-register ZPA SUCCESS");
            }

            Bundle bundle = new Bundle();
            bundle.putInt("OPTION_TAG", StringIds.zpa_re_register);
            // The Bundle key is the localized text of the status string, so the receiving activity
            // must look the key up the same way.
            String status = Application.getAppContext().getString(StringIds.status);
            bundle.putInt(status, 1);
            callActivity(bundle);
        } else {
            ZLogger.e(TAG, "One::ID::SAML Assertion fail for ZPA re-register");
        }
    }
}

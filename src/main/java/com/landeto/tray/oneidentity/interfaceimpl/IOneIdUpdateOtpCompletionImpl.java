/*
 * Parses an OTP update reply. Only when it parses and reports success is its OTP map handed to
 * OneIdManager to update the OTP hashes; any other reply is dropped after a debug log.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import app.util.JsonManager;

import responses.UpdateOtpResponse;

import android.app.Activity;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdUpdateOtpCompletion;

public class IOneIdUpdateOtpCompletionImpl extends OneIdBaseImpl implements IOneIdUpdateOtpCompletion{
    private static final String TAG = IOneIdUpdateOtpCompletionImpl.class.getSimpleName();

    public IOneIdUpdateOtpCompletionImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onOneIdUpdateOtpComplete(String responseJson) {
        ZLogger.d(TAG, "onOneIdUpdateOtpComplete");
        UpdateOtpResponse response = JsonManager.fromJson(responseJson, UpdateOtpResponse.class);

        if(response != null && response.success) {
            OneIdManager.updateOtpHashes(response.otpMap);
        }
    }
}

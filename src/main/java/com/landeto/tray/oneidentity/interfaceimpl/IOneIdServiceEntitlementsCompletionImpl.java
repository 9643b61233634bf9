/*
 * Routes an entitlements reply to one of two inherited handlers, chosen by the constructor flag.
 * With the flag set, the reply goes through the updated-entitlement handler and, if ZPA
 * re-register is still pending, ZPA registration starts next. Otherwise the reply goes through the
 * fetch handler. Any exception, including one from starting ZPA registration, is logged and
 * swallowed.
 */
package com.landeto.tray.oneidentity.interfaceimpl;

import android.app.Activity;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.OneIdManager;
import com.landeto.tray.oneidentity.oneidinterface.IOneIdServiceEntitlementsCompletion;

public class IOneIdServiceEntitlementsCompletionImpl extends OneIdBaseImpl implements IOneIdServiceEntitlementsCompletion {
    private String TAG = "IOneIdServiceEntitlementsCompletionImpl";
    private boolean updatedEntitlement;

    public IOneIdServiceEntitlementsCompletionImpl(Activity activity, boolean updatedEntitlement) {
        super(activity);
        this.updatedEntitlement = updatedEntitlement;
    }

    @Override
    public void onOneIdServiceEntitlementsComplete(String response) {
        try {
            if (updatedEntitlement) {
                processOneIdUpdatedEntitlement(response);
                if (sessionManager.isZpaRegisterRequired()) {
                    OneIdManager.getInstance().registerWithZpa(activityRef.get());
                }
            } else {
                processOneIdFetchEntitlement(response);
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "One::ID::Fetch Entitlement Exception: " + e.getMessage());
        }
    }

}

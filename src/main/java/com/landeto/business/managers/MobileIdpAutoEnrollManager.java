/*
 * Runs an automatic enrollment from managed configuration as a chain of APIInteractor calls, where
 * each subscriber's onNext starts the next step only when the previous one succeeded. The order is
 * getAup, then getUserType when the default authentication type is ZIA_AUTH, then the mobile-admin
 * IDP request when SAML and mobile SSO are both enabled, then device registration for PROXY, and
 * last onRegisterSuccess, which marks the session logged in and may start the VPN. Steps pass
 * state through SessionManager, DeviceManager and the ApplicationInfo singleton, not through
 * return values. Any failure only logs and ends the chain. The constructor has to run first,
 * because it creates the user session that every step reads.
 */
package com.landeto.business.managers;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.business.interactor.APIInteractor;
import com.landeto.database.DatabaseHandler;
import com.landeto.enums.DefaultAuthenticationTypeEnum;
import com.landeto.enums.NotificationEnum;
import com.landeto.enums.ServiceTypeEnum;
import com.landeto.managers.AppNotificationManager;
import com.landeto.managers.DeviceManager;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.SamlObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.receivers.StartVpnUtil;
import com.landeto.retrievers.DeviceInfoRetriever;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import landeto.com.landeto.R;

public class MobileIdpAutoEnrollManager {
    private static final String TAG = "MobileIdpAutoEnrollManager";

    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private Context context;
    private SessionManager sessionManager;
    private DeviceManager deviceManager;

    public MobileIdpAutoEnrollManager(Context context) {
        // The context argument is not kept; the application context is used for every manager and
        // later call.
        this.context = Application.getContext();
        sessionManager = new SessionManager(this.context);
        deviceManager = new DeviceManager(this.context);

        String emailAddress = deviceManager.getManagedConfigUserName() + "@" + deviceManager.getManagedConfigUserDomain();
        sessionManager.createUserLoginSession(deviceManager.getManagedConfigUserName(), emailAddress);
    }

    public void getAup() {
        ZLogger.i(TAG, "session " + sessionManager.isLoggedIn());
        ZLogger.i(TAG, "Device auto enroll " + deviceManager.getManagedCofigEnrollAutomatically());

        // The cloud is set before the session object is read, so the userObject passed to getAup
        // carries the managed cloud name.
        sessionManager.setCloud(deviceManager.getManagedConfigCloudName());
        UserObject userObject = sessionManager.getUserSessionObject();

        Subscriber subscriber = new Subscriber<ServerResponseObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

                Log.v(TAG, "Error on Get aup");
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                onAupResponse(serverResponseObject);
            }
        };

        compositeSubscription.add(
                new APIInteractor(subscriber).getAup(userObject.getEmail(), userObject.getCloudName())
        );
    }

    private void onAupResponse(ServerResponseObject serverResponseObject) {
        if (serverResponseObject.isSuccess()) {
            // Crashlytics collection is on unless the privacy settings disable it; the choice is
            // saved in the session and applied to Firebase before the chain continues.
            boolean isCrashlyticsEnabled = (!ApplicationInfo.getInstance().getApplicationInfoObject().userPrivacyObject.isDisableCrashlytics()) ? true : false;
            sessionManager.setCrashlyticsEnabled(isCrashlyticsEnabled);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isCrashlyticsEnabled);
            onAupAccepted();
        } else {
            Log.v(TAG, "Error on Get aup");
        }
    }

    private void onAupAccepted() {

        DefaultAuthenticationTypeEnum authType = DefaultAuthenticationTypeEnum.fromInteger(ApplicationInfo.getInstance().getApplicationInfoObject().companyObject.getdefaultAuthType());

        // Only ZIA_AUTH continues the enrollment; any other type logs and stops here.
        switch (authType) {
            case ZIA_AUTH:
                getUserType();
                break;
            default:
                Log.v(TAG, "Error on Get aup");
        }
    }

    private void getUserType() {
        UserObject userObject = sessionManager.getUserSessionObject();
        DeviceObject deviceObject = DeviceInfoRetriever.getInstance(this.context).getDeviceObject();
        // A missing managed device token is sent as an empty string.
        String deviceToken = (deviceManager != null && deviceManager.getManagedConfigDeviceToken() != null) ? deviceManager.getManagedConfigDeviceToken() : "";

        Subscriber subscriber = new Subscriber<ServerResponseObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.v(TAG, "Error on Get user type");
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                onUserTypeResponse(serverResponseObject);
            }
        };

        compositeSubscription.add(
                new APIInteractor(subscriber).getUserType(userObject.getEmail(), userObject.getCloudName(), getRedirectUrl(), deviceObject.getMacAddress(), deviceObject.getUdid(), userObject.getLoginName(), deviceToken)
        );
    }

    private String getRedirectUrl() {
        return "https://mobile." + sessionManager.getUserSessionObject().getCloudName() + ".net/test.html";
    }

    private void onUserTypeResponse(ServerResponseObject serverResponseObject) {
        if (serverResponseObject.isSuccess()) {
            SamlObject samlObject = (SamlObject) serverResponseObject.getResponseObject();

            // The chain continues only when SAML and mobile SSO are both enabled, and the SAML URL
            // is sent on as the request.
            if (samlObject.isSamlEnabled()) {
                if (samlObject.isMobileSSO()) {
                    Log.v(TAG, "Processing Mobile Admin as IDP request");
                    processMobileAdminIDPRequest(samlObject.getSamlUrl());
                } else
                    Log.v(TAG, "Not Mobile Admin as IDP request");
            } else
                Log.v(TAG, "Saml not enabled Mobile Admin as IDP request");
        } else {
            Log.v(TAG, "Error Mobile Admin as IDP request");
        }
    }

    private void processMobileAdminIDPRequest(String samlReqUrl) {
        CompanyObject companyObject = ApplicationInfo.getInstance().getApplicationInfoObject().companyObject;

        Subscriber subscriber = new Subscriber<ServerResponseObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.v(TAG, "Error process Mobile idp");
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                onSamlUrlRedirectResponse(serverResponseObject);
            }
        };

        // The company's cookie blob is sent together with the SAML URL.
        compositeSubscription.add(
                new APIInteractor(subscriber).processMobileAdminIDPRequest(samlReqUrl, companyObject.getCookieBlob())
        );
    }

    private void onSamlUrlRedirectResponse(ServerResponseObject serverResponseObject) {
        if (serverResponseObject.isSuccess()) {
            deviceRegister(ServiceTypeEnum.PROXY);
        } else
            Log.v(TAG, "Error saml url redirect Mobile idp");
    }

    private void deviceRegister(ServiceTypeEnum type) {
        UserObject userObject = sessionManager.getUserSessionObject();

        // A user id of zero or less means the session does not know it yet, so it is looked up by
        // email in the local database.
        if (userObject.getUserId() <= 0) {
            DatabaseHandler databaseHandler = new DatabaseHandler(Application.getContext());
            sessionManager.setUserId(databaseHandler.getUserId(userObject.getEmail()));
        }

        SmcaInfoObject smcaInfoObject = ApplicationInfo.getInstance().getApplicationInfoObject().smcaInfoObject;
        // An empty cookie is sent when no SMCA info has been stored by an earlier step.
        String samlRegistrationCookie = smcaInfoObject != null ? smcaInfoObject.getSmcaRegistrationCookie() : "";

        // A final copy lets the subscriber choose its handler; this class only calls
        // deviceRegister with PROXY.
        final ServiceTypeEnum serviceType = type;

        Subscriber subscriber = new Subscriber<ServerResponseObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.v(TAG, "Error device register");
            }

            @Override
            public void onNext(ServerResponseObject serverResponseObject) {
                switch (serviceType) {
                    case PROXY:
                        onRegisterWithZiaResponse(serverResponseObject);
                        break;
                    default:
                        Log.v(TAG, "Not zia");
                        break;
                }
            }
        };

        compositeSubscription.add(
                new APIInteractor(subscriber).deviceRegister(type,
                        userObject.getEmail(),
                        DeviceInfoRetriever.getInstance(this.context).getDeviceObject(),
                        Application.getAppVersionName(),
                        "",
                        samlRegistrationCookie,
                        userObject.getCloudName())
        );
    }

    private void onRegisterWithZiaResponse(ServerResponseObject serverResponseObject) {
        if (serverResponseObject.isSuccess()) {
            deviceManager.setAdhocCloud("");

            // On success the response object is a PolicyInfoObject, which supplies the login name
            // and the device id.
            PolicyInfoObject policyInfoObject = (PolicyInfoObject) serverResponseObject.getResponseObject();

            // Store the login name returned by registration as the session email
            sessionManager.setUserEmail(policyInfoObject.getLoginName());

            onRegisterSuccess(policyInfoObject.getDeviceId());
        } else {
            Log.v(TAG, "Not zia");
        }
    }

    private void onRegisterSuccess(String deviceId) {
        deviceManager.setAdhocCloud("");
        sessionManager.setDeviceId(deviceId);
        // isLoggedIn is read back right after being set, so the launch steps below run only if
        // SessionManager reports the stored login.
        sessionManager.setLoggedIn(true);

        // Both turned-off flags are cleared first, so the launch condition below counts private
        // access and web security as on.
        deviceManager.setDeviceWebsecurityTurnedOff(false);
        deviceManager.setDevicePrivateaccessTurnedOff(false);

        if (sessionManager.isLoggedIn()) {
            ZLogger.v(TAG, "session logged in");

            try {
                // Stop a packet capture that was left turned on
                if (deviceManager.getPacketCaptureState()) {
                    ZLogger.v(TAG, "stopping packet capture on reboot");
                    deviceManager.setPacketCaptureState(false);
                    AppNotificationManager appNotificationManager = new AppNotificationManager(Application.getContext(), NotificationEnum.STOP_PACKET_CAPTURE);
                    appNotificationManager.createNotification(R.string.notification);
                    appNotificationManager.actionOnNotificationEvent();
                }

                CompanyObject companyObject = ApplicationInfo.getInstance().getApplicationInfoObject().companyObject;

                // Because && binds tighter than ||, this reads as (ZPN enabled and private access
                // on) or (proxy enabled and (web security on or reactivate minutes above zero));
                // for example, with ZPN off and the proxy enabled, the VPN starts.
                if (deviceManager.isDeviceZpnEnabled() && !deviceManager.getDevicePrivateAccessTurnedOff()
                        || companyObject.isProxyEnabled()
                        && (!deviceManager.getDeviceWebSecurityTurnedOff() || deviceManager.getReactivateWebSecurityMinutes() > 0)) {
                    ZLogger.i(TAG, "Post boot, ZApp is set to launch");
                    // The native tunnel is marked as not running before the VPN is started.
                    Application.setNativeTunnelRunning(false);
                    StartVpnUtil.startVpn(context, true);
                }
            } catch (NullPointerException e) {
                ZLogger.e(TAG, e.getLocalizedMessage());
                Application.clearUpSessionState(context);
            }

        }
    }
}

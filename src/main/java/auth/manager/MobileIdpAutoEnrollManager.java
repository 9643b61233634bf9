/*
 * Runs an automatic enrollment chain. It first checks that the device is allowed to run the app,
 * then fetches the AUP, then fetches the user type when the default auth type is ZIA, then follows
 * a mobile-admin SAML URL, and finally registers the device for the PROXY scope. Each step queues
 * an asynchronous request on the shared CompositeSubscription, and that request's callback starts
 * the next step. Progress flags are kept in the AppPreferences and DevicePreferences singletons,
 * and most failure branches clear the auto-enroll flag so a later attempt can run. Each step reads
 * the ConfigStore client configuration again instead of caching it, and a successful registration
 * ends in onRegisterSuccess, which stores the identity and starts services.
 */
package auth.manager;

import app.util.CommonUtilities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.codes.AuthProvider;
import app.codes.TrafficScope;
import app.diagnostics.TunnelServiceStarter;
import app.tunnel.NotificationType;
import app.tunnel.Severity;

import config.ClientConfiguration;
import store.ConfigStore;
import requests.AppUploadRequest;
import rx.subscriptions.CompositeSubscription;
import callbacks.ResponseCallback;
import app.resources.StringIds;
import errors.ExceptionUtils;
import deviceinfo.DeviceInfoRetriever;
import deviceinfo.NetworkRetrieverUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.tray.activities.LoginActivity;
import com.landeto.tray.application.Application;
import com.landeto.tray.authinterface.OneIdAuthLibraryInterface;
import com.landeto.tray.managers.AppNotificationManager;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DeviceIntegrityChecker;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;
import com.landeto.tray.modelobjects.SamlObject;
import com.landeto.tray.modelobjects.ServerResponseObject;
import com.landeto.tray.modelobjects.UserObject;
import com.landeto.tray.oneidentity.interfaceimpl.IOneIdDiscoveryCompletionImpl;
import com.landeto.tray.receivers.AutoEnrollReceiver;

/**
 * Holds no enrollment state of its own apart from the request queue; progress and results are
 * written to the preference singletons, so several instances see the same flags.
 */
public class MobileIdpAutoEnrollManager {

    /**
     * Taken from the application, not from an activity, so it outlives any screen; this is why
     * launchLoginActivity must add FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * AppPreferences singleton that holds per-user values such as the user object, the logged
     * flag, the device id and the auto-enroll-in-progress flag.
     */
    private final AppPreferences userManager;
    /**
     * DevicePreferences singleton holding device-wide switches, the AUP-in-progress flag, the PKCE
     * values and the stored user name and domain.
     */
    private final DevicePreferences appSettings;
    /**
     * Every request in the chain adds its subscription here, so all of this instance's pending
     * requests are held in one place.
     */
    private final CompositeSubscription requestQueue = new CompositeSubscription();
    private static final String TAG = "MobileIdpAutoEnrollManager";

    /**
     * Initializes the manager with user and device settings.
     */
    public MobileIdpAutoEnrollManager() {
            // These three assignments must come first, because the credential update below reads
            // appSettings and writes through userManager.
            this.context = Application.getAppContext();
            this.userManager = AppPreferences.getInstance();
            this.appSettings = DevicePreferences.getInstance();

            // Update user credentials by combining user name and domain
            final String userName = appSettings.getUserName();
            final String completeUserName = userName + "@" + appSettings.getUserDomain();
            // Stores both the bare name and the combined form, so later requests built from the
            // user object can use either one.
            this.userManager.setUserCredentials(userName, completeUserName);
    }

    /**
     * Fetches the Acceptable Use Policy (AUP) from the server.
     * Also performs the necessary checks such as device compatibility and app eligibility.
     */
    public void fetchAup() {
            // Entry point of the chain; none of the eligibility checks below set any flag, so
            // returning early from them leaves nothing to reset.
            ZLogger.d(TAG, "getAup Called");

            // On ChromeOS a toast is shown and enrollment stops before any request is made.
            if (Application.isChromeOs()) {
                    showMessage(StringIds.chromeOsMessage);
                    return;
            }

            ZLogger.v(TAG, "Release APK");

            // Check if running on emulator and whether it is allowed
            if (DeviceInfoRetriever.isEmulator() && !appSettings.isAllowRunningOnEmulator()) {
                    ZLogger.e(TAG, "Application is running on Emulator");
                    showMessage(StringIds.emulatorMessage);
                    return;
            }

            ZLogger.v(TAG, "Device is either running on a physical device or it is being allowed to run on emulator");

            // Check if device is rooted and whether it is allowed
            if (DeviceIntegrityChecker.isDeviceRooted() && !appSettings.isAllowRunningOnRootedDevice()) {
                    ZLogger.i(TAG, "ZApp is NOT allowed to run on a rooted device");
                    showMessage(StringIds.rootedDeviceMessage);
                    return;
            }

            ZLogger.i(TAG, "ZApp is allowed to run on a rooted device");

            // If AUP already in progress, return without further action
            if (appSettings.isAupInProgress()) {
                    ZLogger.d(TAG, "get aup already in progress, returning");
                    return;
            }

            // Mark AUP fetch and auto enrollment as in progress
            appSettings.setAupInProgress(true);
            // The auto-enroll flag stays true across every later step and is cleared only by a
            // terminal branch, either success in onRegisterSuccess or one of the failure paths.
            AppPreferences.getInstance().setAutoEnrollInProgress(true);

            ZLogger.d(TAG, "session " + userManager.isLogged());
            ZLogger.d(TAG, "Device auto enroll " + appSettings.getAutoEnrollment());

            // Ensure the domain is a top-level domain
            final String ensuredCloudName = CommonUtilities.ensureTopLevelDomain(appSettings.getCloudName());
            userManager.setCloudName(ensuredCloudName);

            final UserObject userObject = userManager.getUserObject();

            // Callback to handle responses from the server
            final ResponseCallback<ServerResponseObject> callback = new ResponseCallback<ServerResponseObject>() {
                    @Override
                    public void onFinished() {
                            // Clears only the AUP flag; the auto-enroll flag stays set because a
                            // successful response carries the chain on into handleAupResponse.
                            appSettings.setAupInProgress(false);
                    }

                    @Override
                    public void onResponse(ServerResponseObject response) {
                            // Handle the successful response from AUP request
                            handleAupResponse(response);
                    }

                    @Override
                    public void onError(Throwable t) {
                            // A transport error ends the whole chain, so both flags are cleared
                            // here rather than relying on onFinished.
                            AppPreferences.getInstance().setAutoEnrollInProgress(false);
                            appSettings.setAupInProgress(false);

                            ZLogger.e(TAG, "Error Occurred while getAup : " + t.getLocalizedMessage());
                            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(t));
                    }
            };

            // Queue the AUP request
            requestQueue.add(new AppUploadRequest(callback).getAup(
                    userObject.getEmail(),
                    userObject.getCloudName(),
                    userObject.getMaHostName()));
    }

    /**
     * Registers the device by sending the required information to the server.
     *
     * @param eScope Service type
     */
    private void registerDevice(final TrafficScope eScope) {
            // Final request of the chain; its only caller here passes PROXY, after the SAML
            // redirect has succeeded.
            ZLogger.d(TAG, "deviceRegister called! for ServiceType : " + eScope.toString());

            final UserObject userObject = userManager.getUserObject();
            final ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
            // Falls back to company id 0 when the configuration, its policy or its company info is
            // missing, so a partial configuration does not throw here.
            final int nCompanyId = (clientConfiguration != null && clientConfiguration.clientPolicy != null
                && clientConfiguration.clientPolicy.companyInfo != null)
                    ? clientConfiguration.clientPolicy.companyInfo.companyId : 0;

            // Uses an empty cookie when none is stored, so the request always gets a non-null
            // string.
            final String strSMCARegCookie = (clientConfiguration != null && clientConfiguration.smcaRegistrationCookie != null)
                    ? clientConfiguration.smcaRegistrationCookie
                    : "";

            final ResponseCallback<ServerResponseObject> callback = new ResponseCallback<ServerResponseObject>() {
                    @Override
                    public void onFinished() {
                            //no-op
                    }

                    @Override
                    public void onResponse(ServerResponseObject response) {
                            // Only the PROXY scope goes on to handleZiaRegistration; any other
                            // scope ends the chain here by clearing the auto-enroll flag.
                            if (eScope == TrafficScope.PROXY) {
                                    handleZiaRegistration(response);
                            } else {
                                    AppPreferences.getInstance().setAutoEnrollInProgress(false);
                                    ZLogger.d(TAG, "Not zia");
                            }
                    }

                    @Override
                    public void onError(Throwable t) {
                            // A registration error ends the chain; there is no retry, and the next
                            // fetchAup call starts again from the AUP step.
                            AppPreferences.getInstance().setAutoEnrollInProgress(false);
                            ZLogger.e(TAG, "Error Occurred while deviceRegister : " + t.getLocalizedMessage());
                            Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(t));
                    }
            };

            // The company id and cookie fallbacks above matter only inside this branch; without a
            // client configuration nothing is sent and the chain ends.
            if (clientConfiguration != null) {
                    // Queue the registration request
                    requestQueue.add(new AppUploadRequest(callback).registerDevice(
                            eScope,
                            userObject.getEmail(),
                            DeviceInfoRetriever.getInstance().getDeviceObject(),
                            NetworkRetrieverUtil.getInstance().getCarrierName(),
                            Application.getAppVersionName(),
                            "",
                            strSMCARegCookie,
                            userObject.getCloudName(),
                            userObject.getMaHostName(),
                            appSettings.getPkceCodeVerifier(),
                            clientConfiguration.aupData.enablePkce,
                            nCompanyId));
            } else {
                // Clearing the flag here keeps a missing configuration from leaving auto-enroll
                // marked as in progress.
                AppPreferences.getInstance().setAutoEnrollInProgress(false);
                    ZLogger.d(TAG, "clientConfiguration is null");
            }
    }

    /**
     * Handles the response from the AUP request and proceeds with the necessary next steps.
     *
     * @param serverResponseObject The response received from the server.
     */
    private void handleAupResponse(final ServerResponseObject serverResponseObject) {
        // Read after the AUP response arrives, so it reflects whatever the configuration store
        // holds at that moment.
        final ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();

        // Three outcomes follow: a OneId account goes to OpenID discovery, an account with user
        // privacy data continues to onAupAccepted, and any other case ends the chain.
        if (serverResponseObject.isSuccess()) {
            ZLogger.d(TAG, "getAup was successful");

            if (clientConfiguration != null) {
                // The OneId path hands control to the discovery callback and does not clear the
                // auto-enroll flag in this method.
                if (clientConfiguration.oneIdDataObject != null &&
                        clientConfiguration.oneIdDataObject.isOneIdAccount()) {
                    ZLogger.d(TAG, "Aup response one id account");
                    OneIdAuthLibraryInterface.fetchOpenIdConfig(clientConfiguration.oneIdDataObject.getOneIdCloudHost(),
                            new IOneIdDiscoveryCompletionImpl(null));

                } else if (clientConfiguration.aupData != null && clientConfiguration.aupData.userPrivacy != null) {
                    // Crash reporting is switched on unless the user privacy settings disable it;
                    // when isDisableCrashlytics returns true, collection is set to false.
                    final boolean enableCrashlytics = !clientConfiguration.aupData.userPrivacy.isDisableCrashlytics();
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableCrashlytics);
                    // Crash reporting is configured before the chain moves on, so the remaining
                    // steps run under the user's setting.
                    onAupAccepted();
                } else {
                    AppPreferences.getInstance().setAutoEnrollInProgress(false);
                    ZLogger.e(TAG, "onAupResponse : " + "UserPrivacyObject is null");
                }
            } else {
                AppPreferences.getInstance().setAutoEnrollInProgress(false);
                ZLogger.e(TAG, "onAupResponse : " + "ApplicationInfoObject is null");
            }
        } else {
            // A response that is not successful ends the chain in the same way as an error.
            AppPreferences.getInstance().setAutoEnrollInProgress(false);
            ZLogger.e(TAG, "getAup failed!");
        }
    }

    /**
     * Handles the case where the user has been redirected to Mobile Admin for IDP processing.
     * Proceeds with device registration if the process is successful.
     *
     * @param serverResponseObject The response received from the server after the redirection is processed.
     */
    private void handleSamlRedirectResponse(final ServerResponseObject serverResponseObject) {
        // Success here is the point where the device gets registered, always with the PROXY scope.
        if (serverResponseObject.isSuccess()) {
            ZLogger.d(TAG, "processMobileAdminIDPRequest was successful");
            registerDevice(TrafficScope.PROXY);
        } else {
            // A failed redirect clears the flag, so a later fetchAup attempt is not blocked.
            AppPreferences.getInstance().setAutoEnrollInProgress(false);
            ZLogger.e(TAG, "Error saml url redirect Mobile idp");
        }
    }

    /**
     * Handles the response from the UserType fetch and decides the next step based on whether
     * Mobile Admin as IDP is enabled.
     *
     * @param serverResponseObject The response received from the server containing the user type details.
     */
    private void handleUserTypeResponse(final ServerResponseObject serverResponseObject) {
        if (serverResponseObject.isSuccess()) {
            ZLogger.d(TAG, "UserType Fetch was successful");
            // The cast assumes a successful user-type response always carries a SamlObject.
            final SamlObject samlObject = (SamlObject) serverResponseObject.getResponseObject();
            // Both SAML enabled and mobile SSO must be true to go on; any other combination ends
            // the chain with the flag cleared.
            if (samlObject.isSamlEnabled()) {
                if (samlObject.isMobileSSO()) {
                    final String samlUrl = samlObject.getSamlUrl();
                    ZLogger.d(TAG, "Processing Mobile Admin as IDP request: " + samlUrl);
                    // Passes the SAML URL from the response straight through as the next request's
                    // target.
                    processMobileAdminIdpRequest(samlUrl);
                } else {
                    AppPreferences.getInstance().setAutoEnrollInProgress(false);
                    ZLogger.d(TAG, "Not Mobile Admin as IDP request");
                }
            } else {
                AppPreferences.getInstance().setAutoEnrollInProgress(false);
                ZLogger.d(TAG, "Saml not enabled Mobile Admin as IDP request");
            }
        } else {
            AppPreferences.getInstance().setAutoEnrollInProgress(false);
            ZLogger.e(TAG, "Error Mobile Admin as IDP request");
        }
    }


    /**
     * Builds the redirect URL by combining protocol, default MA hostname, and the appropriate HTML file name.
     *
     * @return The formatted redirect URL.
     */
    private String buildRedirectUrl() {
        // The file name depends on browser authentication: appredir.html when it is enabled,
        // test.html otherwise.
        String fileName;
        if (appSettings.isBrowserAuthEnabled()) {
            fileName = "appredir.html";
        } else {
            fileName = "test.html";
        }

        // Construct the redirect URL using the default MA HostName and the selected file
        return "https://" + userManager.getUserObject().getDefaultMaHostName() + "/" + fileName;
    }

    /**
     * Sends a request to the server to fetch the user type.
     * This method initiates a user type request, sending user and device details.
     */
    private void fetchUserType() {
        // Called only from onAupAccepted, so it runs only for the ZIA default auth type.
        ZLogger.d(TAG, "getUserType Called");

        final UserObject userObject = userManager.getUserObject();
        final DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
        // Defaults to an empty string, so a device with no stored token still sends a non-null
        // value.
        String deviceToken = "";
        if(appSettings != null && appSettings.getDeviceToken() != null) {
            deviceToken = appSettings.getDeviceToken();
        }

        // Define the callback to handle the response
        final ResponseCallback<ServerResponseObject> callback = new ResponseCallback<ServerResponseObject>() {

            @Override
            public void onFinished() {
                    //no-op
            }

            @Override
            public void onResponse(ServerResponseObject serverResponseObject) {
                // Handle the user type response here
                handleUserTypeResponse(serverResponseObject);
            }

            @Override
            public void onError(Throwable throwable) {
                // Any error on this request ends the chain and clears the auto-enroll flag.
                AppPreferences.getInstance().setAutoEnrollInProgress(false);
                ZLogger.e(TAG, "Error Occurred while getUserType : " + throwable.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(throwable));
            }
        };

        // When this check fails, no request is queued and the auto-enroll flag is left as it is.
        if (appSettings != null) {
            // Sends the user's hosts and login name, the redirect URL, the device MAC and UDID,
            // the token and the PKCE code challenge; the matching verifier is sent later by
            // registerDevice.
            requestQueue.add(new AppUploadRequest(callback).getUserType(
                    userObject.getEmail(),
                    userObject.getCloudName(),
                    userObject.getMaHostName(),
                    userObject.getMobileHostName(),
                    userObject.getLoginHostName(),
                    userObject.getGatewayHostName(),
                    buildRedirectUrl(),
                    deviceObject.getMacAddress(),
                    deviceObject.getUdid(),
                    userObject.getLoginName(),
                    deviceToken,
                    appSettings.getPkceCodeChallenge()));
        }
    }

    /**
     * Handles the acceptance of the AUP.
     * Continues with the user type fetch when the default auth type is ZIA.
     */
    private void onAupAccepted() {
        ZLogger.d(TAG, "onAupAccepted Called");
        final ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();

        if (clientConfiguration != null) {
            // Converts the numeric default auth type from the AUP data into an AuthProvider value;
            // only ZIA_AUTH continues.
            final AuthProvider eAuthType = AuthProvider.fromCode(clientConfiguration.aupData.defaultAuthType);

            if (eAuthType == AuthProvider.ZIA_AUTH) {
                // Fetch user type if auth type is ZIA
                fetchUserType();
            } else {
                // Any other auth type ends the chain here, because the remaining steps handle only
                // the ZIA path.
                AppPreferences.getInstance().setAutoEnrollInProgress(false);
                ZLogger.e(TAG, "Error on Get Aup as Auth Type is not ZIA");
            }
        } else {
            // Error if clientConfiguration is missing
            AppPreferences.getInstance().setAutoEnrollInProgress(false);
            ZLogger.e(TAG, "onAupAccepted : " + ((ConfigStore.getInstance().getClientConfiguration() == null) ? "ClientConfiguration is null" : "CompanyObject is null"));
        }
    }

    /**
     * Processes the Mobile Admin as IDP request by sending the SAML URL to the server.
     *
     * @param samlUrl The SAML URL that needs to be processed.
     */
    private void processMobileAdminIdpRequest(final String samlUrl) {
        // The SAML URL comes from handleUserTypeResponse, and success leads to
        // handleSamlRedirectResponse and then registration.
        ZLogger.d(TAG, "processMobileAdminIDPRequest Called");

        final ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();

        // Define the callback to handle the response
        final ResponseCallback<ServerResponseObject> callback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onFinished() {
                    //no-op
            }

            @Override
            public void onResponse(ServerResponseObject serverResponseObject) {
                // Handle the response for the saml url
                handleSamlRedirectResponse(serverResponseObject);
            }

            @Override
            public void onError(Throwable throwable) {
                AppPreferences.getInstance().setAutoEnrollInProgress(false);
                ZLogger.e(TAG, "Error Occurred while processMobileAdminIDPRequest : " + throwable.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionUtils.getStackTraceString(throwable));
            }
        };

        if (clientConfiguration != null) {
            // Queue the MA as IDP request
            requestQueue.add(new AppUploadRequest(callback).processMobileAdminIdp(samlUrl, clientConfiguration.aupData.cookieBlob));
        } else {
            // Without a configuration there is no cookie blob to send, so the chain ends and the
            // flag is cleared.
            AppPreferences.getInstance().setAutoEnrollInProgress(false);
            ZLogger.e(TAG, "processMobileAdminIDPRequest : ClientConfiguration is null");
        }
    }

    private void launchLoginActivity() {
        ZLogger.d(TAG, "callLoginActivity called");
        Intent intent = new Intent(context, LoginActivity.class);
        // Needed because the context is the application context; Android requires a new task when
        // an activity is started from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Boolean extra passed to LoginActivity under this key.
        intent.putExtra("landeto.tray.mainActivity", true);
        context.startActivity(intent);
    }

    /**
     * Shared end point of both registration handlers; it stores the device id, marks the user as
     * logged in and clears the auto-enroll flag before deciding what to start.
     */
    public void onRegisterSuccess(String deviceId) {
        appSettings.setAdHocCloudName("");
        userManager.setDeviceId(deviceId);
        userManager.setLogged(true);
        // Clearing the three turned-off switches here means the tunnel check further down depends
        // only on whether ZPN or ZIA is enabled.
        appSettings.setPrivateAccessTurnedOff(false);
        appSettings.setWebsecurityTurnedOff(false);
        appSettings.setZdxTurnedOff(false);
        userManager.setAutoEnrollInProgress(false);

        // Once enrolled, the screen-on receiver that starts auto-enrollment is no longer needed, on
        // both the LoginActivity path and the session path.
        AutoEnrollReceiver.unregisterScreenReceiver();

        // When LoginActivity is on screen, that activity is relaunched and the method returns,
        // skipping packet capture, tunnel, ZDX and custom-app handling.
        if (userManager.isLoginActivityVisible()) {
            ZLogger.d(TAG, "LoginActivity is visible");
            launchLoginActivity();
            return;
        }

        // Handle session logged-in case
        if (userManager.isLogged()) {
            ZLogger.d(TAG, "session logged in");
            // An active packet capture is switched off, and the user is told through a
            // low-severity notification.
            if (appSettings.isPacketCapture()) {
                ZLogger.d(TAG, "stopping packet capture on reboot");
                appSettings.setPacketCapture(false);
                NotificationInfoObject notificationInfoObject = new NotificationInfoObject(NotificationType.STOP_PACKET_CAPTURE, context.getString(NotificationType.STOP_PACKET_CAPTURE.getMessageResId()), Severity.LOW, false);
                AppNotificationManager notificationManager = new AppNotificationManager(Application.getAppContext(), notificationInfoObject);
                notificationManager.buildNotification(StringIds.packetCaptureNotificationMessage);
                notificationManager.handleEvent();
            }

            final ClientConfiguration clientObject = ConfigStore.getInstance().getClientConfiguration();
            // A logged-in session without a client policy or company info cannot continue, so the
            // session is cleared and the app exits rather than proceeding half-configured.
            if (clientObject == null || clientObject.clientPolicy == null || clientObject.clientPolicy.companyInfo == null) {
                ZLogger.e(TAG, "onRegisterSuccess : " + ((ConfigStore.getInstance().getClientConfiguration() == null) ? "ApplicationInfoObject is null" : "CompanyObject is null"));
                Application.clearSessionAndExit();
                return;
            }

            // Because && binds tighter than ||, this reads as (ZPN enabled and private access not
            // off) or (ZIA enabled and web security not off); for example, ZPN disabled and ZIA
            // enabled still starts the tunnel.
            if (appSettings.isZpnEnabled() && !appSettings.isPrivateAccessTurnedOff() || appSettings.isZiaEnabled() && !appSettings.isWebsecurityTurnedOff()) {
                ZLogger.i(TAG, "Post boot, ZApp is set to launch");
                ZLogger.d(TAG, "onRegisterSuccess: setting Application.setNativeTunnelRunning : false");
                // Passes true to the tunnel service starter using the application context.
                TunnelServiceStarter.setState(context, true);
            }

            // Update ZDX and Posture Entitlement flags
            appSettings.setZdxEnabled(clientObject.clientPolicy.companyInfo.upmEnabledForUser);
            appSettings.setPostureEntitlementEnabled(clientObject.clientPolicy.companyInfo.usePostureBasedEntitlement);

            // Start ZDX if enabled for the user
            if (clientObject.clientPolicy.companyInfo.upmEnabledForUser) {
                TunnelConfigManager.getInstance().startZdx();
            }

            // Custom app downloads run last, after the tunnel and ZDX decisions.
            CustomAppsDownloadManager.downloadCustomApps();
        }
    }

    /**
     * Called from registerDevice for the PROXY scope; on success it stores the user email and ZIA
     * settings, then hands off to onRegisterSuccess.
     */
    public void handleZiaRegistration(ServerResponseObject response) {
        if (response.isSuccess()) {
            ZLogger.d(TAG, "deviceRegistration (ZIA) successful");
            appSettings.setAdHocCloudName("");

            // The cast assumes a successful registration response carries a ClientPolicyObject
            // with device info.
            ClientPolicyObject responseObject = (ClientPolicyObject) response.getResponseObject();
            String loginName = responseObject.deviceInfo.loginName;

            // Splits at the at sign to tell whether the returned login name already carries a
            // domain.
            String[] split = loginName.split("@");

            // Set the user email if necessary, based on domain presence.
            if (split.length == 1 && !TextUtils.isEmpty(appSettings.getUserDomain())) {
                userManager.setUserEmail(split[0] + "@" + appSettings.getUserDomain());
            } else {
                userManager.setUserEmail(responseObject.deviceInfo.loginName);
            }

            ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
            // ZIA settings are written only when the company info exists and either ZIA or UPM is
            // enabled for the user.
            if (clientConfiguration != null && clientConfiguration.clientPolicy != null && clientConfiguration.clientPolicy.companyInfo != null &&
                    (clientConfiguration.clientPolicy.companyInfo.ziaEnabledForUser || clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser)) {

                // Enable ZIA enrollment and set relevant settings.
                userManager.setZiaEnrolled(true);
                appSettings.setZiaEnabled(clientConfiguration.clientPolicy.companyInfo.ziaEnabledForUser);
                appSettings.setZiaEnabled(clientConfiguration.clientPolicy.companyInfo.ziaEnabledForUser);
                // The ZDX switch follows the UPM entitlement, the same mapping onRegisterSuccess
                // uses.
                appSettings.setZdxEnabled(clientConfiguration.clientPolicy.companyInfo.upmEnabledForUser);
            }

            // Uses the device id from the response, so onRegisterSuccess stores it and completes
            // the enrollment.
            onRegisterSuccess(responseObject.deviceInfo.deviceId);

        } else {
            // A failed ZIA registration clears the flag and ends the chain.
            AppPreferences.getInstance().setAutoEnrollInProgress(false);
            ZLogger.e(TAG, "Not zia");
        }
    }

    public void handleZpaRegistration(ServerResponseObject response) {
        if (response.isSuccess()) {
            ZLogger.d(TAG, "deviceRegistration (ZPA) successful");
            // A successful registration resets the ZPN retry counter to zero and turns on ZPN and
            // selective ZPN support.
            Application.setZpnRetries(0);
            appSettings.setZpnEnabled(true);
            appSettings.setSelectiveZpnSupported(true);

            ClientPolicyObject responseObject = (ClientPolicyObject) response.getResponseObject();

            // Stores the device id from the response before onRegisterSuccess runs.
            userManager.setDeviceId(responseObject.deviceInfo.deviceId);

            onRegisterSuccess(responseObject.deviceInfo.deviceId);
        } else {
            // On failure this branch only logs; it does not clear the auto-enroll flag.
            ZLogger.e(TAG, "ZPA registration failed");
        }
    }

    private void showMessage(final int resId) {
        // Resolves the string resource, shows it in a short toast and logs the same text under the
        // class tag.
        final String message = context.getString(resId);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        ZLogger.logToast(TAG, message);
    }
}

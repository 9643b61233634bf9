/*
 * Registers the device with ZIA (PROXY) or ZPA through the auth library and applies the reply. The
 * constructor builds one DeviceRegisterContract from the device object and the current client
 * configuration. execute strips hostname and owner when the privacy settings forbid sharing them,
 * adds a fresh CSR and ZPN data for ZPA, and sends the JSON. A successful reply is handed to
 * PolicyDownloadManager. A failed one is decoded into an error code and message on the returned
 * ServerResponseObject.
 */
package auth.manager;

import android.util.Log;

import app.codes.ApiErrorCode;
import app.codes.TrafficScope;
import app.codes.ZsaErrorCode;
import app.api.response.ZpaStatusResponse;
import app.util.JsonManager;
import com.landeto.common.Logger.ZLogger;
import com.landeto.common.configObjects.AupInfoObject;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.modelobjects.DeviceObject;
import com.landeto.common.modelobjects.ZpnObject;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.DeviceRegisterContract;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;
import config.ClientConfiguration;
import store.ConfigStore;
import errors.ExceptionUtils;

import java.util.regex.Pattern;

public class DeviceRegManager extends AuthManagerBase
{
    /**
     * Built once in the constructor and then changed by execute (privacy blanking, zpnId, csr), so
     * a second execute call starts from those changes.
     */
    private final DeviceRegisterContract registerContract;

    /**
     * Kept for the ZPA path, which reads the ZPN id again at send time.
     */
    private final DeviceObject deviceObject;
    private final TrafficScope serviceType;

    public DeviceRegManager(TrafficScope serviceType, String loginName, DeviceObject deviceObject,
                            String userPin, String otp, String smcaUserName, String smcaPin,
                            String ziaCloudName, String maHostName, String fingerPrintFromQs, boolean isDeviceManaged, int companyId)
    {
        this.serviceType = serviceType;
        this.deviceObject = deviceObject;

        ClientConfiguration clientConfiguration = ConfigStore.getInstance().getClientConfiguration();
        // When logged in, the posture version comes from the client policy; before login it comes
        // from the AUP data.
        long postureVersion = AppPreferences.getInstance().isLogged() ? clientConfiguration.clientPolicy.postureVersion : clientConfiguration.aupData.postureVersion;
        // The rooted state is sent as the string "1" or "0".
        registerContract = new DeviceRegisterContract(DEVICE_TYPE, isDeviceManaged, loginName,
                deviceObject.getUdid(), deviceObject.getHardwareId(), deviceObject.getNotificationKey(), deviceObject.getOwner(),
                deviceObject.getManufacturer(), deviceObject.getModel(), deviceObject.getOSVersion(),
                deviceObject.getMacAddress(), deviceObject.getLocale(), userPin, otp,
                deviceObject.isRooted() ? "1" : "0", deviceObject.getMiscellaneousInfo(),
                smcaUserName, smcaPin, PLATFORM_ID, deviceObject.getDeviceUid(),
                deviceObject.getDeviceHostname(), fingerPrintFromQs, postureVersion,
                clientConfiguration.getDeviceSessionId(), DevicePreferences.getInstance().getExternalDeviceId());

        // These base class fields name the host for both register calls; execute sends the AUP
        // data's company id rather than this companyId.
        this.ziaCloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.companyId = companyId;

        ZLogger.v("DeviceRegManager", "DeviceRegistrationContract being sent to AuthLib : {" + registerContract + "}");
    }

    @Override
    public ServerResponseObject execute()
    {
        ClientConfiguration clientConfiguration = ConfigStore.getInstance()
                .getClientConfiguration();
        // The privacy flags follow the same rule as the posture version: client policy when logged
        // in, otherwise AUP data.
        boolean isBssidInfoShared = AppPreferences.getInstance().isLogged() ? clientConfiguration.clientPolicy.companyInfo.userPrivacy.isHostnameShared() : clientConfiguration.aupData.userPrivacy.isHostnameShared();
        boolean isOwnerInfoShared = AppPreferences.getInstance().isLogged() ? clientConfiguration.clientPolicy.companyInfo.userPrivacy.isOwnerShared() : clientConfiguration.aupData.userPrivacy.isOwnerShared();
        // A hostname that is not shared is sent as an empty string rather than left out.
        if (!isBssidInfoShared)
        {
            registerContract.machineHostname = "";
        }

        if (!isOwnerInfoShared)
        {
            registerContract.owner = "";
        }

        // Falls back to 0 when no AUP data is stored; this is the company id sent for both
        // services.
        int companyIdFromClientConfigAupData = 0;
        AupInfoObject aupData = clientConfiguration.aupData;
        if (aupData != null)
        {
            companyIdFromClientConfigAupData = aupData.companyId;
        }
        ZLogger.d("DeviceRegManager", "sendRequest companyIdFromClientConfigAupData: " + companyIdFromClientConfigAupData);

        String responseStr;
        switch (serviceType)
        {
            case PROXY:

                String contractStringWIA = JsonManager.toJson(registerContract);
                responseStr = AuthLibraryInterface.registerWithZIA(ziaCloudName,
                        maHostName, contractStringWIA, companyIdFromClientConfigAupData);
                break;

            case ZPA:

                String domain = registerContract.loginName.split("@")[1];

               registerContract.zpnId = deviceObject.getZpnId();

                String zpaLoginName = deviceObject.getZpnId()+"@"+domain;

                // Keep at most the last 63 characters for the CSR request
                if(zpaLoginName.length() > 63)
                {
                    // A 70-character name becomes substring(7), so the leading part of the ZPN id
                    // is cut while the domain is kept.
                    zpaLoginName = zpaLoginName.substring(zpaLoginName.length()-63);
                }

                // Result has the form "<private key>|<csr>"
                String csrString = AuthLibraryInterface.generateCsr(zpaLoginName);
                // Pattern.quote is needed because split takes a regex, and a bare "|" would match
                // the empty string at every position.
                String [] privateKeyCsr = csrString.split(Pattern.quote("|"));
                String csr = privateKeyCsr[1];
                String privKey = privateKeyCsr[0];


                // The key goes into both the ZPN object and zpnPrivateKey. The save below persists
                // it before the server is contacted, so it stays stored even if registration
                // fails.
                clientConfiguration.zpnObject.setPrivKey(privKey);
                clientConfiguration.zpnPrivateKey = privKey;
                registerContract.csr = csr;

                ZpnObject zpnObject = clientConfiguration.zpnObject;

                // The sub-contract is taken from the ZPN object, which by now carries the new
                // private key.
                registerContract.setZpaSubContract(zpnObject);

                //updating zpa credentials in client configuration object for later use from there
                ConfigStore.getInstance().saveClientConfiguration(clientConfiguration);

                String contractStringWPA = JsonManager.toJson(registerContract);

                responseStr = AuthLibraryInterface.registerWithZPA(ziaCloudName, maHostName,
                        contractStringWPA, companyIdFromClientConfigAupData);

                break;

            default :
                ZLogger.e("DeviceRegManager", "Unknown service type");

                // Any scope other than PROXY or ZPA returns null without contacting the server, so
                // callers must handle a null result.
                return null;
        }

        return parseRegisterResponse(responseStr);
    }

    protected ServerResponseObject parseRegisterResponse(String responseStr)
    {
        // Kept when parsing throws, when Integer.parseInt meets a non-numeric code, or when a
        // success reply meets an unexpected service type.
        ServerResponseObject serverResponseObject =
                new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(),"");
        try
        {
            ClientPolicyObject clientPolicyObject = super.parseJson(responseStr, ClientPolicyObject.class);
            ZLogger.d("DeviceRegManager", "response status " + clientPolicyObject.success);

            if(clientPolicyObject.success.equalsIgnoreCase("true"))
            {
                String policyString = "AndroidPolicyResponse being received from MA : {" +
                        clientPolicyObject + "}";
                ZLogger.printLengthyLog(policyString, policyString.length());

                ZLogger.d("DeviceRegManager", "processing response for service: " + serviceType);
                // PolicyDownloadManager parses the raw string again; the ClientPolicyObject above
                // only serves the success check and the log.
                switch (serviceType)
                {
                    case PROXY:

                        boolean downloadOnlyBypassApps = true;
                        // PROXY passes true for downloadOnlyBypassApps and false for the second
                        // flag; ZPA passes the reverse.
                        PolicyDownloadManager policyDownloadManager =
                                new PolicyDownloadManager(downloadOnlyBypassApps, false);

                        serverResponseObject = policyDownloadManager.processPolicyResponse(responseStr);
                        break;

                    case ZPA:

                        downloadOnlyBypassApps = false;
                        policyDownloadManager = new PolicyDownloadManager(downloadOnlyBypassApps, true);

                        serverResponseObject = policyDownloadManager.processPolicyResponse(responseStr);
                        break;

                    default :
                        ZLogger.e("DeviceRegManager", "Unknown service type");
                        break;
                }

            }
            else
            {
                ZLogger.d("DeviceRegManager", "Device register failed. Response: " + responseStr);

                // A failed reply is read again as a ZpaStatusResponse to get its error fields.
                ZpaStatusResponse zpaStatusResponse = super.parseJson(responseStr,
                        ZpaStatusResponse.class);

                // The error message may itself hold a nested JSON error response
                if (zpaStatusResponse.errorMessage.contains("errorMessage"))
                {
                    String errorString = zpaStatusResponse.errorMessage;
                    // Only one level of nesting is unwrapped.
                    zpaStatusResponse = super.parseJson(errorString,
                            ZpaStatusResponse.class);
                }

                // For SMCA_REGISTER_FAILED, the SMCA-specific code and its ZsaErrorCode
                // description are returned instead of the outer code.
                if (Integer.parseInt(zpaStatusResponse.errorCode)
                        == ApiErrorCode.SMCA_REGISTER_FAILED.getCode())
                {
                    serverResponseObject.setErrorCode(Integer.parseInt(zpaStatusResponse.smcaErrorCode));

                     String description =
                                ZsaErrorCode.describeError(Integer.parseInt(zpaStatusResponse.smcaErrorCode));
                    serverResponseObject.setErrorMessage(description);
                }
                else if (Integer.parseInt(zpaStatusResponse.errorCode) ==
                        ApiErrorCode.SERVICE_DISABLED_FOR_USER.getCode())
                {
                    serverResponseObject.setErrorCode(Integer.parseInt(zpaStatusResponse.errorCode));

                    ClientConfiguration clientConfiguration = ConfigStore.getInstance()
                            .getClientConfiguration();

                    // Only the in-memory configuration changes; nothing in this method saves it.
                    // "1" means enabled, and any other value means disabled.
                    clientConfiguration.clientPolicy.companyInfo.zpaEnabledForUser =
                            zpaStatusResponse.zpaEnabledForUser.equalsIgnoreCase("1");
                }
                else
                {
                    // Any other error copies the server's code and message unchanged.
                    serverResponseObject.setErrorCode(Integer.parseInt(zpaStatusResponse.errorCode));
                    serverResponseObject.setErrorMessage(zpaStatusResponse.errorMessage);
                }
            }
        }
        catch (Exception e)
        {
            ZLogger.e("DeviceRegManager", "Error processing device register response: " + e.getLocalizedMessage());
            Log.e("DeviceRegManager", "Exception: " + ExceptionUtils.toLogString(e));
        }

        return serverResponseObject;
    }
}

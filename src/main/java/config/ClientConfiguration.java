package config;

import app.util.JsonManager;

import com.landeto.common.configObjects.AupInfoObject;
import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.common.enums.TrayNotificationControlEnum;
import com.landeto.common.modelobjects.DevicePostureObject;
import com.landeto.common.modelobjects.OneIdDataObject;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;
import com.landeto.common.modelobjects.ZpnObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The client's configuration: the downloaded policy, the AUP data, the One ID and ZPA data and the
 * user's own switches. ConfigStore holds the current one and keeps it as JSON, so every field is
 * plain data that Gson writes and reads back.
 */
public class ClientConfiguration {

    /**
     * The nested objects start as empty instances, so a new configuration can be filled in at once.
     */
    public AupInfoObject aupData = new AupInfoObject();
    public ClientPolicyObject clientPolicy = new ClientPolicyObject();
    public OneIdDataObject oneIdDataObject = new OneIdDataObject();
    public ZpnObject zpnObject = new ZpnObject();

    /**
     * Null while no posture profile is known.
     */
    public List<PostureProfileTunnelObject> postureProfileTunnelObjects;

    public String maHostname;
    public String smcaRegistrationCookie;
    public String zpnPrivateKey;
    public boolean isZidMigrating;
    public boolean proxyTurnedOff;
    public long proxyTurnedOffUTCTimestamp;
    public boolean zpnTurnedOff;
    public boolean scheduleZiaReactivationOnPolicyChange;

    /**
     * DEFAULT until the user sets a switch, so the company setting decides.
     */
    public TrayNotificationControlEnum trayNotificationsUserControl = TrayNotificationControlEnum.DEFAULT;
    public TrayNotificationControlEnum zpaReauthNotificationUserControl = TrayNotificationControlEnum.DEFAULT;

    public ClientConfiguration() {
    }

    /**
     * One entry per posture profile, in profile order; an empty list when there are none. A new
     * list is built on each call.
     */
    public List<DevicePostureObject> getDevicePostureResult() {
        List<DevicePostureObject> results = new ArrayList<>();
        if (postureProfileTunnelObjects != null) {
            for (PostureProfileTunnelObject profile : postureProfileTunnelObjects) {
                results.add(new DevicePostureObject(profile.getType(), profile.getPostureId(),
                        profile.getResultCode(), profile.getName(), profile.getUdid()));
            }
        }
        return results;
    }

    public List<DevicePostureObject> getDeviceSessionId() {
        return getDevicePostureResult();
    }

    public List<DevicePostureObject> getConfigVersion() {
        return getDevicePostureResult();
    }

    public List<DevicePostureObject> getPolicyData() {
        return getDevicePostureResult();
    }

    /**
     * The posture results for the One ID library, each as its JSON text.
     */
    public List<String> getClientVersion() {
        List<String> results = new ArrayList<>();
        for (DevicePostureObject result : getDevicePostureResult()) {
            results.add(JsonManager.toJson(result));
        }
        return results;
    }

    /**
     * "" for a null or empty cloud name, else the prefix followed by the cloud name.
     */
    public static String buildHostName(String cloudName, String prefix) {
        if (cloudName == null || cloudName.isEmpty()) {
            return "";
        }
        return prefix + cloudName;
    }

    public static String getHostPrefix(ClientConfiguration configuration, String prefix) {
        return toPolicyDomains(configuration, prefix);
    }

    public static String getHostWithPrefix(ClientConfiguration configuration, String prefix) {
        return getHostPrefix(configuration, prefix);
    }

    public static String resolveHostName(ClientConfiguration configuration, String hostName) {
        return toPolicyDomains(configuration, hostName);
    }

    public static String resolvePacDataPath(ClientConfiguration configuration, String pacDataPath) {
        return toPolicyDomains(configuration, pacDataPath);
    }

    /**
     * When the company policy sets useIPv6LandetoDomains, its landetoDomains map gives the name to
     * use for each Landeto name (a host, a domain or a host prefix): the first key found in the text
     * is replaced by its value. Otherwise, or with no configuration or policy, the text is returned
     * as given.
     */
    private static String toPolicyDomains(ClientConfiguration configuration, String text) {
        if (text == null || text.isEmpty() || configuration == null || configuration.clientPolicy == null) {
            return text;
        }
        CompanyInfoObject companyInfo = configuration.clientPolicy.companyInfo;
        if (companyInfo == null || !companyInfo.useIPv6LandetoDomains || companyInfo.landetoDomains == null) {
            return text;
        }
        for (Map.Entry<String, String> domain : companyInfo.landetoDomains.entrySet()) {
            String name = domain.getKey();
            if (name != null && !name.isEmpty() && domain.getValue() != null && text.contains(name)) {
                return text.replace(name, domain.getValue());
            }
        }
        return text;
    }

    /**
     * The private key and the SMCA cookie print only as HIDDEN or null.
     */
    @Override
    public String toString() {
        return "clientPolicy : {" + clientPolicy + "}" +
                ", aupData : {" + aupData + "}" +
                ", zpnObject : {" + zpnObject + "}" +
                ", postureProfileTunnelObjects : " + postureProfileTunnelObjects +
                ", maHostname : " + maHostname +
                ", smcaRegistrationCookie : " + ((smcaRegistrationCookie != null) ? "HIDDEN" : null) +
                ", zpnPrivateKey : " + ((zpnPrivateKey != null) ? "HIDDEN" : null) +
                ", isZidMigrating : " + isZidMigrating +
                ", proxyTurnedOff : " + proxyTurnedOff +
                ", proxyTurnedOffUTCTimestamp : " + proxyTurnedOffUTCTimestamp +
                ", zpnTurnedOff : " + zpnTurnedOff +
                ", scheduleZiaReactivationOnPolicyChange : " + scheduleZiaReactivationOnPolicyChange +
                ", trayNotificationsUserControl : " + trayNotificationsUserControl +
                ", zpaReauthNotificationUserControl : " + zpaReauthNotificationUserControl;
    }
}

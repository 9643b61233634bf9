/*
 * Exposes one method per server operation, each of which builds the matching manager from its
 * arguments. The manager and its class go to a new ServerInteractor, whose makeServerRequest
 * receives the single subscriber given to the constructor. All results from one instance therefore
 * reach the same subscriber. Each method returns the Subscription that makeServerRequest produces.
 * The subscriber is the only state kept, so the calls have no required order.
 */
package com.landeto.business.interactor;

import com.landeto.business.managers.AndroidApplicationManager;
import com.landeto.business.managers.AupManager;
import com.landeto.business.managers.CloudManager;
import com.landeto.business.managers.DeviceDeregisterManager;
import com.landeto.business.managers.DeviceRegistrationManager;
import com.landeto.business.managers.KeepAliveManager;
import com.landeto.business.managers.LoginManager;
import com.landeto.business.managers.MobileAdminIDPManager;
import com.landeto.business.managers.PolicyManager;
import com.landeto.business.managers.ReportIssueManager;
import com.landeto.business.managers.SamlManager;
import com.landeto.business.managers.UserTypeManager;
import com.landeto.business.managers.ZPAManager;
import com.landeto.business.requestcontracts.CloudAupContract;
import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.business.requestcontracts.MobileAdminIDPRequestContract;
import com.landeto.business.requestcontracts.ReportIssueContract;
import com.landeto.business.requestcontracts.UserTypeRequestContract;
import com.landeto.enums.ServiceTypeEnum;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.ServerResponseObject;

import rx.Subscriber;
import rx.Subscription;

public class APIInteractor {

    /**
     * Shared by every request from this instance; it is set once in the constructor and never
     * replaced.
     */
    private Subscriber<ServerResponseObject> subscriber;

    public APIInteractor(Subscriber<ServerResponseObject> subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * sessionId fills the manager constructor's deviceId parameter, which both deregister
     * contracts send as their deviceId.
     */
    public Subscription deviceDeregister(ServiceTypeEnum serviceType, String loginName, DeviceObject deviceObject, String sessionId, String cloudName){
        return callServerInteractor(new DeviceDeregisterManager(serviceType, loginName, deviceObject, sessionId, cloudName), DeviceDeregisterManager.class);
    }

    public Subscription updatePolicy(String sessionId, DeviceObject deviceObject, String cloudName){
        // Uses PolicyManager's four-argument constructor with a literal true, unlike the two-flag
        // constructor DeviceRegistrationManager uses when it hands a registration reply to
        // PolicyManager.
        return callServerInteractor(new PolicyManager(sessionId, deviceObject, cloudName, true), PolicyManager.class);
    }
    public Subscription deviceRegister(ServiceTypeEnum serviceType, String loginName, DeviceObject deviceObject, String phone, String authMethod, String authVersion, String cloudName){
        return callServerInteractor(new DeviceRegistrationManager(serviceType, loginName, deviceObject, phone, authMethod, authVersion, cloudName), DeviceRegistrationManager.class);
    }

    public Subscription reportIssue(ReportIssueContract reportIssueContract){
        return callServerInteractor(new ReportIssueManager(reportIssueContract), ReportIssueManager.class);
    }

    public Subscription getCloud(String cloudaupContract){
        // The string becomes the first constructor argument of a CloudAupContract whose second
        // argument is empty; CloudManager then sets the device type and sends the contract's
        // loginName.
        return callServerInteractor(new CloudManager(new CloudAupContract(cloudaupContract, "")), CloudManager.class);
    }

    public Subscription getAup(String cloudaupContract, String cloud){
        // Same contract shape as getCloud; cloud is passed to the manager separately and becomes
        // its cloudName.
        return callServerInteractor(new AupManager(new CloudAupContract(cloudaupContract, ""), cloud), AupManager.class);
    }

    public Subscription getUserType(String loginName, String userPwd, String cloudName, String userType, String lastGSID, String fid, String appType){
        // All seven values are packed into one UserTypeRequestContract in the order they arrive.
        return callServerInteractor(new UserTypeManager(new UserTypeRequestContract(loginName, userPwd, cloudName, userType, lastGSID, fid, appType)), UserTypeManager.class);
    }

    public Subscription processMobileAdminIDPRequest(String responseURL, String cloudName){
        return callServerInteractor(new MobileAdminIDPManager(new MobileAdminIDPRequestContract(responseURL, cloudName)), MobileAdminIDPManager.class);
    }

    public Subscription samlRedirect(String lastGsid, String cloudName){
        // Builds the ServerInteractor inline rather than through callServerInteractor, but makes
        // the same makeServerRequest call with the shared subscriber.
        return new ServerInteractor(new SamlManager(lastGsid, cloudName), SamlManager.class).makeServerRequest(subscriber);
    }

    public Subscription doLogin(String name, String pwd, String mfa, String lastGsid, String cloudName){
        return callServerInteractor(new LoginManager(new LoginRequestContract(name, pwd, mfa, lastGsid, cloudName)), LoginManager.class);
    }

    public Subscription sendKeepAlive(String sessionID, DeviceObject deviceObject, String oldZpnId, String udId, String cloudName){
        return callServerInteractor(new KeepAliveManager(sessionID, deviceObject, oldZpnId, udId, cloudName), KeepAliveManager.class);
    }

    public Subscription uploadApps(String sessionID, String cloudName, String deviceId){
        // Arguments are matched by position, so sessionID fills the constructor's deviceId slot
        // and deviceId fills its udId slot.
        return callServerInteractor(new AndroidApplicationManager(cloudName, sessionID, deviceId), AndroidApplicationManager.class);
    }

    public Subscription zpaRedirect(String cloudName){
        return callServerInteractor(new ZPAManager(cloudName), ZPAManager.class);
    }

    /**
     * Common path for every method except samlRedirect: a fresh ServerInteractor per call means
     * nothing carries over between requests except the subscriber.
     */
    private Subscription callServerInteractor(Object manager, Class<?> cls){
        return new ServerInteractor(manager, cls).makeServerRequest(subscriber);
    }
}

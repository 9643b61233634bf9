package com.landeto.tray.business.requestcontracts;

import androidx.annotation.NonNull;

import w3.c_2;

/**
 * Service state update body. Fields are boxed, so one that is never assigned stays null, which is
 * distinct from 0.
 */
public class UpdateServicesContract {

    @c_2("ziaEnabled")
    public Integer ziaEnabled;
    @c_2("ziaHealth")
    public Integer ziaHealth;
    @c_2("zpaEnabled")
    public Integer zpaEnabled;
    @c_2("zpaHealth")
    public Integer zpaHealth;
    @c_2("zdxEnabled")
    public Integer zdxEnabled;
    @c_2("zdxHealth")
    public Integer zdxHealth;
    @c_2("zadEnabled")
    public Integer zadEnabled;
    @c_2("zadHealth")
    public Integer zadHealth;
    @c_2("zdpEnabled")
    public Integer zdpEnabled;
    @c_2("zdpHealth")
    public Integer zdpHealth;
    @c_2("deviceTrust")
    public Byte deviceTrust;
    @c_2("serviceId")
    public String serviceId;
    @c_2("reason")
    public String reason;

    public UpdateServicesContract(String serviceId, String reason) {
        this.serviceId = serviceId;
        this.reason = reason;
    }

    /**
     * Empty form for callers that assign the fields one by one.
     */
    public UpdateServicesContract() {

    }

    @NonNull
    @Override
    public String toString() {
        // super is Object here, so the text starts with the class name and identity hash, not with
        // field data.
        return "UpdateServicesContract : {" + super.toString() + "}" +
                ", ziaEnabled : " + ziaEnabled +
                ", ziaHealth : " + ziaHealth +
                ", zpaEnabled : " + zpaEnabled +
                ", zpaHealth : " + zpaHealth +
                ", zdxEnabled : " + zdxEnabled +
                ", zdxHealth : " + zdxHealth +
                ", zadEnabled : " + zadEnabled +
                ", zadHealth : " + zadHealth +
                ", zdpEnabled : " + zdpEnabled +
                ", zdpHealth : " + zdpHealth +
                ", serviceId : " + serviceId +
                ", reason : " + reason +
                ", deviceTrust : " + deviceTrust;
    }
}

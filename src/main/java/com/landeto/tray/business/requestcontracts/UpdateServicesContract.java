/*
 * Gson request body that reports, for each service, whether it is enabled and its health, along
 * with device trust, a service id and a reason. A caller can start empty and set only the values
 * it has, or start with just the id and reason.
 */
package com.landeto.tray.business.requestcontracts;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class UpdateServicesContract {

    /**
     * Boxed Integer and Byte types let an unset value stay null rather than default to 0, so an
     * unreported service can be told apart from a reported 0.
     */
    @SerializedName("ziaEnabled")
    public Integer ziaEnabled;
    @SerializedName("ziaHealth")
    public Integer ziaHealth;
    @SerializedName("zpaEnabled")
    public Integer zpaEnabled;
    @SerializedName("zpaHealth")
    public Integer zpaHealth;
    @SerializedName("zdxEnabled")
    public Integer zdxEnabled;
    @SerializedName("zdxHealth")
    public Integer zdxHealth;
    @SerializedName("zadEnabled")
    public Integer zadEnabled;
    @SerializedName("zadHealth")
    public Integer zadHealth;
    @SerializedName("zdpEnabled")
    public Integer zdpEnabled;
    @SerializedName("zdpHealth")
    public Integer zdpHealth;
    @SerializedName("deviceTrust")
    public Byte deviceTrust;
    @SerializedName("serviceId")
    public String serviceId;
    @SerializedName("reason")
    public String reason;

    public UpdateServicesContract(String serviceId, String reason) {
        this.serviceId = serviceId;
        this.reason = reason;
    }

    public UpdateServicesContract() {

    }

    @NonNull
    @Override
    public String toString() {
        // super.toString() adds Object's class-name-and-hash form, and unset fields print as null.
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

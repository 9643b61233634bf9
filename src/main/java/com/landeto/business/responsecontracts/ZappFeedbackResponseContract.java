/*
 * Feedback submission reply; unlike most sibling contracts, success is a boolean here, alongside
 * whether a ticket was submitted, an error and a log URL.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ZappFeedbackResponseContract
{
    @SerializedName("success")
    public boolean success;

    @SerializedName("ticketSubmitted")
    public boolean ticketSubmitted;

    @SerializedName("error")
    public String error;

    @SerializedName("logUrl")
    public String logUrl;

}

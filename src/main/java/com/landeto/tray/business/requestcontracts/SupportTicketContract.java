/*
 * Gson request body for a support request. The full constructor takes category and priority as
 * display labels and turns each into its numeric code through the two parse methods. The short
 * constructor fills only the request type, user name, email and file extension field, so the
 * numeric fields stay 0 and the other text fields stay null. toString hides personal fields so the
 * object can be logged.
 */
package com.landeto.tray.business.requestcontracts;

import androidx.annotation.NonNull;

import app.codes.FailureCategory;
import app.codes.Priority;

import com.google.gson.annotations.SerializedName;

public class SupportTicketContract {

    //region GENERAL
    @SerializedName("requestType")
    public int requestType;
    @SerializedName("user_name")
    public final String userName;
    @SerializedName("user_email")
    public final String userEmail;
    @SerializedName("fileExtension")
    public String fileExtension = "enc2";
    //endregion

    @SerializedName("sub_area")
    public int subArea;
    @SerializedName("priority")
    public int priority;
    @SerializedName("zendesk_ticket")
    public int zendeskTicket;
    @SerializedName("company_orgid")
    public int companyOrgId;
    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("user_comments")
    public String userComments;
    @SerializedName("user_subject")
    public String userSubject;
    @SerializedName("user_cclist")
    public String userCCList;

    public SupportTicketContract(int requestType,
                                 String userName,
                                 String suportEmail,
                                 String userComments,
                                 String userSubject,
                                 String userCCList,
                                 String category,
                                 String priority,
                                 int zendeskTicket,
                                 int orgId,
                                 String appVersion,
                                 String fileExtension) {
        this.requestType = requestType;
        this.userName = userName;
        this.userEmail = suportEmail;
        this.userComments = userComments;
        this.userSubject = userSubject;
        this.userCCList = userCCList;
        // Labels match exactly and are case-sensitive, and unknown text becomes
        // FailureCategory.OTHER; a null category or priority throws NullPointerException, because
        // switching on a null String does.
        this.subArea = parseSubArea(category).getCode();
        this.priority = parsePriority(priority).getCode();
        this.zendeskTicket = zendeskTicket;
        this.companyOrgId = orgId;
        this.appVersion = appVersion;
        this.fileExtension = fileExtension;
    }

    public SupportTicketContract(int requestType, String userName,
                                 String supportEmail, String externalAppDataUrl) {
        this.requestType = requestType;
        this.userName = userName;
        this.userEmail = supportEmail;
        // The fourth argument is stored as fileExtension and replaces the default value.
        this.fileExtension = externalAppDataUrl;
    }

    @NonNull
    @Override
    public String toString() {
        // Company org id always prints as the mask, and each personal string prints the mask when
        // set or the word null when absent, so logs show whether a value is present without its
        // content; the numeric codes, app version, file extension and request type print as they
        // are.
        String mask = "HIDDEN";
        return "subArea : " + subArea + ", priority : " + priority + ", "
                + "zendeskTicket : " + zendeskTicket + ", companyOrgId : " + mask + ", userName : "
                + (userName != null ? mask : "null") + ", userEmail : "
                + (userEmail != null ? mask : "null") + ", userComments : "
                + (userComments != null ? mask : "null") + ", userSubject : "
                + (userSubject != null ? mask : "null") + ", userCCList : "
                + (userCCList != null ? mask : "null") + ", appVersion : "
                + appVersion + ", fileExtension : " + fileExtension + ", requestType : " + requestType;
    }

    /**
     * "Medium" gives NORMAL, "High" gives HIGH and "Urgent" gives URGENT; anything else, including
     * "Low" or "medium", falls through to LOW.
     */
    private Priority parsePriority(@NonNull String priorityCode) {
        switch (priorityCode) {
            case "Medium":
                return Priority.NORMAL;
            case "High":
                return Priority.HIGH;
            case "Urgent":
                return Priority.URGENT;
            default:
                return Priority.LOW;
        }
    }

    /**
     * The match is on exact text: "Network Connectivity" gives NETWORK_CONNECTIVITY, while
     * "network connectivity" gives OTHER.
     */
    private FailureCategory parseSubArea(@NonNull String subAreaCode) {
        switch (subAreaCode) {
            case "Landeto Connect Availability":
                return FailureCategory.LANDETO_CONNECT_AVAILABILITY;
            case "User Interface":
                return FailureCategory.USER_INTERFACE;
            case "Network Connectivity":
                return FailureCategory.NETWORK_CONNECTIVITY;
            case "Authentication":
                return FailureCategory.AUTHENTICATION;
            default:
                return FailureCategory.OTHER;
        }
    }
}

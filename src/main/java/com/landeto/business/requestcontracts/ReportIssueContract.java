/*
 * Builds the body for reporting an issue. The constructor copies the user and account details and
 * turns the ticket type and priority labels into enum integer values through two private lookups.
 * The log file path is held privately and is readable only through getLogFile.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;
import com.landeto.enums.ZendeskSubAreaEnum;
import com.landeto.enums.ZendeskTicketPriorityEnum;

/**
 * Class that represents the parameters expected by the REPORT_ISSUE method
 */
public class ReportIssueContract {

    @SerializedName("user_name")
    public String userName;

    @SerializedName("user_email")
    public String userEmail;

    @SerializedName("user_comments")
    public String userComments;

    @SerializedName("user_subject")
    public String userSubject;

    @SerializedName("user_cclist")
    public String userCCList;

    @SerializedName("sub_area")
    public int subArea;

    @SerializedName("priority")
    public int priority;

    @SerializedName("account_type")
    public int accountType;

    @SerializedName("zendesk_ticket")
    public int zendeskTicket;

    @SerializedName("company_orgid")
    public int companyOrgId;

    @SerializedName("companyadmin_email")
    public String companyAdminEmail;

    @SerializedName("app_version")
    public String appVersion;

    private String logFile;

    public ReportIssueContract(String userName,String userEmail,String userComments,
                               String userSubject,String ccList,String ticketType,
                               String priorityLevel,int accountType,int zendeskTicket,
                               int orgId,String companyAdminEmail,String appVersion,
                               String logFile){
        this.userName = userName;
        this.userEmail = userEmail;
        this.userComments = userComments;
        this.userSubject = userSubject;
        this.userCCList = ccList;
        // Example: "Network Connectivity" maps to NETWORK_CONNECTIVITY, while any unmatched label
        // such as "Billing" falls through to OTHER.
        this.subArea = getSubAreaFromString(ticketType).getValue();
        this.priority = getPriorityFromString(priorityLevel).getValue();
        this.accountType = accountType;
        this.zendeskTicket = zendeskTicket;
        this.companyOrgId = orgId;
        this.companyAdminEmail = companyAdminEmail;
        this.appVersion = appVersion;
        this.logFile = logFile;
    }

    /**
     * Returns the log file path given to the constructor; there is no setter.
     */
    public String getLogFile() {
        return this.logFile;
    }

    private ZendeskSubAreaEnum getSubAreaFromString(String subAreaStr){
        // A switch on a null string throws NullPointerException, so ticketType and priorityLevel
        // must be non-null. Matching is exact and case-sensitive, so "authentication" lands on
        // OTHER.
        switch (subAreaStr){
            case "Authentication":
                return ZendeskSubAreaEnum.AUTHENTICATION;
            case "Network Connectivity":
                return ZendeskSubAreaEnum.NETWORK_CONNECTIVITY;
            case "User Interface":
                return ZendeskSubAreaEnum.USER_INTERFACE;
            case "Landeto Connect Availability":
                return ZendeskSubAreaEnum.LANDETO_CONNECT_AVAILABILITY;
            default:
                return ZendeskSubAreaEnum.OTHER;
        }
    }

    private ZendeskTicketPriorityEnum getPriorityFromString(String priority){
        switch (priority){
            case "Urgent":
                return ZendeskTicketPriorityEnum.URGENT;
            case "High":
                return ZendeskTicketPriorityEnum.HIGH;
            // The label "Medium" maps to NORMAL, not to a value named medium.
            case "Medium":
                return ZendeskTicketPriorityEnum.NORMAL;
            case "Low":
                return ZendeskTicketPriorityEnum.LOW;
            // Unknown labels default to LOW, the same as "Low".
            default:
                return ZendeskTicketPriorityEnum.LOW;
        }
    }
}

/*
 * Sends a user's issue report through AuthLibraryInterface.reportAnIssue, as JSON built from the
 * contract plus its log file, and turns the reply into a ServerResponseObject.
 */
package com.landeto.business.managers;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.ReportIssueContract;
import com.landeto.business.responsecontracts.ZappFeedbackResponseContract;
import com.landeto.enums.ErrorCodeEnum;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.utilities.JsonManager;

public class ReportIssueManager extends BaseBusinessManager {

    private static final String TAG = "ReportIssueManager";

    /**
     * Supplies both the JSON body and, through getLogFile, the attached log.
     */
    private ReportIssueContract reportIssueContract;

    public ReportIssueManager(ReportIssueContract reportIssueContract) {
        this.reportIssueContract = reportIssueContract;
    }

    @Override
    public ServerResponseObject sendRequest() {
        String responseString = AuthLibraryInterface.reportAnIssue(JsonManager.parseObjectToJsonString(reportIssueContract), reportIssueContract.getLogFile());

        return processResponseString(responseString);
    }

    @Override
    protected ServerResponseObject processResponseString(String responseString) {
        // The full raw reply is logged before parsing.
        ZLogger.v(TAG, responseString);

        // A failure with UNKNOWN_ERROR, returned unchanged when parsing throws or success is
        // false.
        ServerResponseObject serverResponseObject = new ServerResponseObject(false, ErrorCodeEnum.UNKNOWN_ERROR.getValue(), "");
        try {

            ZappFeedbackResponseContract reportIssueResponse = (ZappFeedbackResponseContract) super.parseResponse(responseString, ZappFeedbackResponseContract.class);
            // Here success is a boolean field rather than a string, and the parsed contract itself
            // becomes the response object.
            if (reportIssueResponse.success) {
                serverResponseObject.setSuccess(true);
                serverResponseObject.setErrorCode(ErrorCodeEnum.NO_ERROR.getValue());
                serverResponseObject.setResponseObject(reportIssueResponse);
            }
        } catch (Exception e) {
            ZLogger.v(TAG, "Error processing report an issue response");
        }

        return serverResponseObject;
    }
}

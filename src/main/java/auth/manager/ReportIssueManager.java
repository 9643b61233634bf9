/*
 * Files a support report: the constructor holds the ticket contract and text fields, sendRequest
 * serializes the contract and passes everything to AuthLibraryInterface.reportAnIssue, and
 * processReportResponse turns the JSON reply into a ServerResponseObject.
 */
package auth.manager;

import app.codes.ApiErrorCode;
import errors.ExceptionUtils;
import app.tunnel.LogLevel;
import app.api.response.LogUploadResponse;
import app.util.JsonManager;

import android.util.Log;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.authinterface.AuthLibraryInterface;
import com.landeto.tray.business.requestcontracts.SupportTicketContract;
import com.landeto.tray.modelobjects.ServerResponseObject;

public class ReportIssueManager extends AuthManagerBase {

    private final String TAG = "ReportIssueManager";

    private final SupportTicketContract contract;
    private final String subject;
    private final String message;
    private final String logFilePath;
    private final String appVersion;
    private final String osVersion;

    /**
     * reportIssueContract is dereferenced for logging, so it must not be null.
     */
    public ReportIssueManager(SupportTicketContract reportIssueContract, String subject, String message, String logFilePath, String appVersion, String osVersion) {
        String reportIssueContractParam = "ReportIssueContract being send to AuthLib : {" + reportIssueContract.toString() + "}";

        ZLogger.v(TAG, reportIssueContractParam);
        contract = reportIssueContract;
        this.subject = subject;
        this.message = message;
        this.logFilePath = logFilePath;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
    }

    @Override
    public ServerResponseObject sendRequest() {
        // The contract is sent as a JSON string, while the other fields are passed as given.
        String reportDetails = AuthLibraryInterface.reportAnIssue(JsonManager.toJson(contract),
                this.subject,
                this.message,
                this.logFilePath,
                this.appVersion,
                this.osVersion);

        return processReportResponse(reportDetails);
    }

    /**
     * Null, empty or unparseable replies return a failure with UNKNOWN_ERROR. A successful reply
     * returns NO_ERROR with the parsed object attached. Otherwise the reply's error string becomes
     * the code.
     */
    protected ServerResponseObject processReportResponse(String jsonString) {
        // The raw reply is logged before validation, so null or empty replies are logged too.
        ZLogger.logWithCallback(TAG, jsonString, LogLevel.DEBUG);

        ServerResponseObject failedResponse = new ServerResponseObject(false, ApiErrorCode.UNKNOWN_ERROR.getCode(), "");

        try {
            if(jsonString == null || jsonString.isEmpty()) {
                throw new Exception("Response is null or empty");
            }

            LogUploadResponse logUploadResponse = super.fromJson(jsonString, LogUploadResponse.class);
            if (logUploadResponse == null) {
                throw new Exception("Failed to parse ZappFeedbackResponseContract");
            }
            ZLogger.v(TAG, "ZappFeedbackResponse being received from MA : {" + logUploadResponse.toString() + "}");

            if (logUploadResponse.success) {
                failedResponse.setSuccess(true);
                failedResponse.setErrorCode(ApiErrorCode.NO_ERROR.getCode());
                failedResponse.setResponseObject(logUploadResponse);
            } else {
                // Example: error "401" gives code 401. A null or non-numeric error throws, and the
                // catch returns the response with UNKNOWN_ERROR still set.
                failedResponse.setErrorCode(Integer.parseInt(logUploadResponse.error));
            }

            return failedResponse;

        } catch (Exception e) {
            ZLogger.e(TAG, "Error processing report an issue response: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " +  ExceptionUtils.formatException(e));
            return failedResponse;
        }
    }

}

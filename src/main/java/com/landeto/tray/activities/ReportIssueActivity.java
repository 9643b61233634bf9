/*
 * Collects a problem report from the user, optionally with one attached file, and uploads it
 * together with an encrypted log bundle. Send switches logging to verbose if needed, validates the
 * form, shows a progress dialog and queues collectAndSendLogs with LogFetchManager.submitTask.
 * That method copies the attachment to a temp file, builds the bundle, deletes the copy and calls
 * submitReport. Outcomes are posted to messageHandler as LogErrorCode codes, and
 * showMessageForCode turns such a code into a result dialog and notification. The errorCode field
 * carries the server's error code from the upload callback to that dialog, and
 * Application.decrementVerboseLogCountdown is called on the failure exits and in both upload
 * callbacks.
 */
package com.landeto.tray.activities;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import requests.AppUploadRequest;
import callbacks.ResponseCallback;

import app.tunnel.LogLevel;
import app.tunnel.NotificationType;
import app.tunnel.Severity;

import config.ClientConfiguration;

import store.ConfigStore;

import auth.manager.LogFetchManager;

import app.codes.LogErrorCode;

import requests.RequestType;

import app.diagnostics.UserIdUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationInfoObject;
import com.landeto.tray.application.Application;
import com.landeto.tray.business.requestcontracts.SupportTicketContract;
import com.landeto.tray.customviews.ScrollingEditText;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.FileManager;
import com.landeto.tray.modelobjects.ServerResponseObject;

import dialogs.AppDialog;
import dialogs.ProgressDialog;

import errors.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportIssueActivity extends BaseActivity {

    private EditText titleInput;
    private TextView supportEmailView;
    private EditText ccEmailInput;
    private ScrollingEditText descriptionInput;
    private Spinner categorySpinner;
    private Spinner severitySpinner;
    private TextView attachmentNameView;
    /**
     * Content or file URI of the accepted attachment. It is null when nothing was picked or the
     * last pick was rejected, and in that case collectAndSendLogs skips the copy step.
     */
    private Uri attachmentUri;
    /**
     * Read in onCreate for the support address, then read again in collectAndSendLogs before the
     * bundle is built, so the upload uses the latest configuration.
     */
    private ClientConfiguration configHolder;
    private ActivityResultLauncher<Intent> filePickerLauncher;
    /**
     * Server error code from a failed upload. It is reset to 0 at each submit start and passed to
     * getLearnMoreUrl when the result dialog is built.
     */
    private int errorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("ReportIssueActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_report_issue);

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            ZLogger.e("ReportIssueActivity", "getSupportActionBar() is null");
        }

        configHolder = ConfigStore.getInstance().getConfiguration();
        titleInput = findViewById(ViewIds.issue_title);
        supportEmailView = findViewById(ViewIds.support_email);
        // The recipient view is disabled so the user cannot edit it. The text comes from the
        // company policy when the whole clientPolicy/companyInfo chain is present, otherwise from
        // a fixed fallback address.
        supportEmailView.setEnabled(false);
        if (configHolder != null && configHolder.clientPolicy != null && configHolder.clientPolicy.companyInfo != null) {
            supportEmailView.setText(configHolder.clientPolicy.companyInfo.supportAdminEmail);
        } else {
            supportEmailView.setText("support-mobile@vendor.example");
        }
        ccEmailInput = findViewById(ViewIds.cc_email);
        descriptionInput = findViewById(ViewIds.description_text);
        categorySpinner = findViewById(ViewIds.category_spinner);
        severitySpinner = findViewById(ViewIds.severity_spinner);
        Button sendButton = findViewById(ViewIds.send_button);
        Button cancelButton = findViewById(ViewIds.cancel_button);
        Button attachmentButton = findViewById(ViewIds.attachment_button);
        attachmentNameView = findViewById(ViewIds.attachment_name);

        attachmentButton.setOnClickListener(this::onAttachClicked);
        sendButton.setOnClickListener(this::onSendClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        // Shown by startSubmitProcess and dismissed in showMessageForCode once a result code
        // arrives.
        progressDialog = ProgressDialog.create(this, getString(StringIds.report_issue_progress));

        // Registered during onCreate because AndroidX requires result launchers to be registered
        // before the activity is started. Picker results arrive in onFilePicked.
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFilePicked
        );
    }

    @Override
    protected void onDestroy() {
        ZLogger.d("ReportIssueActivity", "onDestroy called");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ZLogger.d("ReportIssueActivity", "Home selected, Navigating to Main Activity");
            navigateToMain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Accepts a picked file only if a display name can be found and its size is at most 1,048,576
     * bytes (1 MiB). The name comes from FileManager.resolveFileName, with the URI's last path
     * segment as fallback. A pick whose result is not RESULT_OK changes nothing, so an earlier
     * attachment stays.
     */
    private void onFilePicked(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK) {

            if (result.getData() != null) {

                attachmentUri = result.getData().getData();
                String uriName = attachmentUri != null
                        ? FileManager.resolveFileName(this, attachmentUri)
                        : null;

                if (uriName == null && attachmentUri != null) {
                    uriName = attachmentUri.getLastPathSegment();
                }

                if (uriName == null) {
                    Toast.makeText(this, StringIds.report_issue_invalid_file_name, Toast.LENGTH_LONG).show();
                    ZLogger.logToast("ReportIssueActivity", getString(StringIds.report_issue_invalid_file_name));
                    attachmentUri = null;

                } else {
                            // getFileSize returns -1 when the size is unknown, and -1 passes this
                            // check. For example, a 2,000,000-byte video is rejected, while a
                            // provider with no SIZE column is accepted.
                            long fileSize = getFileSize(attachmentUri);
                            if (fileSize <= 1048576L) {
                                attachmentNameView.setText(uriName);
                                ZLogger.i("ReportIssueActivity", "Uri: " + uriName);
                                return;
                            } else {
                                Toast.makeText(this, StringIds.report_issue_invalid_file_size, Toast.LENGTH_LONG).show();
                                ZLogger.logToast("ReportIssueActivity", getString(StringIds.report_issue_invalid_file_size));
                                // The picked file is deleted only when its name is an absolute
                                // path inside this app's cache directory and contains no "..". A
                                // failed delete is logged or ignored, and the attachment is
                                // dropped either way.
                                if (!uriName.contains("..") && uriName.startsWith(getCacheDir().getAbsolutePath())) {
                                    try {
                                        File fileToDelete = new File(uriName);
                                        if (!fileToDelete.delete()) {
                                            ZLogger.e("ReportIssueActivity", "File delete failed for: " + fileToDelete.getName());
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            attachmentUri = null;
                }
            }
            // Reached for every OK result except an accepted file, so the label is cleared after a
            // rejection or when the result carries no data.
            attachmentNameView.setText("");
        }
    }

    /**
     * Goes back to MainActivity through up-navigation. The home navigation string id is passed
     * inside a Bundle stored under the same OPTION_TAG key as the extra.
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", StringIds.navigation_home);
        intent.putExtra("OPTION_TAG", bundle);
        NavUtils.navigateUpTo(this, intent);
    }

    private void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String[] supportedTypes = new String[]{
                "text/plain",
                "image/jpeg",
                "image/png",
                "video/webm",
                "video/mpeg",
                "video/mp4",
                "application/zip",
                "application/x-zip-compressed",
        };
        // The wildcard type together with EXTRA_MIME_TYPES lets one ACTION_GET_CONTENT request
        // name the several text, image, video and zip types listed above, which a single setType
        // value cannot.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, supportedTypes);
        Intent chooser = Intent.createChooser(intent, "Choose a file");
        filePickerLauncher.launch(chooser);
    }

    /**
     * Returns the size in bytes. For file URIs this is the File length, which is 0 if the file is
     * missing. Otherwise it is the OpenableColumns.SIZE value from the content resolver, or -1
     * when there is no cursor, no row or no SIZE column.
     */
    private long getFileSize(Uri fileUri) {
        if (fileUri.getScheme() != null && fileUri.getScheme().equalsIgnoreCase("file")) {
            return new File(fileUri.getPath()).length();
        }
        android.database.Cursor returnCursor = getContentResolver().query(fileUri, null, null, null, null);
        long size = -1;
        if (returnCursor != null) {
            if (returnCursor.moveToFirst()) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0) {
                    size = returnCursor.getLong(sizeIndex);
                }
            }
            returnCursor.close();
        }
        return size;
    }

    /**
     * Matches the click-listener shape so the learn-more link can call openUrl.
     */
    private void openLink(String url, View v) {
        openUrl(url);
    }

    private void onDialogContinue(TextView result_message, AppDialog confirmationDialog, View v) {
        ZLogger.d("ReportIssueActivity", result_message.getText().toString() + " calling Main Activity");
        confirmationDialog.dismiss();
        navigateToMain();
    }

    private void onAttachClicked(View view) {
        ZLogger.d("ReportIssueActivity", "attachFile: Report An Issue");
        launchFilePicker();
    }

    /**
     * Switches to verbose logging when another mode is active, and raises the app's verbose export
     * count only in that case. Both branches then start the same submit.
     */
    private void onSendClicked(View view) {
        ZLogger.d("ReportIssueActivity", "Send: Report An Issue");
        // If current log mode is not VERBOSE, we enable verbose mode.
        if (preferences.getLogMode() != LogLevel.VERBOSE.getLevel()) {
            ZLogger.d("ReportIssueActivity", "Current log mode is : " + preferences.getLogMode());
            setLogMode(LogLevel.VERBOSE.getLevel());
            //Set current verbose log countdown.
            appConfig.setVerboseLogExportCount(appConfig.getVerboseLogExportCount() + 1); //set current count of verbose log mode.
            startSubmitProcess();
        } else {
            ZLogger.d("ReportIssueActivity", "Current log mode is already Verbose");
            startSubmitProcess();
        }
    }

    private void onCancelClicked(View view) {
        ZLogger.d("ReportIssueActivity", "Cancelled reporting an issue, calling Main Activity");
        navigateToMain();
    }

    /**
     * Builds and sends the support bundle. Any exception, including a NullPointerException from
     * missing policy fields, is caught below, decrements the countdown and is reported as
     * LOG_COLLECT_FAILED.
     */
    private void collectAndSendLogs() {
        ZLogger.i("ReportIssueActivity", "reportLogs: Run called");
        try {
            FileManager fileManager = new FileManager(Application.getAppContext());
            List<String> zipFileNames = new ArrayList<>();

            String externalZipName = "";
            if (attachmentUri != null) {
                // The attachment is copied to a temporary file. Its name is added to the bundle
                // list only when it is non-empty and contains no "..".
                externalZipName = fileManager.copyUriToTempFile(attachmentUri);;
                if(externalZipName != null && !externalZipName.isEmpty() && !externalZipName.contains("..")) {
                    zipFileNames.add(externalZipName);
                }
            } else {
                ZLogger.d("ReportIssueActivity", "No additional attachment for support bundle.");
            }
            // Read again so the bundle uses the current log file extension and public key.
            configHolder = ConfigStore.getInstance().getConfiguration();
            //Collect all logs and create support bundle.
            String supportBundle = fileManager.createEncryptedBundle(zipFileNames,
                    false,
                    configHolder.clientPolicy.companyInfo.zappLogsFileExtension,
                    configHolder.clientPolicy.companyInfo.zappLogsPublicKey);

            // The temp copy is deleted as soon as the bundle exists, whether or not it was added
            // to the list.
            if (externalZipName != null && !externalZipName.isEmpty()) {
                File fileToDelete = new File(externalZipName);
                if (!fileToDelete.delete()) {
                    ZLogger.e("ReportIssueActivity", "File delete failed for: " + fileToDelete.getName());
                }
            }

            //Submit report.
            String logFile = supportBundle;
            // The subject is the localized format filled with the app version, the title text and
            // the stored user name.
            String logSubject = String.format(getResources().getString(StringIds.feedback_email_subject),
                    Application.getAppVersionName(),
                    titleInput.getText().toString(),
                    AppPreferences.getInstance().getUserObject().getUserName());
            // A null or empty bundle path means collection failed. A missing category or severity
            // selection ends the attempt after decrementing the countdown, without posting a
            // message.
            if (logFile != null && !logFile.isEmpty()) {
                if (categorySpinner.getSelectedItem() != null && severitySpinner.getSelectedItem() != null) {
                    SupportTicketContract tc = new SupportTicketContract(RequestType.FEEDBACK.getValue(),
                            titleInput.getText().toString(),
                            supportEmailView.getText().toString(),
                            descriptionInput.getText().toString(),
                            logSubject,
                            ccEmailInput.getText().toString(),
                            categorySpinner.getSelectedItem().toString(),
                            severitySpinner.getSelectedItem().toString(),
                            0,
                            configHolder.clientPolicy.companyInfo.companyId,
                            Application.getAppVersionName(),
                            configHolder.clientPolicy.companyInfo.zappLogsFileExtension);
                    submitReport(tc, logFile);
                } else {
                    Application.decrementVerboseLogCountdown();
                }
            } else {
                messageHandler.sendEmptyMessage(LogErrorCode.LOG_COLLECT_FAILED.getCode());
                Application.decrementVerboseLogCountdown();
            }
        } catch (final Exception e) {
            Application.decrementVerboseLogCountdown();
            messageHandler.sendEmptyMessage(LogErrorCode.LOG_COLLECT_FAILED.getCode());
            ZLogger.e("ReportIssueActivity", "Exception in Report Issue thread : " + e.getLocalizedMessage());
            Log.e("ReportIssueActivity", "Exception: " + ExceptionUtils.getStackTraceString(e));
        }
        ZLogger.i("ReportIssueActivity", "Ending");
    }

    /**
     * If validation fails, the countdown is decremented and the form stays open for correction,
     * since validateInput has already marked the bad fields. Otherwise the old error code is
     * cleared before collection is queued with LogFetchManager.
     */
    private void startSubmitProcess() {
        if (!validateInput()) {
            Application.decrementVerboseLogCountdown();
            return;
        }
        ZLogger.d("ReportIssueActivity", "Showing Process Dialog for Reporting Issue");
        progressDialog.show();

        this.errorCode = 0;
        LogFetchManager.submitTask(this::collectAndSendLogs);
    }

    /**
     * Uploads the ticket and the bundle file with the user id and the company's mobile-support
     * host and keys. Both callbacks decrement the verbose countdown and delete the bundle file, so
     * the file exists only until the upload ends. A server-reported failure stores its code in
     * errorCode for the result dialog's learn-more link.
     */
    private void submitReport(SupportTicketContract tc, String logFile) {
        AppUploadRequest appUpload = new AppUploadRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onResponse(ServerResponseObject object) {
                Application.decrementVerboseLogCountdown(); //decrement verbose log count.
                if (logFile != null) {
                    File fileToDelete = new File(logFile);
                    if (!fileToDelete.delete()) {
                        ZLogger.e("ReportIssueActivity", "File delete failed for: " + fileToDelete.getName());
                    }
                }
                if (object.isSuccess()) {
                    messageHandler.sendEmptyMessage(LogErrorCode.NO_ERROR.getCode());
                } else {
                    ReportIssueActivity.this.errorCode = object.getErrorCode();
                    messageHandler.sendEmptyMessage(LogErrorCode.REPORT_ISSUE_ERROR.getCode());
                }
            }

            @Override
            public void onError(Throwable t) {
                ZLogger.logErrorWithTrace("ReportIssueActivity", "Error Occurred while reportIssue", t);
                Application.decrementVerboseLogCountdown(); //decrement verbose log count.
                if (logFile != null) {
                    File fileToDelete = new File(logFile);
                    if (!fileToDelete.delete()) {
                        ZLogger.e("ReportIssueActivity", "File delete failed for: " + fileToDelete.getName());
                    }
                }
                messageHandler.sendEmptyMessage(LogErrorCode.REPORT_ISSUE_ERROR.getCode());
            }

            @Override
            public void onComplete() {
            }
        });

        subscriptions.add(appUpload.upload(
                tc,
                logFile,
                Application.getAuthInfo().getUserId(),
                configHolder.clientPolicy.companyInfo.msHostname,
                configHolder.clientPolicy.companyInfo.mobileSupportApiKey,
                configHolder.clientPolicy.companyInfo.mobileSupportPublicKey));
    }

    private void setTextColorRes(TextView result_message, int colorResId) {
        result_message.setTextColor(getResources().getColor(colorResId, getTheme()));
    }

    private void showFieldError(EditText editText, String error) {
        editText.setError(error);
        editText.clearFocus();
    }

    /**
     * Both fields are checked before returning, so all errors show at once. The title must start
     * with a letter and contain only letters and spaces: "App crash" passes, while "Crash 2" and "
     * crash" fail. CC is optional; it is split on commas and each piece goes to
     * UserIdUtils.isValidEmail unchanged, so text after a comma keeps its leading space.
     */
    private boolean validateInput() {
        boolean isValid = true;

        if (TextUtils.isEmpty(titleInput.getText())) {
            showFieldError(titleInput, getResources().getString(StringIds.cant_be_blank));
            isValid = false;
        } else if (!titleInput.getText().toString().matches("^[A-Za-z]+[ A-Za-z]*$")) {
            showFieldError(titleInput, getResources().getString(StringIds.invalid_title));
            isValid = false;
        }

        if (!TextUtils.isEmpty(ccEmailInput.getText())) {
            String ccEmails[] = ccEmailInput.getText().toString().split(",");
            for (String cc_mail : ccEmails) {
                if (!UserIdUtils.isValidEmail(cc_mail)) {
                    showFieldError(ccEmailInput, getResources().getString(StringIds.invalid_email_format));
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Once the activity is destroyed, no dialog is built here and the code goes to the base
     * handling. Otherwise the progress dialog is dismissed, and a result dialog plus a system
     * notification are built for the code.
     */
    @Override
    public void showMessageForCode(int resultCode) {
        if (isDestroyed()) {
            super.showMessageForCode(resultCode);
            return;
        }

        dismissProgressDialog();

        NotificationInfoObject notificationInfoObject;
        LogErrorCode errorCode = LogErrorCode.fromCode(resultCode);

        AppDialog reportIssueDialog = new AppDialog(this, LayoutIds.report_issue_result,
                this.getString(StringIds.client_connector_title));

        TextView result_message = reportIssueDialog.findViewById(ViewIds.result_message);
        View dialog_continue = reportIssueDialog.findViewById(ViewIds.dialog_continue);
        TextView learn_more = reportIssueDialog.findViewById(ViewIds.learn_more);
        String learnMoreURL;

        // The link uses the server error code stored by submitReport, not resultCode. It is hidden
        // when no URL exists for that code, though its listener is still attached.
        learnMoreURL = getLearnMoreUrl(this.errorCode);
        if (learnMoreURL == null) {
            learn_more.setVisibility(View.GONE);
        }
        learn_more.setOnClickListener(v -> openLink(learnMoreURL, v));

        switch (errorCode) {
            case LOG_COLLECT_FAILED:
                result_message.setText(getResources().getString(StringIds.log_collect_failed));
                notificationInfoObject = new NotificationInfoObject(
                        NotificationType.ERROR_COLLECTING_LOGS,
                        Application.getAppContext().getString(NotificationType.ERROR_COLLECTING_LOGS.getMessageResId()),
                        Severity.CRITICAL, false);
                setTextColorRes(result_message, ColorIds.error_text);
                break;
            case NO_ERROR:
                notificationInfoObject = new NotificationInfoObject(
                        NotificationType.ISSUE_REPORTED,
                        Application.getAppContext().getString(NotificationType.ISSUE_REPORTED.getMessageResId()),
                        Severity.LOW, false);
                result_message.setText(getResources().getString(StringIds.report_issue_verify_result));
                setTextColorRes(result_message, ColorIds.success_text);
                // Only a successful report records the last report time.
                AppPreferences.getInstance().setLastReportIssueTime(System.currentTimeMillis());
                break;
            // Covers REPORT_ISSUE_ERROR and any other code.
            default:
                result_message.setText(getResources().getString(StringIds.report_issue_result));
                notificationInfoObject = new NotificationInfoObject(
                        NotificationType.ERROR_REPORTING_ISSUE,
                        Application.getAppContext().getString(NotificationType.ERROR_REPORTING_ISSUE.getMessageResId()),
                        Severity.CRITICAL, false);
                setTextColorRes(result_message, ColorIds.error_text);
        }
        showNotification(ReportIssueActivity.this, notificationInfoObject, StringIds.notification_status_action_text);
        ZLogger.d("ReportIssueActivity", "Showing Process Dialog for Report Issue: " + result_message.getText().toString());
        reportIssueDialog.show();
        // Continue dismisses the dialog and returns to MainActivity.
        dialog_continue.setOnClickListener(v -> onDialogContinue(result_message, reportIssueDialog, v));
    }
}

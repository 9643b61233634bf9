/*
 * Runs the report-an-issue screen: the user fills in a subject, optional CC addresses, a
 * description, category and severity, and may attach one file. On send, logging is raised to
 * verbose and a reference count is bumped. A background task then copies the attachment, builds a
 * support bundle and uploads it with the report. Every outcome is posted to mainHandler as an
 * ActivityMessage value, and showErrorForCode turns that value into a result dialog and a
 * notification. disableVerboseLogging undoes the log-mode change on each path that ends a send
 * attempt, and deviceManager holds the count it uses.
 */
package com.landeto.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ServerResponseObject;

import res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import types.ActivityMessage;
import types.LogLevel;
import types.NotificationType;

import helpers.AppDataCleaner;
import helpers.EventNotifier;
import helpers.SessionManager;

import callbacks.ApiCallback;

import api.ApiRequest;

import tasks.LogModeRequest;

import models.IssueReport;

import util.EmailValidator;

import dialogs.DialogView;
import dialogs.ProgressDialogs;

import appinfo.AppInfoHolder;

/**
 * Attachment state lives in attachmentUri and attachmentPath; handleFilePicked sets them together,
 * and sendReport reads attachmentUri later on a background thread.
 */
public class ReportIssueActivity extends BaseActivity {

    private EditText subjectInput;
    private EditText userNameInput;
    private EditText ccEmailsInput;
    private EditText descriptionInput;
    private Spinner severitySpinner;
    private Button cancelButton;
    private Button sendButton;
    private Button attachButton;
    private Spinner categorySpinner;
    private TextView attachmentNameView;

    /**
     * Held in a field, so the callback object stays referenced after submitIssueReport returns.
     */
    private ApiCallback<ServerResponseObject> reportCallback;
    private CompanyObject companyObject;
    /**
     * Stays set only after a pick that resolved to a path and passed the size check. Otherwise it
     * is null and sendReport adds no attachment.
     */
    private Uri attachmentUri;
    private String attachmentPath;
    private ActivityResultLauncher<Intent> filePickerLauncher;
    /**
     * Server error code from a failed report response. showErrorForCode reads it to find a log
     * link and then resets it to 0.
     */
    private int errorCode;

    /**
     * A result other than RESULT_OK leaves the earlier attachment untouched. An OK result either
     * keeps the new pick or clears both fields and the name label.
     */
    private void handleFilePicked(final ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                attachmentUri = result.getData().getData();
                attachmentPath = AppDataCleaner.resolveAttachmentPath(this, attachmentUri);
                // With no resolved path, the URI is dropped and control falls through to the
                // clearing steps after this block.
                if (attachmentPath == null) {
                    Toast.makeText(this, R.string.attachment_path_error, Toast.LENGTH_LONG).show();
                    ZLogger.f("ReportIssueActivity", getString(R.string.attachment_path_error));
                    attachmentUri = null;
                } else {
                    // getAttachmentSize returns -1 when the size can't be read. Since -1 is at
                    // most MAX_ATTACHMENT_SIZE, a file of unknown size is accepted.
                    final long attachmentSize = getAttachmentSize(attachmentUri);
                    if (attachmentSize <= AppDataCleaner.MAX_ATTACHMENT_SIZE) {
                        attachmentNameView.setText(attachmentPath);
                        ZLogger.i("ReportIssueActivity", "Uri: " + attachmentPath);
                        return;
                    } else {
                        Toast.makeText(this, R.string.attachment_too_large, Toast.LENGTH_LONG).show();
                        ZLogger.f("ReportIssueActivity", getString(R.string.attachment_too_large));
                        // Deletes the oversized file only when its path lies under this app's
                        // cache directory and holds no "..", so the delete can't reach outside
                        // that directory.
                        if (!attachmentPath.contains("..") && attachmentPath.startsWith(getCacheDir().getAbsolutePath())) {
                            try {
                                new File(attachmentPath).delete();
                            } catch (final Exception ignore) {
                                // ignore
                            }
                        }
                        attachmentUri = null;
                    }
                }
            }
            // Reached when the intent carried no data, the path could not be resolved, or the file
            // was too large. In each case the label ends up blank.
            attachmentPath = null;
            attachmentNameView.setText("");
        }
    }

    /**
     * Goes up to MainActivity with a bundle whose "OPTION_TAG" entry holds the company_info string
     * resource id, nested under the same "OPTION_TAG" extra key.
     */
    private void openMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("OPTION_TAG", R.string.company_info);
        intent.putExtra("OPTION_TAG", bundle);
        NavUtils.navigateUpTo(this, intent);
    }

    private void launchFilePicker() {
        final Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.setType("*/*");

        // Create the file picker intent
        final Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Choose a file");

        // Launch the file picker intent
        filePickerLauncher.launch(chooserIntent);
    }

    /**
     * Releases one verbose-log request. With a count of 2 it only drops to 1, keeping verbose on
     * for the other request. With a count of 1 the configured log mode is restored and the count
     * becomes 0. At 0 nothing happens, so an extra call can't make the count negative.
     */
    private void disableVerboseLogging() {
        if (deviceManager.getVerboseLogRequestCount() > 0) {
            ZLogger.v("ReportIssueActivity", "VerboseLog was enabled for exporting ZCC Logs");
            if (deviceManager.getVerboseLogRequestCount() == 1) {
                ZLogger.v("ReportIssueActivity", "Disabling verbose logs");
                setLogMode(configManager.getLogMode());
            }
            deviceManager.setVerboseLogRequestCount(deviceManager.getVerboseLogRequestCount() - 1);
        }
    }

    /**
     * Plain "file" URIs are measured on disk through File.length. Any other scheme is asked
     * through the content resolver for its OpenableColumns.SIZE column. The result is -1 when
     * there is no cursor, no row or no such column.
     */
    private long getAttachmentSize(Uri uri) {
        if (uri.getScheme().equalsIgnoreCase("file")) {
            return new File(uri.getPath()).length();
        }

        long fileSize = -1;
        final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // getColumnIndex returns -1 when the provider has no SIZE column. The check keeps
                // getLong from being called with that index.
                if (sizeIndex >= 0) {
                    fileSize = cursor.getLong(sizeIndex);
                }
            }
            cursor.close();
        }
        return fileSize;
    }

    /**
     * The clicked view is not used. Only the log key is passed on.
     */
    private void onLogLinkClicked(String logKey, View view) {
        openLogLink(logKey);
    }

    private void onFilePickResult(final ActivityResult result) {
        handleFilePicked(result);
    }

    /**
     * On a validation failure the verbose-log request made by the send button is released right
     * away, and no progress dialog or upload starts.
     */
    private void sendReport() {
        if (!validateFields()) {
            disableVerboseLogging();
            return;
        }
        ZLogger.d("ReportIssueActivity", "Showing Process Dialog for Reporting Issue");
        progressDialog.show();
        // The work below runs off the UI thread. It reports back only through mainHandler messages
        // or the upload callback, never by touching dialogs directly.
        LogModeRequest.runInBackground(new Runnable() {
            public void run() {
                ZLogger.i("ReportIssueActivity", "reportLogs: Run called");
                try {
                    final AppDataCleaner dayCleaner = new AppDataCleaner(Application.getAppContext());
                    final List<String> attachments = new ArrayList<>();
                    String attachment = "";
                    // Without a picked URI the attachment string stays empty, so the bundle holds
                    // only the collected data and the later delete step is skipped.
                    if (attachmentUri != null) {
                        attachment = dayCleaner.copyAttachment(attachmentUri);
                        // A null or empty copy result, or one whose path contains "..", leaves the
                        // bundle without the attachment, but the send still goes ahead.
                        if (attachment != null && !attachment.isEmpty() && !attachment.contains("..")) {
                            attachments.add(attachment);
                        }
                    } else {
                        ZLogger.d("ReportIssueActivity", "No additional attachment for support bundle.");
                    }
                    // The temporary copy is deleted as soon as the bundle exists, because the
                    // bundle already holds what it needs from it.
                    final String bundlePath = dayCleaner.createSupportBundle(attachments, false, companyObject.getUserObject().getUserId(), companyObject.getUserObject().getCompanyName());
                    if (attachment != null && !attachment.isEmpty()) {
                        new File(attachment).delete();
                    }
                    // The app version, the subject and the current session's name are placed into
                    // the report_issue_app_info_format resource template, in that order.
                    final String appInfo = String.format(getResources().getString(R.string.report_issue_app_info_format), Application.getAppVersion(), subjectInput.getText().toString(), SessionManager.getInstance().getCurrentSession().getName());
                    // A null or empty bundle path is treated as a log collection failure, and no
                    // upload is attempted.
                    if (bundlePath != null && !bundlePath.isEmpty()) {
                        // When either spinner has no selection, the verbose request is released
                        // but no message is posted to mainHandler.
                        if (categorySpinner.getSelectedItem() != null && severitySpinner.getSelectedItem() != null) {
                            // The two 0 arguments and the customGroupId of 0 passed on the next
                            // line are fixed values for every report sent from this screen.
                            final IssueReport reportData = new IssueReport(subjectInput.getText().toString(), userNameInput.getText().toString(), descriptionInput.getText().toString(), appInfo, ccEmailsInput.getText().toString(), categorySpinner.getSelectedItem().toString(), severitySpinner.getSelectedItem().toString(), 0, companyObject.getOrgId(), Application.getAppVersion(), companyObject.getUserObject().getUserId());
                            submitIssueReport(reportData, bundlePath, 0);
                        } else {
                            disableVerboseLogging();
                        }
                    } else {
                        mainHandler.sendEmptyMessage(ActivityMessage.LOG_COLLECT_FAILED.getValue());
                        disableVerboseLogging();
                    }
                } catch (final Exception exception) {
                    disableVerboseLogging();
                    mainHandler.sendEmptyMessage(ActivityMessage.LOG_COLLECT_FAILED.getValue());
                    ZLogger.e("ReportIssueActivity", "Exception in Report Issue thread : " + exception.getLocalizedMessage());
                    exception.printStackTrace();
                }
                ZLogger.i("ReportIssueActivity", "Ending");
            }
        });
    }

    /**
     * Starts the upload of the report plus the bundle file, using the device id and the user's
     * cloud name, auth token and policy token. The callback then reports success or failure
     * through mainHandler.
     */
    private void submitIssueReport(IssueReport reportData, final String bundlePath, int customGroupId) {
        reportCallback = new ApiCallback<ServerResponseObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(ServerResponseObject serverResponse) {
                // Both onSuccess and onError release the verbose-log request and delete the bundle
                // file, so neither the raised log mode nor the bundle outlives the upload.
                disableVerboseLogging();
                if (bundlePath != null) {
                    new File(bundlePath).delete();
                }
                if (serverResponse.isSuccess()) {
                    mainHandler.sendEmptyMessage(ActivityMessage.NO_ERROR.getValue());
                } else {
                    // Keeps the server's code so showErrorForCode can look up a log link for it.
                    errorCode = serverResponse.getErrorCode();
                    mainHandler.sendEmptyMessage(ActivityMessage.REPORT_ISSUE_ERROR.getValue());
                }
            }

            @Override
            public void onError(Throwable error) {
                ZLogger.c("ReportIssueActivity", "Error Occurred while reportIssue", error);
                disableVerboseLogging();
                if (bundlePath != null) {
                    new File(bundlePath).delete();
                }
                mainHandler.sendEmptyMessage(ActivityMessage.REPORT_ISSUE_ERROR.getValue());
            }
        };

        final ApiRequest reportIssueRequest = new ApiRequest(reportCallback);
        disposables.b(reportIssueRequest.reportIssue(
                reportData,
                bundlePath,
                Application.getClientInfo().getDeviceId(),
                companyObject.getUserObject().getCloudName(),
                companyObject.getUserObject().getAuthToken(),
                companyObject.getUserObject().getPolicyToken(),
                customGroupId
        ));
    }

    /**
     * Resolves the color against the current theme, so themed color resources take the active
     * theme's value.
     */
    private void setTextColorFromRes(TextView textView, int resId) {
        textView.setTextColor(getResources().getColor(resId, getTheme()));
    }

    /**
     * Clearing focus after setting the error means the user must tap back into the field to edit
     * it.
     */
    private void showFieldError(final EditText editText, final String error) {
        editText.setError(error);
        editText.clearFocus();
    }

    /**
     * Every check runs even after one fails, so the subject and CC fields can both show errors at
     * the same time.
     */
    private boolean validateFields() {
        boolean isValid = true;
        if (TextUtils.isEmpty(subjectInput.getText())) {
            showFieldError(subjectInput, getResources().getString(R.string.subject_required));
            isValid = false;
        } else if (!subjectInput.getText().toString().matches("^[A-Za-z]+[ A-Za-z]*$")) {
            showFieldError(subjectInput, getResources().getString(R.string.subject_invalid));
            isValid = false;
        }

        if (!TextUtils.isEmpty(ccEmailsInput.getText())) {
            final String emails[] = ccEmailsInput.getText().toString().split(",");
            for (final String ccMail : emails) {
                final boolean isUserEmailValid = new EmailValidator().isValid(ccMail);
                if (!isUserEmailValid) {
                    showFieldError(ccEmailsInput, getResources().getString(R.string.invalid_cc_email));
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        ZLogger.d("ReportIssueActivity", "onCreate called");
        super.onCreate(bundle);
        setContentView(R.layout.activity_report_issue);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().s(true);

        // The company object comes from the shared app info holder. The other methods read the
        // user id, org id and tokens from it without null checks.
        companyObject = AppInfoHolder.getInstance().getAppInfo().companyObject;
        subjectInput = findViewById(R.id.subject);
        userNameInput = findViewById(R.id.userName);
        // The user name is prefilled from the company object's user and can't be edited.
        userNameInput.setEnabled(false);
        userNameInput.setText(companyObject.getUserObject().getUserName());
        ccEmailsInput = findViewById(R.id.ccEmails);
        descriptionInput = findViewById(R.id.description);
        // While a finger is down on the description field, the parent is told not to take the
        // touch, and on ACTION_UP it may again. This lets the multi-line field scroll inside a
        // scrolling parent. Returning false keeps the field's own touch handling.
        descriptionInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        categorySpinner = findViewById(R.id.supportCategory);
        severitySpinner = findViewById(R.id.supportSeverity);
        sendButton = findViewById(R.id.send);
        cancelButton = findViewById(R.id.cancel);
        attachButton = findViewById(R.id.attach);
        attachmentNameView = findViewById(R.id.attachment_name);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d("ReportIssueActivity", "attachFile: Report An Issue");
                launchFilePicker();
            }
        });

        // The counter goes up only when this click switched the mode to verbose. When verbose was
        // already on, the count is unchanged and disableVerboseLogging restores nothing.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d("ReportIssueActivity", "Send: Report An Issue");
                if (configManager.getLogMode() != LogLevel.VERBOSE.getValue()) {
                    ZLogger.d("ReportIssueActivity", "Current log mode is : " + configManager.getLogMode());
                    setLogMode(LogLevel.VERBOSE.getValue());
                    deviceManager.setVerboseLogRequestCount(deviceManager.getVerboseLogRequestCount() + 1);
                    sendReport();
                } else {
                    ZLogger.d("ReportIssueActivity", "Current log mode is already Verbose");
                    sendReport();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d("ReportIssueActivity", "Cancelled reporting an issue, calling Main Activity");
                openMainActivity();
            }
        });

        // The progress dialog is shown by sendReport and dismissed by showErrorForCode.
        progressDialog = ProgressDialogs.create(this, getString(R.string.reporting_issue_progress));

        // Registered during onCreate, before the activity starts, as the Activity Result API
        // requires. launchFilePicker relies on this launcher.
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFilePickResult
        );
    }

    @Override
    protected void onDestroy() {
        ZLogger.d("ReportIssueActivity", "onDestroy called");
        super.onDestroy();
    }

    /**
     * The toolbar's home/up item leads to the same MainActivity navigation as the Cancel button.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ZLogger.d("ReportIssueActivity", "Home selected, Navigating to Main Activity");
            openMainActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The errorCode parameter picks the dialog title. The errorCode field, which holds the
     * server's code, picks the log link.
     */
    @Override
    public void showErrorForCode(int errorCode) {
        // A destroyed activity can't host a dialog, so the code goes to the base class instead.
        if (this.isDestroyed()) {
            super.showErrorForCode(errorCode);
            return;
        }
        dismissProgress();
        final ActivityMessage message = ActivityMessage.fromValue(errorCode);

        final DialogView errorDialog = new DialogView(this, R.layout.error_dialog, getString(R.string.brand_name));
        final TextView title = errorDialog.findViewById(R.id.title);
        final TextView okButton = errorDialog.findViewById(R.id.secondary_action);
        final TextView logLinkView = errorDialog.findViewById(R.id.log_link_view);
        final String logLink = BaseActivity.getLogLink(this.errorCode);
        // Resetting to 0 keeps a later dialog from showing this report's log link again.
        this.errorCode = 0;
        // Without a link the view is hidden, but the click listener below is still attached.
        if (logLink == null) {
            logLinkView.setVisibility(View.GONE);
        }
        logLinkView.setOnClickListener((view) -> this.onLogLinkClicked(logLink, view));

        final NotificationType type;
        switch (message) {
            case NO_ERROR:
                type = NotificationType.ISSUE_REPORTED;
                title.setText(getResources().getString(R.string.issue_reported));
                setTextColorFromRes(title, R.color.success_text);
                break;
            case LOG_COLLECT_FAILED:
                type = NotificationType.ERROR_COLLECTING_LOGS;
                title.setText(getResources().getString(R.string.log_collect_failed));
                setTextColorFromRes(title, R.color.error_text);
                break;
            // Any value not matched above, including REPORT_ISSUE_ERROR, gets the error-reporting
            // title and notification type.
            case REPORT_ISSUE_ERROR:
            default:
                type = NotificationType.ERROR_REPORTING_ISSUE;
                title.setText(getResources().getString(R.string.error_reporting_issue));
                setTextColorFromRes(title, R.color.error_text);
        }

        // A notification of the chosen type is posted as well as the dialog, so the outcome also
        // shows outside this screen.
        final EventNotifier eventNotifier = new EventNotifier(this, type);
        eventNotifier.setMessage(R.string.report_issue_notification);
        eventNotifier.notifyEvent();
        ZLogger.d("ReportIssueActivity", "Showing Process Dialog for Report Issue: " + title.getText().toString());
        errorDialog.show();

        // The listener is attached after show(). Dismissing with OK always returns to
        // MainActivity, whether or not the report succeeded.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.d("ReportIssueActivity", title.getText().toString() + " calling Main Activity");
                errorDialog.dismiss();
                openMainActivity();
            }
        });
    }
}

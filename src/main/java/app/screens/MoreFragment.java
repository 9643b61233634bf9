/*
 * Builds a settings screen with three RecyclerView lists (a certificate row, troubleshooting
 * actions, and app version, policy and license rows), a log-level spinner and three switches.
 * onCreateView reads the ClientConfiguration from ConfigStore once. Its clientPolicy decides which
 * troubleshooting rows, spinner entries and packet-capture row appear, and the switch listeners
 * keep that same instance. Toggles are written to AppPreferences, and some are passed on to the
 * hosting MainActivity. Update status arrives through the newInstance arguments at creation and
 * through onUpdateStatus afterwards, while onResume re-syncs the switches from stored preferences.
 */
package app.screens;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import config.ClientConfiguration;

import store.ConfigStore;

import com.landeto.adapters.SettingsListViewAdapter;
import app.adapters.TroubleshootListViewAdapter;
import app.adapters.UpdateItemAdapter;
import app.codes.TrayAction;
import app.codes.UpdateState;
import app.tunnel.LogLevel;
import app.util.CommonUtilities;

import dialogs.AppDialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.enums.TrayNotificationControlEnum;
import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.modelobjects.ListViewItemObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreFragment extends Fragment {
    private static final String TAG = "MoreFragment";

    /**
     * Assigned in onCreateView and read by refreshSwitchStates, which runs from onResume and from
     * the notification dialog, so they are set by the time either uses them.
     */
    private SwitchCompat notificationsSwitch, zpaReauthSwitch, packetCaptureSwitch;
    /**
     * Main-looper handler created in onCreateView and handed to TroubleshootListViewAdapter;
     * onDestroy drops whatever is still queued on it.
     */
    private Handler mainHandler;
    /**
     * The hosting activity, captured in onCreate; used for adapters, layout managers, the
     * notification check and the dialog, and cast to MainActivity when opening app settings.
     */
    private Context context;
    /**
     * Most recent settings dialog; each showNotificationSettingsDialog call replaces it, its
     * buttons dismiss it, and onDestroy dismisses it if it is still showing.
     */
    private AppDialog notificationSettingsDialog;

    /**
     * Builds a list to be displayed on Actions View
     *
     * @return returns list of View Items to be displayed
     */
    private List<ListViewItemObject> buildAppInfoItems() {
        // Rows are added in display order: version with an update-app action, policy name with an
        // update-policy action, then a license row with no secondary action.
        List<ListViewItemObject> items = new ArrayList<>();

        items.add(new ListViewItemObject(
                TrayAction.VERSION,
                Application.getAppVersionName(),
                getString(StringIds.version_label),
                TrayAction.UPDATE_APP,
                getString(StringIds.update_app_label))
        );

        ClientConfiguration config = ConfigStore.getInstance().getConfiguration();
        // Falls back to an empty policy name when there is no configuration or no clientPolicy;
        // policyInfo itself is read directly, so a present clientPolicy must carry one.
        String policyName = (config != null && config.clientPolicy != null)
                ? config.clientPolicy.policyInfo.policyName
                : "";

        items.add(new ListViewItemObject(
                TrayAction.POLICY_NAME,
                policyName,
                getString(StringIds.policy_name_label),
                TrayAction.UPDATE_POLICY,
                getString(StringIds.update_policy_label))
        );

        items.add(new ListViewItemObject(
                TrayAction.LICENSE_AGREEMENT,
                getString(StringIds.license_agreement_label)));

        return items;
    }

    /**
     * The certificates section has a single install-certificates row.
     */
    private List<ListViewItemObject> buildCertificateItems() {
        List<ListViewItemObject> items = new ArrayList<>();
        items.add(new ListViewItemObject(
                TrayAction.INSTALL_CERTIFICATES,
                getString(StringIds.install_certificates_label)));
        return items;
    }

    /**
     * Runs on every checked change, including ones caused by setChecked in refreshSwitchStates.
     * Turning the switch on while the system blocks this app's notifications opens the settings
     * dialog, but the checked value is still stored. Turning it off never opens the dialog.
     */
    private void onNotificationsToggled(
            ClientConfiguration clientConfig,
            CompoundButton buttonView,
            boolean isChecked) {
        if (isChecked && !NotificationManagerCompat.from(context).areNotificationsEnabled())
        {
            ZLogger.d(TAG,
                    "Showing Notifications:: notification are not enabled for ZCC");
            showNotificationSettingsDialog();
        }

        ZLogger.d(TAG, "Showing Notifications: " + isChecked);
        // A null configuration skips the in-memory update, but the user preference is still
        // written through AppPreferences.
        if(clientConfig != null) {
            clientConfig.trayNotificationsUserControl =
                    isChecked ?
                            TrayNotificationControlEnum.ENABLE
                            :
                            TrayNotificationControlEnum.DISABLE;
        }

        AppPreferences.getInstance().setShowNotificationsForUser(isChecked);
    }

    /**
     * Follows the same dialog rule as the notifications switch. With a configuration, the new
     * value is compared against zpaReauthNotificationUserControl before that field is overwritten,
     * so MainActivity.updateTunnelConfig runs only when the stored control changes. The comparison
     * must stay ahead of the assignment because it reads the previous value. The preference is
     * written whether or not a configuration exists.
     */
    private void onZpaReauthToggled(
            ClientConfiguration clientConfig,
            CompoundButton buttonView,
            boolean isChecked) {

        if (isChecked && !NotificationManagerCompat.from(context).areNotificationsEnabled())
        {
            ZLogger.d(TAG,
                    "Showing ZPA Reauth Notifications: notification are not enabled for ZCC");
            showNotificationSettingsDialog();
        }

        if (clientConfig != null) {

            // Check if notification settings have changed
            if (CommonUtilities.toTrayNotificationControl(isChecked)
                    !=  clientConfig.zpaReauthNotificationUserControl)
            {
                // Requires the host activity to be a MainActivity.
                MainActivity activity = ((MainActivity)getActivity());
                activity.updateTunnelConfig();
            }

            clientConfig.zpaReauthNotificationUserControl =
                    isChecked ?
                            TrayNotificationControlEnum.ENABLE
                            :
                            TrayNotificationControlEnum.DISABLE;
        }

        ZLogger.d(TAG, "Showing ZPA Reauth Notifications: " + isChecked);
        AppPreferences.getInstance().setShowZpaReauthNotificationsForUser(isChecked);
    }

    /**
     * Registered as a click listener rather than a checked-change listener, so the setChecked
     * calls in onCreateView and refreshSwitchStates never start or stop a capture. By the time
     * this runs, the click has already toggled the switch, so isChecked is the new state the user
     * asked for.
     */
    private void onPacketCaptureClicked(View v) {
        if (packetCaptureSwitch.isChecked()) {
            ZLogger.d(TAG, "Starting Packet Capture");
        }
        else {
            ZLogger.d(TAG, "Stopping Packet Capture");
        }

        MainActivity activity = (MainActivity) MoreFragment.this.getActivity();
        activity.startOrStopPacketCapture(packetCaptureSwitch.isChecked());
    }


    @Override
    public void onResume() {
        super.onResume();
        ZLogger.d(TAG, "onResume");

        // Re-syncs the switches each time the screen returns, for example after the user changed
        // notification permission in system settings.
        refreshSwitchStates();
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState
    ) {
        ZLogger.d(TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        // The activity serves as the Context for adapters, layout managers and dialogs throughout
        // this fragment.
        context = getActivity();
    }

    /**
     * Defines the entry point for building the fragment view's layout.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        ZLogger.d(TAG, "onCreateView called");

        // Inflate the layout of this fragment
        View view = inflater.inflate(LayoutIds.fragment_more, container, false);

        // Row holding the packet-capture switch; near the end of this method it is shown or hidden
        // depending on policy.
        View packetCaptureLayout = view.findViewById(ViewIds.privacyLayout);

        ArrayAdapter<String> logLevelAdapter;
        TroubleshootListViewAdapter troubleshootListViewAdapter;
        // Handed to TroubleshootListViewAdapter while still empty. Report-issue, restart-service,
        // clear-logs and export-logs rows are added to this same list further down, before the
        // view is returned.
        List<ListViewItemObject> troubleshootItems = new ArrayList<>();
        LinearLayoutManager troubleshootRecyclerViewLayoutManager;

        // Build the list for "Certificates" section
        SettingsListViewAdapter certificateItemListViewAdapter =
                new SettingsListViewAdapter(buildCertificateItems(), context, LayoutIds.list_item_layout);

        LinearLayoutManager certificateRecyclerViewLayoutManager =
                new LinearLayoutManager(context, RecyclerView.VERTICAL,
                        false);

        RecyclerView certificateRecyclerView = (RecyclerView) view.findViewById(ViewIds.certificateListView);
        certificateRecyclerView.addItemDecoration(
                new DividerItemDecoration(certificateRecyclerView.getContext(),
                        LinearLayoutManager.VERTICAL));
        certificateRecyclerView.setLayoutManager(certificateRecyclerViewLayoutManager);
        certificateRecyclerView.setNestedScrollingEnabled(false);
        certificateRecyclerView.setAdapter(certificateItemListViewAdapter);

        // Created before the troubleshoot adapter, which receives it; onDestroy removes any
        // callbacks still pending on it.
        mainHandler = new Handler(Looper.getMainLooper());

        troubleshootListViewAdapter =  new TroubleshootListViewAdapter(
                troubleshootItems, context, LayoutIds.list_item_layout, mainHandler
        );
        troubleshootRecyclerViewLayoutManager = new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false);

        RecyclerView troubleshootRecyclerView = (RecyclerView) view.findViewById(ViewIds.listViewTroubleshoot);
        troubleshootRecyclerView.addItemDecoration(
                new DividerItemDecoration(troubleshootRecyclerView.getContext(),
                    LinearLayoutManager.VERTICAL));
        troubleshootRecyclerView.setLayoutManager(troubleshootRecyclerViewLayoutManager);
        troubleshootRecyclerView.setNestedScrollingEnabled(false);
        troubleshootRecyclerView.setAdapter(troubleshootListViewAdapter);

        // Build the list for "Actions" section
        UpdateItemAdapter actionItemListViewAdapter = null;
        // Holds the app version, policy and license rows. Later status changes reach this adapter
        // through updateAppUpdateItem, which finds it again via the listViewActions RecyclerView.
        actionItemListViewAdapter = new UpdateItemAdapter(buildAppInfoItems(), context, LayoutIds.action_listview_item_layout);
        RecyclerView actionsRecyclerView =  (RecyclerView) view.findViewById(ViewIds.listViewActions);

        LinearLayoutManager actionsRecyclerViewLayoutManager = new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false);

        actionsRecyclerView.addItemDecoration(
                new DividerItemDecoration(actionsRecyclerView.getContext(),
                        LinearLayoutManager.VERTICAL));

        actionsRecyclerView.setLayoutManager(actionsRecyclerViewLayoutManager);
        actionsRecyclerView.setNestedScrollingEnabled(false);
        actionsRecyclerView.setAdapter(actionItemListViewAdapter);

        // Extract update data from arguments
        UpdateState restoredStatus = UpdateState.UNKNOWN;
        // UNKNOWN with progress -1 is the state used when the fragment was created without
        // arguments.
        int restoredProgress = -1;

        Bundle args = getArguments();
        if (args != null) {
            // Keys must match those written by newInstance; a missing status falls back to
            // UNKNOWN's code before being turned back into an UpdateState.
            int statusCode = args.getInt("appUpdateStatus", UpdateState.UNKNOWN.getCode());
            restoredStatus = UpdateState.fromCode(statusCode);

            restoredProgress = args.getInt("appUpdateProgress", -1);
        }

        // Apply restored state to adapter
        UpdateItemAdapter itemListViewAdapter = actionItemListViewAdapter;
        // Applied on each view creation from the arguments, so a recreated view shows the status
        // captured in newInstance, not a later one passed to onUpdateStatus.
        itemListViewAdapter.setUpdateState(restoredStatus, restoredProgress);

        // Get clientConfig once
        ClientConfiguration clientConfig = ConfigStore.getInstance().getConfiguration();

        // Support & Log Level Section
        if (clientConfig != null) {
            // Spinner positions double as log-mode values: the stored mode selects the position,
            // and a chosen position is stored as the mode.
            ArrayList<String> spinnerArray = new ArrayList<>(
                    Arrays.asList(getResources().getStringArray(ArrayIds.log_levels)));

            if (clientConfig.clientPolicy != null) {
                // Verbose is offered only when the policy enables it, so a stored VERBOSE mode is
                // replaced with the policy's logMode before the spinner selects by that stored
                // value.
                if ( (!clientConfig.clientPolicy.policyInfo.enableVerboseLog)
                        && (AppPreferences.getInstance().getUserLogMode() ==
                            LogLevel.VERBOSE.getLevel()) ) {

                    AppPreferences.getInstance().setUserLogMode(
                            clientConfig.clientPolicy.policyInfo.logMode);
                }

                if (clientConfig.clientPolicy.policyInfo.enableVerboseLog) {
                    // Appended after the resource entries, so verbose is the last position
                    // whenever it is present.
                    spinnerArray.add(getString(StringIds.verbose_log_level));
                }
            }

            if (clientConfig.clientPolicy != null) {

                // Troubleshoot rows are added in a fixed order, each gated by a company flag:
                // report issue, restart service, then clear logs and export logs when log control
                // is allowed.
                if(clientConfig.clientPolicy.companyInfo.isReportIssueEnabled()) {
                    troubleshootItems.add(new ListViewItemObject(
                            TrayAction.REPORT_ISSUE,
                            getString(StringIds.report_issue_label)));
                }

                if(clientConfig.clientPolicy.companyInfo.isRestartServiceEnabled()) {
                    troubleshootItems.add(new ListViewItemObject(
                            TrayAction.RESTART_SERVICE,
                            getString(StringIds.restart_service_label)));
                }
                logLevelAdapter = new ArrayAdapter<>(
                        context,
                        android.R.layout.simple_spinner_item,
                        spinnerArray);
                logLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                Spinner spinnerLogLevel = (Spinner) view.findViewById(ViewIds.log_mode_spinner);
                spinnerLogLevel.setAdapter(logLevelAdapter);
                spinnerLogLevel.setVisibility(View.VISIBLE);
                // Selects without animation before the listener is attached. If the spinner later
                // reports this initial selection, the listener finds the stored mode equal to the
                // position and does nothing.
                spinnerLogLevel.setSelection(AppPreferences.getInstance().getUserLogMode(), false);

                if (!clientConfig.clientPolicy.companyInfo.isLogControlDisabled()) {

                    troubleshootItems.add(new ListViewItemObject(
                            TrayAction.CLEAR_LOGS, 
                            getString(StringIds.clear_logs_label)));

                    spinnerLogLevel.setEnabled(true);
                    spinnerLogLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(
                                AdapterView<?> parentView,
                                View v,
                                int position,
                                long id) {

                            FragmentActivity activity = MoreFragment.this.getActivity();
                            // A change is applied only when the position differs from the stored
                            // mode and the host is a MainActivity. The activity is told first and
                            // the new mode is stored afterwards. Example: stored mode 1, the user
                            // picks 2, so startLogModeChange(2) runs and then 2 is saved; picking
                            // 2 again is ignored.
                            if (AppPreferences.getInstance().getUserLogMode() != position &&
                                    activity instanceof MainActivity) {
                                ((MainActivity) activity).startLogModeChange(position);
                                ZLogger.d(TAG,
                                        "Updating Log Mode to: " + position);
                                AppPreferences.getInstance().setUserLogMode(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                            // do nothing
                        }
                    });

                    troubleshootItems.add(new ListViewItemObject(
                            TrayAction.EXPORT_LOGS,
                            getString(StringIds.export_logs_label)));
                } else {
                    // With log control disabled, the spinner still shows the stored mode but
                    // cannot be changed, and no clear-logs or export-logs rows are added.
                    spinnerLogLevel.setEnabled(false);
                }
            } else {
                // Reached when a configuration exists but has no clientPolicy; the spinner keeps
                // its layout defaults and no troubleshoot rows are added.
                ZLogger.e(TAG,
                        "Even after migrating, SupportInfo object is null, "
                                + "something wrong in json");
            }
        }

        // Both listeners capture the clientConfig read once above and keep it for the life of this
        // view, even if ConfigStore later returns another instance.
        notificationsSwitch = view.findViewById(ViewIds.notification_switch);
        notificationsSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    onNotificationsToggled(clientConfig, buttonView, isChecked);
                });

        zpaReauthSwitch = view.findViewById(ViewIds.zpa_reauth_switch);
        zpaReauthSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    onZpaReauthToggled(clientConfig, buttonView, isChecked);
                });

        packetCaptureSwitch = view.findViewById(ViewIds.packet_capture_switch);

        // The row appears only when the policy allows packet capture; otherwise it is removed from
        // layout and the switch gets no click listener.
        if( clientConfig != null
            && clientConfig.clientPolicy != null
            && clientConfig.clientPolicy.companyInfo.userPrivacy.isPacketCaptureEnabled())
        {
            packetCaptureLayout.setVisibility(View.VISIBLE);

            // The initial state comes from DevicePreferences and is set through setChecked, which
            // does not fire the click listener, so no capture change starts here.
            packetCaptureSwitch.setChecked(DevicePreferences.getInstance().isPacketCapture());
            packetCaptureSwitch.setOnClickListener(this::onPacketCaptureClicked);
        }
        else {
            packetCaptureLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops callbacks still queued on the main handler so that none run after the fragment is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);

        // Dismiss the dialog if it is still showing
        if (notificationSettingsDialog != null) {
            if (notificationSettingsDialog.isShowing()) {
                notificationSettingsDialog.dismiss();
            }
            // Cleared after dismissal so the destroyed fragment no longer holds the dialog.
            notificationSettingsDialog = null;
        }
    }


    /**
     * Packs creation data into arguments that onCreateView reads back. updateState must be
     * non-null because its code is stored as an int.
     */
    public static MoreFragment newInstance(
            int userId,
            UpdateState updateState,
            int progress
    ) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putInt("appUpdateStatus", updateState.getCode());
        args.putInt("appUpdateProgress", progress);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a fresh two-button dialog each time and stores it in the field, replacing any earlier
     * one. The secondary button re-reads permission and preferences via refreshSwitchStates, and
     * the primary button asks MainActivity to open the app settings. Both buttons dismiss the
     * dialog afterward.
     */
    private void showNotificationSettingsDialog ()
    {
        notificationSettingsDialog = new AppDialog(context,
                LayoutIds.alert_dialog_with_two_buttons,
                context.getString(StringIds.notification_settings_title));

        TextView dialogRefreshButton =
                notificationSettingsDialog.findViewById(ViewIds.secondaryButton);

        TextView dialogMessage =
                notificationSettingsDialog.findViewById(ViewIds.twoButtonAlertDialogMessage);

        TextView dialogSettingsButton =
                notificationSettingsDialog.findViewById(ViewIds.primaryButton);

        dialogMessage.setText(
                context.getString(StringIds.enable_notifications_settings_description));

        dialogRefreshButton.setOnClickListener(this::onSettingsDialogRefreshClicked);
        dialogSettingsButton.setOnClickListener(this::onOpenAppSettingsClicked);

        ZLogger.d(TAG, "showNotificationSettingsDialog");
        notificationSettingsDialog.show();
    }

    private void onSettingsDialogRefreshClicked(View v)
    {
        // If notifications are still blocked, the switches are turned off again. Example: the user
        // checks the notifications switch while blocked, so the preference becomes true and this
        // dialog appears. Tapping this button sets both preferences false, setChecked(false) fires
        // the listener, and the switch ends unchecked.
        refreshSwitchStates();
        notificationSettingsDialog.dismiss();
    }

    /**
     * Requires the context captured in onCreate to be a MainActivity.
     */
    private void onOpenAppSettingsClicked(View v)
    {
        ((MainActivity)context).openAppSettings();
        notificationSettingsDialog.dismiss();
    }

    /**
     * Entry point for update-status changes; it forwards to updateAppUpdateItem and so has the
     * same requirement that the view exists.
     */
    public void onUpdateStatus(UpdateState updateState, int progress) {
        updateAppUpdateItem(updateState, progress);
    }

    /**
     * Updates the {@link UpdateItemAdapter}'s data set and updates list to reflect the
     * changes.
     */
    public void updateAppUpdateItem(final UpdateState updateState, final int progress) {
        // requireView throws IllegalStateException when the fragment has no view, so this must be
        // called only while the view exists. The adapter is found through the actions RecyclerView
        // rather than through a field.
        UpdateItemAdapter updateItemListViewAdapter =
                (UpdateItemAdapter) ((RecyclerView) requireView().findViewById(ViewIds.listViewActions))
                    .getAdapter();

        if (updateItemListViewAdapter != null) {
            updateItemListViewAdapter.setUpdateState(updateState, progress);
        }
    }


    /**
     * When the system blocks this app's notifications, both notification preferences are forced
     * false before the switches are set from preferences. requireContext throws
     * IllegalStateException when the fragment is not attached; that exception is caught and
     * logged, and the switches are still updated from the stored values. Any setChecked that
     * changes a switch fires its checked-change listener, which writes the same value back.
     */
    private void refreshSwitchStates() {
        try {
            if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()){
                AppPreferences.getInstance().setShowNotificationsForUser(false);
                AppPreferences.getInstance().setShowZpaReauthNotificationsForUser(false);
            }
        } catch (IllegalStateException e) {
            ZLogger.e(TAG, "Detailed Message : " + e.getMessage());
        }

        notificationsSwitch.setChecked(AppPreferences.getInstance().isShowNotificationsForUser());
        zpaReauthSwitch.setChecked(AppPreferences.getInstance().isShowZpaReauthNotificationsForUser());

        // Synced even when the packet-capture row is hidden; the click listener is not involved,
        // so no capture starts or stops here.
        packetCaptureSwitch.setChecked(DevicePreferences.getInstance().isPacketCapture());
    }
}

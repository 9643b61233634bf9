/*
 * Drives a RecyclerView list of troubleshooting actions. Each row's click is dispatched by its
 * action enum to a confirmation dialog, a direct call on the hosting MainActivity, or the start of
 * another activity. Confirming a restart stores a timestamp in AppPreferences, then dims and
 * disables the row until the shared Handler re-enables it. onBindViewHolder recomputes the time
 * left from the stored timestamps, so a rebound row stays disabled for only the remainder. The
 * context must be a MainActivity, because every dialog and action path casts it.
 */
package app.adapters;

import dialogs.AppDialog;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.codes.TrayAction;
import app.tunnel.LogLevel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.activities.ReportIssueActivity;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.modelobjects.ListViewItemObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TroubleshootListViewAdapter extends RecyclerAdapter
{
    private static final String TAG = "TroubleshootListViewAdapter";
    /**
     * Runs the delayed re-enable callbacks. Those callbacks change views, so its looper must be
     * the UI thread.
     */
    private final Handler handler;
    /**
     * 30 000 ms, shared by both restart actions but tracked with separate timestamps.
     */
    private static final long restartCooldownMs = TimeUnit.SECONDS.toMillis(30);
    /**
     * 60 000 ms. This class only reads the report-issue timestamp during binding and never writes
     * it.
     */
    private static final long reportIssueCooldownMs = TimeUnit.SECONDS.toMillis(60);

    public TroubleshootListViewAdapter(List<ListViewItemObject> items, Context context, int layoutId, Handler handler)
    {
        super(context, layoutId);
        // Assigns the inherited fields directly. The list is held by reference, so changes the
        // caller makes to it show up on the next bind.
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.handler = handler;
    }

    /**
     * Builds a two-button dialog. Only confirm calls clearLogsAsync on the activity, and it
     * dismisses the dialog first. Cancel only dismisses.
     */
    private void showClearLogsDialog()
    {
        MainActivity activity = (MainActivity) context;
        AppDialog dialog = new AppDialog(context, LayoutIds.dialog, context.getString(StringIds.zpa_dialog_title));
        TextView cancelButton = dialog.findViewById(ViewIds.cancel_button);
        TextView alertMessageView = dialog.findViewById(ViewIds.alertMessageView);
        TextView confirmButton = dialog.findViewById(ViewIds.confirm_button);
        alertMessageView.setText(context.getString(StringIds.clear_all_logs_message));
        confirmButton.setText(context.getString(StringIds.dialog_clear_button_title));
        cancelButton.setOnClickListener(listener -> {
            ZLogger.d(TAG, "Cancelled clearing All Logs");
            dialog.dismiss();
        });
        confirmButton.setOnClickListener(listener -> {
            ZLogger.d(TAG, "Clearing All Logs");
            dialog.dismiss();
            activity.clearLogsAsync();
        });
        ZLogger.d(TAG, "Showing dialog to confirm for clearing Logs");
        dialog.show();
    }

    /**
     * Same dialog pattern as the logs dialog, with its own message, and confirm calls clearZdxData
     * instead.
     */
    private void showClearZdxDialog()
    {
        MainActivity activity = (MainActivity) context;
        AppDialog dialog = new AppDialog(context, LayoutIds.dialog, context.getString(StringIds.zpa_dialog_title));
        TextView cancelButton = dialog.findViewById(ViewIds.cancel_button);
        TextView alertMessageView = dialog.findViewById(ViewIds.alertMessageView);
        TextView confirmButton = dialog.findViewById(ViewIds.confirm_button);
        alertMessageView.setText(context.getString(StringIds.clear_all_zdx_data_message));
        confirmButton.setText(context.getString(StringIds.dialog_clear_button_title));
        cancelButton.setOnClickListener(listener -> {
            ZLogger.d(TAG, "Cancelled clearing All ZDX Data");
            dialog.dismiss();
        });
        confirmButton.setOnClickListener(listener -> {
            ZLogger.d(TAG, "Clearing All ZDX Data");
            dialog.dismiss();
            activity.clearZdxData();
        });
        ZLogger.d(TAG, "Showing dialog to confirm for clearing ZDX data");
        dialog.show();
    }

    /**
     * Makes the row half transparent and unclickable, then after retryMs restores both and hides
     * the status text. For example, a restart just confirmed keeps the row disabled for 30 000 ms.
     */
    private void applyRetryCooldown(View component, long retryMs, TextView textView)
    {
        component.setAlpha(0.5f);
        component.setClickable(false);
        handler.postDelayed(() -> {
            component.setClickable(true);
            component.setAlpha(1.0f);
            textView.setVisibility(View.GONE);
        }, retryMs);
    }

    /**
     * Runs when the restart dialog is confirmed. It dismisses the dialog, restarts, stores the
     * time, shows the success text on the row, then starts the full cooldown.
     */
    private void restartService(AppDialog dialog, MainActivity activity, TextView textView, View component, View view)
    {
        ZLogger.d(TAG, "restarting Service");
        dialog.dismiss();
        activity.restartService();
        // This timestamp lets a rebind within 30 s reapply only the remaining part of the
        // cooldown.
        AppPreferences.getInstance().setLastZccRestartTime(System.currentTimeMillis());
        textView.setText(StringIds.zcc_restart_success_message);
        textView.setVisibility(View.VISIBLE);
        applyRetryCooldown(component, restartCooldownMs, textView);
    }

    /**
     * component and textView are the clicked row's root and subtitle. They are passed through so
     * the cooldown and message land on that row. Cancel leaves the row as it was.
     */
    private void handleRestartServiceConfirmation(View component, TextView textView)
    {
        MainActivity activity = (MainActivity) context;
        AppDialog dialog = new AppDialog(context, LayoutIds.dialog, context.getString(StringIds.zpa_dialog_title));
        TextView cancelButton = dialog.findViewById(ViewIds.cancel_button);
        TextView alertMessageView = dialog.findViewById(ViewIds.alertMessageView);
        TextView confirmButton = dialog.findViewById(ViewIds.confirm_button);
        alertMessageView.setText(context.getString(StringIds.restart_service_message));
        confirmButton.setText(context.getString(StringIds.restart_button_title));
        cancelButton.setOnClickListener(listener -> {
            ZLogger.d(TAG, "cancelled restarting Service");
            dialog.dismiss();
        });
        confirmButton.setOnClickListener(view -> restartService(dialog, activity, textView, component, view));
        ZLogger.d(TAG, "Showing dialog to confirm for restarting services");
        dialog.show();
    }

    /**
     * Mirrors restartService but stores the ZDX timestamp, so the two restart rows cool down
     * independently.
     */
    private void restartZdxService(AppDialog dialog, MainActivity activity, TextView textView, View component, View view)
    {
        ZLogger.d(TAG, "restarting ZDX Service");
        dialog.dismiss();
        activity.restartZdx();
        AppPreferences.getInstance().setLastZdxRestartTime(System.currentTimeMillis());
        textView.setText(StringIds.zdx_restart_success_message);
        textView.setVisibility(View.VISIBLE);
        applyRetryCooldown(component, restartCooldownMs, textView);
    }

    /**
     * Mirrors handleRestartServiceConfirmation, with the ZDX message and confirm routed to
     * restartZdxService.
     */
    private void handleRestartZdxConfirmation(View component, TextView textView)
    {
        MainActivity activity = (MainActivity) context;
        AppDialog dialog = new AppDialog(context, LayoutIds.dialog, context.getString(StringIds.zpa_dialog_title));
        TextView cancelButton = dialog.findViewById(ViewIds.cancel_button);
        TextView alertMessageView = dialog.findViewById(ViewIds.alertMessageView);
        TextView confirmButton = dialog.findViewById(ViewIds.confirm_button);
        alertMessageView.setText(context.getString(StringIds.restart_zdx_message));
        confirmButton.setText(context.getString(StringIds.restart_button_title));
        cancelButton.setOnClickListener(view -> {
            ZLogger.d(TAG, "cancelled restarting ZDX Service");
            dialog.dismiss();
        });
        confirmButton.setOnClickListener(view -> restartZdxService(dialog, activity, textView, component, view));
        ZLogger.d(TAG, "Showing dialog to confirm for restarting ZDX service");
        dialog.show();
    }

    /**
     * Sets the title, then handles the three timed actions. For each, remaining = cooldown − (now
     * − stored time). A positive result shows the subtitle and disables the row for just that
     * remainder. Rows with other actions only get their title set.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position)
    {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.title.setText(items.get(position).getDisplayValue());
        long timeMs = System.currentTimeMillis();
        if (items.get(position).getListViewValueEnum() == TrayAction.RESTART_SERVICE)
        {
            // Example: a restart stored 12 000 ms ago gives 30 000 − 12 000 = 18 000 ms still
            // disabled. One stored 45 000 ms ago gives −15 000, so nothing is applied.
            long retryMs = restartCooldownMs - (timeMs - AppPreferences.getInstance().getLastZccRestartTime());
            if (retryMs > 0)
            {
                itemViewHolder.subtitle.setText(StringIds.zcc_restart_success_message);
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                applyRetryCooldown(itemViewHolder.root, retryMs, itemViewHolder.subtitle);
            }
        }
        else if (items.get(position).getListViewValueEnum() == TrayAction.RESTART_ZDX)
        {
            long retryMs = restartCooldownMs - (timeMs - AppPreferences.getInstance().getLastZdxRestartTime());
            if (retryMs > 0)
            {
                itemViewHolder.subtitle.setText(StringIds.zdx_restart_success_message);
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                applyRetryCooldown(itemViewHolder.root, retryMs, itemViewHolder.subtitle);
            }
        }
        else if (items.get(position).getListViewValueEnum() == TrayAction.REPORT_ISSUE)
        {
            // Example: a report stored 20 000 ms ago gives 60 000 − 20 000 = 40 000 ms of
            // cooldown.
            long retryMs = reportIssueCooldownMs - (timeMs - AppPreferences.getInstance().getLastReportIssueTime());
            if (retryMs > 0)
            {
                itemViewHolder.subtitle.setText(StringIds.recent_report_issue_message);
                itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                applyRetryCooldown(itemViewHolder.root, retryMs, itemViewHolder.subtitle);
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passes attachToRoot false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Inner, non-static class so each holder can reach the adapter's items, context and dialog
     * helpers.
     */
    public class ItemViewHolder extends RecyclerViewHolder implements View.OnClickListener
    {
        private final TextView title;
        private final TextView subtitle;
        private final View root;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.title);
            this.subtitle = itemView.findViewById(ViewIds.subtitle);
            this.root = itemView;
            // The whole row is the click target. It is also the view that the cooldown dims and
            // disables.
            root.setOnClickListener(this);
            root.setClickable(true);
        }

        /**
         * Disables the row while the action is dispatched, then re-enables it at the end. Dialogs
         * return as soon as they are shown, so that final re-enable runs before any confirm. A
         * cooldown applied later on confirm therefore is not undone by it.
         */
        @Override
        public void onClick(View view)
        {
            view.setClickable(false);
            // Looks up the item by the holder's position at click time, not the position it was
            // bound at.
            ListViewItemObject clickedItem = items.get(getPosition());
            MainActivity activity = (MainActivity) context;
            AppPreferences appPrefs = AppPreferences.getInstance();
            DevicePreferences devicePrefs = DevicePreferences.getInstance();
            switch (clickedItem.getListViewValueEnum())
            {
                case RESTART_SERVICE:
                    ZLogger.d(TAG, "chosen Restart Service");
                    handleRestartServiceConfirmation(root, subtitle);
                    break;
                case UPDATE_POLICY:
                    ZLogger.d(TAG, "chosen Update Policy");
                    activity.updatePolicy();
                    break;
                // Only opens the report screen. No timestamp is stored here, so the report
                // cooldown appears only when the row is next bound.
                case REPORT_ISSUE:
                    ZLogger.d(TAG, "chosen Report Issue, starting ReportIssueActivity");
                    final Intent intent = new Intent(context, ReportIssueActivity.class);
                    context.startActivity(intent);
                    break;
                case EXPORT_LOGS:
                    ZLogger.d(TAG, "chosen Export Logs");
                    // If the user log mode is not verbose, it switches to verbose and bumps a
                    // counter in DevicePreferences (for example 2 becomes 3) before exporting.
                    // Otherwise it exports directly. Export starts in both branches.
                    if (appPrefs.getUserLogMode() != LogLevel.VERBOSE.getLevel())
                    {
                        ZLogger.d(TAG, "Current log mode is : " + appPrefs.getUserLogMode());
                        activity.setLogMode(LogLevel.VERBOSE.getLevel());
                        devicePrefs.setVerboseLogEnabledForExportingZccLogsCount(devicePrefs.getVerboseLogEnabledForExportingZccLogsCount() + 1);
                        activity.startLogExport();
                    }
                    else
                    {
                        ZLogger.d(TAG, "Current log mode is already Verbose");
                        activity.startLogExport();
                    }
                    break;
                case CLEAR_LOGS:
                    ZLogger.d(TAG, "chosen Clear Logs");
                    showClearLogsDialog();
                    break;
                case RESTART_ZDX:
                    ZLogger.d(TAG, "chosen Restart ZDX Service");
                    handleRestartZdxConfirmation(root, subtitle);
                    break;
                case CLEAR_ZDX_DATA:
                    ZLogger.d(TAG, "chosen Clear ZDX Data");
                    showClearZdxDialog();
                    break;
                // Any other action does nothing, and the row is still re-enabled below.
                default:
                    break;
            }
            view.setClickable(true);
        }
    }
}

/*
 * Lists troubleshooting actions and runs the one the user taps. Rows show each item's display
 * value, and a tap switches on the item's enum value. It opens ReportIssueActivity, asks for
 * confirmation before clearing logs or restarting the service, or hands export and policy-update
 * work straight to the hosting MainActivity. Both confirmations build a CustomDialog from
 * dialog_warning whose cancel button only dismisses and whose ok button dismisses and then calls
 * the matching MainActivity method. The context must be a MainActivity, since clicks and both
 * confirmation helpers cast it.
 */
package com.landeto.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.activities.MainActivity;
import com.landeto.activities.ReportIssueActivity;
import com.landeto.modelobjects.ListViewItemObject;
import com.landeto.uicontrols.CustomDialog;

import java.util.List;

import landeto.com.landeto.R;

public class TroubleshootListViewAdapter extends BaseListViewAdapter {

    /**
     * context, itemList and resourceLayout come from BaseListViewAdapter and are set again after
     * the super call.
     */
    public TroubleshootListViewAdapter(List<ListViewItemObject> itemList, Context context, int resourceLayout) {
        super(context,resourceLayout);
        this.context = context;
        this.itemList = itemList;
        this.resourceLayout = resourceLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(resourceLayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseListViewAdapter.ViewHolder viewHolder, int position) {
        // The cast holds for holders this adapter creates in onCreateViewHolder.
        ViewHolder holder = (ViewHolder)viewHolder;
        holder.text.setText(itemList.get(position).getDisplayValue());
    }



    public class ViewHolder extends BaseListViewAdapter.ViewHolder implements View.OnClickListener {
        private TextView text;


        public ViewHolder(View itemView) {
            super(itemView);

            // Looks up the text view by the text id from the androidx.media resources, so the row
            // layout must use that id.
            text = (TextView) itemView.findViewById(androidx.media.R.id.text);
            itemView.setOnClickListener(this);
            itemView.setClickable(true);


        }

        @Override
        public void onClick(View v) {
            // Clickability is turned off while the action is dispatched and turned back on at the
            // end. The dialogs are only shown here, not waited on, so the row is clickable again
            // before the user answers them.
            v.setClickable(false);
            ListViewItemObject option = itemList.get(getAdapterPosition());
            // The cast happens before the switch, so even REPORT_ISSUE needs a MainActivity
            // context.
            MainActivity activity = (MainActivity) context;
            switch (option.getListViewValueEnum()) {
                case REPORT_ISSUE:
                   Intent intent = new Intent(context, ReportIssueActivity.class);
                    context.startActivity(intent);
                    break;
                case CLEAR_LOGS:
                    clearLogs();
                    break;
                case RESTART_SERVICE:
                    restartService();
                    break;
                case EXPORT_LOGS:
                    activity.exportLogs();
                    break;
                case UPDATE_POLICY:
                    activity.updatePolicy();
                    break;
                default:
                    break;
            }
            v.setClickable(true);
        }
    }

    /**
     * Asks before clearing logs. The warning text and the ok label come from string resources, and
     * MainActivity.clearLogs runs only after ok dismisses the dialog.
     */
    private void clearLogs(){
        final MainActivity activity = (MainActivity)context;

        final CustomDialog customDialog = new CustomDialog(context, R.layout.dialog_warning, context.getString(R.string.landeto));
        TextView cancel = (TextView)customDialog.findViewById(R.id.cancel);
        TextView warning = (TextView)customDialog.findViewById(R.id.warningText);
        TextView ok = (TextView) customDialog.findViewById(R.id.ok);
        warning.setText(context.getString(R.string.clear_logs_warning));
        ok.setText(context.getString(R.string.clearAll));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                activity.clearLogs();

            }
        });

        customDialog.show();
    }

    /**
     * Same confirmation flow as clearLogs, with the restart warning and a yes label;
     * MainActivity.restartService runs only from ok.
     */
    private void restartService(){
        final MainActivity activity = (MainActivity)context;
        final CustomDialog customDialog = new CustomDialog(context, R.layout.dialog_warning, context.getString(R.string.landeto));
        TextView cancel = (TextView)customDialog.findViewById(R.id.cancel);
        TextView warning = (TextView)customDialog.findViewById(R.id.warningText);
        TextView ok = (TextView) customDialog.findViewById(R.id.ok);
        warning.setText(context.getString(R.string.restart_service_warning));
        ok.setText(context.getString(R.string.yes_restart));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                activity.restartService();

            }
        });

        customDialog.show();
    }

}

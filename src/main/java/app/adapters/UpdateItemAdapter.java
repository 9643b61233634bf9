package app.adapters;

import app.codes.TrayAction;
import app.codes.UpdateState;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.modelobjects.ListViewItemObject;

import java.util.List;

/**
 * The Actions rows of the More screen: a title with its value, and the row's action below it
 * (Update app, Update policy). A row without a second action runs its own one (the license
 * agreement). The Update app row shows the in-app update's progress while one runs. The context
 * must be a MainActivity.
 */
public class UpdateItemAdapter extends RecyclerAdapter {
    private static final String TAG = "UpdateItemAdapter";

    private UpdateState updateState = UpdateState.UNKNOWN;
    /**
     * Percentage of the download, -1 until the download reports one.
     */
    private int updateProgress = -1;

    public UpdateItemAdapter(List<ListViewItemObject> items, Context context, int layoutId) {
        super(context, layoutId);
        this.items = items;
    }

    public void setUpdateState(UpdateState updateState, int progress) {
        this.updateState = updateState;
        this.updateProgress = progress;
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).getListViewValueEnumTwo() == TrayAction.UPDATE_APP) {
                notifyItemChanged(i);
            }
        }
    }

    private boolean isUpdateRunning() {
        return updateState == UpdateState.CHECKING_UPDATE || updateState == UpdateState.DOWNLOADING_UPDATE
                || updateState == UpdateState.INSTALLING_UPDATE;
    }

    private String getUpdateText() {
        switch (updateState) {
            case CHECKING_UPDATE:
                return context.getString(StringIds.update_checking);
            case DOWNLOADING_UPDATE:
                return context.getString(StringIds.update_downloading, Math.max(updateProgress, 0));
            default:
                return context.getString(StringIds.update_installing);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ItemViewHolder row = (ItemViewHolder) holder;
        ListViewItemObject item = items.get(position);
        row.title.setText(item.getDisplayTitle() == null ? item.getDisplayValue()
                : item.getDisplayTitle() + ": " + item.getDisplayValue());

        String action = item.getDisplayTitleTwo();
        if (item.getListViewValueEnumTwo() == TrayAction.UPDATE_APP && isUpdateRunning()) {
            action = getUpdateText();
        }
        row.subtitle.setText(action);
        row.subtitle.setVisibility(action == null ? View.GONE : View.VISIBLE);
    }

    public class ItemViewHolder extends RecyclerViewHolder implements View.OnClickListener {
        private final TextView title;
        private final TextView subtitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.title);
            subtitle = itemView.findViewById(ViewIds.subtitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            ListViewItemObject item = items.get(position);
            TrayAction action = item.getListViewValueEnumTwo() != null ? item.getListViewValueEnumTwo()
                    : item.getListViewValueEnum();
            MainActivity activity = (MainActivity) context;
            switch (action) {
                case UPDATE_APP:
                    // A second tap while an update runs would start another flow.
                    if (!isUpdateRunning()) {
                        ZLogger.d(TAG, "chosen Update App");
                        activity.startUpdateFlow();
                    }
                    break;
                case UPDATE_POLICY:
                    ZLogger.d(TAG, "chosen Update Policy");
                    activity.updatePolicy();
                    break;
                case LICENSE_AGREEMENT:
                    ZLogger.d(TAG, "chosen License Agreement");
                    activity.showLicenses();
                    break;
                default:
                    break;
            }
        }
    }
}

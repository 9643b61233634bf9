package com.landeto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.R;

import com.landeto.activities.MainActivity;
import com.landeto.fragments.InstallCertDialogFragment;
import com.landeto.modelobjects.ListViewItemObject;

import java.util.List;

/**
 * context, itemList and resourceLayout are base-class fields. They are assigned again here after
 * the super call.
 */
public class SettingsListViewAdapter extends BaseListViewAdapter {

    public SettingsListViewAdapter(List<ListViewItemObject> itemList, Context context, int resourceLayout) {
        super(context, resourceLayout);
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
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.text.setText(itemList.get(position).getDisplayValue());
    }

    public class ViewHolder extends BaseListViewAdapter.ViewHolder implements View.OnClickListener {
        private TextView text;


        public ViewHolder(View itemView) {
            super(itemView);

            // R here is the imported androidx.media R. The row layout must therefore use that
            // library's text id.
            text = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ListViewItemObject option = itemList.get(getAdapterPosition());
            // Precondition: the host context must be a MainActivity, or every click throws
            // ClassCastException.
            MainActivity activity = (MainActivity) context;

            switch (option.getListViewValueEnum()) {

                case INSTALL_CERTIFICATES:
                    // The app's own R is fully qualified because the imported R belongs to the
                    // media library.
                    InstallCertDialogFragment dialog = InstallCertDialogFragment.newInstance(landeto.com.landeto.R.string.landeto);
                    dialog.show(activity.getSupportFragmentManager(), "dialog");
                    break;
                case UNINSTALL_APP:
                    activity.uninstallZApp();
                    break;
                default:
                    break;
            }
        }
    }
}

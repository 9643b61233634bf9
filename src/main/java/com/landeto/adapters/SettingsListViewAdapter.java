/*
 * Lists settings entries through the shared RecyclerAdapter base, inflating the layout id given at
 * construction and filling each row's title with the item's display value. A tap looks up the item
 * at the holder's position and acts on its enum value. INSTALL_CERTIFICATES opens an
 * InstallCertDialogFragment through the host activity's support fragment manager, and every other
 * value does nothing. The context must be a MainActivity, because each click casts it before
 * checking the value.
 */
package com.landeto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapters.RecyclerAdapter;
import app.adapters.RecyclerViewHolder;
import app.screens.InstallCertDialogFragment;

import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.modelobjects.ListViewItemObject;

import landeto.com.landeto.R;

import java.util.List;

/**
 * context, items and layoutId are base-class fields. They are assigned again here after
 * the super call.
 */
public class SettingsListViewAdapter extends RecyclerAdapter {

    public SettingsListViewAdapter(List<ListViewItemObject> itemList, Context context, int resourceLayout) {
        super(context, resourceLayout);
        this.context = context;
        this.items = itemList;
        this.layoutId = resourceLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout id stored in the base class, so each instance can use its own row
        // layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
        // The base signature hands over a RecyclerViewHolder; this adapter only creates its own
        // ViewHolder, so the cast holds for holders it made.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.text.setText(items.get(position).getDisplayValue());
    }

    public class ViewHolder extends RecyclerViewHolder implements View.OnClickListener {
        private TextView text;


        public ViewHolder(View itemView) {
            super(itemView);

            // The row layout shows the item's text in its title view.
            text = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ListViewItemObject option = items.get(getAdapterPosition());
            MainActivity activity = (MainActivity) context;

            switch (option.getListViewValueEnum()) {

                case INSTALL_CERTIFICATES:
                    // The dialog is created with the app name string resource and shown under the
                    // tag "dialog".
                    InstallCertDialogFragment dialog = InstallCertDialogFragment.newInstance(R.string.app_name);
                    dialog.show(activity.getSupportFragmentManager(), "dialog");
                    break;
                default:
                    break;
            }
        }
    }
}

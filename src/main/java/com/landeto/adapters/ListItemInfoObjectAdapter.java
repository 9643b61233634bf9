package com.landeto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.enums.ListItemEnum;
import com.landeto.tray.modelobjects.ListItemInfoObject;

import java.util.List;

import landeto.com.landeto.R;

/**
 * One row per list item, showing the title of its item type.
 */
public class ListItemInfoObjectAdapter extends RecyclerView.Adapter<ListItemInfoObjectAdapter.ViewHolder> {

    private List<ListItemInfoObject> listItemInfoObjectList;

    public ListItemInfoObjectAdapter(Context context, List<ListItemInfoObject> listItemInfoObjectList) {
        this.listItemInfoObjectList = listItemInfoObjectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(getTitle(ListItemEnum.fromInteger(listItemInfoObjectList.get(position).getListItemInfoType())));
    }

    @Override
    public int getItemCount() {
        return listItemInfoObjectList.size();
    }

    private static int getTitle(ListItemEnum listItemEnum) {
        switch (listItemEnum) {
            case NETWORK_ACTIVITY:
                return R.string.network_activity;
            case NOTIFICATION:
                return R.string.notifications;
            case PREFERENCE:
                return R.string.preferences;
            case TROUBLESHOOT:
                return R.string.troubleshoot;
            case HELP:
                return R.string.help;
            case ABOUT:
                return R.string.about;
            default:
                return R.string.empty;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}

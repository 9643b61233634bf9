/*
 * Shows a list of notifications in a RecyclerView, one notification_row per entry with its date
 * and text, and opens NotificationDetailActivity for the tapped row. The adapter keeps the
 * caller's list by reference, so binding, getItemCount and the click handler all read whatever the
 * list holds at that moment, and callers that change it must notify the adapter. ViewHolder is an
 * inner class so its click listener can reach the adapter's context and list.
 */
package com.landeto.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.tray.activities.NotificationDetailActivity;
import com.landeto.common.modelobjects.NotificationObject;

import java.util.List;

import landeto.com.landeto.R;

public class NotificationObjectAdapter extends RecyclerView.Adapter<NotificationObjectAdapter.ViewHolder>{

    private List<NotificationObject> notificationObjectList;
    /**
     * Context that row clicks use to start the detail activity.
     */
    private Context context;

    public NotificationObjectAdapter(Context context, List<NotificationObject> notificationObjectList) {
        this.notificationObjectList = notificationObjectList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row,parent,false);

        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationObject notificationObject = notificationObjectList.get(position);
        // A null entry still counts toward getItemCount, but its row's views keep whatever text
        // they were last bound with.
        if(notificationObject!=null){
            holder.messageDatetime.setText(notificationObject.getNotificationDate());
            holder.messageText.setText(notificationObject.getNotificationText());
        }
    }

    @Override
    public int getItemCount() {
        return notificationObjectList.size();
    }

    /**
     * Returns the same list reference as getNotificationObjectList; neither makes a copy, so
     * changes made through it show up in the adapter.
     */
    public List<NotificationObject> getNotifications(){
        return getNotificationObjectList();
    }

    public List<NotificationObject> getNotificationObjectList(){
        return  this.notificationObjectList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView messageDatetime;
        public TextView messageText;

        public ViewHolder(View itemView) {
            super(itemView);
            messageDatetime = (TextView) itemView.findViewById(R.id.rowTime);
            messageText = (TextView) itemView.findViewById(R.id.rowMessage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,NotificationDetailActivity.class);
            // getAdapterPosition maps this holder back to its current index. The entry is cast to
            // Parcelable for the "notification" extra, so every NotificationObject in the list
            // must implement Parcelable or the cast throws ClassCastException.
            intent.putExtra("notification",(Parcelable) notificationObjectList.get(getAdapterPosition()));
            context.startActivity(intent);
        }
    }
}

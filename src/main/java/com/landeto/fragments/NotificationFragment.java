/*
 * Lists the signed-in user's notifications from DatabaseHandler, filtered by a date string chosen
 * with a spinner, and offers a dialog to clear them all. The filter and clear actions edit the
 * adapter's getNotificationObjectList in place and call notifyDataSetChanged instead of building a
 * new adapter. onSaveInstanceState stores the list, the date filter and the filter index.
 * onCreateView restores them and then skips the database query. The clear dialog is kept in a
 * field so onDestroy can dismiss it.
 */
package com.landeto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.adapters.NotificationObjectAdapter;
import com.landeto.application.Application;
import com.landeto.database.DatabaseHandler;
import com.landeto.modelobjects.NotificationObject;
import com.landeto.uicontrols.CustomDialog;
import com.landeto.utilities.DateTimeManager;

import java.util.ArrayList;

import landeto.com.landeto.R;

public class NotificationFragment extends Fragment {

    // Static variables.
    private static final String TAG = "NotificationFragment";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView when
     * savedInstanceState is not null.
     */
    private static final String KEY_NOTIFICATION_OBJECTS = "notif_objects";

    private static final String KEY_DATE_FILTER = "date_filter";
    private static final String KEY_NOTIFICATION_FILTER_INDEX = "notif_filter_index";

    // Local variables.
    private ImageView notificationRemove;
    private Spinner notificationfilterspinner;
    private NotificationObjectAdapter notificationListAdapter;
    private RecyclerView notificationRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Handed to the adapter each time the view is created and parcelled whole on save, which
     * requires NotificationObject to be Parcelable.
     */
    private ArrayList<NotificationObject> notificationList;
    private CustomDialog clearActionDialog;
    /**
     * Date string from DateTimeManager, passed to getNotificationsForUser. It starts at offset 0
     * and changes only in notificationFilterAction or on restore.
     */
    private String dateFilter;
    private int notificationFilterIndex;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        layoutManager = new LinearLayoutManager(getActivity());
        notificationRecyclerView = (RecyclerView) view.findViewById(R.id.notificationRecyclerView);
        notificationRecyclerView.setLayoutManager(layoutManager);

        int position = 0;

        if (notificationRecyclerView.getLayoutManager() != null) {
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
        }

        // Defaulting date filter to today and filter index to 0.
        dateFilter = DateTimeManager.getAddOrSubtractDateString(0);
        notificationFilterIndex = 0;
        notificationRecyclerView.scrollToPosition(position);

        // On restore the saved rows are shown as they were, with no database read. On a first
        // creation, rows are loaded for the offset-0 date set just above.
        if (savedInstanceState != null) {
            notificationList = savedInstanceState.getParcelableArrayList(KEY_NOTIFICATION_OBJECTS);
            dateFilter = savedInstanceState.getString(KEY_DATE_FILTER);
            notificationFilterIndex = savedInstanceState.getInt(KEY_NOTIFICATION_FILTER_INDEX);
        } else {
            notificationList = new ArrayList<>();

            DatabaseHandler dbManager = new DatabaseHandler(getActivity());
            // Retrieve the todays notifications.
            notificationList.addAll(dbManager.getNotificationsForUser(Application.getUserObject().getUserId(),
                    dateFilter));
        }

        notificationListAdapter = new NotificationObjectAdapter(getActivity(), notificationList);
        notificationRecyclerView.setAdapter(notificationListAdapter);
        notificationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        notificationRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        notificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        notificationRemove = (ImageView) view.findViewById(R.id.notificationRemove);
        notificationfilterspinner = (Spinner) view.findViewById(R.id.notificationFilterSpinner);
        // Positions 0 to 3 each pick a date filter in notificationFilterAction, so the spinner
        // entries must be in that order.
        notificationfilterspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                notificationFilterAction(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        notificationRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationClearAction();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole current list goes into the bundle, so the saved state grows with the number of
        // rows shown.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_NOTIFICATION_OBJECTS, notificationList);
        outState.putString(KEY_DATE_FILTER, dateFilter);
        outState.putInt(KEY_NOTIFICATION_FILTER_INDEX, notificationFilterIndex);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //close popups
        if (clearActionDialog != null) {
            // A dialog still showing when its activity goes away leaks its window, so it is
            // dismissed here. The field is then nulled so the dialog can be collected.
            if (clearActionDialog.isShowing()) {
                clearActionDialog.dismiss();
            }
            clearActionDialog = null;
        }
    }

    /**
     * Builds a fresh CustomDialog on each tap, replacing the field, and chooses its layout from
     * the adapter's current row count. Example: with 0 rows the message says there is nothing to
     * clear, OK is hidden and Cancel becomes Close. With 5 rows OK reads Clear all and removes
     * them.
     */
    private void notificationClearAction() {

        clearActionDialog = new CustomDialog(getActivity(), R.layout.dialog_notification_remove, getString(R.string.notification));
        TextView messageInfoView = (TextView) clearActionDialog.findViewById(R.id.messageInfo);
        TextView cancelView = (TextView) clearActionDialog.findViewById(R.id.cancel);
        TextView okView = (TextView) clearActionDialog.findViewById(R.id.ok);
        okView.setText(R.string.clear_all);

        if (notificationListAdapter.getNotificationObjectList().size() > 0) {
            messageInfoView.setText(getString(R.string.notifications_clear_text));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clearActionDialog != null) {
                        clearActionDialog.dismiss();
                    }
                }
            });

            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are deleted from the database first, then the shown list is emptied and
                    // redrawn, so the screen matches storage without another query.
                    DatabaseHandler dbManager = new DatabaseHandler(Application.getContext());
                    dbManager.deleteAllNotificationsForUser(Application.getUserObject().getUserId());
                    notificationListAdapter.getNotificationObjectList().clear();
                    notificationListAdapter.notifyDataSetChanged();

                    if (clearActionDialog != null) {
                        clearActionDialog.dismiss();
                    }
                }
            });
        } else {
            messageInfoView.setText(getString(R.string.no_notification_text));
            okView.setVisibility(View.GONE);
            cancelView.setText(R.string.close);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clearActionDialog != null) {
                        clearActionDialog.dismiss();
                    }
                }
            });
        }

        clearActionDialog.show();
    }

    /**
     * Empties the shown rows, sets dateFilter from the spinner position and reloads from the
     * database. Position 0 maps to offset 0, 1 to offset -7, 2 to offset -10 and 3 to
     * getStartDateString; any other position keeps the previous dateFilter. Example: position 2
     * queries with getAddOrSubtractDateString(-10).
     */
    private void notificationFilterAction(int position) {
        // Clearing first makes the query result replace the old rows instead of being appended
        // after them.
        notificationListAdapter.getNotificationObjectList().clear();
        switch (position) {
            case 0:
                dateFilter = DateTimeManager.getAddOrSubtractDateString(0);
                break;
            case 1:
                dateFilter = DateTimeManager.getAddOrSubtractDateString(-7);
                break;
            case 2:
                dateFilter = DateTimeManager.getAddOrSubtractDateString(-10);
                break;
            case 3:
                dateFilter = DateTimeManager.getStartDateString();
                break;
        }

        DatabaseHandler dbManager = new DatabaseHandler(getActivity());
        // Retrieve the notifications based on filter.
        notificationListAdapter.getNotificationObjectList().addAll(dbManager.getNotificationsForUser(Application.getUserObject().getUserId(),
                dateFilter));
        // A full refresh is used because every row may have changed.
        notificationListAdapter.notifyDataSetChanged();
    }
}

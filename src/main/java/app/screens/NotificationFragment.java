/*
 * Shows the current user's stored notifications in a RecyclerView, filtered by a start date picked
 * from a spinner, and offers to clear them all through a dialog. Database reads and deletes run on
 * a HandlerThread created in onCreate. Each task posts its result and a progress-hiding step back
 * to a main-looper handler. A single notifications list is shared with NotificationObjectAdapter
 * and refilled in place, and it is saved along with the filter date and index so a recreated view
 * restores without a new query.
 */
package app.screens;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.landeto.database.DatabaseHandler;

import com.landeto.adapters.NotificationObjectAdapter;
import com.landeto.utilities.DateTimeManager;

import dialogs.AppDialog;
import dialogs.ProgressDialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationObject;
import com.landeto.tray.application.Application;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment {
    private static final String TAG = "NotificationFragment";

    /**
     * The same instance is held by NotificationObjectAdapter, so after the adapter is created it
     * is cleared and refilled rather than reassigned.
     */
    private ArrayList<NotificationObject> notifications;
    private NotificationObjectAdapter notificationAdapter;

    /**
     * Date string passed to DatabaseHandler.getNotifications; applyDateFilter sets it from
     * filterIndex.
     */
    private String dateFilter;
    /**
     * Spinner position of the date filter, mapped to a date for indexes 0 to 3 in applyDateFilter.
     */
    private int filterIndex;

    private Handler mainHandler;

    /**
     * Background thread for database work; started in onCreate and quit in onDestroy.
     */
    private HandlerThread dbThread;
    private Handler dbHandler;

    private AppDialog actionDialog;

    /**
     * Built in onViewCreated and nulled in onDestroyView, so the first load, which starts from
     * onCreateView, finds it null and shows no progress.
     */
    private ProgressDialog progressDialog = null;

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the loaded list so onCreateView can restore it from the bundle instead of querying
        // again.
        savedInstanceState.putParcelableArrayList("notif_objects", notifications);
        savedInstanceState.putString("date_filter", dateFilter);
        savedInstanceState.putInt("notif_filter_index", filterIndex);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Hides a showing progress dialog when the fragment stops; an in-flight task still posts
        // its own hide step later.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = ProgressDialog.create(
                requireContext(),
                getString(StringIds.dialog_message_zpa_activation));
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState
    ) {
        ZLogger.d(TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The thread is started before its Looper is requested, because a HandlerThread has no
        // Looper until it runs.
        dbThread = new HandlerThread("NotificationDbThread");
        dbThread.start();
        dbHandler = new Handler(dbThread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        ZLogger.d(TAG, "onCreateView called");

        // Inflate the layout of this fragment
        View view = inflater.inflate(LayoutIds.fragment_notification, container, false);

        LinearLayoutManager layoutManager;
        RecyclerView recyclerView;
        ImageView filterButtonView;
        Spinner filterSpinner;

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(ViewIds.notification_recyclerview);
        recyclerView.setLayoutManager(layoutManager);

        // The default filter is index 0, with date offset 0.
        dateFilter = DateTimeManager.getAddOrSubtractDateString(0);
        filterIndex = 0;

        // Restored state skips the database query; the list, date and index come from the bundle.
        if (savedInstanceState != null) {
            notifications = BundleCompat.getParcelableArrayList(
                    savedInstanceState,
                    "notif_objects",
                    NotificationObject.class);

            dateFilter = savedInstanceState.getString("date_filter");
            filterIndex = savedInstanceState.getInt("notif_filter_index");
        }
        else {
            notifications = new ArrayList<NotificationObject>();
            loadNotifications(dateFilter);
        }

        notificationAdapter = new NotificationObjectAdapter(
                getActivity(),
                notifications
        );
        recyclerView.setAdapter(notificationAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    LinearLayoutManager.VERTICAL));
        }

        filterButtonView = view.findViewById(ViewIds.filter_notifications_button);
        filterSpinner = view.findViewById(ViewIds.notification_date_filter);
        // Set before the listener is attached. When the spinner reports its initial selection,
        // applyDateFilter returns early if the index is unchanged and the list has items. Example:
        // a restored index 1 with 5 items causes no query; a fresh start at index 0, whose first
        // load has not yet filled the list, queues a second load.
        filterSpinner.setSelection(filterIndex);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parentView,
                    View v,
                    int position,
                    long id) {
                applyDateFilter(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // do nothing
            }
        });

        filterButtonView.setOnClickListener(this::onFilterButtonClicked);

        return view;
    }

    @Override
    public void onDestroy() {
        ZLogger.d(TAG, "onDestroy called");

        super.onDestroy();

        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }

        if(dbThread != null){
            // quitSafely lets tasks already due finish and drops later ones. Posts from a
            // finishing task still reach the main handler, where the UI methods return early
            // because the view is gone.
            dbThread.quitSafely();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to this view, so it is dismissed and dropped; onViewCreated builds a
        // new one for the next view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroyView();
    }

    /**
     * Has two modes depending on the adapter's current list. With notifications, it shows a
     * confirm/cancel prompt whose primary button clears them; with none, it shows a message, hides
     * the primary button and turns the secondary button into OK.
     */
    private void showNotificationActionsDialog ()
    {
        actionDialog = new AppDialog(getActivity(),
                LayoutIds.alert_dialog_with_message,
                getString(StringIds.notification_settings));

        TextView dialogTitle = actionDialog.findViewById(ViewIds.alertDialogTitle);
        TextView secondaryButton = actionDialog.findViewById(
                ViewIds.secondaryButton);
        TextView primaryButton = actionDialog.findViewById(ViewIds.primaryButton);

        primaryButton.setText(StringIds.clear_all_notifications_positive_button);

        if (!notificationAdapter.getNotifications().isEmpty()) {
            dialogTitle.setText(getString(StringIds.clear_all_notifications_description));

            secondaryButton.setOnClickListener(this::onClearDialogCancelClicked);
            primaryButton.setOnClickListener(this::onClearDialogConfirmClicked);
        }
        else
        {
            dialogTitle.setText(getString(StringIds.clear_notifications_empty_message));
            primaryButton.setVisibility(View.GONE);

            secondaryButton.setText(StringIds.ok);
            secondaryButton.setOnClickListener(this::onClearDialogDismissClicked);
        }

        actionDialog.show();
    }

    private void onClearDialogCancelClicked(View v) {
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    /**
     * Clearing is queued before the dialog closes; the database work runs on the background
     * thread.
     */
    private void onClearDialogConfirmClicked(View v) {
        startClearNotifications();
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    private void onClearDialogDismissClicked(View v) {
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    private void onFilterButtonClicked(View v) {
        showNotificationActionsDialog();
    }



    @SuppressLint("NotifyDataSetChanged")
    private void startClearNotifications() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        dbHandler.post(this::clearDatabaseNotifications);
    }

    private void clearNotificationsUi() {
        // The delete can finish after the view is destroyed; in that case nothing on screen is
        // touched.
        if (!this.isAdded() || this.getView() == null) {
            return;
        }

        ZLogger.d(TAG, "Clearing all in-app notifications from UI");
        notifications.clear();
        notificationAdapter.notifyDataSetChanged();
        // Also removes this app's posted system notifications, not only the in-app list.
        NotificationManagerCompat.from(requireContext()).cancelAll();
    }

    // Runs on the database thread
    private void clearDatabaseNotifications() {
        // The UI is cleared only after a successful delete; on any exception the list stays as it
        // is. The handler is closed and the progress-hiding step is posted in finally, so both
        // happen on success and on failure.
        DatabaseHandler db = null;

        try {
            int userId = Application
                    .getCurrentUser()
                    .getUserId();

            db = new DatabaseHandler(Application.getAppContext());
            db.deleteNotifications(userId);

            mainHandler.post(this::clearNotificationsUi);
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, "Error clearing notifications from database", e);
        } finally {
            if (db != null) {
                db.close();
            }
            mainHandler.post(this::hideProgressDialog);
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    private void loadNotifications(String filterDate) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        dbHandler.post(() -> loadNotificationsFromDatabase(filterDate));
    }

    private void updateNotificationsUi(List<NotificationObject> list) {
        // Skips results that arrive without a view or as a null list.
        if(!this.isAdded() || this.getView() == null || list == null){
            return;
        }

        // Refills the same list instance passed to NotificationObjectAdapter rather than replacing
        // the field.
        notifications.clear();
        notifications.addAll(list);
        notificationAdapter.notifyDataSetChanged();
    }

    // Runs on the database thread
    private void loadNotificationsFromDatabase(String filterDate) {
        DatabaseHandler db = null;

        try {
            int userId = Application
                    .getCurrentUser()
                    .getUserId();

            db = new DatabaseHandler(Application.getAppContext());

            List<NotificationObject> result = db.getNotifications(
                    userId,
                    filterDate
            );

            // Posted only when the query succeeds; a failure leaves the current list on screen.
            mainHandler.post(() -> updateNotificationsUi(result));
        } catch (Exception e) {
            ZLogger.logErrorWithTrace(TAG, "Error loading notifications from database", e);
        } finally {
            if (db != null) {
                db.close();
            }
            // Posted on success or failure, so the progress dialog is always hidden.
            mainHandler.post(this::hideLoadingDialog);
        }
    }

    private void hideLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reloads when the index changes, or when the list is empty even for the same index. Index 0
     * uses offset 0, index 1 uses -7, index 2 uses -10, and index 3 uses the start date from
     * DateTimeManager. Any other index keeps the previous date but still reloads.
     */
    private void applyDateFilter(int index) {
        if (filterIndex == index && !notifications.isEmpty()) {
            return;
        }

        filterIndex = index;

        switch (filterIndex) {
            case 0: dateFilter = DateTimeManager.getAddOrSubtractDateString(0); break;
            case 1: dateFilter = DateTimeManager.getAddOrSubtractDateString(-7); break;
            case 2: dateFilter = DateTimeManager.getAddOrSubtractDateString(-10); break;
            case 3: dateFilter = DateTimeManager.getStartDateString(); break;
        }

        loadNotifications(dateFilter);
    }
}

/*
 * Builds one user's settings screen: three vertical lists (settings, about, troubleshoot), plus a
 * log-mode spinner, a notification switch and a packet-capture switch. onCreateView reads the
 * cached ApplicationInfoObject and the user's stored preferences. The company flags then decide
 * which troubleshoot rows appear and whether the log controls are enabled. Control changes are
 * written straight to DatabaseHandler or passed to the hosting MainActivity. The userId comes from
 * the arguments set by newInstance and is read once in onCreate, before any view is built.
 */
package com.landeto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.activities.MainActivity;
import com.landeto.adapters.AboutListViewAdapter;
import com.landeto.adapters.SettingsListViewAdapter;
import com.landeto.adapters.TroubleshootListViewAdapter;
import com.landeto.application.Application;
import com.landeto.application.ApplicationInfo;
import com.landeto.database.DatabaseHandler;
import com.landeto.enums.ListViewValueEnum;
import com.landeto.managers.DeviceManager;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ListViewItemObject;
import com.landeto.modelobjects.UserPreferenceObject;

import java.util.ArrayList;
import java.util.List;

import landeto.com.landeto.R;

public class MoreFragment extends Fragment {
    // Constants
    private static final String USER_ID_TAG = "userId";

    // Logging
    private static final String TAG = "MoreFragment";

    // Variables
    private int userId;
    /**
     * Container row for the packet-capture switch, shown or hidden as a whole by the privacy flag
     * in onCreateView.
     */
    private View packetCaptureView;
    private Context context;

    private RecyclerView settingRecyclerView;
    private RecyclerView.LayoutManager settingsLayoutManager;
    private SettingsListViewAdapter settingsListViewAdapter;

    private RecyclerView aboutRecyclerView;
    private RecyclerView.LayoutManager aboutLayoutManager;
    private AboutListViewAdapter aboutListViewAdapter;

    private RecyclerView troubleshootRecyclerView;
    private RecyclerView.LayoutManager troubleshootLayoutManager;
    private TroubleshootListViewAdapter troubleshootListViewAdapter;

    /**
     * Created with the application context when the fragment object is constructed, before
     * onCreate runs, and shared by the view setup and both preference listeners.
     */
    private DatabaseHandler databaseHandler = new DatabaseHandler(Application.getContext());
    private Spinner logModeSpinner;
    private Switch showNotifications;
    private Switch packetCapture;

    /**
     * Instances should come from here, or carry a bundle with the same key, because onCreate reads
     * userId from getArguments().
     */
    public static MoreFragment newInstance(int userId) {
        MoreFragment fragment = new MoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(USER_ID_TAG, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt(USER_ID_TAG);
        context = getActivity();
        // A retained instance is kept across configuration changes, so onCreate does not run again
        // and userId keeps its first value. context is refreshed in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        packetCaptureView = view.findViewById(R.id.packetCapture);

        // Settings.
        settingsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // The settings rows are fixed and do not depend on any company or user flag; see
        // getSettingsItemList.
        settingsListViewAdapter = new SettingsListViewAdapter(getSettingsItemList(), context, R.layout.list_view_item);
        settingRecyclerView = (RecyclerView) view.findViewById(R.id.settingsRecyclerView);
        settingRecyclerView.addItemDecoration(new DividerItemDecoration(settingRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        settingRecyclerView.setLayoutManager(settingsLayoutManager);
        settingRecyclerView.setAdapter(settingsListViewAdapter);

        // About
        aboutListViewAdapter = new AboutListViewAdapter(getAboutItemList(), context, R.layout.list_view_title_item);
        aboutLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        aboutRecyclerView = (RecyclerView) view.findViewById(R.id.aboutRecyclerView);
        aboutRecyclerView.addItemDecoration(new DividerItemDecoration(aboutRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        aboutRecyclerView.setLayoutManager(aboutLayoutManager);
        aboutRecyclerView.setAdapter(aboutListViewAdapter);

        // Rows are added to troubleshootItemList further down, after it has been passed to the
        // adapter, and no notify call follows.
        List<ListViewItemObject> troubleshootItemList = new ArrayList<>();
        troubleshootLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        troubleshootListViewAdapter = new TroubleshootListViewAdapter(troubleshootItemList, context, R.layout.list_view_item);
        troubleshootRecyclerView = (RecyclerView) view.findViewById(R.id.troubleshootRecyclerView);
        troubleshootRecyclerView.addItemDecoration(new DividerItemDecoration(troubleshootRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        troubleshootRecyclerView.setLayoutManager(troubleshootLayoutManager);
        troubleshootRecyclerView.setAdapter(troubleshootListViewAdapter);

        // Get caching data
        ApplicationInfoObject contextObject = ApplicationInfo.getInstance().getApplicationInfoObject();
        // userId selects the stored preference row, whose log mode and notification flag set the
        // initial state of the controls below.
        UserPreferenceObject userPreferenceObject = databaseHandler.getUserPreference(userId);

        // Troubleshoot
        if (contextObject != null && contextObject.companyObject.isSupportEnabled()) {
            troubleshootItemList.add(new ListViewItemObject(ListViewValueEnum.REPORT_ISSUE, getString(R.string.report_an_issue)));
        }

        if (contextObject != null && contextObject.companyObject.isEnableRectifyUtils()) {
            troubleshootItemList.add(new ListViewItemObject(ListViewValueEnum.RESTART_SERVICE, getString(R.string.restart_service)));
        }

        // Clear Logs
        if (contextObject != null && !contextObject.companyObject.isHideLoggingEnabled()) {
            troubleshootItemList.add(new ListViewItemObject(ListViewValueEnum.CLEAR_LOGS, getString(R.string.clear_logs)));
        }

        // Export Logs
        if (contextObject != null && !contextObject.companyObject.isHideLoggingEnabled()) {
            troubleshootItemList.add(new ListViewItemObject(ListViewValueEnum.EXPORT_LOGS, getString(R.string.export_logs)));
        }

        // Log Mode
        logModeSpinner = (Spinner) view.findViewById(R.id.logModeSpinner);
        logModeSpinner.setVisibility(View.VISIBLE);
        // The spinner position is used as the log mode value in both directions: the stored mode
        // selects the position here, and onItemSelected writes the chosen position back. The
        // spinner's entries must therefore be in log-mode order.
        logModeSpinner.setSelection(userPreferenceObject.getLogMode(),false);

        if (contextObject != null && contextObject.companyObject.isHideLoggingEnabled()) {
            logModeSpinner.setEnabled(false);
        } else {
            logModeSpinner.setEnabled(true);
            logModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The database is written before MainActivity is told, so the stored mode
                    // already matches when setLogMode runs.
                    databaseHandler.updateUserLogMode(userId, position);

                    ((MainActivity) getActivity()).setLogMode(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Show Notifications
        showNotifications = (Switch) view.findViewById(R.id.notificationSwitch);
        // Only a stored value of 1 counts as on. The switch is checked before its listener is
        // attached, so this initial state is not written back to the database.
        showNotifications.setChecked(userPreferenceObject.getShowNotifications() == 1);
        showNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                databaseHandler.updateUserNotification(userId, isChecked);
            }
        });

        packetCapture = (Switch) view.findViewById(R.id.packetCaptureSwitch);

        // Packet Capture
        if (contextObject.userPrivacyObject.isEnablePacketCapture()){
            packetCaptureView.setVisibility(View.VISIBLE);

            DeviceManager deviceManager = new DeviceManager(Application.getContext());
            // setChecked runs before the listener is set, so showing the current capture state
            // does not call MainActivity.packetCapture.
            packetCapture.setChecked(deviceManager.getPacketCaptureState());
            packetCapture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((MainActivity) getActivity()).packetCapture(isChecked);
                }
            });

        } else {
            packetCaptureView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Two fixed rows, install certificates then uninstall app, each with only a value enum and a
     * label.
     */
    private List<ListViewItemObject> getSettingsItemList() {
        List<ListViewItemObject> listViewItemObjectList = new ArrayList<>();
        listViewItemObjectList.add(new ListViewItemObject(ListViewValueEnum.INSTALL_CERTIFICATES, getString(R.string.install_certificates)));
        listViewItemObjectList.add(new ListViewItemObject(ListViewValueEnum.UNINSTALL_APP, getString(R.string.uninstall_zapp)));
        return listViewItemObjectList;
    }

    private List<ListViewItemObject> getAboutItemList() {
        List<ListViewItemObject> listViewItemObjectList = new ArrayList<>();
        // Unlike the other rows, the policy row also carries a second enum, UPDATE_POLICY, with
        // its own label. Its value is the policy name from the cached ApplicationInfoObject.
        listViewItemObjectList.add(new ListViewItemObject(ListViewValueEnum.VERSION, Application.getAppVersionName(), getString(R.string.version)));
        listViewItemObjectList.add(new ListViewItemObject(ListViewValueEnum.POLICY_NAME, ApplicationInfo.getInstance().getApplicationInfoObject().proxyPolicyObject.getPolicyName(), getString(R.string.policy_name), ListViewValueEnum.UPDATE_POLICY, getString(R.string.update_policy)));
        listViewItemObjectList.add(new ListViewItemObject(ListViewValueEnum.LICENSE_AGREEMENT, getString(R.string.license_agreement)));

        return listViewItemObjectList;
    }
}

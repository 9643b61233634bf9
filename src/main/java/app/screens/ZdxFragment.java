/*
 * Screen for the ZDX service, driven by the ZDX status stream from BaseServiceFragment.
 * onCreateView finds the views, builds a troubleshooting list from the client policy, wires the
 * toggle and status-text clicks, clears the cached states and calls bindServiceInfo, which shows
 * the user email and toggle state and replays the last stored ZDX status. Every status JSON goes
 * through onZdxStatus, which maps its codes to ClientState and AuthState and sets texts, colors,
 * icon and visibility. updateConnectionState and updateAuthState redraw only when their cached
 * value changes. restartPending, set by resetViews and cleared for known states, makes the toggle
 * either restart ZDX or switch it.
 */
package app.screens;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import app.tunnel.AuthState;
import app.tunnel.ClientState;

import app.adapters.TroubleshootListViewAdapter;
import app.codes.TrayAction;
import com.landeto.utilities.DateTimeManager;
import app.util.JsonManager;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import config.ClientConfiguration;
import store.ConfigStore;
import deviceinfo.NetworkRetrieverUtil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.common.modelobjects.ZDXStatusObject;
import com.landeto.tray.activities.BaseActivity;
import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.application.Application;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.modelobjects.ListViewItemObject;
import com.landeto.tray.modelobjects.ServiceInfoObject;

import java.util.ArrayList;
import java.util.List;

public class ZdxFragment extends BaseServiceFragment {

    /**
     * Host activity captured in onCreate; used for colors and the list adapter.
     */
    private Context ctx;
    private TextView titleTxt;
    private TextView ipTxt;
    private TextView verTxt;
    private TextView startTimeTxt;
    private TextView stateTxt;
    private TextView statusTxt;
    private TextView authTxt;
    private View connLayout;
    private ImageView statusImgView;
    private LinearLayout actionLayout;
    /**
     * Last state drawn by updateConnectionState; null forces the next state to redraw.
     */
    protected ClientState currState;
    private final String TAG = "ZDXFragment";
    private View toggleLayout;
    /**
     * Last auth state drawn by updateAuthState; null forces a redraw.
     */
    private AuthState currAuthState;
    private View authReqLayout;
    /**
     * Main-looper handler created in onCreateView and given to the adapter; its queue is emptied
     * in onDestroy.
     */
    private Handler handler;

    @Override
    protected int getLayoutId() {
        return LayoutIds.ZDX_FRAGMENT;
    }

    public static ZdxFragment newInstance(final Context ctx, final ServiceInfoObject serviceInfo) {
        ZdxFragment fragment = new ZdxFragment();
        Bundle args = new Bundle();
        // Same resource key that BaseServiceFragment.onCreate reads the parcelable back with.
        args.putParcelable(ctx.getString(StringIds.SERVICE_INFO_KEY), serviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onZdxStatus(String zdxStatusJson) {
        // Returns early when parsing yields null, leaving every view as it was.
        ZDXStatusObject zdxStatus = JsonManager.fromJson(zdxStatusJson, ZDXStatusObject.class);
        if(zdxStatus == null) {
            return;
        }
        // The start time arrives as epoch microseconds.
        startTimeTxt.setText(DateTimeManager.convertEpochTimeMicrosToDateTime(zdxStatus.zdxStartTime));
        ipTxt.setText(zdxStatus.tpgServerIp);
        AuthState authState = AuthState.fromCode(zdxStatus.upmAuthState);
        ClientState stateObject = ClientState.fromCode(zdxStatus.upmServiceState);

        // OFF on an IPv6-only network becomes UNSUPPORTED_NW, which then takes the default
        // branches below: toggle visible, resetViews, connection view hidden, and the action row
        // shown.
        if (ClientState.OFF == stateObject && NetworkRetrieverUtil.getInstance().isIpv6Only()) {
            stateObject = ClientState.UNSUPPORTED_NW;
        }

        final int stateResourceId = stateObject.getTitleResId();

        int desc = stateResourceId;

        // The label follows the device's ZDX-off preference: a reported ON with the preference off
        // shows STATE_OFF, and a reported OFF without it shows STATE_ON; other titles pass
        // through.
        if (desc == StringIds.STATE_ON && DevicePreferences.getInstance().isZdxTurnedOff()) {
            desc = StringIds.STATE_OFF;
        } else if (desc == StringIds.STATE_OFF && !DevicePreferences.getInstance().isZdxTurnedOff()) {
            desc = StringIds.STATE_ON;
        }


        stateTxt.setText(getString(desc));
        updateConnectionState(stateObject);

        // The toggle is hidden while the service is CONNECTING or DISCONNECTING.
        switch (stateObject) {
            case CONNECTING:
            case DISCONNECTING:
                toggleLayout.setVisibility(GONE);
                break;
            default:
                toggleLayout.setVisibility(VISIBLE);
                break;
        }

        // The four known states clear restartPending, so the toggle switches ZDX; any other state,
        // such as INSTALLING, goes through resetViews, which sets it and makes the next toggle
        // click a restart.
        switch (stateObject) {
            case CONNECTING:
            case DISCONNECTING:
                statusImgView.setImageResource(DrawableIds.ICON_ACTIVE);
                restartPending = false;
                // These overwrite the IP and start time set above, since a transitional state has
                // no valid values.
                ipTxt.setText(StringIds.NOT_AVAILABLE);
                startTimeTxt.setText(StringIds.NOT_AVAILABLE);
                verTxt.setText(StringIds.NOT_AVAILABLE);
                authTxt.setText(StringIds.NOT_AVAILABLE);
                authTxt.setTextColor(ctx.getColor(ColorIds.COLOR_NEUTRAL));
                break;
            case ON:
                statusImgView.setImageResource(DrawableIds.ICON_ACTIVE);
                restartPending = false;
                verTxt.setText(Application.getAgentVersion());
                authTxt.setText(StringIds.AUTHENTICATED);
                authTxt.setTextColor(ctx.getColor(ColorIds.COLOR_GOOD));
                break;
            case OFF:
                statusImgView.setImageResource(DrawableIds.ICON_ACTIVE);
                restartPending = false;
                break;
            default:
                resetViews();
                break;
        }
        // Connection details stay visible for every state except OFF and UNSUPPORTED_NW.
        if (stateObject != ClientState.OFF && stateObject != ClientState.UNSUPPORTED_NW) {
            connLayout.setVisibility(VISIBLE);
        } else {
            connLayout.setVisibility(GONE);
        }

        // Runs last, so on a change to AUTHENTICATION_REQUIRED its resetViews overrides the fields
        // set above and sets restartPending.
        updateAuthState(authState);
    }

    @Override
    protected void onTunnelStatus(TunnelStatusObject tunnelStatus) {
        //Not implemented
    }

    /**
     * Restarts when restartPending is set; otherwise calls controlZdx with true exactly when the
     * status text currently shows the OFF description.
     */
    private void onToggleClick(View view) {
        MainActivity host = (MainActivity) getActivity();
        if (restartPending) {
            ZLogger.d(TAG, "restarting ZDX");
            if(host != null) {
                host.restartZdx();
            }
        } else {
            ZLogger.d(TAG, "toggling ZDX State");
            if(host != null) {
                host.controlZdx(getString(ClientState.OFF.getDescriptionResId()).contentEquals(statusTxt.getText()));
            }
        }
    }

    private void onStatusTextClick(View view) {
        MainActivity host = (MainActivity) getActivity();
        if (host == null) {
            ZLogger.d(TAG, "Activity is null, returning");
        } else {
            host.showErrorDialog((String) statusTxt.getText());
        }
    }

    /**
     * Does nothing when detached from an activity; the theme is passed only while the fragment is
     * added.
     */
    private void applyTextColor(TextView textView, int colorResourceId) {
        if (getActivity() != null)
            textView.setTextColor(getResources().getColor(colorResourceId, isAdded() ? getActivity().getTheme() : null));
    }

    private void updateAuthState(AuthState authState) {
        // The new value is recorded even for states that fall to the no-op branch, so a repeat of
        // that state draws nothing.
        if (currAuthState == null || currAuthState != authState) {
            currAuthState = authState;
            switch (authState) {
                case AUTHENTICATION_REQUIRED:
                    applyTextColor(authTxt, ColorIds.COLOR_BAD);
                    authTxt.setText(StringIds.AUTH_REQUIRED);
                    authReqLayout.setVisibility(VISIBLE);
                    resetViews();
                    break;
                case AUTHENTICATED:
                    applyTextColor(authTxt, ColorIds.COLOR_GOOD);
                    authTxt.setText(StringIds.AUTHENTICATED);
                    authReqLayout.setVisibility(GONE);
                    break;
                default:
                    break; //no-op
            }
        }
    }

    private void updateConnectionState(ClientState clientState) {
        if (currState == null || currState != clientState) {
            // The action row is hidden first and shown again only for states outside the five
            // listed, where tapping it opens the error dialog via onStatusTextClick.
            actionLayout.setVisibility(GONE);
            currState = clientState;
            statusTxt.setText(getString(clientState.getDescriptionResId()));
            switch (clientState) {
                case CONNECTING:
                case ON:
                case INSTALLING:
                    applyTextColor(statusTxt, ColorIds.COLOR_GOOD);
                    break;
                case DISCONNECTING:
                case OFF:
                    applyTextColor(statusTxt, ColorIds.COLOR_BAD);
                    break;
                default:
                    applyTextColor(statusTxt, ColorIds.COLOR_BAD);
                    actionLayout.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * Sets status text, color, state label and connection view from one flag; bindServiceInfo
     * calls it before replaying the stored status, which may then overwrite these.
     */
    private void updateToggleState(boolean enabled) {
        int textResId = enabled ? StringIds.STATUS_ON : StringIds.STATUS_OFF;
        int textColorResId = enabled ? ColorIds.COLOR_GOOD : ColorIds.COLOR_BAD;
        final int stateResourceId = enabled ? StringIds.STATE_ON : StringIds.STATE_OFF;
        final int visibility = enabled ? VISIBLE : GONE;

        statusTxt.setText(textResId);
        applyTextColor(statusTxt, textColorResId);
        stateTxt.setText(stateResourceId);
        connLayout.setVisibility(visibility);
    }


    /**
     * Marks a restart as pending, fills every field with placeholders and switches to the inactive
     * icon.
     */
    protected void resetViews() {
        // Reset our views
        restartPending = true;
        ipTxt.setText(StringIds.NOT_AVAILABLE);
        startTimeTxt.setText(StringIds.NOT_AVAILABLE);
        stateTxt.setText(getString(StringIds.UNKNOWN_STATE));
        verTxt.setText(StringIds.NOT_AVAILABLE);
        statusImgView.setImageResource(DrawableIds.ICON_INACTIVE);
        try {
            // requireActivity throws when detached; the catch swallows it, so the progress dialog
            // and auth text are then left as they were.
            BaseActivity host = (BaseActivity) requireActivity();
            host.dismissProgressDialog();
            if (restartPending) {
                authTxt.setText(StringIds.NOT_AVAILABLE);
            }
        } catch (Exception e) {
        }
    }

    protected void bindServiceInfo(ServiceInfoObject serviceInfo) {
        // Update the UI elements with retrieved info
        titleTxt.setText(serviceInfo.getUserEmail());
        // Last ZDX status stored by the base observer; replaying it lets the screen show a state
        // before the next emission, and null means none is stored yet.
        String status = tunnelManager.getZdxStatus();
        updateToggleState(serviceInfo.isZdxControl());
        if (status != null) {
            onZdxStatus(status);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        ctx = getActivity();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Drops any callbacks or messages still queued on the handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreateView called");
        // The base class inflates the layout from getLayoutId.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toggleLayout = view.findViewById(ViewIds.TOGGLE_CONTAINER);
        titleTxt = view.findViewById(ViewIds.TITLE_TEXT);
        ipTxt = view.findViewById(ViewIds.IP_TEXT);
        verTxt = view.findViewById(ViewIds.VERSION_TEXT);
        authReqLayout = view.findViewById(ViewIds.AUTH_REQUIRED_VIEW);
        authTxt = view.findViewById(ViewIds.AUTH_TEXT);
        startTimeTxt = view.findViewById(ViewIds.START_TIME_TEXT);
        stateTxt = view.findViewById(ViewIds.STATE_TEXT);
        statusTxt = view.findViewById(ViewIds.STATUS_TEXT);
        connLayout = view.findViewById(ViewIds.CONNECTION_VIEW);
        statusImgView = view.findViewById(ViewIds.STATUS_ICON);
        actionLayout = view.findViewById(ViewIds.ACTION_LAYOUT);
        // Filled after the adapter is created, according to the client policy below.
        List<ListViewItemObject> listItems = new ArrayList<>();

        RecyclerView.LayoutManager manager = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
        handler = new Handler(Looper.getMainLooper());
        TroubleshootListViewAdapter adapter = new TroubleshootListViewAdapter(listItems, ctx, LayoutIds.LIST_ITEM, handler);

        RecyclerView recycler = view.findViewById(ViewIds.RECYCLER);
        recycler.addItemDecoration(new DividerItemDecoration(recycler.getContext(), DividerItemDecoration.VERTICAL));
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
        verTxt.setText(Application.getAgentVersion());

        ClientConfiguration clientData = ConfigStore.getInstance().getClientConfiguration();
        if(clientData != null){
            if(clientData.clientPolicy != null) {
                // Restart appears only when the policy allows it; clearing data appears unless the
                // policy locks it.
                if (clientData.clientPolicy.companyInfo.isRestartZdxAllowed()) {
                    listItems.add(new ListViewItemObject(TrayAction.RESTART_ZDX, getString(StringIds.RESTART_ZDX_LABEL)));
                }

                if (!clientData.clientPolicy.companyInfo.isClearZdxDataLocked()) {
                    listItems.add(new ListViewItemObject(TrayAction.CLEAR_ZDX_DATA, getString(StringIds.CLEAR_ZDX_DATA_LABEL)));
                }
            } else {
                ZLogger.e(TAG, "onCreateView: clientPolicy is null");
            }
            } else {
            ZLogger.e(TAG, "onCreateView: clientConfiguration is null");
        }

        toggleLayout.setOnClickListener(this::onToggleClick);
        actionLayout.setOnClickListener(this::onStatusTextClick);

        // A new view starts with blank widgets, so the caches are reset to force the first status
        // to redraw everything.
        currState = null;
        currAuthState = null;
        // Uses the service info read from the arguments by BaseServiceFragment.onCreate.
        bindServiceInfo(serviceInfo);
        return view;
    }
}

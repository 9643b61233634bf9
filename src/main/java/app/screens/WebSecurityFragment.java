/*
 * Shows the state of a web-security tunnel service and reacts to taps on it. onCreateView looks up
 * the views, wires two click handlers and calls bindService, which fills the name line and then
 * runs onTunnelStatus with the tunnel manager's latest status. onTunnelStatus maps the numeric
 * proxy state to a TunnelState and from it picks which fields show values or the not-available
 * text, which containers are visible and whether to enter the error state. The restartPending
 * flag, set by showErrorState and cleared for healthy states, decides what a toggle tap does, and
 * serviceStatus keeps the last state so updateStatusUi can skip repeats.
 */
package app.screens;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.landeto.utilities.DateTimeManager;
import app.diagnostics.TrayUtilities;
import app.tunnel.NetworkTrust;
import app.tunnel.TunnelState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.tray.activities.BaseActivity;
import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.modelobjects.ServiceInfoObject;

/**
 * The view fields are assigned in onCreateView, so the click handlers and every update method
 * expect that to have run first.
 */
public class WebSecurityFragment extends BaseServiceFragment {

    private View toggleContainer;
    private TextView serviceNameText;
    private TextView smeAddressText;
    private TextView clientIpText;
    private TextView startTimeText;
    private TextView versionText;
    private TextView txBytesText;
    private TextView rxBytesText;
    private TextView stateDetailText;
    private TextView statusText;
    private TextView networkStateText;
    private View detailsContainer;
    private ImageView statusIcon;
    private LinearLayout actionContainer;

    /**
     * A tap goes one of three ways: while restartPending is set, a status reading the
     * captive-portal login text opens the portal page and any other status restarts the service;
     * otherwise it toggles web security. The choice rests on the text statusText shows at that
     * moment.
     */
    private void handleToggleClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        // getActivity returns null when the fragment is detached, so the tap is logged and ignored
        // instead of calling into a missing activity.
        if (activity == null) {
            ZLogger.d("WebSecurityFragment", "Activity is null, returning");
            return;
        }

        if (restartPending) {
            if (statusText.getText().equals(getString(StringIds.captivePortalLogin))) {
                ZLogger.d("WebSecurityFragment", "Opening Captive Portal Authentication Page");
                activity.openCaptivePortalPage();
            } else {
                ZLogger.d("WebSecurityFragment", "Network Error: Restarting Service");
                activity.restartService();
            }
        } else {
            ZLogger.d("WebSecurityFragment", "Toggling Web Security State");
            activity.toggleWebSecurity();
        }
    }

    private void handleAddressClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            ZLogger.d("WebSecurityFragment", "Activity is null, returning");
            return;
        }
        // Hands the currently shown status text to the activity so it can show the matching
        // details.
        activity.showStatusDetails((String) statusText.getText());
    }

    /**
     * The argument key is read from string resources, so whoever reads the arguments must resolve
     * the same key; the Context is used only for that lookup.
     */
    public static WebSecurityFragment newInstance(Context context, ServiceInfoObject serviceInfo) {
        WebSecurityFragment fragment = new WebSecurityFragment();
        Bundle args = new Bundle();
        args.putParcelable(context.getString(StringIds.serviceInfoKey), serviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void setStatusColor(TextView textView, int colorRes) {
        // Uses the activity theme while attached; once detached it passes a null theme instead of
        // calling requireActivity, which would throw.
        textView.setTextColor(getResources().getColor(colorRes, isAdded() ? requireActivity().getTheme() : null));
    }

    /**
     * Sets the status label and color for a state, and leaves the action row visible only for
     * states outside both named groups.
     */
    private void updateStatusUi(TunnelState tunnelState) {
        TunnelState previousState = serviceStatus;
        // Returns early when the state equals serviceStatus; onTunnelStatus stores the new state
        // only after calling this, so the comparison is with the state from the previous update.
        if (previousState != null && previousState == tunnelState) {
            return;
        }
        
        // Hiding the row first means only the default branch can leave it showing.
        actionContainer.setVisibility(View.GONE);
        statusText.setText(getString(tunnelState.getDescriptionResId()));

        switch (tunnelState) {
            case DISCONNECTING:
            case NONE_FORWARDING:
            case OFF:
            case CAPTIVE_PORTAL_FAILOPEN:
                setStatusColor(statusText, ColorIds.statusInactive);
                actionContainer.setVisibility(View.GONE);
                return;
                
            case CONNECTING:
            case ON:
            case TUNNEL_FORWARDING:
                setStatusColor(statusText, ColorIds.statusActive);
                return;
                
            // For example, FIREWALL_BLOCK_ERROR lands here, gets the inactive color and a visible
            // action row whose tap opens the status details.
            default:
                setStatusColor(statusText, ColorIds.statusInactive);
                actionContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the tunnel manager has no status; otherwise it derives status text, color,
     * detail text and details visibility from the manager's proxy state.
     */
    private void updateForwardingState(boolean isForwarding) {
        TunnelStatusObject tunnelStatus = tunnelManager.getTunnelStatus();
        if (tunnelStatus != null) {
            // proxyState arrives as a string; Integer.parseInt throws NumberFormatException if it
            // is not a decimal integer, and nothing here catches it.
            int proxyState = Integer.parseInt(tunnelStatus.proxyState);
            TunnelState tunnelState = TunnelState.fromCode(proxyState);
            
            boolean showDetails;
            int stateResId = StringIds.detailDefault;
            int messageResId;
            int colorRes;

            switch (tunnelState) {
                case DISCONNECTING:
                    showDetails = false;
                    stateResId = StringIds.detailDefault;
                    messageResId = StringIds.statusDisabled;
                    colorRes = ColorIds.statusInactive;
                    break;
                case CONNECTING:
                    showDetails = false;
                    stateResId = StringIds.detailDefault;
                    messageResId = StringIds.statusEnabled;
                    colorRes = ColorIds.statusActive;
                    break;
                case ON:
                case NONE_FORWARDING:
                case TUNNEL_FORWARDING:
                case LOCAL_PROXY_FORWARDING:
                case ENFORCE_PAC_FORWARDING:
                case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                    showDetails = true;
                    stateResId = StringIds.detailDefault;
                    messageResId = StringIds.statusForwarding;
                    colorRes = ColorIds.statusActive;
                    break;
                // Any state not named above is shown as an error, with the details container
                // visible.
                default:
                    showDetails = true;
                    stateResId = StringIds.detailError;
                    messageResId = StringIds.statusError;
                    colorRes = ColorIds.statusInactive;
            }

            // These setText overloads take resource ids directly and show the same strings as the
            // getString calls used elsewhere.
            statusText.setText(messageResId);
            setStatusColor(statusText, colorRes);
            stateDetailText.setText(stateResId);
            detailsContainer.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentWebSecurity;
    }

    /**
     * Refreshes every field from a status snapshot, and a null status changes nothing. Later steps
     * overwrite earlier ones, so order matters: the status text set early is replaced by
     * updateStatusUi when the state changed, and the detail text is replaced again for the
     * captive-portal fail-open state at the end.
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected void onTunnelStatus(TunnelStatusObject status) {
        if (status != null) {
            if (status.smeIp != null && !status.smeIp.isEmpty() && status.smePort != 0) {
                smeAddressText.setText(String.format("%s:%d", status.smeIp, status.smePort));
            } else {
                smeAddressText.setText(StringIds.notAvailable);
            }

            clientIpText.setText(status.clientIp);
            
            int proxyState = Integer.parseInt(status.proxyState);
            TunnelState tunnelState = TunnelState.fromCode(proxyState);
            
            // While connecting, version and start time show the not-available text instead of
            // being parsed from the status.
            if (tunnelState == TunnelState.CONNECTING) {
                versionText.setText(StringIds.notAvailable);
                startTimeText.setText(StringIds.notAvailable);
            } else {
                versionText.setText(TrayUtilities.parseTunnelVersion(status.tunnelVersion));
                startTimeText.setText(DateTimeManager.convertEpochTimeSecondsToDateTime(status.serviceStartTime));
            }
            
            rxBytesText.setText(status.proxyRxBytes);
            txBytesText.setText(status.proxyTxBytes);
            statusText.setText(getString(tunnelState.getDescriptionResId()));

            NetworkTrust networkTrust = NetworkTrust.fromCode(status.networkState);
            networkStateText.setText(getString(networkTrust.getLabelResId()));
            
            updateStatusUi(tunnelState);
            serviceStatus = tunnelState;
            stateDetailText.setText(getString(tunnelState.getTitleResId()));

            switch (tunnelState) {
                case DISCONNECTING:
                    clientIpText.setText(StringIds.notAvailable);
                    startTimeText.setText(StringIds.notAvailable);
                    versionText.setText(StringIds.notAvailable);
                    smeAddressText.setText(StringIds.notAvailable);
                    // falls through: the toggle is hidden as well
                case CONNECTING:
                case NONE_FORWARDING:
                case FIREWALL_BLOCK_ERROR:
                case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
                    toggleContainer.setVisibility(View.GONE);
                    break;
                // DR_ON blanks the connection fields and the byte counters but keeps the toggle
                // visible.
                case DR_ON:
                    clientIpText.setText(StringIds.notAvailable);
                    startTimeText.setText(StringIds.notAvailable);
                    versionText.setText(StringIds.notAvailable);
                    smeAddressText.setText(StringIds.notAvailable);
                    toggleContainer.setVisibility(View.VISIBLE);

                    txBytesText.setText(StringIds.notAvailable);
                    rxBytesText.setText(StringIds.notAvailable);
                    break;
                default:
                    toggleContainer.setVisibility(View.VISIBLE);
            }

            // States listed here count as healthy: they show the OK icon and clear restartPending,
            // so the next toggle tap toggles web security; any other state calls showErrorState,
            // which sets the flag instead.
            switch (tunnelState) {
                case DISCONNECTING:
                case CONNECTING:
                case NONE_FORWARDING:
                case DR_ON:
                case ON:
                case TUNNEL_FORWARDING:
                case LOCAL_PROXY_FORWARDING:
                case ENFORCE_PAC_FORWARDING:
                case OFF:
                case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                    statusIcon.setImageResource(DrawableIds.statusOk);
                    restartPending = false;
                    break;
                default:
                    showErrorState();
            }

            // The details container hides only for NONE_FORWARDING and OFF; every other state
            // shows it and may trigger the one-time bindService below.
            if (tunnelState == TunnelState.NONE_FORWARDING || tunnelState == TunnelState.OFF) {
                detailsContainer.setVisibility(View.GONE);
            } else {
                detailsContainer.setVisibility(View.VISIBLE);
                // setWebSecurityControl runs before bindService because bindService calls back
                // into this method. On that second pass the flag is true, so it does not recurse.
                if (!serviceInfo.isWebSecurityControl()) {
                    serviceInfo.setWebSecurityControl(true);
                    bindService(serviceInfo);
                }
            }

            statusIcon.setVisibility(View.VISIBLE);
            // Fail-open gets its own detail text and no icon, overriding the title set earlier in
            // this method.
            if (tunnelState == TunnelState.CAPTIVE_PORTAL_FAILOPEN) {
                stateDetailText.setText(StringIds.captivePortalFailOpenDetail);
                statusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces every connection field with the not-available text, shows the error icon and sets
     * restartPending, so the next toggle tap restarts the service or opens the captive portal. Any
     * exception from the activity callback, including requireActivity throwing when detached, is
     * swallowed, so this method does not throw from that step.
     */
    protected void showErrorState() {
        restartPending = true;
        clientIpText.setText(StringIds.notAvailable);
        smeAddressText.setText(StringIds.notAvailable);
        startTimeText.setText(StringIds.notAvailable);
        versionText.setText(StringIds.notAvailable);
        rxBytesText.setText(StringIds.notAvailable);
        txBytesText.setText(StringIds.notAvailable);
        stateDetailText.setText(getString(StringIds.errorStateDetail));
        statusIcon.setImageResource(DrawableIds.statusError);
        
        try {
            ((BaseActivity) requireActivity()).handleServiceError();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the name line to the user's email, then refreshes status twice in order, first from the
     * forwarding state and then from the full status, whose writes replace overlapping fields such
     * as statusText.
     */
    protected void bindService(ServiceInfoObject serviceInfo) {
        serviceNameText.setText(serviceInfo.getUserEmail());
        updateForwardingState(serviceInfo.isWebSecurityControl());
        onTunnelStatus(tunnelManager.getTunnelStatus());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ZLogger.d("WebSecurityFragment", "onCreate called");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZLogger.d("WebSecurityFragment", "onCreateView called");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Every field must be assigned before bindService runs below, since bindService and
        // onTunnelStatus write to them without null checks.
        toggleContainer = view.findViewById(ViewIds.toggleContainer);
        serviceNameText = view.findViewById(ViewIds.serviceName);
        smeAddressText = view.findViewById(ViewIds.smeAddress);
        clientIpText = view.findViewById(ViewIds.clientIp);
        startTimeText = view.findViewById(ViewIds.startTime);
        versionText = view.findViewById(ViewIds.version);
        txBytesText = view.findViewById(ViewIds.txBytes);
        rxBytesText = view.findViewById(ViewIds.rxBytes);
        stateDetailText = view.findViewById(ViewIds.stateDetail);
        statusText = view.findViewById(ViewIds.status);
        networkStateText = view.findViewById(ViewIds.networkState);
        detailsContainer = view.findViewById(ViewIds.detailsContainer);
        statusIcon = view.findViewById(ViewIds.statusIcon);
        actionContainer = view.findViewById(ViewIds.actionContainer);

        toggleContainer.setOnClickListener(this::handleToggleClick);
        actionContainer.setOnClickListener(this::handleAddressClick);
        
        // Fills the views once at creation; serviceInfo is used here without a null check, so it
        // must already be set.
        bindService(serviceInfo);
        return view;
    }
}

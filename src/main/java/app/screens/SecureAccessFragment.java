/*
 * Shows the state of a tunnel service: traffic counters, broker address, protocol, start time,
 * network trust and authentication state, plus the status icon and the warning, reauth and error
 * panels. Each status update enters onTunnelStatus, which parses the tunnel and auth codes. It
 * lets updateAuthState and updateTunnelState redraw only when a state changed, then runs several
 * switches whose later steps overwrite text set by earlier ones. showServiceInfo, updateStatusText
 * and onTunnelStatus call one another, and the private-access flag on serviceInfo limits that
 * cycle to one extra pass. restartPending, set by showUnavailableState and cleared by the healthy
 * states, decides whether the broker address is shown and what a tap on the warning view does;
 * views are bound in onCreateView, which must run before any update.
 */
package app.screens;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import store.ConfigStore;

import com.landeto.utilities.DateTimeManager;
import app.tunnel.AuthState;
import app.tunnel.NetworkTrust;
import app.tunnel.TunnelState;

import android.content.Context;
import android.content.Intent;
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
import com.landeto.tray.activities.ReauthActivity;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.AppShortcutManager;
import com.landeto.tray.modelobjects.ServiceInfoObject;

public class SecureAccessFragment extends BaseServiceFragment {

    private View reauthView;
    private View warningView;
    private View detailsView;

    private TextView networkStateText;
    private TextView stateDetailText;
    private TextView statusText;
    private TextView authStatusText;
    private TextView authMessageText;
    private TextView txBytesText;
    private TextView rxBytesText;
    private TextView brokerIpText;
    private TextView protocolText;
    private TextView startTimeText;
    private TextView serviceNameText;

    private LinearLayout errorLayout;
    private ImageView statusIcon;
    /**
     * Auth state of the previous update; together with serviceStatus it lets updateAuthState skip
     * unchanged updates. It is null until the first update, so the first call always draws.
     */
    private AuthState lastAuthState;
    /**
     * Assigned in onCreateView. startReauth and updateTunnelState read it, so both need the view
     * to have been created.
     */
    private DevicePreferences trayManager;

    @Override
    protected void onTunnelStatus(TunnelStatusObject tunnelStatusObject) {
        if (tunnelStatusObject != null) {
            rxBytesText.setText(tunnelStatusObject.zpnRxBytes);
            txBytesText.setText(tunnelStatusObject.zpnTxBytes);

            // Null status is ignored above. zpnState must be a decimal integer string, since
            // Integer.parseInt throws NumberFormatException otherwise.
            TunnelState currentState = TunnelState.fromCode(Integer.parseInt(tunnelStatusObject.zpnState));
            // Protocol and start time are blanked while the tunnel is changing state.
            if (currentState == TunnelState.CONNECTING || currentState == TunnelState.DISCONNECTING) {
                protocolText.setText(StringIds.empty_value);
                startTimeText.setText(StringIds.empty_value);
            } else {
                protocolText.setText(tunnelStatusObject.zpaProtocol);
                startTimeText.setText(DateTimeManager.convertEpochTimeSecondsToDateTime(tunnelStatusObject.zpaStartTime));
            }

            // restartPending still holds the previous update's value here, because the
            // healthy-state switch below resets it only afterwards. After an error, the first
            // healthy update therefore leaves the broker address blank, and the next one shows it.
            if (!restartPending && tunnelStatusObject.brokerIp != null && !tunnelStatusObject.brokerIp.isEmpty()) {
                brokerIpText.setText(tunnelStatusObject.brokerIp);
            } else {
                brokerIpText.setText(StringIds.empty_value);
            }

            NetworkTrust networkTrustState = NetworkTrust.fromCode(tunnelStatusObject.networkState);
            networkStateText.setText(getString(networkTrustState.getLabelResId()));

            AuthState authState = AuthState.fromCode(tunnelStatusObject.zpnAuthState);
            // Both helpers compare the new states with lastAuthState and serviceStatus, so those
            // two must be assigned only after these calls. Assigning them first would make every
            // update look unchanged and skip the redraw.
            updateAuthState(authState, currentState);
            updateTunnelState(currentState);

            lastAuthState = authState;
            serviceStatus = currentState;

            int detailDescriptionResId = currentState.getTitleResId();
            stateDetailText.setText(getString(detailDescriptionResId));

            // Decides whether the warning view shows. DR_ON also replaces the broker address with
            // the formatted text in the error color, overriding what was set above.
            switch (currentState) {
                case NONE_FORWARDING:
                    warningView.setVisibility(View.GONE);
                    break;
                case DR_ON:
                    statusText.setText(StringIds.status_dr_on);
                    String hostname = tunnelStatusObject.brokerIp;
                    brokerIpText.setText(String.format(getString(StringIds.dr_on_broker_format), hostname));
                    applyTextColor(brokerIpText, ColorIds.status_error);
                    warningView.setVisibility(View.VISIBLE);
                    break;
                case CONNECTING:
                case DISCONNECTING:
                case FIREWALL_BLOCK_ERROR:
                case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
                    warningView.setVisibility(View.GONE);
                    break;
                default:
                    warningView.setVisibility(View.VISIBLE);
                    break;
            }

            // The states listed here show the OK icon and clear restartPending. Any other state
            // goes through showUnavailableState, which sets restartPending and blanks the counters
            // just written.
            switch (currentState) {
                case CONNECTING:
                case DISCONNECTING:
                case NONE_FORWARDING:
                case DR_ON:
                case ON:
                case OFF:
                case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                case LOCAL_PROXY_FORWARDING:
                case ENFORCE_PAC_FORWARDING:
                case TUNNEL_FORWARDING:
                    statusIcon.setImageResource(DrawableIds.status_icon_ok);
                    restartPending = false;
                    break;
                default:
                    showUnavailableState();
                    break;
            }

            // When details become visible and the flag is not yet set, the flag is set before
            // showServiceInfo is called. That order matters because showServiceInfo leads back
            // into this method through updateStatusText, and the re-entry then finds the flag true
            // and does not repeat.
            switch (currentState) {
                case NONE_FORWARDING:
                case OFF:
                    detailsView.setVisibility(View.GONE);
                    break;
                default:
                    detailsView.setVisibility(View.VISIBLE);
                    if (!serviceInfo.isPrivateAccessControl()) {
                        serviceInfo.setPrivateAccessControl(true);
                        showServiceInfo(serviceInfo);
                    }
                    break;
            }

            // Runs last, so captive-portal fail-open overrides the detail text and broker address
            // set by the earlier steps and also hides the icon.
            if (currentState == TunnelState.CAPTIVE_PORTAL_FAILOPEN) {
                stateDetailText.setText(StringIds.detail_captive_portal_failopen);
                statusIcon.setVisibility(View.GONE);
                brokerIpText.setText(StringIds.empty_value);
            } else {
                statusIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The Bundle key is the service_info_key string resource, resolved through the given context.
     */
    public static SecureAccessFragment newInstance(Context context, ServiceInfoObject serviceInfoObject) {
        SecureAccessFragment fragment = new SecureAccessFragment();
        Bundle args = new Bundle();
        args.putParcelable(context.getString(StringIds.service_info_key), serviceInfoObject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_secure_access;
    }

    /**
     * Refreshes the PKCE challenge on the activity before ReauthActivity starts. When browser auth
     * is enabled, the current activity is finished after the launch.
     */
    private void startReauth() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            ZLogger.d("SecureAccessFragment", "Calling ReauthActivity!");
            baseActivity.updatePkceChallenge();
            startActivity(new Intent(baseActivity, ReauthActivity.class));
            if (trayManager.isBrowserAuthEnabled()) {
                getActivity().finish();
            }
        } else {
            ZLogger.e("SecureAccessFragment", "Error calling Reauth Activity");
        }
    }

    /**
     * While restartPending is set, a tap tries recovery. It opens the captive portal if the status
     * text equals captive_portal_login, and restarts the service otherwise. When restartPending is
     * clear, the tap toggles the tunnel through handleZpnState.
     */
    private void onStatusClicked(View view) {
        MainActivity baseActivity = (MainActivity) getActivity();
        if (baseActivity == null) {
            ZLogger.d("SecureAccessFragment", "Activity is null, returning");
            return;
        }
        if (restartPending) {
            if (statusText.getText().equals(getString(StringIds.captive_portal_login))) {
                ZLogger.d("SecureAccessFragment", "Opening Captive Portal Authentication Page");
                baseActivity.openCaptivePortal();
            } else {
                ZLogger.d("SecureAccessFragment", "Network Error: Restarting Service");
                baseActivity.restartService();
            }
        } else {
            ZLogger.d("SecureAccessFragment", "Toggling Private Access State");
            baseActivity.handleZpnState();
        }
    }

    /**
     * Sets the reauth flag before checking it. When the check passes and OneId is enabled in the
     * stored config, the activity enrols the device; otherwise startReauth runs.
     */
    private void onReauthClicked(View view) {
        ZLogger.d("SecureAccessFragment", "reauth needed, calling Reauth Activity");
        tunnelManager.setReauthRequired(true);
        if (tunnelManager.isReauthRequired() && ConfigStore.getInstance().getConfig().oneIdDataObject.isOneIdEnabled()) {
            MainActivity baseActivity = (MainActivity) getActivity();
            if (baseActivity == null) {
                ZLogger.d("SecureAccessFragment", "Activity is null, returning");
                return;
            }
            baseActivity.enrollDevice();
        } else {
            startReauth();
        }
    }

    /**
     * Passes the current status text to the activity's error dialog.
     */
    private void onErrorClicked(View view) {
        MainActivity baseActivity = (MainActivity) getActivity();
        if (baseActivity == null) {
            ZLogger.d("SecureAccessFragment", "Activity is null, returning");
            return;
        }
        baseActivity.showErrorDialog((String) statusText.getText());
    }


    /**
     * Shows the user email, then redraws everything from the tunnel manager's current status
     * through updateStatusText.
     */
    protected void showServiceInfo(ServiceInfoObject serviceInfoObject) {
        serviceNameText.setText(serviceInfoObject.getUserEmail());
        updateStatusText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ZLogger.d("SecureAccessFragment", "onCreate called");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        ZLogger.d("SecureAccessFragment", "onCreateView called");
        // The base class inflates the layout. Every view below must be bound before
        // showServiceInfo, which triggers a full redraw.
        View v = super.onCreateView(inflator, container, savedInstanceState);

        trayManager = DevicePreferences.getInstance();

        warningView = v.findViewById(ViewIds.warning_view);
        reauthView = v.findViewById(ViewIds.reauth_view);
        authStatusText = v.findViewById(ViewIds.auth_status_text);
        authMessageText = v.findViewById(ViewIds.auth_message_text);
        serviceNameText = v.findViewById(ViewIds.service_name_text);
        startTimeText = v.findViewById(ViewIds.start_time_text);
        protocolText = v.findViewById(ViewIds.protocol_text);
        brokerIpText = v.findViewById(ViewIds.broker_ip_text);
        txBytesText = v.findViewById(ViewIds.tx_bytes_text);
        rxBytesText = v.findViewById(ViewIds.rx_bytes_text);
        stateDetailText = v.findViewById(ViewIds.state_detail_text);
        statusText = v.findViewById(ViewIds.status_text);
        networkStateText = v.findViewById(ViewIds.network_state_text);
        detailsView = v.findViewById(ViewIds.details_view);
        statusIcon = v.findViewById(ViewIds.status_icon);
        errorLayout = v.findViewById(ViewIds.error_layout);

        warningView.setOnClickListener(this::onStatusClicked);
        reauthView.setOnClickListener(this::onReauthClicked);
        errorLayout.setOnClickListener(this::onErrorClicked);
        // First draw, taken from the tunnel status the manager currently holds.
        showServiceInfo(serviceInfo);

        return v;
    }


    private void hideAuthMessage() {
        authMessageText.setText("");
        authMessageText.setVisibility(View.GONE);
    }

    /**
     * Uses the activity theme when the fragment is attached; otherwise it passes null, which
     * Resources.getColor accepts.
     */
    private void applyTextColor(TextView textView, int color) {
        textView.setTextColor(getResources().getColor(color, isAdded() ? requireActivity().getTheme() : null));
    }


    /**
     * Sets the status line and details visibility from the stored status, then hands that status
     * to onTunnelStatus, which ignores null. The default label is written first, but Java takes it
     * only for states no case lists: description in the error color, inactive detail, details
     * hidden.
     */
    private void updateStatusText() {
        TunnelStatusObject status = tunnelManager.getTunnelStatus();
        if (status != null) {
            TunnelState state = TunnelState.fromCode(Integer.parseInt(status.zpnState));

            switch (state) {
                default:
                    statusText.setText(getString(state.getDescriptionResId()));
                    applyTextColor(statusText, ColorIds.status_error);
                    stateDetailText.setText(StringIds.detail_inactive);
                    detailsView.setVisibility(View.GONE);
                    break;
                case ON:
                case TUNNEL_FORWARDING:
                case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                case NONE_FORWARDING:
                    stateDetailText.setText(StringIds.detail_active);
                    detailsView.setVisibility(View.VISIBLE);
                    break;
                case DISCONNECTING:
                case CONNECTING:
                    statusText.setText(StringIds.status_in_progress);
                    applyTextColor(statusText, ColorIds.status_ok);
                    break;
            }
        }
        onTunnelStatus(status);
    }

    /**
     * Returns early only when both the auth state and the tunnel state equal the previous update's
     * values, so a tunnel change alone still redraws the auth area. Only the two listed auth
     * states set text; any other state just leaves the message hidden.
     */
    private void updateAuthState(AuthState authState, TunnelState tunnelState) {

        if (lastAuthState != null && lastAuthState == authState && serviceStatus != null && serviceStatus == tunnelState) {
            return;
        }
        hideAuthMessage();

        switch (authState) {
            // Also blanks the counters through showUnavailableState, which sets restartPending.
            case AUTHENTICATION_REQUIRED:
                applyTextColor(authStatusText, ColorIds.status_error);
                authStatusText.setText(StringIds.auth_required);
                reauthView.setVisibility(View.VISIBLE);
                authMessageText.setVisibility(View.VISIBLE);
                authMessageText.setText(StringIds.auth_required_message);
                AppShortcutManager.addReauthenticateShortcut(getContext());
                showUnavailableState();
                break;
            case AUTHENTICATED:
                applyTextColor(authStatusText, ColorIds.status_ok);
                authStatusText.setText(StringIds.authenticated);
                reauthView.setVisibility(View.VISIBLE);
                authMessageText.setVisibility(View.VISIBLE);
                authMessageText.setText(StringIds.authenticated_message);
                AppShortcutManager.addAuthenticateEarlyShortcut(getContext());
                break;
        }
    }

    /**
     * Skips when the tunnel state equals the previous update's state. The error panel is hidden
     * first and shown again only by the error branches below.
     */
    private void updateTunnelState(TunnelState tunnelState) {
        if (serviceStatus != null && serviceStatus == tunnelState) return;

        errorLayout.setVisibility(View.GONE);
        statusText.setText(getString(tunnelState.getDescriptionResId()));

        switch (tunnelState) {
            case DISCONNECTING:
                applyTextColor(statusText, ColorIds.status_error);
                brokerIpText.setText(StringIds.empty_value);
                authStatusText.setText(StringIds.empty_value);
                reauthView.setVisibility(View.GONE);
                break;

            case CAPTIVE_PORTAL_FAILOPEN:
                applyTextColor(statusText, ColorIds.status_error);
                break;
            // A connecting or healthy state clears the root-cert flag, so a later certificate
            // error requests a policy update again.
            case CONNECTING:
            case ON:
            case TUNNEL_FORWARDING:
            case DR_ON:
                if (trayManager.isRootCertUpdatePolicy()) {
                    trayManager.setRootCertUpdatePolicy(false);
                }
                applyTextColor(statusText, ColorIds.status_ok);
                break;
            case ADAPTER_DOWN_ERROR:
            case INTERNET_UNREACHABLE_ERROR:
                applyTextColor(statusText, ColorIds.status_error);
                brokerIpText.setText(StringIds.empty_value);
                authStatusText.setText(StringIds.empty_value);
                reauthView.setVisibility(View.GONE);
                AppShortcutManager.removeReauthenticateShortcut(getContext());

                showUnavailableState();
                errorLayout.setVisibility(View.VISIBLE);
                break;
            case OFF:
            case NONE_FORWARDING:
                applyTextColor(statusText, ColorIds.status_error);
                errorLayout.setVisibility(View.GONE);
                break;
            // The flag limits the policy update to one call until a connecting or healthy state
            // clears it. Later updates with this error find the flag set and skip the call.
            case ZPA_UNTRUSTED_SERVER_CERT_ERROR:
                applyTextColor(statusText, ColorIds.status_error);
                if (!trayManager.isRootCertUpdatePolicy()) {
                    MainActivity baseActivity = (MainActivity) getActivity();
                    if (baseActivity != null) {
                        baseActivity.updatePolicy();
                    }
                    trayManager.setRootCertUpdatePolicy(true);
                }
                errorLayout.setVisibility(View.VISIBLE);
                break;
            default:
                applyTextColor(statusText, ColorIds.status_error);
                errorLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets restartPending, blanks the counters and detail text, and shows the error icon.
     * Dismissing the progress dialog is best-effort: requireActivity throws IllegalStateException
     * when the fragment is detached. That and any other exception from the dismissal are caught,
     * so the reset done above is kept.
     */
    protected void showUnavailableState() {
        restartPending = true;
        rxBytesText.setText(StringIds.empty_value);
        txBytesText.setText(StringIds.empty_value);
        startTimeText.setText(StringIds.empty_value);
        protocolText.setText(StringIds.empty_value);
        stateDetailText.setText(getString(StringIds.detail_unavailable));
        statusIcon.setImageResource(DrawableIds.status_icon_error);
        try {
            ((BaseActivity) requireActivity()).dismissProgressDialog();
        } catch (Exception e) {
        }
    }

}

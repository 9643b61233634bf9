/*
 * Shows a web security service's status (server address and port, client IP, connection time, byte
 * counts, network type and service state) and lets the user toggle or restart it. onCreateView
 * binds the views, wires the control and calls updateUI. updateUI paints from the web-security
 * flag through updateStatusForWebSecurity, then hands any stored tunnel status JSON to
 * populateValues, which parses it and repaints. The inherited networkError, set by setToRetry and
 * cleared by populateValues, decides whether a tap restarts the service or toggles web security.
 * serviceStateEnum keeps the last shown state so updateServiceState repaints only on a change.
 */
package com.landeto.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.activities.MainActivity;
import com.landeto.enums.NetworkTypeEnum;
import com.landeto.enums.ServiceStateEnum;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.utilities.DateTimeManager;
import com.landeto.utilities.JsonManager;

import landeto.com.landeto.R;

public class WebSecurityFragment extends BaseServiceFragment {
    private final static String TAG = "WebSecurityFragment";
    private TextView totalBytesSent;
    private TextView totalBytesReceived;
    private TextView clientIp;
    private TextView timeConnected;
    private TextView webSecurityControlText;
    private TextView webSecurityStatusText;
    private TextView userName;
    private TextView webSecurityServer;
    private TextView networkStatusDetail;
    private View webSecurityInfo;
    private View webSecurityControl;
    private ImageView iconControl;


    /**
     * The Context is needed only to resolve the argument key from a string resource.
     */
    public static WebSecurityFragment newInstance(Context context, ServiceInfoObject serviceInfoObject) {
        WebSecurityFragment fragment = new WebSecurityFragment();
        Bundle args = new Bundle();
        args.putParcelable(context.getString(R.string.service_info_obj_tag), serviceInfoObject);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // All views must be bound before the updateUI call below, since it writes to them without
        // null checks.
        webSecurityControl = (View) view.findViewById(R.id.statusControl);
        userName = (TextView) view.findViewById(R.id.usernameString);
        webSecurityServer = (TextView) view.findViewById(R.id.server);
        clientIp = (TextView) view.findViewById(R.id.clientIp);
        timeConnected = (TextView) view.findViewById(R.id.timeConnected);
        totalBytesSent = (TextView) view.findViewById(R.id.bytesSent);
        totalBytesReceived = (TextView) view.findViewById(R.id.bytesReceived);
        webSecurityControlText = (TextView) view.findViewById(R.id.statusControlText);
        webSecurityStatusText = (TextView) view.findViewById(R.id.statusText);
        networkStatusDetail = (TextView) view.findViewById(R.id.networkstatusDetail);
        webSecurityInfo = (View) view.findViewById(R.id.web_security_info);
        iconControl = (ImageView) view.findViewById(R.id.iconControl);

        webSecurityControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires a MainActivity host.
                MainActivity activity = ((MainActivity) WebSecurityFragment.this.getActivity());
                if (networkError) {
                    activity.restartService();
                } else
                    activity.controlWebSecurity();
            }
        });

        updateUI(serviceInfoObject);

        return view;
    }

    @Override
    protected void populateValues(String response) {

        // A null parse result leaves the screen unchanged.
        TunnelStatusObject tunnelStatusObject = (TunnelStatusObject) JsonManager.parseFromJSONToObject(response, TunnelStatusObject.class);

        if (tunnelStatusObject != null) {

            String smeIp = tunnelStatusObject.smeIp;
            int smePort = tunnelStatusObject.smePort;
            // Shown as ip:port, for example an address with port 8080 becomes "address:8080".
            webSecurityServer.setText(smeIp + ":" + smePort);
            clientIp.setText(tunnelStatusObject.clientIp);
            timeConnected.setText(DateTimeManager.convertEpochTimeSecondsToDateTime(tunnelStatusObject.serviceStartTime));
            totalBytesReceived.setText(tunnelStatusObject.proxyRxBytes);
            totalBytesSent.setText(tunnelStatusObject.proxyTxBytes);
            // proxyState must parse as a decimal integer or Integer.parseInt throws
            // NumberFormatException.
            ServiceStateEnum webSecurityServiceStatus = ServiceStateEnum.fromInteger(Integer.parseInt(tunnelStatusObject.proxyState));
            // This label is set on every status, while updateServiceState below changes text and
            // colour only when the state differs from serviceStateEnum.
            webSecurityStatusText.setText(getString(webSecurityServiceStatus.getResValue()));
            NetworkTypeEnum networkType = NetworkTypeEnum.fromInteger(tunnelStatusObject.networkState);
            networkStatusDetail.setText(getString(networkType.getResValue()));

            // It must run before serviceStateEnum is overwritten, or it would always see an
            // unchanged state.
            updateServiceState(webSecurityServiceStatus);
            serviceStateEnum = webSecurityServiceStatus;

            webSecurityControlText.setText(getString(webSecurityServiceStatus.getPowerStatusValue()));

            // The control is hidden in the four listed states and shown in all others.
            switch (webSecurityServiceStatus) {
                case CONNECTING:
                case NONE_FORWARDING:
                case FIREWALL_BLOCK_ERROR:
                case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
                    webSecurityControl.setVisibility(View.GONE);
                    break;
                default:
                    webSecurityControl.setVisibility(View.VISIBLE);
            }

            // Listed states keep the power icon and clear networkError. Any other state switches
            // to retry mode.
            switch (webSecurityServiceStatus) {
                case CONNECTING:
                case NONE_FORWARDING:
                case ON:
                case TUNNEL_FORWARDING:
                case LOCAL_PROXY_FORWARDING:
                case ENFORCE_PAC_FORWARDING:
                case OFF:
                case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                    iconControl.setImageResource(R.mipmap.icon_power);
                    networkError = false;
                    break;
                default:
                    setToRetry();
            }

            // In a visible state with the flag still false, the flag is set and serviceStateEnum
            // is cleared to force a repaint. updateUI then calls populateValues again with the
            // stored status, and because the flag is now true, that second pass does not recurse.
            switch (webSecurityServiceStatus) {
                case NONE_FORWARDING:
                case OFF:
                    webSecurityInfo.setVisibility(View.GONE);
                    break;
                default:
                    webSecurityInfo.setVisibility(View.VISIBLE);
                    if (!serviceInfoObject.isWebSecurityControl()) {
                        serviceInfoObject.setWebSecurityControl(true);
                        serviceStateEnum = null;
                        updateUI(serviceInfoObject);
                    }
            }
        }
    }

    private void updateServiceState(ServiceStateEnum serviceStateEnum) {
        // Compares against the state stored last; a null field, as after the reset in
        // populateValues, forces the repaint.
        if (this.serviceStateEnum == null || this.serviceStateEnum != serviceStateEnum) {
            webSecurityStatusText.setText(getString(serviceStateEnum.getResValue()));

            // States with ordinals 2, 3 and 5 are shown in green
            switch (serviceStateEnum.ordinal()) {
                case 2:
                case 3:
                case 5:
                    setColor(webSecurityStatusText, R.color.green);
                    break;
                default:
                    setColor(webSecurityStatusText, R.color.red);
            }
        }
    }

    /**
     * API 23 and above resolve the colour against the activity theme when attached and a null
     * theme otherwise.
     */
    private void setColor(TextView textView, int resourceID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getResources().getColor(resourceID, isAdded()?getActivity().getTheme():null));
        } else {
            textView.setTextColor(getResources().getColor(resourceID));
        }
    }


    @Override
    protected void setToRetry() {
        // networkError makes the next tap call restartService. Connection details and counts are
        // blanked.
        networkError = true;
        clientIp.setText(R.string.empty);
        webSecurityServer.setText(R.string.empty);
        timeConnected.setText(R.string.empty);
        totalBytesReceived.setText(R.string.empty);
        totalBytesSent.setText(R.string.empty);
        webSecurityControlText.setText(getString(R.string.retry));
        iconControl.setImageResource(R.mipmap.icon_refresh);
    }

    @Override
    protected void updateUI(ServiceInfoObject serviceInfoObject) {
        userName.setText(serviceInfoObject.getUserEmail());
        final String tunnelStatusString = sessionManager.getTunStatus();
        // Both branches pass the flag straight through, so the call is equivalent to passing
        // isWebSecurityControl().
        if (serviceInfoObject.isWebSecurityControl()) {
            updateStatusForWebSecurity(true);
        } else {
            updateStatusForWebSecurity(false);
        }

        // Without stored tunnel status, the flag-based display stays.
        if (tunnelStatusString != null) {
            populateValues(tunnelStatusString);
        }
    }

    private void updateStatusForWebSecurity(boolean status) {
        // True gives on, green, a turn-off label and visible details. False gives off, red, a
        // turn-on label and hidden details.
        int stringID = status ? R.string.on : R.string.off;
        int colorID = status ? R.color.green : R.color.red;
        int webSecurityControlTextId = status ? R.string.turn_off : R.string.turn_on;
        int visibilty = status ? View.VISIBLE : View.GONE;

        webSecurityStatusText.setText(stringID);
        setColor(webSecurityStatusText, colorID);
        webSecurityControlText.setText(webSecurityControlTextId);
        webSecurityInfo.setVisibility(visibilty);
    }


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_web_security;
    }
}

/*
 * Displays one service's tunnel status (user email, byte counts, network type, authentication
 * state and service state) and lets the user toggle or restart that service. newInstance stores a
 * ServiceInfoObject in the arguments. onCreateView binds the views, wires two click handlers and
 * calls updateUI. updateUI paints from the private-access flag, then passes the stored tunnel
 * status JSON to populateValues, which parses it and repaints. The inherited networkError decides
 * what a tap on the control does. zpaAuthStateEnum and serviceStateEnum hold the last painted
 * states, so text and colour are redrawn only when a state changes.
 */
package com.landeto.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.activities.ReauthActivity;
import com.landeto.enums.AuthenticationStateEnum;
import com.landeto.enums.NetworkTypeEnum;
import com.landeto.enums.NotificationEnum;
import com.landeto.enums.ServiceStateEnum;
import com.landeto.managers.AppNotificationManager;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.utilities.JsonManager;

import landeto.com.landeto.R;

public class SecureAccessFragment extends BaseServiceFragment {

    private final static String TAG = "SecureAccessFragment";
    private TextView totalBytesSent;
    private TextView totalBytesReceived;
    private TextView authStatusText;
    private TextView secureAccessControlText;
    private TextView secureAccessStatusText;
    private TextView userName;
    private TextView networkStatusDetail;
    private View secureAccessControl;
    private View authStatusControl;
    private View secureAccessInfo;
    private ImageView iconControl;
    /**
     * Last authentication state painted by showReauth; it is null until the first populateValues,
     * so the first status received always paints the auth row.
     */
    private AuthenticationStateEnum zpaAuthStateEnum;


    /**
     * The caller's Context is used only to resolve the argument key from the service_info_obj_tag
     * string resource.
     */
    public static SecureAccessFragment newInstance(Context context, ServiceInfoObject serviceInfoObject) {
        SecureAccessFragment fragment = new SecureAccessFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Every view is looked up before updateUI runs at the end, because updateUI and
        // populateValues write to these fields without null checks.
        secureAccessControl = (View) view.findViewById(R.id.statusControl);
        authStatusControl = (View) view.findViewById(R.id.authStatusControl);
        authStatusText = (TextView) view.findViewById(R.id.authStatusText);
        userName = (TextView) view.findViewById(R.id.usernameString);
        totalBytesSent = (TextView) view.findViewById(R.id.bytesSent);
        totalBytesReceived = (TextView) view.findViewById(R.id.bytesReceived);
        secureAccessControlText = (TextView) view.findViewById(R.id.statusControlText);
        secureAccessStatusText = (TextView) view.findViewById(R.id.statusText);
        networkStatusDetail = (TextView) view.findViewById(R.id.networkstatusDetail);
        secureAccessInfo = (View) view.findViewById(R.id.secure_access_info);
        iconControl = (ImageView) view.findViewById(R.id.iconControl);


        secureAccessControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be MainActivity. networkError is set by
                // setToRetry and cleared by populateValues; it decides whether a tap restarts the
                // service or toggles private access.
                MainActivity activity = ((MainActivity) SecureAccessFragment.this.getActivity());
                if (networkError) {
                    activity.restartService();
                } else
                    activity.controlPrivateAccess();
            }
        });

        // This control is made visible only while authentication is required.
        authStatusControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLogger.i(TAG, "reauth needed");
                callReauthActivity();
            }
        });

        updateUI(serviceInfoObject);

        return view;
    }

    @Override
    protected void populateValues(String response) {

        // If parsing yields null, nothing on screen changes.
        TunnelStatusObject tunnelStatusObject = (TunnelStatusObject) JsonManager.parseFromJSONToObject(response, TunnelStatusObject.class);

        if (tunnelStatusObject != null) {

            totalBytesReceived.setText(tunnelStatusObject.zpnRxBytes);
            totalBytesSent.setText(tunnelStatusObject.zpnTxBytes);
            // zpnState arrives as text and must hold a decimal integer, otherwise Integer.parseInt
            // throws NumberFormatException.
            ServiceStateEnum zpaServiceStatus = ServiceStateEnum.fromInteger(Integer.parseInt(tunnelStatusObject.zpnState));
            NetworkTypeEnum networkType = NetworkTypeEnum.fromInteger(tunnelStatusObject.networkState);
            networkStatusDetail.setText(getString(networkType.getResValue()));
            AuthenticationStateEnum zpaAuthStateEnum = AuthenticationStateEnum.fromInteger(tunnelStatusObject.zpnAuthState);
            // showReauth and updateServiceState compare against the previously stored states, so
            // they must run before the two fields are overwritten below; reversing the order would
            // make every state look unchanged and skip the repaint.
            showReauth(zpaAuthStateEnum);
            updateServiceState(zpaServiceStatus);
            this.zpaAuthStateEnum = zpaAuthStateEnum;
            serviceStateEnum = zpaServiceStatus;
            // showReauth may already have called setToRetry. Its retry label is replaced here by
            // the state's power label, and the icon switch below may restore the power icon and
            // clear networkError.
            secureAccessControlText.setText(getString(zpaServiceStatus.getPowerStatusValue()));

            switch (zpaServiceStatus) {
                case CONNECTING:
                case NONE_FORWARDING:
                case FIREWALL_BLOCK_ERROR:
                case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
                    secureAccessControl.setVisibility(View.GONE);
                    break;
                default:
                    secureAccessControl.setVisibility(View.VISIBLE);
            }

            // Any state not listed goes to setToRetry, so the next tap on the control restarts the
            // service.
            switch (zpaServiceStatus) {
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

            // Example: the flag is false and the state is ON. The flag is set to true, and
            // serviceStateEnum is cleared so that updateServiceState repaints. updateUI then
            // reruns setSecureAccessStatus, which calls populateValues again with the stored
            // status. On that pass the flag is already true, so the recursion stops after one
            // level.
            switch (zpaServiceStatus) {
                case NONE_FORWARDING:
                case OFF:
                    secureAccessInfo.setVisibility(View.GONE);
                    break;
                default:
                    secureAccessInfo.setVisibility(View.VISIBLE);
                    if (!serviceInfoObject.isPrivateAccessControl()) {
                        serviceInfoObject.setPrivateAccessControl(true);
                        serviceStateEnum = null;
                        updateUI(serviceInfoObject);
                    }
            }
        }
    }

    @Override
    protected void updateUI(ServiceInfoObject serviceInfoObject) {
        // Called from onCreateView and, after the control flag flips, from populateValues.
        userName.setText(serviceInfoObject.getUserEmail());
        setSecureAccessStatus();
    }


    /**
     * On API 23 and above the colour is resolved against the activity theme while attached, and
     * with a null theme otherwise; older versions use the single-argument lookup.
     */
    private void setColor(TextView textView, int resourceID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getResources().getColor(resourceID, isAdded()?getActivity().getTheme():null));
        } else {
            textView.setTextColor(getResources().getColor(resourceID));
        }
    }

    /**
     * Repaints only when the state differs from the one stored last. AUTHENTICATION_REQUIRED shows
     * the reauth control, puts the power control into retry mode and raises a notification each
     * time that state newly appears. Any state other than the two listed leaves the row unchanged.
     */
    private void showReauth(AuthenticationStateEnum authenticationStateEnum) {
        if (zpaAuthStateEnum == null || zpaAuthStateEnum != authenticationStateEnum) {
            switch (authenticationStateEnum) {
                case AUTHENTICATED:
                    setColor(authStatusText, R.color.green);
                    authStatusText.setText(R.string.authenticated);
                    authStatusControl.setVisibility(View.GONE);
                    break;
                case AUTHENTICATION_REQUIRED:
                    setColor(authStatusText, R.color.red);
                    authStatusText.setText(R.string.auth_required);
                    authStatusControl.setVisibility(View.VISIBLE);
                    setToRetry();
                    AppNotificationManager appNotificationManager = new AppNotificationManager(getContext(), NotificationEnum.ZPA_REATUH_REQUIRED);
                    appNotificationManager.actionOnNotificationEvent();
                    break;
                default:
                    break;

            }
        }
    }

    private void updateServiceState(ServiceStateEnum serviceStateEnum) {
        // The parameter shadows the field. The field holds the state shown last, so the text and
        // colour change only on a new state or after the field was cleared to null.
        if (this.serviceStateEnum == null || this.serviceStateEnum != serviceStateEnum) {
            secureAccessStatusText.setText(getString(serviceStateEnum.getResValue()));

            // States with ordinals 2, 3 and 5 are shown in green
            switch (serviceStateEnum.ordinal()) {
                case 2:
                case 3:
                case 5:
                    setColor(secureAccessStatusText, R.color.green);
                    break;
                default:
                    setColor(secureAccessStatusText, R.color.red);
            }
        }
    }


    private void callReauthActivity() {
        Intent intent = new Intent(getActivity(), ReauthActivity.class);
        startActivity(intent);
    }

    private void setSecureAccessStatus() {
        // The flag sets the first display. Stored tunnel status, when present, is then parsed and
        // may override it.
        final String tunnelStatusString = sessionManager.getTunStatus();
        if (serviceInfoObject.isPrivateAccessControl()) {
            secureAccessStatusText.setText(R.string.on);
            setColor(secureAccessStatusText, R.color.green);
            secureAccessControlText.setText(R.string.turn_off);
            secureAccessInfo.setVisibility(View.VISIBLE);
        } else {
            secureAccessStatusText.setText(R.string.off);
            setColor(secureAccessStatusText, R.color.red);
            secureAccessControlText.setText(R.string.turn_on);
            secureAccessInfo.setVisibility(View.GONE);
        }

        if (tunnelStatusString != null) {
            populateValues(tunnelStatusString);

        }
    }

    @Override
    protected void setToRetry() {
        // Setting networkError makes the next tap restart the service instead of toggling it. The
        // byte counts are blanked because they are no longer current.
        networkError = true;
        totalBytesReceived.setText(R.string.empty);
        totalBytesSent.setText(R.string.empty);
        secureAccessControlText.setText(getString(R.string.retry));
        iconControl.setImageResource(R.mipmap.icon_refresh);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_secure_access;
    }
}

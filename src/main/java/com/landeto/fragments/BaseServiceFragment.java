/*
 * Abstract base for service screens that keeps a shared session manager and a service info object,
 * both set up in onCreate from the activity and the arguments bundle. onCreateView inflates the
 * layout each subclass names. From onStart to onStop a local broadcast receiver listens on
 * "filter.status", saves the "uiupdate" extra through the session manager and then passes it to
 * the subclass's populateValues.
 */
package com.landeto.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landeto.Logger.ZLogger;
import com.landeto.enums.ServiceStateEnum;
import com.landeto.managers.SessionManager;
import com.landeto.modelobjects.ServiceInfoObject;

import landeto.com.landeto.R;

/**
 * Base Fragment class for Services. It updates the ui on status broadcasts while it is in the foreground,
 * registering a receiver in onStart and unregistering it in onStop.
 * - Please override set of Necessary methods need to update ui and provide layout
 */
public abstract class BaseServiceFragment extends Fragment {


    protected SessionManager sessionManager;
    protected ServiceStateEnum serviceStateEnum;

    protected ServiceInfoObject serviceInfoObject;
    protected boolean networkError = false;

    /**
     * Layout resource ID that onCreateView inflates for the subclass.
     */
    abstract protected int getFragmentLayout();

    abstract protected void updateUI(ServiceInfoObject infoObject);

    /**
     * Gets the raw state string from the broadcast, which is null when the intent has no
     * "uiupdate" extra.
     */
    abstract protected void populateValues(String state);

    abstract protected void setToRetry();

    protected BroadcastReceiver StatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
                if(intent1 == null){ //Don't do anything if intent is null
                    return;
                }

                try {
                    // Broadcasts that arrive while the lifecycle is below STARTED are only logged,
                    // so the subclass never updates a view that is not visible.
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        ZLogger.d("BaseServiceFragment", "received update while fragement is in background, not updating..");
                        return;
                    }

                    String state = intent1.getStringExtra("uiupdate");
                    // The state is saved before populateValues runs, so the session keeps the
                    // latest status even if the UI update throws; any exception is printed rather
                    // than thrown back to the broadcast sender.
                    sessionManager.setTunStatus(state);
                    populateValues(state);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

        }
    };

    /**
     * Register/UnRegister updateReceiver on Lifecycle Events
     */
    @Override
    public void onStart(){
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("filter.status");
        // Paired with the unregister in onStop, so updates arrive only while the fragment is
        // started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(StatusReceiver,intentFilter);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop so no broadcast is delivered once the fragment starts
        // stopping.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(StatusReceiver);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(getActivity());
        Bundle bundle = getArguments();
        // Needs an arguments bundle holding the parcelable under the resource key; without
        // arguments, getArguments() returns null and this line throws.
        serviceInfoObject = bundle.getParcelable(getString(R.string.service_info_obj_tag));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

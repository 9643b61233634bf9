/*
 * Base fragment that, while started, listens to two shared string streams, tunnel status and ZDX
 * status, and hands each update to a subclass hook. onCreate takes the AppPreferences singleton
 * and reads the service-info parcelable from the arguments, and onCreateView inflates whatever
 * layout the subclass names. onStart adds one observer per stream to a shared
 * CompositeSubscription, and onStop and onDestroy clear it, so updates arrive only between start
 * and stop. Each observer first passes the raw string to the preferences manager and then calls
 * the hook only if the lifecycle is at least STARTED.
 */
package app.screens;

import app.tunnel.TunnelState;

import rx.subscriptions.CompositeSubscription;

import app.resources.StringIds;

import events.StatusPublisher;
import events.ZdxStatusEvents;

import schedulers.Schedulers;

import rx.Observer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.TunnelStatusObject;
import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServiceInfoObject;

import errors.ExceptionUtils;

public abstract class BaseServiceFragment extends Fragment {

    /**
     * Read from the arguments in onCreate; stays null when the fragment was created without
     * arguments.
     */
    protected ServiceInfoObject serviceInfo;
    protected AppPreferences tunnelManager;
    protected TunnelState serviceStatus;
    /**
     * Starts false; subclasses set and read it to decide what a user action should do.
     */
    protected boolean restartPending = false;

    /**
     * Final and reused across start/stop cycles, which is why it is cleared rather than replaced.
     */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Layout resource inflated by onCreateView for every subclass.
     */
    protected abstract int getLayoutId();

    /**
     * Receives the object produced by the preferences manager, and only while the fragment is at
     * least STARTED.
     */
    protected abstract void onTunnelStatus(TunnelStatusObject tunnelStatus);

    /**
     * Default ignores ZDX updates; subclasses override it to parse the raw JSON string.
     */
    protected void onZdxStatus(String zdxStatusJson) {
    }

    @Override
    public void onStart() {
        ZLogger.d("BaseServiceFragment", "onStart called");
        this.subscriptions.add(StatusPublisher.getInstance().getObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(new TunnelStatusObserver())
        );
        this.subscriptions.add(ZdxStatusEvents.getInstance().getObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(new ZdxStatusObserver())
        );
        super.onStart();
    }

    @Override
    public void onStop() {
        ZLogger.d("BaseServiceFragment", "onStop called");
        // clear, not unsubscribe: an unsubscribed container would drop what the next onStart adds.
        this.subscriptions.clear();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ZLogger.d("BaseServiceFragment", "onViewCreated called");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tunnelManager = AppPreferences.getInstance();

        if (getArguments() != null) {
            // The key is resolved from a string resource, so it must match the key the creating
            // code used when putting the parcelable.
            serviceInfo = BundleCompat.getParcelable(getArguments(), this.getString(StringIds.SERVICE_INFO_KEY), ServiceInfoObject.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        ZLogger.d("BaseServiceFragment", "onDestroy called");
        // After a normal onStop the container is already empty, so this clear does nothing then.
        subscriptions.clear();
        super.onDestroy();
    }


    private class TunnelStatusObserver implements Observer<String> {

        @Override
        public void onCompleted() {
            //Not implemented
        }

        @Override
        public void onError(@NonNull Throwable e) {
            ZLogger.e("BaseServiceFragment", "Error Occurred while receiving TunnelStatus : " + e.getLocalizedMessage());
            Log.e("BaseServiceFragment", "Exception: " + ExceptionUtils.getStackTrace(e));
        }

        @Override
        public void onNext(@NonNull String status) {
            try {
                // The store is updated before the lifecycle check, so it stays current even when
                // the UI hook is skipped.
                TunnelStatusObject tunnelStatus = tunnelManager.updateTunnelStatus(status);
                // isAtLeast(STARTED) is true for STARTED and RESUMED, so a stopped or destroyed
                // fragment gets no view updates.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                onTunnelStatus(tunnelStatus);
            } catch (Exception e) {
                ZLogger.e("BaseServiceFragment", "Error occurred getting state or updating values: " + e.getLocalizedMessage());
                Log.e("BaseServiceFragment", "Exception: " + ExceptionUtils.getStackTrace(e));
            }
        }
    }

    private class ZdxStatusObserver implements Observer<String> {

        @Override
        public void onCompleted() {
            //Not implemented
        }

        @Override
        public void onError(@NonNull Throwable e) {
            ZLogger.e("BaseServiceFragment", "Error Occurred while receiving ZDXStatus : " + e.getLocalizedMessage());
            Log.e("BaseServiceFragment", "Exception: " + ExceptionUtils.getStackTrace(e));
        }

        @Override
        public void onNext(@NonNull String zdxStatus) {
            try {
                // Stored even when the fragment is stopped, so a later bind can replay the last
                // value.
                tunnelManager.setZdxStatus(zdxStatus);
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                onZdxStatus(zdxStatus);
            } catch (Exception e) {
                ZLogger.e("BaseServiceFragment", "Error occurred getting state or updating values: " + e.getLocalizedMessage());
                Log.e("BaseServiceFragment", "Exception: " + ExceptionUtils.getStackTrace(e));
            }
        }
    }
}

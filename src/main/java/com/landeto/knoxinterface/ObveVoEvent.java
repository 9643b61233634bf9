package com.landeto.knoxinterface;

import android.content.Context;
import android.os.AsyncTask;

import com.obvevo.util.KnoxStateManager;

/**
 * The Class ObveVoEvent.
 */
public class ObveVoEvent extends AsyncTask<Void, Void, Integer> {

    /**
     * The context.
     */
    Context context;

    /**
     * The knox state manager.
     */
    KnoxStateManager knoxStateManager;

    /**
     * The active status.
     */
    boolean activeStatus;

    /**
     * Constructor
     *
     * @param context the context
     * @param status  the status
     */
    public ObveVoEvent(Context context, boolean status) {
        // Each task builds its own state manager, and the requested direction is fixed here for
        // the task's whole life.
        this.context = context;
        this.knoxStateManager = new KnoxStateManager(context);
        this.activeStatus = status;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // This runs off the main thread because the rule changes are Knox SDK calls that can
        // block.
        if (activeStatus) {
            return ObveVoManager.activateRerouteRules(this.context);
        }
        return ObveVoManager.deactivateRerouteRules(this.context);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    public void onPostExecute(Integer result) {
        // The stored flag follows the requested direction only when the SDK reported success (0).
        if (result != 0) {
            return;
        }
        if (activeStatus) {
            this.knoxStateManager.setFirewallRulesEnabled(true);
        } else {
            this.knoxStateManager.setFirewallRulesEnabled(false);
        }
    }
}

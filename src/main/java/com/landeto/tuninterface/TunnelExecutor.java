/*
 * Holds one process-wide single-thread executor, so tasks submitted through it run one at a time
 * in submission order. getInstance builds the singleton lazily with double-checked locking. The
 * executor accessors synchronize on that instance. After shutdown the field is null, so the next
 * getExecutorService call starts a new executor.
 */
package com.landeto.tuninterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This Singleton class handles the scheduling logic for Native tunnel executor.
 */

public class TunnelExecutor {
    private ExecutorService executor = null;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TunnelExecutor instance = null;

    private TunnelExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static TunnelExecutor getInstance() {
        if (instance == null) {
            synchronized (TunnelExecutor.class){
                if (instance == null) {
                    instance = new TunnelExecutor();
                }
            }
        }
        return instance;
    }

    synchronized public ExecutorService getExecutorService() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    synchronized public void shutdown() {
        if (executor != null) {
            // shutdown does not interrupt the thread, so tasks already queued still run to
            // completion.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Tasks still queued on the old executor can run at the same time as tasks on the new one, so
     * ordering holds only within each executor.
     */
    synchronized public void restart() {
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
    }

}

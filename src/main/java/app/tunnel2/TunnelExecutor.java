/*
 * Runs submitted commands one at a time, in submission order, on a single-thread executor held by
 * a lazily created process-wide instance. shutdown stops the current executor and keeps it in
 * previous. The next execute builds a new executor whose first task blocks until that old executor
 * has drained its queue, so work queued before and after a shutdown never overlaps.
 */
package app.tunnel2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TunnelExecutor {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TunnelExecutor instance;
    private ExecutorService executor;
    private ExecutorService previous;

    private TunnelExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static TunnelExecutor getInstance() {
        if (instance == null) {
            synchronized (TunnelExecutor.class) {
                if (instance == null) {
                    instance = new TunnelExecutor();
                }
            }
        }
        return instance;
    }

    public synchronized void execute(Runnable command) {
        if (executor == null) {
            // Executor was shut down, recreate
            executor = Executors.newSingleThreadExecutor();
            final ExecutorService old = previous;
            previous = null;
            if (old != null) {
                // Queued first on the new single thread, this wait holds back every later command
                // until the old executor has terminated.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        awaitTermination(old);
                    }
                });
            }
        }
        executor.execute(command);
    }

    public synchronized boolean isRunning() {
        if (executor == null) {
            return false;
        }
        return !executor.isShutdown();

    }

    private static void awaitTermination(ExecutorService old) {
        try {
            old.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Until the next execute, executor stays null and isRunning reports false.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            previous = executor;
            executor = null;
        }
    }
}

/*
 * Disk tasks go to four worker threads numbered from zero, and main-thread tasks go through one
 * asynchronous handler made on the first such call. The volatile field plus a lock keeps
 * concurrent first callers on one handler.
 */
package app.threading2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Runs disk I/O tasks on a fixed pool of four threads and posts tasks to the main thread.
public class AppExecutors extends ExecutorBase {
    private static class MainHandlerHolder {
        /**
         * Messages from this handler are asynchronous, so sync barriers on the looper do not hold
         * them back.
         */
        public static Handler createAsyncHandler(Looper looper) {
            return Handler.createAsync(looper);
        }
    }
    // Guards the lazy creation of mainHandler
    private final Object lock = new Object();
    private final ExecutorService diskExecutor;
    private volatile Handler mainHandler = null;

    public AppExecutors() {
        diskExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(0);

            @Override
            public Thread newThread(final Runnable runnable) {
                final Thread thread = new Thread(runnable);
                // The first four threads are named arch_disk_io_0 to arch_disk_io_3, and a thread
                // created to replace a dead one takes the next number.
                thread.setName("arch_disk_io_" + threadCounter.getAndIncrement());
                return thread;
            }
        });
    }

    @Override
    public void executeOnDiskIo(final Runnable runnable) {
        diskExecutor.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void executeOnMainThread(final Runnable runnable) {
        // Once the handler exists, this unlocked check avoids the lock. The second check inside
        // the lock stops two racing first callers from each building a handler.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = MainHandlerHolder.createAsyncHandler(Looper.getMainLooper());
                }
            }
        }

        mainHandler.post(runnable);
    }
}

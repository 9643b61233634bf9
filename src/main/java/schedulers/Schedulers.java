package schedulers;

import app.threading.MainThreadExecutor;

import rx.Scheduler;

/**
 * The schedulers the app's streams run on: rx's I/O pool, and the main looper.
 */
public class Schedulers {

    private static final Scheduler MAIN_THREAD = rx.schedulers.Schedulers.from(MainThreadExecutor.INSTANCE);

    public static Scheduler io() {
        return rx.schedulers.Schedulers.io();
    }

    /**
     * Work is posted to the main looper's queue, never run inline.
     */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}

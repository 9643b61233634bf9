/*
 * A singleton executor that runs each Runnable on the Android main thread by posting it to one
 * shared Handler bound to the main Looper. Posting always enqueues, so a command submitted from
 * the main thread still runs later rather than inline.
 */
package app.threading;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    @SuppressLint("ThreadPoolCreation")
    private final static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}

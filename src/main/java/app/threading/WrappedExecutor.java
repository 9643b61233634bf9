package app.threading;

import java.util.concurrent.Executor;

/**
 * Runs each command on the executor it wraps.
 */
public class WrappedExecutor implements Executor {

    private final Executor executor;

    public WrappedExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}

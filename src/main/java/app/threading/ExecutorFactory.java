/*
 * Builds executors by wrapping any given Executor in a new WrappedExecutor on each call.
 */
package app.threading;

import java.util.concurrent.Executor;

public class ExecutorFactory {
    public static Executor wrap(Executor executor) {
        return new WrappedExecutor(executor);
    }
}

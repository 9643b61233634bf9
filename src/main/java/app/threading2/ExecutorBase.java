package app.threading2;

/**
 * Runs tasks on the disk I/O threads or the main thread.
 */
public abstract class ExecutorBase {

    public abstract void executeOnDiskIo(Runnable runnable);

    public abstract boolean isMainThread();

    public abstract void executeOnMainThread(Runnable runnable);
}

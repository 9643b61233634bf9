package zdx;

import app.core.AppContext;
import app.stats.ZdxCommandQueue;

/**
 * The ZDX session of the tunnel process: open while LandetoService runs. When it ends, a running
 * ZDX is stopped and every ZDX command still queued runs as a stop.
 */
public class ZdxSession {

    private static volatile boolean active = false;

    private ZdxSession() {
    }

    public static void start() {
        active = true;
    }

    public static void stop() {
        active = false;
        if (AppContext.isZdxInitialized()) {
            ZdxCommandQueue.stop(false);
        }
    }

    public static boolean isActive() {
        return active;
    }
}

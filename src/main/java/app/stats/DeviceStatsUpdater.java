package app.stats;

import command.ZDXCommand;

/**
 * Sends the device statistics to ZDX while its updates are on: when the library asks for them and
 * when the updates are switched on.
 */
public class DeviceStatsUpdater {

    private static volatile boolean updatesOn = true;

    private DeviceStatsUpdater() {
    }

    /**
     * The network changed: the stats cached for the previous network are dropped.
     */
    public static void prepare() {
        DeviceStatsRetriever.getInstance().resetStats();
    }

    public static void startUpdates(boolean sendNow) {
        updatesOn = true;
        if (sendNow) {
            updateStats();
        }
    }

    public static void stopUpdates() {
        updatesOn = false;
    }

    /**
     * ZDXWorker collects the stats when it runs, so they are current when sent.
     */
    public static void updateStats() {
        if (updatesOn) {
            ZdxCommandQueue.enqueue(ZDXCommand.UPDATE_ZDX_DEVICE_STATS);
        }
    }
}
